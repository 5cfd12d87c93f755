/*
 * Represents one timetable lesson parsed from JSON, whose raw ids for lesson time, subject,
 * teacher and replaced teacher are kept as plain columns. syncFieldsWithSource turns those ids
 * into linked dictionary rows for the lesson's pupil. consistencyCheck then reports whether the
 * time and subject were found. The formatting methods read the linked rows and the ISO date text,
 * falling back to the missing-text resource when a value is absent. Lessons are grouped by their
 * date text and sorted by date, then by lesson number.
 */
package pl.velrilia.uonetmobile.model.entities.data;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.data.database.DatabaseManager;
import app.data.factory.RepositoryFactory;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.BaseEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.SubjectEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.TeacherEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.TimeEntity;

/**
 * One lesson of the timetable on an ISO date ("yyyy-MM-dd"). A changed lesson carries a note of
 * the change, may name the substituted teacher and may be shown bold or crossed out.
 */
@DatabaseTable(tableName = "Schedule")
public class ScheduleEntity extends BaseEntity<ScheduleEntity> {

    /**
     * The first constants are both JSON keys and column names. The INNER_ constants name only the
     * columns holding the linked rows; they have no JSON key, since those fields are filled by
     * syncFieldsWithSource.
     */
    public static class Columns {
        public static final String DATE_TEXT = "DataTekst";
        public static final String LESSON_NUMBER = "NumerLekcji";
        public static final String TIME_ID = "IdPoraLekcji";
        public static final String SUBJECT_ID = "IdPrzedmiot";
        public static final String TEACHER_ID = "IdPracownik";
        public static final String OLD_TEACHER_ID = "IdPracownikOld";
        public static final String SPLIT = "PodzialSkrot";
        public static final String ROOM = "Sala";
        public static final String CHANGES = "AdnotacjaOZmianie";
        public static final String BOLD_NAME = "PogrubionaNazwa";
        public static final String CROSSED_NAME = "PrzekreslonaNazwa";
        public static final String PUPIL_PLAN = "PlanUcznia";

        public static final String INNER_TIME_ID = "WewIdPoraLekcji";
        public static final String INNER_SUBJECT_ID = "WewIdPrzedmiot";
        public static final String INNER_TEACHER_ID = "WewIdPracownik";
        public static final String INNER_OLD_TEACHER_ID = "WewIdPracownikOld";
    }

    /**
     * compareTo compares this text as a plain string, which matches calendar order only because
     * the fixed-width ISO form starts with the year.
     */
    @SerializedName(Columns.DATE_TEXT)
    @DatabaseField(columnName = Columns.DATE_TEXT, canBeNull = true, dataType = DataType.STRING)
    private String mDateText;

    @SerializedName(Columns.LESSON_NUMBER)
    @DatabaseField(columnName = Columns.LESSON_NUMBER, canBeNull = false, dataType = DataType.INTEGER)
    private int mLessonNumber;

    /**
     * Raw dictionary ids from the JSON. They serve only as lookup keys for syncFieldsWithSource
     * and are never shown directly.
     */
    @SerializedName(Columns.TIME_ID)
    @DatabaseField(columnName = Columns.TIME_ID, canBeNull = false, dataType = DataType.INTEGER)
    private int mTimeId;

    @SerializedName(Columns.SUBJECT_ID)
    @DatabaseField(columnName = Columns.SUBJECT_ID, canBeNull = false, dataType = DataType.INTEGER)
    private int mSubjectId;

    @SerializedName(Columns.TEACHER_ID)
    @DatabaseField(columnName = Columns.TEACHER_ID, canBeNull = false, dataType = DataType.INTEGER)
    private int mTeacherId;

    /**
     * Above 0 only when another teacher was replaced for this lesson.
     */
    @SerializedName(Columns.OLD_TEACHER_ID)
    @DatabaseField(columnName = Columns.OLD_TEACHER_ID, canBeNull = false, dataType = DataType.INTEGER)
    private int mOldTeacherId;

    @SerializedName(Columns.SPLIT)
    @DatabaseField(columnName = Columns.SPLIT, canBeNull = true, dataType = DataType.STRING)
    private String mSplit;

    @SerializedName(Columns.ROOM)
    @DatabaseField(columnName = Columns.ROOM, canBeNull = true, dataType = DataType.STRING)
    private String mRoom;

