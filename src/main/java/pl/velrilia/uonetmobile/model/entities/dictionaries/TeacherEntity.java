/*
 * Maps one staff dictionary entry between a JSON payload and the Teachers table, pairing each
 * field's Gson key with an ORMLite column of the same name. Equality, hashing and grouping use the
 * integer ID on top of BaseEntity equality, while sorting goes by surname and then first name. The
 * class also builds display text, namely a full name for the UI and a mail recipient. That
 * recipient's ID is the login ID, and its label includes the short unit name of the receiving
 * pupil. No fields are synced, and the consistency check always passes.
 */
package pl.velrilia.uonetmobile.model.entities.dictionaries;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.data.database.DatabaseManager;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.BaseEntity;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.model.entities.mail.MailAddress;

@DatabaseTable(tableName = "Teachers")
public class TeacherEntity extends BaseEntity<TeacherEntity>
{
    /**
     * These strings repeat the SerializedName keys below rather than feeding them, so a rename
     * here changes only the database column.
     */
    public static class Columns
    {
        public static final String ID = "Id";
        public static final String CODE = "Kod";
        public static final String NAME = "Imie";
        public static final String SURNAME = "Nazwisko";
        public static final String ACTIVE = "Aktywny";
        public static final String TEACHER = "Nauczyciel";
        public static final String USER_ID = "LoginId";
    }

    @DatabaseField(columnName = Columns.ID, dataType = DataType.INTEGER, canBeNull = false)
    @SerializedName(value = "Id")
    private int mID;

    @DatabaseField(columnName = Columns.CODE, dataType = DataType.STRING, canBeNull = false)
    @SerializedName(value = "Kod")
    private String mCode;

    @DatabaseField(columnName = Columns.NAME, dataType = DataType.STRING, canBeNull = false)
    @SerializedName(value = "Imie")
    private String mName;

    @DatabaseField(columnName = Columns.SURNAME, dataType = DataType.STRING, canBeNull = false)
    @SerializedName(value = "Nazwisko")
    private String mSurname;

    @DatabaseField(columnName = Columns.ACTIVE, dataType = DataType.BOOLEAN, canBeNull = false)
    @SerializedName(value = "Aktywny")
    private boolean mActive;

    @DatabaseField(columnName = Columns.TEACHER, dataType = DataType.BOOLEAN, canBeNull = false)
    @SerializedName(value = "Nauczyciel")
    private boolean mTeacher;

    /**
     * The login ID, not mID, becomes the identifier of the MailAddress built in getAddress.
     */
    @DatabaseField(columnName = Columns.USER_ID, dataType = DataType.INTEGER, canBeNull = false)
    @SerializedName(value = "LoginId")
    private int mUserId;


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
     * A teacher holds no references to other records, so every instance passes.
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

        // The exact-class test keeps subclasses unequal, and BaseEntity equality must hold before
        // the IDs are compared.
        if(obj == null || (obj != null && TeacherEntity.class != obj.getClass()))
            return false;
        else if(!super.equals(obj))
            return false;

        TeacherEntity that = (TeacherEntity) obj;

        // Once the base check has passed, equality depends only on matching IDs.
        return !(mID != that.mID || !super.equals(obj));
    }

    @Override
    public int hashCode()
    {
        // Uses the same ID that equals compares, so equal teachers hash alike; for example, a base
        // hash of 5 and an ID of 2 give 5 * 31 + 2 = 157.
        return super.hashCode() * 31 + mID;
    }

    @Override
    public String toString()
    {
        return "TeacherEntity{" +
                "mID=" + mID +
                ", mName='" + mName + '\'' +
                ", mSurname='" + mSurname + '\'' +
                ", mCode='" + mCode + '\'' +
                ", mActive=" + mActive +
                ", mTeacher=" + mTeacher +
                ", mUserId=" + mUserId +
                '}';
    }

    @Override
    public int compareTo(TeacherEntity another)
    {
        // An entry missing either its surname or its first name is treated as unnamed, and a null
        // argument counts the same way.
        boolean otherInvalid = (another == null || another.mSurname == null || another.mName == null);
        boolean invalid = (mName == null || mSurname == null);

        // Unnamed entries sort before named ones, and two unnamed entries tie.
        if(otherInvalid && invalid)
            return 0;
        else if(invalid)
            return -1;
        else if(otherInvalid)
            return 1;
        else
        {
            int cmp = mSurname.compareTo(another.mSurname);

            // A tie on surname falls back to the first name, so surname "S" with name "A" sorts
            // before surname "S" with name "B".
            return (cmp != 0? cmp : mName.compareTo(another.mName));
        }
    }


    public MailAddress getAddress(PupilEntity recipient)
    {
        // A null recipient yields an empty label without calling getFormattedMail, because that
        // method dereferences the recipient.
        return new MailAddress(mUserId, (recipient == null? "" : getFormattedMail(recipient)));
    }

    public String getFormattedMail(PupilEntity recipient)
    {
        // The label puts the surname first, then the first name, then the recipient's short unit
        // name in brackets, so surname "S", name "N" and unit "U" give "S N - pracownik [U]". The
        // recipient must not be null.
        return mSurname + ' ' + mName + " - " + "pracownik [" + recipient.getmUnitNameShort() + ']';
    }

    public String getFormattedName(Context ctx)
    {
        // When either name part is null, this returns the localized missing-text string instead of
        // text containing "null".
        return ((mName == null || mSurname == null)? ctx.getString(R.string.missing_text) : mSurname + ' ' + mName);
    }


    @Override
    public Comparable getGroupAttribute(int groupBy)
    {
        // The groupBy selector is ignored, so each teacher forms its own group keyed by its ID.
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

    public String getmSurname()
    {
        return mSurname;
    }

    public int getmUserId()
    {
        return mUserId;
    }

    public boolean ismActive()
    {
        return mActive;
    }

    public boolean ismTeacher()
    {
        return mTeacher;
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

    public void setmSurname(String mSurname)
    {
        this.mSurname = mSurname;
    }

    public void setmActive(boolean mActive)
    {
        this.mActive = mActive;
    }

    public void setmTeacher(boolean mTeacher)
    {
        this.mTeacher = mTeacher;
    }

    public void setmUserId(int mUserId)
    {
        this.mUserId = mUserId;
    }
}
