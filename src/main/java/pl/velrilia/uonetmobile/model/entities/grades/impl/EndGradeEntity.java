/*
 * Holds a subject's final grade as a single text entry, which Gson reads from JSON and ORMLite
 * stores. As with the average, only the subject id is deserialized. syncFieldsWithSource looks up
 * this pupil's SubjectEntity and stores it in the foreign column that consistencyCheck and subject
 * depend on.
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
 * The final grade of a subject.
 */
@DatabaseTable(tableName = "EndGrades")
public class EndGradeEntity extends SummaryGradeEntity {

    public static class Columns {
        public static final String SUBJECT_ID = "IdPrzedmiot";
        public static final String INNER_SUBJECT_ID = "IdPrzedmiotObject";
        public static final String ENTRY = "Wpis";
    }

    @SerializedName(Columns.SUBJECT_ID)
    @DatabaseField(columnName = Columns.SUBJECT_ID, canBeNull = false, dataType = DataType.INTEGER)
    private int mSubjectId;

    /**
     * Set only through syncFieldsWithSource; foreignAutoRefresh loads the subject each time the
     * row is queried.
     */
    @DatabaseField(columnName = Columns.INNER_SUBJECT_ID, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private SubjectEntity mSubject;

    @SerializedName(Columns.ENTRY)
    @DatabaseField(columnName = Columns.ENTRY, canBeNull = true, dataType = DataType.STRING)
    private String mEntry;

    @Override
    public boolean consistencyCheck() {
        // True once the subject is resolved, or for a negative id that needs no subject.
        return mSubject != null || mSubjectId < 0;
    }

    @Override
    public String entry(int index) {
        // Ignores the index, so every index returns the same entry; descriptionRes likewise
        // returns one label for any index.
        return mEntry;
    }

    @Override
    public String subject() {
        // Returns empty text rather than null while the subject is unresolved, so views can show
        // the result directly.
        return mSubject == null ? "" : mSubject.getmName();
    }

    @Override
    public int descriptionRes(int index) {
        return R.string.text_grade_end;
    }

    @Override
    public void syncFieldsWithSource(AppState appState, DatabaseManager databaseManager) {
        // Looks up the subject by this row's pupil and subject id; until this runs, a non-negative
        // id fails consistencyCheck.
        mSubject = RepositoryFactory.get(databaseManager, SubjectEntity.class).getByIds(appState, getmPupil(), mSubjectId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || EndGradeEntity.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        EndGradeEntity that = (EndGradeEntity) o;

        // Compares the subject id and the entry text; the resolved subject object plays no part.
        if (mSubjectId != that.mSubjectId) return false;
        return mEntry != null ? mEntry.equals(that.mEntry) : that.mEntry == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + mSubjectId;
        // A null entry adds 0, in step with equals, which treats two null entries as equal.
        result = 31 * result + (mEntry != null ? mEntry.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "EndGradeEntity{" +
                "mSubjectId=" + mSubjectId +
                ", mSubject=" + mSubject +
                ", mEntry='" + mEntry + '\'' +
                '}';
    }
}
