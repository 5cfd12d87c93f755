/*
 * Holds one grade category record that Gson reads from JSON and ORMLite stores in the
 * GradeCategories table, with each field bound to one shared key through Columns. Entities are
 * equal by base-class state plus mID, sort alphabetically by name with nameless ones first, and
 * group by mID regardless of group type.
 */
package pl.velrilia.uonetmobile.model.entities.dictionaries;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.data.database.DatabaseManager;

import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.BaseEntity;

@DatabaseTable(tableName = "GradeCategories")
public class GradeCategoryEntity extends BaseEntity<GradeCategoryEntity> {

    /**
     * Shared JSON key and database column names; changing one alters both formats at once.
     */
    public static class Columns {
        public static final String ID = "Id";
        public static final String NAME = "Nazwa";
        public static final String CODE = "Kod";
    }

    /**
     * Category id; it is the only own field used by equals, hashCode and getGroupAttribute.
     */
    @SerializedName(Columns.ID)
    @DatabaseField(columnName = Columns.ID, canBeNull = false, dataType = DataType.INTEGER)
    private int mID;

    @SerializedName(Columns.NAME)
    @DatabaseField(columnName = Columns.NAME, canBeNull = false, dataType = DataType.STRING)
    private String mName;

    @SerializedName(Columns.CODE)
    @DatabaseField(columnName = Columns.CODE, canBeNull = false, dataType = DataType.STRING)
    private String mCode;


    //region [ Getters & Setters ]


    public String getmCode() {
        return (mCode);
    }

    public int getmID() {
        return mID;
    }

    public String getmName() {
        return mName;
    }



    public void setmCode(String code) {
        mCode = code;
    }

    public void setmID(int ID) {
        mID = ID;
    }

    public void setmName(String name) {
        mName = name;
    }


    //endregion --------------------------------------------------------------------------------------------------------------------------------------------//


    //region [ Class overrides ]

    @Override
    public String toString() {
        // Besides its own three fields, prints mPupil, which is inherited because this class does
        // not declare it.
        return "GradeCategoryEntity{" +
                "mID=" + mID +
                ", mCode='" + mCode + '\'' +
                ", mName='" + mName + '\'' +
                ", mPupil=" + mPupil +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        GradeCategoryEntity that = (GradeCategoryEntity) o;

        // Requires the same runtime class and equal base-class state, then compares only mID, so
        // categories with different names but the same id are equal.
        return
                mID == that.mID &&
                super.equals(o);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Uses the same 31-based mixing of mID into the base hash, so equal entities get equal
        // hash codes.
        result = 31 * result + mID;
        return result;
    }

    //endregion --------------------------------------------------------------------------------------------------------------------------------------------//


    //region [ Entity Abstract Implementation ]

    @Override
    public void syncFieldsWithSource(AppState appState, DatabaseManager databaseManager) {}

    @Override
    public boolean consistencyCheck() {
        // Always passes; no field is validated.
        return true;
    }

    @Override
    public int compareTo(GradeCategoryEntity entity) {
        boolean otherInvalid;
        boolean invalid;

        // A null argument or a null name is invalid; invalid entities sort first, and two invalid
        // ones tie at 0.
        otherInvalid = entity == null || entity.mName == null;
        invalid = mName == null;

        // if at least 1 value is invalid
        if (otherInvalid && invalid) {
            return 0;
        }
        else if (invalid) {
            return -1;
        }
        else if (otherInvalid) {
            return 1;
        }

        // Case-sensitive lexicographic order; for example, "B" against "a" is negative because
        // uppercase letters have lower code units.
        return mName.compareTo(entity.mName);
    }

    @Override
    public Comparable getGroupAttribute(int groupType) {
        // Ignores groupType and always groups by category id.
        return mID;
    }

    //endregion --------------------------------------------------------------------------------------------------------------------------------------------//


}
