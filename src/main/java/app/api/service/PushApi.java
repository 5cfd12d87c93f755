package app.api.service;

import pl.velrilia.uonetmobile.model.requests.impl.ByIdRequest;
import pl.velrilia.uonetmobile.model.requests.impl.MobileApiRequest;
import pl.velrilia.uonetmobile.model.responses.PushResponse;
import pl.velrilia.uonetmobile.model.responses.SimpleResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The push service (Push.v1.Push): the device's push token and the pupil's push settings.
 */
public interface PushApi {

    @POST("sendPushToken")
    Call<SimpleResponse> sendPushToken(@Body MobileApiRequest request);

    /**
     * The settings are read with a ByIdRequest, not the MobileApiRequest that the token upload
     * sends.
     */
    @POST("getPushSettings")
    Call<PushResponse> getPushSettings(@Body ByIdRequest request);
}
