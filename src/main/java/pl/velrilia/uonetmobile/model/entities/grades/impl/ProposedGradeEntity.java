/*
 * A proposed grade, stored in the ProposedGrades table and read from JSON, holding a subject id
 * and an entry string. The linked SubjectEntity is filled in by syncFieldsWithSource from the
 * pupil and the subject id. After that, subject() returns its name for the base class's grouping
 * and sorting.
 */
package pl.velrilia.uonetmobile.model.entities.grades.impl;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.data.repository.EntityRepository;
import app.data.database.DatabaseManager;
import app.data.factory.RepositoryFactory;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.dictionaries.SubjectEntity;
import pl.velrilia.uonetmobile.model.entities.grades.SummaryGradeEntity;

@DatabaseTable(tableName = "ProposedGrades")
public class ProposedGradeEntity extends SummaryGradeEntity {

    @SerializedName(Columns.SUBJECT_ID)
    @DatabaseField(columnName = Columns.SUBJECT_ID, canBeNull = false, dataType = DataType.INTEGER)
    private int mSubjectId;

    /**
     * Has no JSON name. It is set by syncFieldsWithSource and refreshed from the database on read
     * through foreignAutoRefresh.
     */
    @DatabaseField(columnName = Columns.INNER_SUBJECT_ID, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private SubjectEntity mSubject;

    @SerializedName(Columns.ENTRY)
    @DatabaseField(columnName = Columns.ENTRY, canBeNull = true, dataType = DataType.STRING)
    private String mEntry;

    @Override
    public boolean consistencyCheck() {
        // Consistent once the subject link is resolved, or when the id is negative, in which case
        // no linked subject is required.
        return mSubject != null || mSubjectId < 0;
    }

    @Override
    public String entry(int index) {
        // Only one entry is held, so the index is ignored.
        return mEntry;
    }

    @Override
    public String subject() {
        // Returns an empty string, not null, when the subject is unresolved, so the base class's
        // null branches are never reached through this class.
        return mSubject == null ? "" : mSubject.getmName();
    }

    @Override
    public int descriptionRes(int index) {
        return R.string.text_grade_proposed;
    }

    @Override
    public String toString() {
        return "ProposedGradeEntity{" +
                "mSubjectId=" + mSubjectId +
                ", mSubject=" + mSubject +
                ", mEntry='" + mEntry + '\'' +
                '}';
    }

    public static class Columns {

        public static final String SUBJECT_ID = "IdPrzedmiot";

        public static final String INNER_SUBJECT_ID = "IdPrzedmiotObject";

        public static final String ENTRY = "Wpis";

    }


    @Override
    public void syncFieldsWithSource(AppState appState, DatabaseManager databaseManager) {
        EntityRepository<SubjectEntity> repository = RepositoryFactory.get(databaseManager, SubjectEntity.class);
        // Needs mSubjectId to be set first. Replaces any earlier link with the lookup result for
        // the current pupil and subject id.
        mSubject = repository.getByIds(appState, getmPupil(), getmSubjectId());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so a subclass instance never equals one of this class.
        if (o == null || ProposedGradeEntity.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ProposedGradeEntity that = (ProposedGradeEntity) o;

        if (mSubjectId != that.mSubjectId) return false;
        // Compares entries in a null-safe way. mSubject is left out, so a resolved copy and an
        // unresolved copy with the same id and entry are equal.
        return !(mEntry != null ? !mEntry.equals(that.mEntry) : that.mEntry != null);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Uses the same fields as equals, so equal objects keep equal hashes.
        result = 31 * result + mSubjectId;
        result = 31 * result + (mEntry != null ? mEntry.hashCode() : 0);
        return result;
    }

    public int getmSubjectId() {
        return mSubjectId;
    }

    public String getmEntry() {
        return mEntry;
    }

    public void setmSubjectId(int mSubjectId) {
        this.mSubjectId = mSubjectId;
    }

    public void setmEntry(String mEntry) {
        this.mEntry = mEntry;
    }
}
