/*
 * Retrofit declarations for the data service: each method posts a ByIdRequest as the body and
 * returns a Call that sends nothing until it is executed or enqueued.
 */
package app.api.service;

import pl.velrilia.uonetmobile.model.entities.data.GradeEntity;
import pl.velrilia.uonetmobile.model.entities.data.NoteEntity;
import pl.velrilia.uonetmobile.model.requests.impl.ByIdRequest;
import pl.velrilia.uonetmobile.model.responses.ByIdResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The data service (Data.v1.Data): one row read by its id.
 */
public interface DataApi {

    @POST("getGrade")
    Call<ByIdResponse<GradeEntity>> getGrade(@Body ByIdRequest request);

    @POST("getNote")
    Call<ByIdResponse<NoteEntity>> getNote(@Body ByIdRequest request);
}
