package pl.velrilia.uonetmobile.model.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The pupil's push settings as the server holds them: whether a token is registered, and the
 * groups that are sent.
 */
public class PushResponse implements Serializable {

    /**
     * Each missing key reads as false. An absent flag therefore means no token, or the group is
     * not sent.
     */
    @SerializedName("TokenPresent")
    private boolean mTokenPresent;

    @SerializedName("Grade")
    private boolean mGrade;

    @SerializedName("Attendance")
    private boolean mAttendance;

    @SerializedName("Mail")
    private boolean mMail;

    @SerializedName("Note")
    private boolean mNote;

    public boolean getTokenPresent() {
        return mTokenPresent;
    }

    public boolean getGrade() {
        return mGrade;
    }

    public boolean getAttendance() {
        return mAttendance;
    }

    public boolean getMail() {
        return mMail;
    }

    public boolean getNote() {
        return mNote;
    }
}
