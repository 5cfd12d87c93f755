/*
 * Base of the two teacher-relation tables. Gson fills the teacher id, subject id and role, and
 * syncFieldsWithSource then looks up the matching EmployeeEntity and SubjectEntity for the same
 * pupil and stores them as foreign references. consistencyCheck reports whether those lookups
 * found what the ids ask for, and both sorting and grouping go by the teacher.
 */
package pl.velrilia.uonetmobile.model.entities.teachers;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import app.data.database.DatabaseManager;
import app.data.factory.RepositoryFactory;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.BaseEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.EmployeeEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.SubjectEntity;

/**
 * A teacher's role towards the pupil: in a subject (TeacherSubjectEntity) or in the school
 * (TeacherSchoolEntity, e.g. "wychowawca"). Subject id 0 means no subject.
 */
public abstract class TeacherRelationEntity extends BaseEntity<TeacherRelationEntity> {

    public static class Columns {
        public static final String TEACHER_ID = "IdPracownik";
        public static final String SUBJECT_ID = "IdPrzedmiot";
        public static final String ROLE = "Rola";

        /**
         * Columns of the foreign references set by syncFieldsWithSource; they have no JSON key.
         */
        public static final String INNER_TEACHER_ID = "WewIdPracownik";
        public static final String INNER_SUBJECT_ID = "WewIdPrzedmiot";
    }

    @SerializedName(Columns.TEACHER_ID)
    @DatabaseField(columnName = Columns.TEACHER_ID, canBeNull = false, dataType = DataType.INTEGER)
    protected int mTeacherId;

    @SerializedName(Columns.SUBJECT_ID)
    @DatabaseField(columnName = Columns.SUBJECT_ID, canBeNull = false, dataType = DataType.INTEGER)
    protected int mSubjectId;

    /**
     * Starts as "", which holds when the JSON has no role key.
     */
    @SerializedName(Columns.ROLE)
    @DatabaseField(columnName = Columns.ROLE, canBeNull = false, dataType = DataType.STRING)
    protected String mRole = "";

    /**
     * Nullable because a lookup may find nothing; foreignAutoRefresh makes ORMLite load the
     * employee row whenever this row is read.
     */
    @DatabaseField(columnName = Columns.INNER_TEACHER_ID, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    protected EmployeeEntity mTeacher;

    @DatabaseField(columnName = Columns.INNER_SUBJECT_ID, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    protected SubjectEntity mSubject;

    protected TeacherRelationEntity() {
        super();
    }

    public EmployeeEntity getmTeacher() {
        return mTeacher;
    }

    public String getmRole() {
        return mRole;
    }

    public SubjectEntity getmSubject() {
        return mSubject;
    }

    public String getFormattedName(Context context) {
        // Falls back to the missing-text string while the teacher is unresolved.
        return mTeacher == null ? context.getString(R.string.missing_text) : mTeacher.getFormattedName(context);
    }

    @Override
    public void syncFieldsWithSource(AppState appState, DatabaseManager databaseManager) {
        mTeacher = RepositoryFactory.get(databaseManager, EmployeeEntity.class).getByIds(appState, getmPupil(), mTeacherId);
        // Subject id 0 skips the lookup and leaves mSubject null.
        mSubject = mSubjectId == 0 ? null : RepositoryFactory.get(databaseManager, SubjectEntity.class).getByIds(appState, getmPupil(), mSubjectId);
    }

    @Override
    public boolean consistencyCheck() {
        // Worked cases: teacher id 5 with no employee found fails; teacher id -1 passes without
        // one; subject id 0 with mSubject null passes; subject id 3 with mSubject null fails. A
        // teacher id of 0 needs a resolved teacher, unlike a subject id of 0.
        return (mTeacher != null || mTeacherId < 0) && (mSubject != null || mSubjectId <= 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass keeps a subject relation from ever equalling a school relation with the same
        // ids.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        TeacherRelationEntity that = (TeacherRelationEntity) o;

        // Only the ids and the role are compared, not the resolved teacher and subject objects.
        if (mTeacherId != that.mTeacherId) return false;
        if (mSubjectId != that.mSubjectId) return false;
        return mRole != null ? mRole.equals(that.mRole) : that.mRole == null;
    }

    @Override
    public int hashCode() {
        // Role is left out of the hash; equal relations still hash alike since they share both
        // ids.
        int result = super.hashCode();
        result = 31 * result + mTeacherId;
        result = 31 * result + mSubjectId;
        return result;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "mTeacherId=" + mTeacherId +
                ", mSubjectId=" + mSubjectId +
                ", mRole='" + mRole + '\'' +
                ", mPupil=" + mPupil +
                '}';
    }

    @Override
    public Comparable getGroupAttribute(int depth) {
        // All relations of one teacher land in one group, whatever their subject.
        return mTeacherId;
    }

    /**
     * By teacher (surname, then name); relations without a teacher first.
     */
    @Override
    public int compareTo(TeacherRelationEntity another) {
        // A null argument counts as a relation without a teacher, so it ties with this one or
        // sorts first.
        if (mTeacher == null)
            return another == null || another.mTeacher == null ? 0 : -1;
        if (another == null || another.mTeacher == null)
            return 1;
        return mTeacher.compareTo(another.mTeacher);
    }
}
