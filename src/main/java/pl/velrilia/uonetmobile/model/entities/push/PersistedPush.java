/*
 * Stores a received push as a row of PersistedPushes: the caller fills title, message, content and
 * event through the setters, and calls init to bind the pupil, the login and the arrival time.
 * Rows are grouped by event name and sorted newest first. Equality rests on the base fields plus
 * date, event and message; the hash rests on the base fields plus date.
 */
package pl.velrilia.uonetmobile.model.entities.push;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.data.database.DatabaseManager;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.auxilary.enums.CDCPushEnum;
import pl.velrilia.uonetmobile.model.entities.BaseEntity;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;

/**
 * A received push kept for the notifications widget, with the pupil it was for and the time it
 * arrived. Local only.
 */
@DatabaseTable(tableName = "PersistedPushes")
public class PersistedPush extends BaseEntity<PersistedPush> {

    public static class Columns {
        public static final String TITLE = "Tytul";
        public static final String MESSAGE = "Wiadomosc";
        public static final String CONTENT = "Zawartosc";
        public static final String EVENT = "Zdarzenie";
        public static final String LOGIN_ID = "UzytkownikLoginId";
        public static final String DATE = "Data";
    }

    @DatabaseField(columnName = Columns.TITLE, canBeNull = true, dataType = DataType.STRING)
    private String mTitle;

    @DatabaseField(columnName = Columns.MESSAGE, canBeNull = true, dataType = DataType.STRING)
    private String mMessage;

    @DatabaseField(columnName = Columns.CONTENT, canBeNull = true, dataType = DataType.STRING)
    private String mContent;

    /**
     * Stored as the constant's name, so renaming a CDCPushEnum constant stops old rows from
     * matching it.
     */
    @DatabaseField(columnName = Columns.EVENT, canBeNull = true, dataType = DataType.ENUM_STRING)
    private CDCPushEnum mEvent;

    @DatabaseField(columnName = Columns.LOGIN_ID, canBeNull = false, dataType = DataType.INTEGER)
    private int mLoginId;

    /**
     * Milliseconds since the epoch.
     */
    @DatabaseField(columnName = Columns.DATE, canBeNull = false, dataType = DataType.LONG)
    private long mDate;

    public PersistedPush() {
        super();
    }

    /**
     * Binds the push to the pupil and login it was for, at the current time.
     */
    public void init(PupilEntity pupil, int loginId) {
        // The pupil is kept by its identifier (getmIdentifier, not getmID) in the inherited mPupil
        // field.
        this.mPupil = pupil.getmIdentifier();
        this.mLoginId = loginId;
        // Takes the device clock at the moment of the call, so calling init again moves the push
        // to the top of the newest-first order.
        this.mDate = DateTime.now().getMillis();
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getmMessage() {
        return mMessage;
    }

    public String getmContent() {
        return mContent;
    }

    public CDCPushEnum getmEvent() {
        return mEvent;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setmMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public void setmContent(String mContent) {
        this.mContent = mContent;
    }

    public void setmEvent(CDCPushEnum mEvent) {
        this.mEvent = mEvent;
    }

    public String getFormattedDate() {
        // Day.month.year and 24-hour time in the device's default zone; a new formatter is built
        // on every call.
        return DateTimeFormat.forPattern("dd.MM.yyyy HH:mm").print(mDate);
    }

    /**
     * Nothing to resolve: none of this class's own fields refer to another entity.
     */
    @Override
    public void syncFieldsWithSource(AppState appState, DatabaseManager databaseManager) {}

    @Override
    public boolean consistencyCheck() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so no subclass instance is ever equal to a PersistedPush.
        if (o == null || PersistedPush.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        PersistedPush that = (PersistedPush) o;

        // Title, content and login take no part, so two pushes that differ only in title are
        // equal.
        if (mDate != that.mDate) return false;
        if (mEvent != that.mEvent) return false;
        return mMessage != null ? mMessage.equals(that.mMessage) : that.mMessage == null;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit date into 32 bits by XOR of its halves; equal pushes share mDate and
        // the base fields, so they hash the same.
        return 31 * super.hashCode() + (int) (mDate ^ (mDate >>> 32));
    }

    @Override
    public String toString() {
        return "PersistedPush{" +
                "mTitle='" + mTitle + '\'' +
                ", mMessage='" + mMessage + '\'' +
                ", mContent='" + mContent + '\'' +
                ", mEvent=" + mEvent +
                ", mLoginId=" + mLoginId +
                ", mDate=" + mDate +
                ", mPupil=" + mPupil +
                '}';
    }

    @Override
    public Comparable getGroupAttribute(int depth) {
        // Pushes without an event fall into one group keyed by the empty string.
        return mEvent == null ? "" : mEvent.name();
    }

    /**
     * Newest first.
     */
    @Override
    public int compareTo(PersistedPush another) {
        // The arguments are swapped: with this at 1000 ms and another at 2000 ms,
        // Long.compare(2000, 1000) is 1, so the older push sorts after the newer one.
        return Long.compare(another.mDate, mDate);
    }
}
