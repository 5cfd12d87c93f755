/*
 * Maps one partial grade from the server's JSON onto the Grades table and serves it to the grades
 * screen. Server ids of subject, category and teacher come with the row. syncFieldsWithSource
 * fetches the stored dictionary rows for the same pupil and keeps them as foreign links, which
 * ORMLite reloads on every read. Formatting getters fall back to missing_text, and getColor and
 * isNew drive the row's look. equals, compareTo and getGroupAttribute let lists match grades,
 * order them newest first and group them by subject.
 */
package pl.velrilia.uonetmobile.model.entities.data;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.data.database.DatabaseManager;
import app.data.factory.RepositoryFactory;
import app.ui.grades.GradeColors;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.BaseEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.GradeCategoryEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.SubjectEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.TeacherEntity;

/**
 * A partial grade. The date text is an ISO date ("yyyy-MM-dd"); subject, category and teacher are
 * resolved from their ids by syncFieldsWithSource.
 */
@DatabaseTable(tableName = "Grades")
public class GradeEntity extends BaseEntity<GradeEntity> {

    public static class Columns {
        public static final String ID = "Id";
        public static final String SUBJECT_ID = "IdPrzedmiot";
        public static final String CATEGORY_ID = "IdKategoria";
        public static final String TEACHER_ID = "IdPracownik";
        public static final String ENTRY = "Wpis";
        public static final String COMMENT = "Komentarz";
        public static final String DESCRIPTION = "Opis";
        public static final String WEIGHT = "Waga";
        public static final String DATE_TEXT = "DataTekst";

        public static final String INNER_SUBJECT_ID = "WewIdPrzedmiot";
        public static final String INNER_CATEGORY_ID = "WewIdKategoria";
        public static final String INNER_TEACHER_ID = "WewIdPracownik";
    }

    /**
     * Server identifier; equality needs it together with the entry and the date, and hashCode uses
     * it.
     */
    @SerializedName(Columns.ID)
    @DatabaseField(columnName = Columns.ID, canBeNull = false, dataType = DataType.INTEGER)
    private int mID;

    @SerializedName(Columns.SUBJECT_ID)
    @DatabaseField(columnName = Columns.SUBJECT_ID, canBeNull = false, dataType = DataType.INTEGER)
    private int mSubjectId;

    /**
     * Server id of the grade category, resolved to mCategory by syncFieldsWithSource.
     */
    @SerializedName(Columns.CATEGORY_ID)
    @DatabaseField(columnName = Columns.CATEGORY_ID, canBeNull = false, dataType = DataType.INTEGER)
    private int mCategoryId;

    @SerializedName(Columns.TEACHER_ID)
    @DatabaseField(columnName = Columns.TEACHER_ID, canBeNull = false, dataType = DataType.INTEGER)
    private int mTeacherId;

    /**
     * The grade as entered, stored as text; it is also part of equality.
     */
    @SerializedName(Columns.ENTRY)
    @DatabaseField(columnName = Columns.ENTRY, canBeNull = true, dataType = DataType.STRING)
    private String mGrade;

    @SerializedName(Columns.COMMENT)
    @DatabaseField(columnName = Columns.COMMENT, canBeNull = true, dataType = DataType.STRING)
    private String mComment;

    @SerializedName(Columns.DESCRIPTION)
    @DatabaseField(columnName = Columns.DESCRIPTION, canBeNull = true, dataType = DataType.STRING)
    private String mDescription;

    /**
     * Weight arrives as text and is only displayed in this class, never used in arithmetic.
     */
    @SerializedName(Columns.WEIGHT)
    @DatabaseField(columnName = Columns.WEIGHT, canBeNull = true, dataType = DataType.STRING)
    private String mWeight;

    @SerializedName(Columns.DATE_TEXT)
    @DatabaseField(columnName = Columns.DATE_TEXT, canBeNull = true, dataType = DataType.STRING)
    private String mDateText;