    @SerializedName(Columns.CHANGES)
    @DatabaseField(columnName = Columns.CHANGES, canBeNull = true, dataType = DataType.STRING)
    private String mScheduleChanges;

    /**
     * Display flags from the server for the lesson name. mUnderlineName below holds the value of
     * the CROSSED_NAME column.
     */
    @SerializedName(Columns.BOLD_NAME)
    @DatabaseField(columnName = Columns.BOLD_NAME, canBeNull = false, dataType = DataType.BOOLEAN)
    private boolean mBoldName;

    @SerializedName(Columns.CROSSED_NAME)
    @DatabaseField(columnName = Columns.CROSSED_NAME, canBeNull = false, dataType = DataType.BOOLEAN)
    private boolean mUnderlineName;

    /**
     * Whether the lesson belongs to the pupil's own plan (not only to the class's).
     */
    @SerializedName(Columns.PUPIL_PLAN)
    @DatabaseField(columnName = Columns.PUPIL_PLAN, canBeNull = false, dataType = DataType.BOOLEAN)
    private boolean mPupilPlan;

    /**
     * Linked dictionary rows filled by syncFieldsWithSource. Because of foreignAutoRefresh,
     * ORMLite also loads their fields when a lesson is read back, so the formatting methods can
     * use them directly. Each stays null when its lookup found nothing.
     */
    @DatabaseField(columnName = Columns.INNER_TIME_ID, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private TimeEntity mTime;

    @DatabaseField(columnName = Columns.INNER_SUBJECT_ID, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private SubjectEntity mSubject;

    @DatabaseField(columnName = Columns.INNER_TEACHER_ID, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private TeacherEntity mTeacher;

    @DatabaseField(columnName = Columns.INNER_OLD_TEACHER_ID, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private TeacherEntity mOldTeacher;

    /**
     * ORMLite creates lessons read from the table through this no-argument constructor before
     * filling their fields.
     */
    public ScheduleEntity() {
        super();
    }

    public String getmScheduleChanges() {
        return mScheduleChanges;
    }

    public int getmLessonNumber() {
        return mLessonNumber;
    }

    public int getmTeacherId() {
        return mTeacherId;
    }

    public int getmOldTeacherId() {
        return mOldTeacherId;
    }

    public boolean ismBoldName() {
        return mBoldName;
    }

    public boolean ismUnderlineName() {
        return mUnderlineName;
    }

    public boolean ismPupilPlan() {
        return mPupilPlan;
    }

    /**
     * Depends on mTime having been linked. Without it, the missing-text string is shown instead of
     * a range such as "08:00 - 08:45".
     */
    public String getFormattedTime(Context context) {
        return mTime == null ? context.getString(R.string.missing_text) : mTime.getFormattedTime();
    }

    public String getFormattedSubject(Context context) {
        return mSubject == null ? context.getString(R.string.missing_text) : mSubject.getmName();
    }

    /**
     * The ISO text is parsed with Joda-Time and printed with the full-date pattern taken from
     * resources, so the shown format follows the app's string resources. Text that is not ISO
     * would make DateTime.parse throw.
     */
    public String getFormattedDate(Context context) {
        return mDateText == null ? context.getString(R.string.missing_text) :
                DateTimeFormat.forPattern(context.getString(R.string.pattern_date_full)).print(DateTime.parse(mDateText));
    }

    /**
     * For both the split and the room, null and the empty string count as missing.
     */
    public String getFormattedSplit(Context context) {
        return mSplit == null || mSplit.equals("") ? context.getString(R.string.missing_text) : mSplit;
    }

    public String getFormattedRoom(Context context) {
        return mRoom == null || mRoom.equals("") ? context.getString(R.string.missing_text) : mRoom;
    }

    /**
     * Group and room together, e.g. "gr. 1, 12"; either part may be absent.
     */
    public String getCombinedSplit(Context context) {
        // The remaining cases: only a room gives "12", only a split gives "gr. 1", and neither
        // gives the missing-text string.
        boolean hasSplit = mSplit != null && !mSplit.equals("");
        boolean hasRoom = mRoom != null && !mRoom.equals("");
        if (!hasSplit && !hasRoom)
            return context.getString(R.string.missing_text);
        return hasSplit ? (hasRoom ? mSplit + ", " + mRoom : mSplit) : mRoom;
    }

    public String getFormattedTeacher(Context context) {
        return mTeacher == null ? context.getString(R.string.missing_text) : mTeacher.getFormattedName(context);
    }

    /**
     * Shows the missing-text string whenever the lookup of mOldTeacherId found no teacher.
     */
    public String getFormattedOldTeacher(Context context) {
        return mOldTeacher == null ? context.getString(R.string.missing_text) : mOldTeacher.getFormattedName(context);
    }

    /**
     * The weekday name and the lesson number, e.g. "Poniedziałek, 3".
     */
    public String getFormattedWeekdayLesson(Context context) {
        // Joda numbers weekdays from 1 for Monday to 7 for Sunday, so subtracting 1 indexes a
        // seven-entry array_days that starts with Monday. For example, a Wednesday lesson number 3
        // reads entry 2, followed by ", 3".
        return mDateText == null ? context.getString(R.string.missing_text) :
                context.getResources().getStringArray(R.array.array_days)[DateTime.parse(mDateText).getDayOfWeek() - 1] + ", " + mLessonNumber;
    }

    @Override
    public void syncFieldsWithSource(AppState appState, DatabaseManager databaseManager) {
        // Each lookup passes the app state and this lesson's pupil, so ids are resolved for that
        // pupil and the pupil link should be set before this runs. Every call overwrites its
        // field, including with whatever the repository returns when no row matches.
        mTime = RepositoryFactory.get(databaseManager, TimeEntity.class).getByIds(appState, getmPupil(), mTimeId);
        mSubject = RepositoryFactory.get(databaseManager, SubjectEntity.class).getByIds(appState, getmPupil(), mSubjectId);
        mTeacher = RepositoryFactory.get(databaseManager, TeacherEntity.class).getByIds(appState, getmPupil(), mTeacherId);
        // The replaced teacher is looked up even when mOldTeacherId is 0, using the same teacher
        // repository as the current teacher.
        mOldTeacher = RepositoryFactory.get(databaseManager, TeacherEntity.class).getByIds(appState, getmPupil(), mOldTeacherId);
    }

    @Override
    public boolean consistencyCheck() {
        // A negative id means the lesson has no such reference and passes. Only an id of zero or
        // more whose row was not found fails: mSubjectId 7 with mSubject null returns false.
        // Teachers are not checked.
        return (mSubject != null || mSubjectId < 0) && (mTime != null || mTimeId < 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ScheduleEntity.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ScheduleEntity that = (ScheduleEntity) o;

        // A lesson is identified by its date, number and subject together with BaseEntity state.
        // Room, teachers and change notes are ignored, so a lesson whose room changed still equals
        // its stored row.
        if (mLessonNumber != that.mLessonNumber) return false;
        if (mSubjectId != that.mSubjectId) return false;
        return mDateText != null ? mDateText.equals(that.mDateText) : that.mDateText == null;
    }

    @Override
    public int hashCode() {
        // The date is left out of the hash. Equal lessons still share the number and subject, so
        // the hash stays consistent with equals.
        int result = super.hashCode();
        result = 31 * result + mLessonNumber;
        result = 31 * result + mSubjectId;
        return result;
    }

    @Override
    public String toString() {
        return "ScheduleEntity{" +
                "mDateText='" + mDateText + '\'' +
                ", mLessonNumber=" + mLessonNumber +
                ", mSubjectId=" + mSubjectId +
                ", mTeacherId=" + mTeacherId +
                ", mRoom='" + mRoom + '\'' +
                ", mScheduleChanges='" + mScheduleChanges + '\'' +
                ", mPupil=" + mPupil +
                '}';
    }

    @Override
    public Comparable getGroupAttribute(int depth) {
        // All lessons with the same date text fall into one group, so each day forms a group.
        // Lessons without a date share the null group.
        return mDateText;
    }

    /**
     * By date, then by lesson number.
     */
    @Override
    public int compareTo(ScheduleEntity another) {
        // If either date is missing, the dates count as equal and only the lesson numbers decide;
        // for example, lessons 2 and 5 sort 2 first. Between two ISO dates, string order is
        // calendar order.
        int cmp = mDateText == null || another.mDateText == null ? 0 : mDateText.compareTo(another.mDateText);
        return cmp != 0 ? cmp : Integer.compare(mLessonNumber, another.mLessonNumber);
    }
}
