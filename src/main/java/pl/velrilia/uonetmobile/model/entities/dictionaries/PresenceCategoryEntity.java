/*
 * Keeps one entry of the attendance category dictionary, with two server flags for presence and
 * lateness next to its id and name. Every field is read from JSON under the same key that names
 * its column. equals and hashCode use only the id and BaseEntity state, so changes to the name or
 * flags do not affect identity. Sorting goes by name, and grouping goes by id. With nothing to
 * link, syncFieldsWithSource is empty and consistencyCheck always passes.
 */
package pl.velrilia.uonetmobile.model.entities.dictionaries;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.data.database.DatabaseManager;

import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.BaseEntity;

/**
 * Attendance category dictionary row (present, absent, late...), filled from JSON and stored with
 * the same column names.
 */
@DatabaseTable(tableName = "PresenceCategories")
public class PresenceCategoryEntity extends BaseEntity<PresenceCategoryEntity> {

    public static class Columns {
        public static final String ID = "Id";
        public static final String NAME = "Nazwa";
        public static final String PRESENT = "Obecnosc";
        public static final String LATE = "Spoznienie";
    }

    /**
     * The id that attendance rows refer to. It stays 0 if the JSON lacks the key.
     */
    @SerializedName(Columns.ID)
    @DatabaseField(columnName = Columns.ID, canBeNull = false, dataType = DataType.INTEGER)
    private int mID;

    @SerializedName(Columns.NAME)
    @DatabaseField(columnName = Columns.NAME, canBeNull = true, dataType = DataType.STRING)
    private String mName;

    /**
     * Both flags are stored in columns that cannot be null. Gson leaves a flag false when its key
     * is absent, so a missing value reads as not present and not late.
     */
    @SerializedName(Columns.PRESENT)
    @DatabaseField(columnName = Columns.PRESENT, canBeNull = false, dataType = DataType.BOOLEAN)
    private boolean mPresent;

    @SerializedName(Columns.LATE)
    @DatabaseField(columnName = Columns.LATE, canBeNull = false, dataType = DataType.BOOLEAN)
    private boolean mLate;

    public int getmID() {
        return mID;
    }

    public String getmName() {
        return mName;
    }

    public boolean ismPresent() {
        return mPresent;
    }

    public boolean ismLate() {
        return mLate;
    }

    @Override
    public String toString() {
        return "PresenceCategoryEntity{" +
                "mID=" + mID +
                ", mName='" + mName + '\'' +
                ", mPresent=" + mPresent +
                ", mLate=" + mLate +
                ", mPupil=" + mPupil +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || PresenceCategoryEntity.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        PresenceCategoryEntity that = (PresenceCategoryEntity) o;

        // The flags and name take no part in equality, so a category whose flags changed still
        // equals its stored row.
        return mID == that.mID;
    }

    @Override
    public int hashCode() {
        // The hash uses the same id as equals.
        return 31 * super.hashCode() + mID;
    }

    @Override
    public void syncFieldsWithSource(AppState appState, DatabaseManager databaseManager) {}

    @Override
    public boolean consistencyCheck() {
        return true;
    }

    @Override
    public int compareTo(PresenceCategoryEntity entity) {
        // Rows without a name sort first.
        boolean otherInvalid = entity == null || entity.mName == null;
        boolean invalid = mName == null;

        if (otherInvalid && invalid) {
            return 0;
        } else if (invalid) {
            return -1;
        } else if (otherInvalid) {
            return 1;
        }
        // Names are compared by UTF-16 code units, so the order is case-sensitive and ignores
        // locale rules for accented letters.
        return mName.compareTo(entity.mName);
    }

    @Override
    public Comparable getGroupAttribute(int groupType) {
        // Grouping by id puts rows together only when their ids match.
        return mID;
    }
}
