/*
 * Shared fields and behaviour for the mail tables: Gson fills them from JSON, and ORMLite stores
 * them in whichever table a subclass names. The copy constructor moves a mail, pupil included,
 * into another subclass, and createResponse builds a WorkingCopyMailEntity reply addressed to the
 * sender or to the receivers. Display helpers join the date and hour and choose the participant
 * text. compareTo orders mails newest first by epoch, and grouping uses the send date text.
 * Equality holds only within one concrete subclass and compares the mail id and the read date.
 */
package pl.velrilia.uonetmobile.model.entities.mail;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import app.data.database.DatabaseManager;

import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.BaseEntity;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.model.entities.mail.impl.WorkingCopyMailEntity;

/**
 * Common part of the mail tables (received, sent, removed, working copy). A received mail
 * without a read date is unread. The send date is display text, the epoch orders the mails.
 */
public abstract class MailEntity extends BaseEntity<MailEntity> {

    /**
     * Each constant is both a JSON key and a column name, shared by every subclass table.
     */
    public static class Columns {
        public static final String ID = "WiadomoscId";
        public static final String SENDER_ID = "NadawcaId";
        public static final String SENDER = "Nadawca";
        public static final String SUBJECT = "Tytul";
        public static final String CONTENT = "Tresc";
        public static final String SEND_DATE = "DataWyslania";
        public static final String SEND_HOUR = "GodzinaWyslania";
        public static final String SEND_EPOCH = "DataWyslaniaUnixEpoch";
        public static final String RECEIVE_DATE = "DataPrzeczytania";
        public static final String FOLDER = "Folder";
        public static final String ADDRESSES = "Adresaci";
    }

    @SerializedName(Columns.ID)
    @DatabaseField(columnName = Columns.ID, canBeNull = false, dataType = DataType.INTEGER)
    protected int mID;

    @SerializedName(Columns.SENDER_ID)
    @DatabaseField(columnName = Columns.SENDER_ID, canBeNull = false, dataType = DataType.INTEGER)
    protected int mSenderId;

    @SerializedName(Columns.SENDER)
    @DatabaseField(columnName = Columns.SENDER, canBeNull = true, dataType = DataType.STRING)
    protected String mSender;

    @SerializedName(Columns.SUBJECT)
    @DatabaseField(columnName = Columns.SUBJECT, canBeNull = true, dataType = DataType.STRING)
    protected String mSubject;

    @SerializedName(Columns.CONTENT)
    @DatabaseField(columnName = Columns.CONTENT, canBeNull = true, dataType = DataType.LONG_STRING)
    protected String mContent;

    @SerializedName(Columns.SEND_DATE)
    @DatabaseField(columnName = Columns.SEND_DATE, canBeNull = true, dataType = DataType.STRING)
    protected String mSendDate;

    @SerializedName(Columns.SEND_HOUR)
    @DatabaseField(columnName = Columns.SEND_HOUR, canBeNull = true, dataType = DataType.STRING)
    protected String mSendHour;

    /**
     * Seconds since the epoch.
     */
    @SerializedName(Columns.SEND_EPOCH)
    @DatabaseField(columnName = Columns.SEND_EPOCH, canBeNull = false, dataType = DataType.LONG)
    protected long mSendEpoch;

    @SerializedName(Columns.RECEIVE_DATE)
    @DatabaseField(columnName = Columns.RECEIVE_DATE, canBeNull = true, dataType = DataType.STRING)
    protected String mReceiveDate;

    @SerializedName(Columns.FOLDER)
    @DatabaseField(columnName = Columns.FOLDER, canBeNull = true, dataType = DataType.STRING)
    protected String mFolder;

    /**
     * DataType.SERIALIZABLE stores the whole array as one serialized blob, which is why
     * MailAddress implements Serializable.
     */
    @SerializedName(Columns.ADDRESSES)
    @DatabaseField(columnName = Columns.ADDRESSES, canBeNull = true, dataType = DataType.SERIALIZABLE)
    protected MailAddress[] mAddresses;

    /**
     * ORMLite needs a no-argument constructor in each subclass to build rows it reads.
     */
    protected MailEntity() {
        super();
    }

    /**
     * Copies the mail (and the pupil it belongs to) into a new row of another mail table.
     */
    protected MailEntity(MailEntity source) {
        // The local identifier is not copied here.
        super();
        mPupil = source.mPupil;
        mID = source.mID;
        mSenderId = source.mSenderId;
        mSender = source.mSender;
        mSubject = source.mSubject;
        mContent = source.mContent;
        mSendDate = source.mSendDate;
        mSendHour = source.mSendHour;
        mSendEpoch = source.mSendEpoch;
        mReceiveDate = source.mReceiveDate;
        mFolder = source.mFolder;
        // Copies the array reference, not the array, so a change to its elements through either
        // mail shows in both.
        mAddresses = source.mAddresses;
    }

