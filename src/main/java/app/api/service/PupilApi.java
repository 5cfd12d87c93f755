/*
 * Retrofit declarations for the pupil and start services. Each method posts its request object as
 * the body and returns an unsent Call, which the caller executes or enqueues before reading the
 * typed body. Paths have no leading slash, so they resolve under whatever base address the
 * Retrofit instance carries.
 */
package app.api.service;

import okhttp3.ResponseBody;

import pl.velrilia.uonetmobile.model.entities.data.HomeworkAttachmentEntity;
import pl.velrilia.uonetmobile.model.entities.mail.MailAttachmentEntity;
import pl.velrilia.uonetmobile.model.requests.impl.CertificateRequest;
import pl.velrilia.uonetmobile.model.requests.impl.MobileApiRequest;
import pl.velrilia.uonetmobile.model.responses.DataResponse;
import pl.velrilia.uonetmobile.model.responses.GradeSummaryResponse;
import pl.velrilia.uonetmobile.model.responses.SimpleResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The pupil's service (Uczen.v3.Uczen) and the start service (Uczen.v3.UczenStart); ApiClient sets
 * which one by the base address. Each path is the method's name.
 */
public interface PupilApi {

    /**
     * Only this call takes a CertificateRequest; its answer comes back raw as a ResponseBody, so
     * the caller parses it itself.
     */
    @POST("registerCertificate")
    Call<ResponseBody> registerCertificate(@Body CertificateRequest request);

    @POST("getPupils")
    Call<SimpleResponse> getPupils(@Body MobileApiRequest request);

    @POST("getDictionaries")
    Call<SimpleResponse> getDictionaries(@Body MobileApiRequest request);

    /**
     * The one call with its own response type, GradeSummaryResponse, rather than SimpleResponse.
     */
    @POST("getGradeSummary")
    Call<GradeSummaryResponse> getGradeSummary(@Body MobileApiRequest request);

    @POST("getGrades")
    Call<SimpleResponse> getGrades(@Body MobileApiRequest request);

    /**
     * Attachment lists come back as a DataResponse typed on the entity, unlike the other reads,
     * which return SimpleResponse.
     */
    @POST("getHomeworkAttachments")
    Call<DataResponse<HomeworkAttachmentEntity>> getHomeworkAttachments(@Body MobileApiRequest request);

    @POST("getHomework")
    Call<SimpleResponse> getHomework(@Body MobileApiRequest request);

    @POST("getExams")
    Call<SimpleResponse> getExams(@Body MobileApiRequest request);

    @POST("getNotes")
    Call<SimpleResponse> getNotes(@Body MobileApiRequest request);

    @POST("getMailAttachments")
    Call<DataResponse<MailAttachmentEntity>> getMailAttachments(@Body MobileApiRequest request);

    @POST("getReceivedMail")
    Call<SimpleResponse> getReceivedMail(@Body MobileApiRequest request);

    @POST("getSentMail")
    Call<SimpleResponse> getSentMail(@Body MobileApiRequest request);

    @POST("getRemovedMail")
    Call<SimpleResponse> getRemovedMail(@Body MobileApiRequest request);

    @POST("getSchedule")
    Call<SimpleResponse> getSchedule(@Body MobileApiRequest request);

    @POST("getPresence")
    Call<SimpleResponse> getPresence(@Body MobileApiRequest request);

    @POST("getTeacherSubjects")
    Call<SimpleResponse> getTeacherSubjects(@Body MobileApiRequest request);

    @POST("getSchoolData")
    Call<SimpleResponse> getSchoolData(@Body MobileApiRequest request);

    /**
     * Like changeMailStatus and registerCertificate, this answers with a raw ResponseBody that
     * Retrofit hands over unconverted.
     */
    @POST("sendMessage")
    Call<ResponseBody> sendMessage(@Body MobileApiRequest request);

    /**
     * Marks a mail read ("Widoczna") or deleted ("Usunieta").
     */
    @POST("changeMailStatus")
    Call<ResponseBody> changeMailStatus(@Body MobileApiRequest request);

    /**
     * Takes the same MobileApiRequest as the reads and answers with a SimpleResponse.
     */
    @POST("sendMobileRequest")
    Call<SimpleResponse> sendMobileRequest(@Body MobileApiRequest request);
}
