/*
 * Records that one grade id was opened for one pupil; ORMLite stores the record locally and
 * nothing maps it to JSON. The two-argument constructor sets both values, and the no-argument one
 * serves ORMLite. Equality needs the same grade and the same pupil, while sorting and grouping use
 * the grade id alone.
 */
package pl.velrilia.uonetmobile.model.entities.inner;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.data.database.DatabaseManager;

import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.BaseEntity;

/**
 * Remembers that the user opened a grade of a pupil, so the grade no longer shows as new. Local
 * only, never read from JSON.
 */
@DatabaseTable(tableName = "GradeClickMemory")
public class GradeClickMemoryEntity extends BaseEntity<GradeClickMemoryEntity> {

    public static class Columns {
        public static final String GRADE_ID = "IdOcena";
    }

    /**
     * A plain integer id, not a foreign reference to a grade row.
     */
    @DatabaseField(columnName = Columns.GRADE_ID, canBeNull = false, dataType = DataType.INTEGER)
    private int mGradeId;

    public GradeClickMemoryEntity() {
        super();
    }

    public GradeClickMemoryEntity(int gradeId, int pupil) {
        super();
        this.mGradeId = gradeId;
        // Writes mPupil, inherited from BaseEntity, directly.
        this.mPupil = pupil;
    }

    public int getmGradeId() {
        return mGradeId;
    }

    @Override
    public void syncFieldsWithSource(AppState appState, DatabaseManager databaseManager) {}

    @Override
    public boolean consistencyCheck() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || GradeClickMemoryEntity.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        GradeClickMemoryEntity that = (GradeClickMemoryEntity) o;

        // The pupil is part of equality, so the same grade clicked under two pupils gives two
        // distinct records.
        return mGradeId == that.mGradeId && mPupil == that.mPupil;
    }

    @Override
    public int hashCode() {
        // The hash leaves out the pupil, so records that differ only by pupil hash alike but are
        // unequal.
        return 31 * super.hashCode() + mGradeId;
    }

    @Override
    public String toString() {
        return "GradeClickMemoryEntity{" +
                "mGradeId=" + mGradeId +
                ", mPupil=" + mPupil +
                '}';
    }

    @Override
    public Comparable getGroupAttribute(int depth) {
        // Ignores depth and groups by grade id.
        return mGradeId;
    }

    @Override
    public int compareTo(GradeClickMemoryEntity another) {
        // Ascending by grade id.
        return Integer.compare(mGradeId, another.mGradeId);
    }
}