    public int getmID() {
        return mID;
    }

    public String getmSubject() {
        return mSubject;
    }

    public String getmContent() {
        return mContent;
    }

    public String getmSendDate() {
        return mSendDate;
    }

    public String getmReceiveDate() {
        return mReceiveDate;
    }

    public String getmFolder() {
        return mFolder;
    }

    public MailAddress[] getmAddresses() {
        return mAddresses;
    }

    public void setmSubject(String mSubject) {
        this.mSubject = mSubject;
    }

    public void setmContent(String mContent) {
        this.mContent = mContent;
    }

    public void setmAddresses(MailAddress[] mAddresses) {
        this.mAddresses = mAddresses;
    }

    public void setmSendDate(String mSendDate) {
        this.mSendDate = mSendDate;
    }

    public void setmSendHour(String mSendHour) {
        this.mSendHour = mSendHour;
    }

    public void setmSendEpoch(long mSendEpoch) {
        this.mSendEpoch = mSendEpoch;
    }

    public void setmReceiveDate(String mReceiveDate) {
        this.mReceiveDate = mReceiveDate;
    }

    public String getFullSendDate() {
        // For example, date "12.03" and hour "08:15" give "12.03 08:15"; a null hour gives the
        // date alone.
        return mSendHour == null ? mSendDate : mSendDate + " " + mSendHour;
    }

    /**
     * The sender; without one (own mail), the receivers joined by ", ".
     */
    public String getFormattedParticipant() {
        // An empty sender counts as missing, just like null.
        if (mSender != null && !mSender.equals(""))
            return mSender;

        StringBuilder builder = new StringBuilder();
        if (mAddresses != null) {
            for (int i = 0; i < mAddresses.length; i++) {
                // For example, names "A" and "B" give "A, B"; a null array gives an empty string.
                builder.append(i > 0 ? ", " : "").append(mAddresses[i].getmSender());
            }
        }
        return builder.toString();
    }

    /**
     * A reply draft: to the sender when received, else to the same receivers; null when there is
     * nobody to answer.
     */
    public WorkingCopyMailEntity createResponse(PupilEntity pupil, boolean received) {
        // For received mail the reply goes to one new address built from the sender id and name;
        // otherwise it reuses the original receiver array.
        MailAddress[] addresses = received ? new MailAddress[]{new MailAddress(mSenderId, mSender)} : mAddresses;
        // Rejects an empty receiver list and, for received mail, a sender id of 0 or below, so
        // callers must handle null.
        if (addresses == null || addresses.length == 0 || (received && mSenderId <= 0))
            return null;

        WorkingCopyMailEntity response = new WorkingCopyMailEntity(true);
        // The pupil is dereferenced here, so it must not be null.
        response.setmPupil(pupil.getmIdentifier());
        response.setmAddresses(addresses);
        // For example, "Test" becomes "RE: Test" and a null subject becomes "RE: "; replying again
        // gives "RE: RE: Test".
        response.setmSubject("RE: " + (mSubject == null ? "" : mSubject));
        response.setmContent("");
        return response;
    }

    @Override
    public void syncFieldsWithSource(AppState appState, DatabaseManager databaseManager) {}

    @Override
    public boolean consistencyCheck() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares getClass, so the received copy and the sent copy of the same mail are not
        // equal.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        MailEntity that = (MailEntity) o;

        if (mID != that.mID) return false;
        // The read date takes part, so once a mail is marked read it no longer equals its unread
        // version.
        return mReceiveDate != null ? mReceiveDate.equals(that.mReceiveDate) : that.mReceiveDate == null;
    }

    @Override
    public int hashCode() {
        // Hashes the mail id, which equals requires to match.
        return 31 * super.hashCode() + mID;
    }

    @Override
    public String toString() {
        // Uses the runtime class name, so each subclass prints under its own name.
        return getClass().getSimpleName() + "{" +
                "mID=" + mID +
                ", mSender='" + mSender + '\'' +
                ", mSubject='" + mSubject + '\'' +
                ", mSendDate='" + mSendDate + '\'' +
                ", mReceiveDate='" + mReceiveDate + '\'' +
                ", mFolder='" + mFolder + '\'' +
                ", mPupil=" + mPupil +
                '}';
    }

    @Override
    public Comparable getGroupAttribute(int depth) {
        // Groups by the send date text, so mails share a group only when those strings match
        // exactly.
        return mSendDate;
    }

    /**
     * Newest first.
     */
    @Override
    public int compareTo(MailEntity another) {
        // The arguments are swapped to sort in descending order, so epoch 200 comes before 100.
        return Long.compare(another.mSendEpoch, mSendEpoch);
    }
}
