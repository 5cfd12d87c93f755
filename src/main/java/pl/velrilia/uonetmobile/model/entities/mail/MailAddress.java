/*
 * A value type for one mail participant, holding a login id and a display name. Gson reads it, and
 * mail rows keep it through Java serialization. Equality and the hash both use the id and the
 * name.
 */
package pl.velrilia.uonetmobile.model.entities.mail;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A mail participant: the login id and the display text, e.g. "Nowak Jan - pracownik [SP1]".
 */
public class MailAddress implements Serializable {

    public static class Columns {
        public static final String USER_ID = "LoginId";
        public static final String SENDER = "Nazwa";
    }

    @SerializedName(Columns.USER_ID)
    private int mUserId;

    @SerializedName(Columns.SENDER)
    private String mSender;

    public MailAddress() {
    }

    /**
     * createResponse uses this constructor to address a reply to the sender.
     */
    public MailAddress(int userId, String sender) {
        this.mUserId = userId;
        this.mSender = sender;
    }

    public int getmUserId() {
        return mUserId;
    }

    public String getmSender() {
        return mSender;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || MailAddress.class != o.getClass()) return false;

        MailAddress that = (MailAddress) o;

        // The same id with a different display name is a different address.
        if (mUserId != that.mUserId) return false;
        return mSender != null ? mSender.equals(that.mSender) : that.mSender == null;
    }

    @Override
    public int hashCode() {
        // For example, id 3 with a null name hashes to 93.
        return 31 * mUserId + (mSender != null ? mSender.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "MailAddress{" +
                "mUserId=" + mUserId +
                ", mSender='" + mSender + '\'' +
                '}';
    }
}
