/*
 * Maps one subject dictionary entry between a JSON payload and the Subjects table, so each field
 * carries both a Gson key and an ORMLite column. Equality, hashing and grouping rest on the
 * integer ID on top of BaseEntity equality. Sorting goes by name instead, with unnamed entries
 * first. A subject holds no links to other records, so syncing does nothing and the consistency
 * check always passes.
 */
package pl.velrilia.uonetmobile.model.entities.dictionaries;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.data.database.DatabaseManager;

import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.BaseEntity;

@DatabaseTable(tableName = "Subjects")
public class SubjectEntity extends BaseEntity<SubjectEntity>
{
    /**
     * These strings match the literal SerializedName keys below only by repetition, so renaming a
     * column here does not rename its JSON key.
     */
    public static class Columns
    {
        public static final String ID = "Id";
        public static final String CODE = "Kod";
        public static final String NAME = "Nazwa";
        public static final String ACTIVE = "Aktywny";
        public static final String POSITION = "Pozycja";
    }

    /**
     * Every column is declared non-null, so a row needs a code and a name before it can be stored,
     * while the int and boolean fields fall back to 0 and false.
     */
    @DatabaseField(columnName = Columns.ID, dataType = DataType.INTEGER, canBeNull = false)
    @SerializedName(value = "Id")
    private int mID;

    @DatabaseField(columnName = Columns.CODE, dataType = DataType.STRING, canBeNull = false)
    @SerializedName(value = "Kod")
    private String mCode;

    @DatabaseField(columnName = Columns.NAME, dataType = DataType.STRING, canBeNull = false)
    @SerializedName(value = "Nazwa")
    private String mName;

    @DatabaseField(columnName = Columns.ACTIVE, dataType = DataType.BOOLEAN, canBeNull = false)
    @SerializedName(value = "Aktywny")
    private boolean mActive;

    @DatabaseField(columnName = Columns.POSITION, dataType = DataType.INTEGER, canBeNull = false)
    @SerializedName(value = "Pozycja")
    private int mPosition;

    ///////////////////////////////////////////
    //
    //                BaseEntity
    //
    ///////////////////////////////////////////

    @Override
    public void syncFieldsWithSource(AppState sourceState, DatabaseManager sourceDbManager)
    {
        // no fields to sync
    }

    /**
     * There are no references to other records to check, so every subject passes.
     */
    @Override
    public boolean consistencyCheck()
    {
        return true;
    }


    ///////////////////////////////////////////
    //
    //           equals() and compareTo()
    //
    ///////////////////////////////////////////

    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;

        // Requiring the exact class means a subclass instance never equals a SubjectEntity, and
        // BaseEntity equality must hold before the IDs are looked at.
        if(obj == null || (obj != null && SubjectEntity.class != obj.getClass()))
            return false;
        else if(!super.equals(obj))
            return false;

        SubjectEntity that = (SubjectEntity) obj;

        // With the base check already passed, the result comes down to whether the two IDs match.
        return !(mID != that.mID || !super.equals(obj));
    }

    @Override
    public int hashCode()
    {
        // Folds the same ID that equals compares into the base hash, so equal entities hash alike;
        // for example, a base hash of 7 and an ID of 3 give 7 * 31 + 3 = 220.
        return super.hashCode() * 31 + mID;
    }

    @Override
    public String toString()
    {
        return "SubjectEntity{" +
                "mID=" + mID +
                ", mName='" + mName + '\'' +
                ", mCode='" + mCode + '\'' +
                ", mActive=" + mActive +
                ", mPosition=" + mPosition +
                ", mPupil=" + mPupil +
                '}';
    }

    @Override
    public int compareTo(SubjectEntity another)
    {
        // A null argument counts as unnamed, so it sorts like an entry with a null name instead of
        // throwing.
        boolean otherInvalid = another == null || another.mName == null;
        boolean invalid = mName == null;

        // entries without a name sort before named ones
        if(otherInvalid && invalid)
            return 0;
        else if(invalid)
            return -1;
        else if(otherInvalid)
            return 1;
        else
            return mName.compareTo(another.mName);
    }


    @Override
    public Comparable getGroupAttribute(int groupBy)
    {
        // The groupBy selector is ignored, so each subject forms its own group keyed by its ID.
        return mID;
    }


    ///////////////////////////////////////////
    //
    //               Getters
    //
    ///////////////////////////////////////////

    public int getmID()
    {
        return mID;
    }

    public String getmCode()
    {
        return mCode;
    }

    public String getmName()
    {
        return mName;
    }

    public int getmPosition()
    {
        return mPosition;
    }

    public boolean ismActive()
    {
        return mActive;
    }


    ///////////////////////////////////////////
    //
    //               Setters
    //
    ///////////////////////////////////////////

    public void setmID(int mID)
    {
        this.mID = mID;
    }

    public void setmCode(String mCode)
    {
        this.mCode = mCode;
    }

    public void setmName(String mName)
    {
        this.mName = mName;
    }

    public void setmActive(boolean mActive)
    {
        this.mActive = mActive;
    }

    public void setmPosition(int mPosition)
    {
        this.mPosition = mPosition;
    }
}