    /**
     * Foreign columns hold the local row ids of the linked entries, separate from the server ids
     * above, which stay as received.
     */
    @DatabaseField(columnName = Columns.INNER_SUBJECT_ID, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private SubjectEntity mSubject;

    @DatabaseField(columnName = Columns.INNER_CATEGORY_ID, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private GradeCategoryEntity mCategory;

    /**
     * Teacher link for display; together with the subject link it is what consistencyCheck
     * demands.
     */
    @DatabaseField(columnName = Columns.INNER_TEACHER_ID, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private TeacherEntity mTeacher;

    public GradeEntity() {
        super();
    }

    public int getmID() {
        return mID;
    }

    public int getmSubjectId() {
        return mSubjectId;
    }

    public String getmGrade() {
        return mGrade;
    }

    public String getmComment() {
        return mComment;
    }

    public String getmDescription() {
        return mDescription;
    }

    public GradeCategoryEntity getmCategory() {
        return mCategory;
    }

    /**
     * Changing the id, entry or date changes equality. The id also changes hashCode, so do not
     * change it while the grade sits in a hash-based collection.
     */
    public void setmID(int mID) {
        this.mID = mID;
    }

    public void setmSubjectId(int mSubjectId) {
        this.mSubjectId = mSubjectId;
    }

    public void setmGrade(String mGrade) {
        this.mGrade = mGrade;
    }

    public void setmDateText(String mDateText) {
        this.mDateText = mDateText;
    }

    /**
     * Background drawable for the grade, from its entry (or its comment and description when the
     * entry is empty).
     */
    public int getColor() {
        return GradeColors.resolveGradeDrawable(mGrade, mComment, mDescription);
    }

    /**
     * A grade is new while fewer than period days have passed since its date.
     */
    public boolean isNew(Context context, int period) {
        // The date parses to the start of that day, so the grade is new until period days later.
        // E.g. date 2016-03-01 with period 7 gives 2016-03-08 00:00, and the grade stops being new
        // at that moment. No date means not new; with period 0 the grade is new only if its date
        // lies ahead.
        return mDateText != null && DateTime.parse(mDateText).plusDays(period).isAfterNow();
    }

    public String getFormattedShortGrade(Context context) {
        // An empty entry is treated like a missing one, so a grade with "" shows missing_text.
        return mGrade == null || mGrade.equals("") ? context.getString(R.string.missing_text) : mGrade;
    }

    public String getFormattedCategory(Context context) {
        return mCategory == null ? context.getString(R.string.missing_text) : mCategory.getmName();
    }

    /**
     * The short form uses pattern_date_month and the long form below uses pattern_date_full. Both
     * parse the ISO text the same way and throw on text they cannot parse.
     */
    public String getFormattedShortDate(Context context) {
        return mDateText == null ? context.getString(R.string.missing_text) :
                DateTimeFormat.forPattern(context.getString(R.string.pattern_date_month)).print(DateTime.parse(mDateText));
    }

    public String getFormattedDate(Context context) {
        return mDateText == null ? context.getString(R.string.missing_text) :
                DateTimeFormat.forPattern(context.getString(R.string.pattern_date_full)).print(DateTime.parse(mDateText));
    }

    public String getFormattedTeacher(Context context) {
        return mTeacher == null ? context.getString(R.string.missing_text) : mTeacher.getFormattedName(context);
    }

    public String getFormattedSubject(Context context) {
        return mSubject == null ? context.getString(R.string.missing_text) : mSubject.getmName();
    }

    public String getFormattedComment(Context context) {
        return mComment == null || mComment.equals("") ? context.getString(R.string.missing_text) : mComment;
    }

    public String getFormattedDescription(Context context) {
        return mDescription == null || mDescription.equals("") ? context.getString(R.string.missing_text) : mDescription;
    }

    public String getFormattedWeight(Context context) {
        return mWeight == null || mWeight.equals("") ? context.getString(R.string.missing_text) : mWeight;
    }

    @Override
    public void syncFieldsWithSource(AppState appState, DatabaseManager databaseManager) {
        // Lookups use this row's pupil and server ids, so mPupil must be set first. Each call
        // replaces the previous links, the category included.
        mSubject = RepositoryFactory.get(databaseManager, SubjectEntity.class).getByIds(appState, getmPupil(), mSubjectId);
        mCategory = RepositoryFactory.get(databaseManager, GradeCategoryEntity.class).getByIds(appState, getmPupil(), mCategoryId);
        mTeacher = RepositoryFactory.get(databaseManager, TeacherEntity.class).getByIds(appState, getmPupil(), mTeacherId);
    }

    @Override
    public boolean consistencyCheck() {
        // As in HomeworkEntity: a negative id means no link is expected.
        return (mSubject != null || mSubjectId < 0) && (mTeacher != null || mTeacherId < 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || GradeEntity.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        GradeEntity that = (GradeEntity) o;

        // Beyond the class check in super.equals, equal grades need the same id, entry and date;
        // comment, weight and links are ignored.
        if (mID != that.mID) return false;
        if (mGrade != null ? !mGrade.equals(that.mGrade) : that.mGrade != null) return false;
        return mDateText != null ? mDateText.equals(that.mDateText) : that.mDateText == null;
    }

    @Override
    public int hashCode() {
        // Only the class name and mID feed the hash, and equal grades always share both.
        return 31 * super.hashCode() + mID;
    }

    @Override
    public String toString() {
        return "GradeEntity{" +
                "mID=" + mID +
                ", mSubjectId=" + mSubjectId +
                ", mCategoryId=" + mCategoryId +
                ", mTeacherId=" + mTeacherId +
                ", mGrade='" + mGrade + '\'' +
                ", mDateText='" + mDateText + '\'' +
                ", mPupil=" + mPupil +
                '}';
    }

    /**
     * Grades are grouped by subject name.
     */
    @Override
    public Comparable getGroupAttribute(int depth) {
        // Every depth groups by subject name. An unresolved subject, or one with no name, yields
        // the empty string, so such grades share one group key.
        return mSubject == null || mSubject.getmName() == null ? "" : mSubject.getmName();
    }

    /**
     * Newest first; grades without a date last.
     */
    @Override
    public int compareTo(GradeEntity another) {
        // A dateless grade ties with another dateless one and sorts after any dated grade; a null
        // argument also counts as dateless.
        if (mDateText == null)
            return another == null || another.mDateText == null ? 0 : 1;
        if (another == null || another.mDateText == null)
            return -1;
        // The arguments are swapped for descending order; because ISO text sorts like dates,
        // "2016-11-05" comes before "2016-03-01".
        return another.mDateText.compareTo(mDateText);
    }
}
