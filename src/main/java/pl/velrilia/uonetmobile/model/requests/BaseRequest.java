/*
 * Holds the header every request sends: a random request id, two time keys, the app name and the
 * installed version, mapped to JSON by Gson annotations. Subclasses fill it by calling the Context
 * constructor.
 */
package pl.velrilia.uonetmobile.model.requests;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.UUID;

public class BaseRequest implements Serializable {
    public static final String REST_DATE_PATTERN = "yyyy-MM-dd";

    @SerializedName("RequestId")
    protected String mRequestId;

    @SerializedName("TimeKey")
    protected Long mTimeKey;

    @SerializedName("RemoteMobileTimeKey")
    protected Long mRemoteTimeKey;

    @SerializedName("RemoteMobileAppName")
    protected String mRemoteMobileAppName;

    @SerializedName("RemoteMobileAppVersion")
    protected String mRemoteMobileAppVersion;

    protected BaseRequest() {

    }

    protected BaseRequest(Context context) {
        mRequestId = UUID.randomUUID().toString();
        // Keys are epoch seconds; the remote key reads the clock again and adds one, so it is
        // usually one more than the time key.
        mTimeKey = (System.currentTimeMillis() / 1000L);
        mRemoteTimeKey = (System.currentTimeMillis() / 1000L) + 1;
        mRemoteMobileAppName = "ACME-Android-ModulUcznia";
        try {
            mRemoteMobileAppVersion = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Fallback when this app's own package info cannot be found.
            mRemoteMobileAppVersion = "0.0.0.0";
        }

    }
}
