/*
 * Maps one exam row from the server's JSON, by Gson names, onto the Exams table. The server ids of
 * subject and teacher arrive with the row. syncFieldsWithSource then looks up the matching stored
 * dictionary rows for the same pupil and keeps them in the foreign columns, which consistencyCheck
 * verifies. The formatting getters turn missing values into the missing_text string. equals,
 * compareTo and getGroupAttribute let lists match, sort and group exams by date.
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
import pl.velrilia.uonetmobile.model.entities.dictionaries.EmployeeEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.SubjectEntity;

/**
 * A planned exam of a subject on an ISO date ("yyyy-MM-dd"), with its type (e.g. "Sprawdzian")
 * and the group it is for.
 */
@DatabaseTable(tableName = "Exams")
public class ExamEntity extends BaseEntity<ExamEntity> {

    public static class Columns {
        public static final String ID = "Id";
        public static final String SUBJECT_ID = "IdPrzedmiot";
        public static final String TEACHER_ID = "IdPracownik";
        public static final String TYPE = "Rodzaj";
        public static final String SPLIT_SHORT = "PodzialSkrot";
        public static final String DESCRIPTION = "Opis";
        public static final String DATE_TEXT = "DataTekst";

        public static final String INNER_SUBJECT_ID = "WewIdPrzedmiot";
        public static final String INNER_TEACHER_ID = "WewIdPracownik";
    }

    /**
     * Server identifier of the exam; together with the date text it decides equality, and it seeds
     * hashCode.
     */
    @SerializedName(Columns.ID)
    @DatabaseField(columnName = Columns.ID, canBeNull = false, dataType = DataType.INTEGER)
    private int mID;

    @SerializedName(Columns.SUBJECT_ID)
    @DatabaseField(columnName = Columns.SUBJECT_ID, canBeNull = false, dataType = DataType.INTEGER)
    private int mSubjectId;

    @SerializedName(Columns.TEACHER_ID)
    @DatabaseField(columnName = Columns.TEACHER_ID, canBeNull = false, dataType = DataType.INTEGER)
    private int mTeacherId;

    @SerializedName(Columns.TYPE)
    @DatabaseField(columnName = Columns.TYPE, canBeNull = true, dataType = DataType.STRING)
    private String mType;

    @SerializedName(Columns.SPLIT_SHORT)
    @DatabaseField(columnName = Columns.SPLIT_SHORT, canBeNull = true, dataType = DataType.STRING)
    private String mSplitShort;

    @SerializedName(Columns.DESCRIPTION)
    @DatabaseField(columnName = Columns.DESCRIPTION, canBeNull = true, dataType = DataType.STRING)
    private String mDescription;

    @SerializedName(Columns.DATE_TEXT)
    @DatabaseField(columnName = Columns.DATE_TEXT, canBeNull = true, dataType = DataType.STRING)
    private String mDateText;

    /**
     * Foreign link to the subject row, stored by its local id; ORMLite refreshes it whenever the
     * exam is read, and syncFieldsWithSource overwrites it.
     */
    @DatabaseField(columnName = Columns.INNER_SUBJECT_ID, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private SubjectEntity mSubject;

    @DatabaseField(columnName = Columns.INNER_TEACHER_ID, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private EmployeeEntity mEmployee;

    public ExamEntity() {
        super();
    }

    public String getmSplitShort() {
        return mSplitShort;
    }

    public EmployeeEntity getmEmployee() {
        return mEmployee;
    }

    public String getFormattedType(Context context) {
        return mType == null || mType.equals("") ? context.getString(R.string.missing_text) : mType;
    }

    public String getFormattedSubject(Context context) {
        return mSubject == null ? context.getString(R.string.missing_text) : mSubject.getmName();
    }

    public String getFormattedTeacher(Context context) {
        return mEmployee == null ? context.getString(R.string.missing_text) : mEmployee.getFormattedName(context);
    }

    /**
     * DateTime.parse reads the ISO text as the start of that day in the default time zone. Text it
     * cannot parse throws IllegalArgumentException instead of falling back to missing_text.
     */
    public String getFormattedDate(Context context) {
        return mDateText == null ? context.getString(R.string.missing_text) :
                DateTimeFormat.forPattern(context.getString(R.string.pattern_date_full)).print(DateTime.parse(mDateText));
    }

    public String getFormattedDescription(Context context) {
        return mDescription == null || mDescription.equals("") ? context.getString(R.string.missing_text) : mDescription;
    }

    @Override
    public void syncFieldsWithSource(AppState appState, DatabaseManager databaseManager) {
        // Both lookups are keyed by this row's pupil and the server id, so mPupil must be set
        // first. Each result replaces the previous link.
        mSubject = RepositoryFactory.get(databaseManager, SubjectEntity.class).getByIds(appState, getmPupil(), mSubjectId);
        mEmployee = RepositoryFactory.get(databaseManager, EmployeeEntity.class).getByIds(appState, getmPupil(), mTeacherId);
    }

    @Override
    public boolean consistencyCheck() {
        // A link counts as satisfied when it is resolved or when its server id is negative. E.g.
        // mSubjectId 12 with mSubject null fails, while mTeacherId -1 passes without a teacher.
        return (mSubject != null || mSubjectId < 0) && (mEmployee != null || mTeacherId < 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ExamEntity.class != o.getClass()) return false;
        // super.equals only confirms the class, so identity rests on mID and mDateText; type,
        // description and links may differ between equal exams.
        if (!super.equals(o)) return false;

        ExamEntity that = (ExamEntity) o;

        if (mID != that.mID) return false;
        return mDateText != null ? mDateText.equals(that.mDateText) : that.mDateText == null;
    }

    @Override
    public int hashCode() {
        // Built from the class name and mID only, both of which equals also requires, so equal
        // exams share a hash.
        return 31 * super.hashCode() + mID;
    }

    @Override
    public String toString() {
        return "ExamEntity{" +
                "mID=" + mID +
                ", mSubjectId=" + mSubjectId +
                ", mTeacherId=" + mTeacherId +
                ", mType='" + mType + '\'' +
                ", mSplitShort='" + mSplitShort + '\'' +
                ", mDateText='" + mDateText + '\'' +
                ", mPupil=" + mPupil +
                '}';
    }

    @Override
    public Comparable getGroupAttribute(int depth) {
        // Same key at every depth, so exams sharing a date text fall into one group; the key is
        // null when the exam has no date.
        return mDateText;
    }

    /**
     * Earliest first; exams without a date last.
     */
    @Override
    public int compareTo(ExamEntity another) {
        if (mDateText == null)
            return another == null || another.mDateText == null ? 0 : 1;
        if (another == null || another.mDateText == null)
            return -1;
        // Plain string order works because ISO dates sort like the dates themselves, e.g.
        // "2016-03-01" comes before "2016-11-05".
        return mDateText.compareTo(another.mDateText);
    }
}
