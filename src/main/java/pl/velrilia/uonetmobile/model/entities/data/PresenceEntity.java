/*
 * Maps one lesson's attendance record from the server's JSON onto the Presence table. It has no
 * server identifier of its own, so equals tells records apart by date, lesson number and category
 * id. syncFieldsWithSource resolves the time, subject and category ids to stored dictionary rows
 * for the same pupil. The category then decides whether the row shows an icon, and which icon and
 * colour it uses. Records sort by date and lesson number and group by date.
 */
package pl.velrilia.uonetmobile.model.entities.data;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.data.database.DatabaseManager;
import app.data.factory.RepositoryFactory;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.BaseEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.PresenceCategoryEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.SubjectEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.TimeEntity;

/**
 * Attendance of one lesson on an ISO date ("yyyy-MM-dd"). Presence shows no icon; lateness and
 * absence show their own icon and colour.
 */
@DatabaseTable(tableName = "Presence")
public class PresenceEntity extends BaseEntity<PresenceEntity> {

    public static class Columns {
        public static final String DATE_TEXT = "DataTekst";
        public static final String NUMBER = "Numer";
        public static final String TIME_ID = "IdPoraLekcji";
        public static final String SUBJECT_ID = "IdPrzedmiot";
        public static final String CATEGORY_ID = "IdKategoria";

        public static final String INNER_TIME_ID = "WewIdPoraLekcji";
        public static final String INNER_SUBJECT_ID = "WewIdPrzedmiot";
        public static final String INNER_CATEGORY_ID = "WewIdKategoria";
    }

    @SerializedName(Columns.DATE_TEXT)
    @DatabaseField(columnName = Columns.DATE_TEXT, canBeNull = true, dataType = DataType.STRING)
    private String mDateText;

    /**
     * Lesson number within the day; it is the second sort key after the date and the seed of
     * hashCode.
     */
    @SerializedName(Columns.NUMBER)
    @DatabaseField(columnName = Columns.NUMBER, canBeNull = false, dataType = DataType.INTEGER)
    private int mNumber;

    @SerializedName(Columns.TIME_ID)
    @DatabaseField(columnName = Columns.TIME_ID, canBeNull = false, dataType = DataType.INTEGER)
    private int mTimeId;

    @SerializedName(Columns.SUBJECT_ID)
    @DatabaseField(columnName = Columns.SUBJECT_ID, canBeNull = false, dataType = DataType.INTEGER)
    private int mSubjectId;

    @SerializedName(Columns.CATEGORY_ID)
    @DatabaseField(columnName = Columns.CATEGORY_ID, canBeNull = false, dataType = DataType.INTEGER)
    private int mCategoryId;

    @DatabaseField(columnName = Columns.INNER_TIME_ID, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private TimeEntity mTime;

    @DatabaseField(columnName = Columns.INNER_SUBJECT_ID, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private SubjectEntity mSubject;

    @DatabaseField(columnName = Columns.INNER_CATEGORY_ID, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private PresenceCategoryEntity mCategory;

    public PresenceEntity() {
        super();
    }

    public int getmNumber() {
        return mNumber;
    }

    public String getFormattedTime(Context context) {
        return mTime == null ? context.getString(R.string.missing_text) : mTime.getFormattedTime();
    }

    public String getFormattedSubject(Context context) {
        return mSubject == null ? context.getString(R.string.missing_text) : mSubject.getmName();
    }

    public String getFormattedCategory(Context context) {
        return mCategory == null || mCategory.getmName() == null ? context.getString(R.string.missing_text) : mCategory.getmName();
    }

    public boolean isIconHidden() {
        // && binds tighter than ||, so the icon hides when there is no category, or when the pupil
        // was present and not late. A record that is present and late shows the late icon.
        return mCategory == null || mCategory.ismPresent() && !mCategory.ismLate();
    }

    public int getIcon() {
        // Lateness picks the late icon; any other category gets the absence icon, which matters
        // only when isIconHidden is false.
        return mCategory != null && mCategory.ismLate() ? R.drawable.ic_late_white : R.drawable.ic_presence_absence_white;
    }

    public int getColor() {
        // The colour follows the same rule as the icon: late rows get the late colour, all others
        // the absence colour.
        return mCategory != null && mCategory.ismLate() ? R.color.bg_row_absence_late_not_excused : R.color.bg_row_absence_not_excused;
    }

    @Override
    public void syncFieldsWithSource(AppState appState, DatabaseManager databaseManager) {
        // All three lookups use this record's pupil, so mPupil must be set first. consistencyCheck
        // looks only at subject and category, so a record without a resolved time still passes and
        // shows missing_text as its time.
        mTime = RepositoryFactory.get(databaseManager, TimeEntity.class).getByIds(appState, getmPupil(), mTimeId);
        mSubject = RepositoryFactory.get(databaseManager, SubjectEntity.class).getByIds(appState, getmPupil(), mSubjectId);
        mCategory = RepositoryFactory.get(databaseManager, PresenceCategoryEntity.class).getByIds(appState, getmPupil(), mCategoryId);
    }

    @Override
    public boolean consistencyCheck() {
        return (mCategory != null || mCategoryId < 0) && (mSubject != null || mSubjectId < 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || PresenceEntity.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        PresenceEntity that = (PresenceEntity) o;

        // Equality needs the same lesson number, category and date; subject and time ids are not
        // compared.
        if (mNumber != that.mNumber) return false;
        if (mCategoryId != that.mCategoryId) return false;
        return mDateText != null ? mDateText.equals(that.mDateText) : that.mDateText == null;
    }

    @Override
    public int hashCode() {
        // The hash uses the class name and mNumber, both of which are the same for equal records,
        // so equal records share a hash.
        return 31 * super.hashCode() + mNumber;
    }

    @Override
    public String toString() {
        return "PresenceEntity{" +
                "mDateText='" + mDateText + '\'' +
                ", mNumber=" + mNumber +
                ", mSubjectId=" + mSubjectId +
                ", mCategoryId=" + mCategoryId +
                ", mPupil=" + mPupil +
                '}';
    }

    @Override
    public Comparable getGroupAttribute(int depth) {
        return mDateText;
    }

    /**
     * By date, then by lesson number.
     */
    @Override
    public int compareTo(PresenceEntity another) {
        // A null date on either side skips the date step and compares by lesson number alone;
        // another must not be null. E.g. two records on "2016-03-01" with lessons 3 and 5 give a
        // negative result, so lesson 3 comes first.
        int cmp = mDateText == null || another.mDateText == null ? 0 : mDateText.compareTo(another.mDateText);
        return cmp != 0 ? cmp : Integer.compare(mNumber, another.mNumber);
    }
}
