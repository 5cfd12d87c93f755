/*
 * Builds a request that names one entity by its integer id on top of the shared header fields.
 * Callers get instances only through the static factory, which fills the header from the Context
 * and then sets the id.
 */
package pl.velrilia.uonetmobile.model.requests.impl;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import pl.velrilia.uonetmobile.model.requests.BaseRequest;

public class ByIdRequest extends BaseRequest {

    @SerializedName("EntityId")
    private int mEntityId;

    private ByIdRequest() {

    }

    private ByIdRequest(Context context) {
        super(context);
    }

    public static ByIdRequest createRequest(Context context, int entityId) {
        ByIdRequest request = new ByIdRequest(context);
        request.mEntityId = entityId;
        return request;
    }

    @Override
    public String toString() {
        // Lists the header fields and the id; the Gson-serialized body comes from the annotations,
        // not from this text.
        return "ByIdRequest{" +
                "mRemoteMobileAppName='" + mRemoteMobileAppName + '\'' +
                ", mRemoteMobileAppVersion='" + mRemoteMobileAppVersion + '\'' +
                ", mRequestId='" + mRequestId + '\'' +
                ", mTimeKey=" + mTimeKey +
                ", mRemoteTimeKey=" + mRemoteTimeKey +
                ", mEntityId=" + mEntityId +
                '}';
    }
}
