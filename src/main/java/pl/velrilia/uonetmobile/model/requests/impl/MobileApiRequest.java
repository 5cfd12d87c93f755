/*
 * Builds the JSON body of the pupil API calls through static factories, all of which go through
 * the Context constructor. The pupil factory sets the pupil id, term and login. Each richer
 * factory starts from it and adds a date range, a mail status, mail content or push settings; no
 * field is changed after the factory returns.
 */
package pl.velrilia.uonetmobile.model.requests.impl;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import pl.velrilia.uonetmobile.auxilary.enums.CDCPushEnum;
import pl.velrilia.uonetmobile.managers.application.AppSettings;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.model.entities.mail.MailAddress;
import pl.velrilia.uonetmobile.model.entities.mail.impl.SentMailEntity;
import pl.velrilia.uonetmobile.model.requests.BaseRequest;

/**
 * Request of the pupil API. Each factory fills only the fields its call needs; Gson leaves the
 * null ones out. Dates use REST_DATE_PATTERN.
 */
public class MobileApiRequest extends BaseRequest {

    /**
     * Boxed types keep every field null until a factory sets it.
     */
    @SerializedName("IdUczen")
    private Integer mPupilId;

    @SerializedName("IdOkresKlasyfikacyjny")
    private Integer mTermId;

    @SerializedName("LoginId")
    private Integer mLoginId;

    @SerializedName("DataPoczatkowa")
    private String mDateFrom;

    @SerializedName("DataKoncowa")
    private String mDateTo;

    @SerializedName("WiadomoscId")
    private Integer mMailId;

    @SerializedName("FolderWiadomosci")
    private String mFolder;

    @SerializedName("Status")
    private String mStatus;

    @SerializedName("Tytul")
    private String mSubject;

    @SerializedName("Tresc")
    private String mContent;

    @SerializedName("Adresaci")
    private MailAddress[] mAddresses;

    @SerializedName("TokenKey")
    private String mToken;

    @SerializedName("PushOceny")
    private Boolean mPushGrade;

    @SerializedName("PushFrekwencja")
    private Boolean mPushAttendance;

    @SerializedName("PushWiadomosci")
    private Boolean mPushMail;

    @SerializedName("PushUwagi")
    private Boolean mPushNote;

    /**
     * None of the factories use this constructor.
     */
    private MobileApiRequest() {

    }

    private MobileApiRequest(Context context) {
        super(context);
    }

    /**
     * Carries only what BaseRequest sets from the context, with no pupil fields.
     */
    public static MobileApiRequest createRequest(Context context) {
        return new MobileApiRequest(context);
    }

    public static MobileApiRequest createRequest(Context context, PupilEntity pupil) {
        MobileApiRequest request = new MobileApiRequest(context);
        // These three fields tie every pupil call to one pupil, its term and its login.
        request.mPupilId = pupil.getmID();
        request.mTermId = pupil.getmTermId();
        request.mLoginId = pupil.getmUserLoginId();
        return request;
    }

    public static MobileApiRequest createRequest(Context context, PupilEntity pupil, DateTime from, DateTime to) {
        MobileApiRequest request = createRequest(context, pupil);
        // Both ends are formatted with the same pattern; neither is checked against the other, and
        // both go out exactly as formatted.
        request.mDateFrom = DateTimeFormat.forPattern(REST_DATE_PATTERN).print(from);
        request.mDateTo = DateTimeFormat.forPattern(REST_DATE_PATTERN).print(to);
        return request;
    }

    /**
     * Homework and exams of the pupil's whole term.
     */
    public static MobileApiRequest createHomeworkExamRequest(Context context, PupilEntity pupil) {
        MobileApiRequest request = createRequest(context, pupil);
        // Term bounds are already text and are copied as they are, not reformatted.
        request.mDateFrom = pupil.getmTermFromText();
        request.mDateTo = pupil.getmTermToText();
        return request;
    }

    /**
     * Mail of the pupil's whole term.
     */
    public static MobileApiRequest createMailRequest(Context context, PupilEntity pupil) {
        // Sends the same fields as the homework and exam request.
        return createHomeworkExamRequest(context, pupil);
    }

    /**
     * Marks a mail as read ("Widoczna") or removed ("Usunieta").
     */
    public static MobileApiRequest createMailStatusRequest(Context context, PupilEntity pupil, int mailId, String folder, String status) {
        MobileApiRequest request = createRequest(context, pupil);
        // Id, folder and status are passed through unchecked.
        request.mMailId = mailId;
        request.mFolder = folder;
        request.mStatus = status;
        return request;
    }

    public static MobileApiRequest createSendMailRequest(Context context, PupilEntity pupil, SentMailEntity mail) {
        MobileApiRequest request = createRequest(context, pupil);
        // Only subject, content and addresses are taken from the mail.
        request.mSubject = mail.getmSubject();
        request.mContent = mail.getmContent();
        request.mAddresses = mail.getmAddresses();
        return request;
    }

    /**
     * The push token with the pupil's push settings per group.
     */
    public static MobileApiRequest createPushTokenRequest(Context context, AppSettings settings, PupilEntity pupil, String token) {
        MobileApiRequest request = createRequest(context, pupil);
        request.mToken = token;
        // Each flag is the setting for that group and pupil; the four groups sent are grade,
        // attendance, mail and notes, read through CDCPushEnum values.
        request.mPushGrade = settings.isReceivePushForGroup(CDCPushEnum.GRADE.getValue(), pupil);
        request.mPushAttendance = settings.isReceivePushForGroup(CDCPushEnum.ATTENDANCE.getValue(), pupil);
        request.mPushMail = settings.isReceivePushForGroup(CDCPushEnum.MAIL.getValue(), pupil);
        request.mPushNote = settings.isReceivePushForGroup(CDCPushEnum.NOTES.getValue(), pupil);
        return request;
    }

    @Override
    public String toString() {
        // Leaves out mail text, addresses, token and push flags.
        return "MobileApiRequest{" +
                "mRequestId='" + mRequestId + '\'' +
                ", mPupilId=" + mPupilId +
                ", mTermId=" + mTermId +
                ", mLoginId=" + mLoginId +
                ", mDateFrom='" + mDateFrom + '\'' +
                ", mDateTo='" + mDateTo + '\'' +
                ", mMailId=" + mMailId +
                ", mFolder='" + mFolder + '\'' +
                ", mStatus='" + mStatus + '\'' +
                '}';
    }
}
