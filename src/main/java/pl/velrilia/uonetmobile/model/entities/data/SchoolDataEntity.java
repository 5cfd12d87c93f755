/*
 * Stores the school data for a pupil, of which only the headmaster's name comes from the JSON. It
 * links nothing else, so syncFieldsWithSource does nothing and every row passes consistencyCheck.
 * Rows are grouped by their pupil, and for sorting they all compare as equal.
 */
package pl.velrilia.uonetmobile.model.entities.data;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.data.database.DatabaseManager;

import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.BaseEntity;

/**
 * Data of the pupil's school; the headmaster's name is shown in the teachers list.
 */
@DatabaseTable(tableName = "SchoolData")
public class SchoolDataEntity extends BaseEntity<SchoolDataEntity> {

    /**
     * The single constant is both the JSON key and the column name.
     */
    public static class Columns {
        public static final String HEADMASTER = "Dyrektor";
    }

    @SerializedName(Columns.HEADMASTER)
    @DatabaseField(columnName = Columns.HEADMASTER, canBeNull = true, dataType = DataType.STRING)
    private String mHeadmaster;

    public SchoolDataEntity() {
        super();
    }

    public String getmHeadmaster() {
        return mHeadmaster;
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
        if (o == null || SchoolDataEntity.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        SchoolDataEntity that = (SchoolDataEntity) o;

        // Two rows are equal when BaseEntity agrees and the headmaster names match, with two nulls
        // counting as a match.
        return mHeadmaster != null ? mHeadmaster.equals(that.mHeadmaster) : that.mHeadmaster == null;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (mHeadmaster != null ? mHeadmaster.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "SchoolDataEntity{" +
                "mHeadmaster='" + mHeadmaster + '\'' +
                ", mPupil=" + mPupil +
                '}';
    }

    @Override
    public Comparable getGroupAttribute(int depth) {
        // Groups by the pupil the row belongs to, so each pupil's school data forms a group of its
        // own.
        return mPupil;
    }

    @Override
    public int compareTo(SchoolDataEntity another) {
        // Every pair compares as equal, so a stable sort keeps these rows in the order given.
        return 0;
    }
}
