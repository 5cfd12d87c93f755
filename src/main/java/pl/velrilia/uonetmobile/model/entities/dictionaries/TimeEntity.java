/*
 * Keeps one lesson-time dictionary entry, which ScheduleEntity.syncFieldsWithSource finds through
 * its id and then uses to show the lesson's hours. The start and end texts are kept exactly as
 * received and joined for display. equals and hashCode depend on the id and BaseEntity state,
 * while sorting follows the lesson number. With nothing to link, syncFieldsWithSource is empty and
 * consistencyCheck passes every row.
 */
package pl.velrilia.uonetmobile.model.entities.dictionaries;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.data.database.DatabaseManager;

import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.BaseEntity;

/**
 * Lesson time dictionary row: the lesson number with its start and end ("08:00", "08:45").
 */
@DatabaseTable(tableName = "Times")
public class TimeEntity extends BaseEntity<TimeEntity> {

    public static class Columns {
        public static final String ID = "Id";
        public static final String NUMBER = "Numer";
        public static final String START = "Poczatek";
        public static final String END = "Koniec";
    }

    /**
     * The id that lessons refer to through their time id.
     */
    @SerializedName(Columns.ID)
    @DatabaseField(columnName = Columns.ID, canBeNull = false, dataType = DataType.INTEGER)
    private int mID;

    /**
     * The lesson's position in the day. compareTo orders by this number, not by the id.
     */
    @SerializedName(Columns.NUMBER)
    @DatabaseField(columnName = Columns.NUMBER, canBeNull = false, dataType = DataType.INTEGER)
    private int mNumber;

    @SerializedName(Columns.START)
    @DatabaseField(columnName = Columns.START, canBeNull = true, dataType = DataType.STRING)
    private String mStart;

    @SerializedName(Columns.END)
    @DatabaseField(columnName = Columns.END, canBeNull = true, dataType = DataType.STRING)
    private String mEnd;

    public int getmID() {
        return mID;
    }

    public int getmNumber() {
        return mNumber;
    }

    /**
     * "start - end", e.g. "08:00 - 08:45".
     */
    public String getFormattedTime() {
        // The two texts are joined without any parsing. ScheduleEntity.getFormattedTime calls this
        // only after checking that the row exists.
        return mStart + " - " + mEnd;
    }

    @Override
    public String toString() {
        return "TimeEntity{" +
                "mID=" + mID +
                ", mNumber=" + mNumber +
                ", mStart='" + mStart + '\'' +
                ", mEnd='" + mEnd + '\'' +
                ", mPupil=" + mPupil +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || TimeEntity.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        TimeEntity that = (TimeEntity) o;

        // Start, end and number are not compared, so changed hours keep the row equal to its
        // stored copy.
        return mID == that.mID;
    }

    @Override
    public int hashCode() {
        // Hashes the id, which equals also compares.
        return 31 * super.hashCode() + mID;
    }

    @Override
    public void syncFieldsWithSource(AppState appState, DatabaseManager databaseManager) {}

    @Override
    public boolean consistencyCheck() {
        return true;
    }

    @Override
    public int compareTo(TimeEntity entity) {
        // Returns the difference of the lesson numbers: lesson 3 against lesson 5 gives -2, so
        // earlier lessons come first. A null argument returns 1, which sorts this row after it.
        return entity == null ? 1 : mNumber - entity.mNumber;
    }

    @Override
    public Comparable getGroupAttribute(int groupType) {
        // Rows share a group only when they share an id.
        return mID;
    }
}
