/*
 * Holds one subject's grade average and points sum, which Gson reads from JSON and ORMLite stores,
 * and offers them as two indexed entries, each with a matching string resource. The subject
 * arrives only as an integer id. syncFieldsWithSource looks that id up in the SubjectEntity
 * repository and puts the result in the foreign mSubject column, which consistencyCheck, subject
 * and toString then read. Both values stay as the strings received and are never parsed.
 */
package pl.velrilia.uonetmobile.model.entities.grades.impl;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.data.database.DatabaseManager;
import app.data.factory.RepositoryFactory;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.dictionaries.SubjectEntity;
import pl.velrilia.uonetmobile.model.entities.grades.SummaryGradeEntity;

/**
 * Average of a subject's grades and the sum of its points; two entries (0 average, 1 points).
 */
@DatabaseTable(tableName = "AverageGrades")
public class AverageGradeEntity extends SummaryGradeEntity {

    /**
     * Each constant is both the JSON key and the column name, so renaming one changes the table
     * schema and deserialization together.
     */
    public static class Columns {
        public static final String SUBJECT_ID = "IdPrzedmiot";
        public static final String INNER_SUBJECT_ID = "IdPrzedmiotObject";
        public static final String AVERAGE = "SredniaOcen";
        public static final String SUM_POINTS = "SumaPunktow";
    }

    @SerializedName(Columns.SUBJECT_ID)
    @DatabaseField(columnName = Columns.SUBJECT_ID, canBeNull = false, dataType = DataType.INTEGER)
    private int mSubjectId;

    /**
     * Gson never fills this field; only syncFieldsWithSource does, and foreignAutoRefresh loads
     * the whole subject row whenever this entity is read.
     */
    @DatabaseField(columnName = Columns.INNER_SUBJECT_ID, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private SubjectEntity mSubject;

    @SerializedName(Columns.AVERAGE)
    @DatabaseField(columnName = Columns.AVERAGE, canBeNull = true, dataType = DataType.STRING)
    private String mAverageGrade;

    @SerializedName(Columns.SUM_POINTS)
    @DatabaseField(columnName = Columns.SUM_POINTS, canBeNull = true, dataType = DataType.STRING)
    private String mSumPoints;

    @Override
    public boolean consistencyCheck() {
        // Passes once the subject has been resolved, or when the id is negative, which needs no
        // subject; a non-negative id with no matching subject fails.
        return mSubject != null || mSubjectId < 0;
    }

    @Override
    public String entry(int index) {
        // Index 0 gives the average and every other index gives the points sum, so index 5 returns
        // points rather than throwing.
        return index == 0 ? mAverageGrade : mSumPoints;
    }

    @Override
    public int length() {
        // Two entries, matching the two branches in entry and descriptionRes.
        return 2;
    }

    @Override
    public String subject() {
        return mSubject == null ? "" : mSubject.getmName();
    }

    @Override
    public int descriptionRes(int index) {
        // Splits the index the same way as entry, so each label stays with its value.
        return index == 0 ? R.string.text_grade_average : R.string.text_grade_points;
    }

    @Override
    public void syncFieldsWithSource(AppState appState, DatabaseManager databaseManager) {
        // The lookup is scoped to this row's pupil; it must run before consistencyCheck can pass
        // for a non-negative id.
        mSubject = RepositoryFactory.get(databaseManager, SubjectEntity.class).getByIds(appState, getmPupil(), mSubjectId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || AverageGradeEntity.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        AverageGradeEntity that = (AverageGradeEntity) o;

        // Compares the subject id, not the resolved mSubject, so a synced copy and an unsynced
        // copy of the same row are equal.
        if (mSubjectId != that.mSubjectId) return false;
        if (mAverageGrade != null ? !mAverageGrade.equals(that.mAverageGrade) : that.mAverageGrade != null) return false;
        return mSumPoints != null ? mSumPoints.equals(that.mSumPoints) : that.mSumPoints == null;
    }

    @Override
    public int hashCode() {
        // Built only from fields that equals also checks, so equal objects hash alike; differing
        // averages simply share a bucket.
        return 31 * super.hashCode() + mSubjectId;
    }

    @Override
    public String toString() {
        return "AverageGradeEntity{" +
                "mSubjectId=" + mSubjectId +
                ", mSubject=" + mSubject +
                ", mAverageGrade='" + mAverageGrade + '\'' +
                ", mSumPoints='" + mSumPoints + '\'' +
                '}';
    }

    public int getmSubjectId() {
        return mSubjectId;
    }

    public String getmAverageGrade() {
        return mAverageGrade;
    }

    public String getmSumPoints() {
        return mSumPoints;
    }
}
