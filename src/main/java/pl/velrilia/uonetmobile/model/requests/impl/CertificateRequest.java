/*
 * Builds the registration request that sends a PIN, a token and a Firebase token together with a
 * description of the device. The constructor fills the shared header, derives a device id from
 * telephony identifiers or a stored fallback, and trims the brand, model and OS version to at most
 * 30 characters. The factory then sets the three values the caller supplies.
 */
package pl.velrilia.uonetmobile.model.requests.impl;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;
import pl.velrilia.uonetmobile.model.requests.BaseRequest;

public class CertificateRequest extends BaseRequest {

    @SerializedName("TokenKey")
    private String mTokenKey;

    @SerializedName("PIN")
    private String mPIN;

    @SerializedName("DeviceId")
    private String mDeviceId;

    @SerializedName("DeviceName")
    private String mDeviceName;

    @SerializedName("DeviceNameUser")
    private String mDeviceNameUser;

    @SerializedName("DeviceDescription")
    private String mDeviceDescription;

    @SerializedName("DeviceSystemType")
    private String mDeviceSystemType;

    @SerializedName("DeviceSystemVersion")
    private String mDeviceSystemVersion;

    @SerializedName("AppVersion")
    private String mAppVersion;

    @SerializedName("FirebaseTokenKey")
    private String mFirebaseToken;

    private CertificateRequest(Context context) {
        super(context);
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            final String tmDevice, tmSerial;
            // Concatenating with the empty string turns a null result into the text "null", which
            // the next lines test for.
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();

            long msb = tmDevice.equals("null") ? "".hashCode() : tmDevice.hashCode();
            // The device id hash fills both halves of the UUID: as-is in the high word, and
            // shifted left 32 bits in the low word, where it is OR-ed with the SIM serial hash.
            long lsb = tmDevice.equals("null") ? "".hashCode() : (long) tmDevice.hashCode() << 32;
            int val = tmSerial == null ? "".hashCode() : tmSerial.hashCode();

            mDeviceId = new UUID(msb, (long) val | lsb).toString();
        } catch (SecurityException ignore) {
            // Without the phone permission fall back to a stored app-generated id
            mDeviceId = AppSettingsProvider.getInstance(context).getOrCreateUuid();
        }

        mDeviceName = Build.BRAND + "#" + Build.MODEL;
        // A 40-character brand#model keeps its first 30 characters; shorter names are kept whole.
        mDeviceName = mDeviceName.substring(0, Math.min(30, mDeviceName.length()));
        mDeviceNameUser = "";
        mDeviceDescription = "";
        mDeviceSystemType = "Android";
        mDeviceSystemVersion = Build.VERSION.RELEASE;
        mDeviceSystemVersion = mDeviceSystemVersion.substring(0, Math.min(30, mDeviceSystemVersion.length()));
        // Repeats the version the base constructor read, sent again under the AppVersion key.
        mAppVersion = mRemoteMobileAppVersion;
    }

    public static CertificateRequest createCertificateRequest(Context context, String pin, String token, String firebase) {
        CertificateRequest request = new CertificateRequest(context);
        request.mPIN = pin;
        request.mTokenKey = token;
        request.mFirebaseToken = firebase;
        return request;
    }
}
