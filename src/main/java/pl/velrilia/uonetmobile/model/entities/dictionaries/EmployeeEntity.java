/*
 * Holds one employee record that Gson fills from JSON and ORMLite stores in the Employee table,
 * with each field bound to the same key in both through Columns. equals and hashCode use the
 * base-class state plus mID, while compareTo orders by surname and then first name. The formatting
 * methods turn the record into text: getFormattedName for display, and getAddress, which pairs the
 * label from getFormattedMail with mUserId in a MailAddress for a given pupil.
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

@DatabaseTable(tableName = "Employee")
public class EmployeeEntity extends BaseEntity<EmployeeEntity> {

    /**
     * Each constant is both the JSON key and the database column name, so renaming one changes the
     * wire format and the table schema together.
     */
    public static class Columns {
        public static final String ID = "Id";
        public static final String USER_ID = "LoginId";
        public static final String ACTIVE = "Aktywny";
        public static final String NAME = "Imie";
        public static final String SURNAME = "Nazwisko";
        public static final String TEACHER = "Nauczyciel";
        public static final String CODE = "Kod";
    }

    /**
     * Numeric employee id; it is the only own field used by equals and hashCode, and it is
     * returned as the group key.
     */
    @SerializedName(Columns.ID)
    @DatabaseField(columnName = Columns.ID, canBeNull = false, dataType = DataType.INTEGER)
    private int mID;

    @SerializedName(Columns.NAME)
    @DatabaseField(columnName = Columns.NAME, canBeNull = false, dataType = DataType.STRING)
    private String mName;

    @SerializedName(Columns.SURNAME)
    @DatabaseField(columnName = Columns.SURNAME, canBeNull = false, dataType = DataType.STRING)
    private String mSurname;

    @SerializedName(Columns.CODE)
    @DatabaseField(columnName = Columns.CODE, canBeNull = false, dataType = DataType.STRING)
    private String mCode;

    @SerializedName(Columns.ACTIVE)
    @DatabaseField(columnName = Columns.ACTIVE, canBeNull = false, dataType = DataType.BOOLEAN)
    private boolean mActive;

    @SerializedName(Columns.TEACHER)
    @DatabaseField(columnName = Columns.TEACHER, canBeNull = false, dataType = DataType.BOOLEAN)
    private boolean mTeacher;

    /**
     * Login id read from the LoginId key; getAddress uses it, not mID, as the MailAddress id.
     */
    @SerializedName(Columns.USER_ID)
    @DatabaseField(columnName = Columns.USER_ID, canBeNull = false, dataType = DataType.INTEGER)
    private int mUserId;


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

    public int getmUserId() {
        return mUserId;
    }

    public String getmSurname() {
        return mSurname;
    }

    public boolean ismActive() {
        return mActive;
    }

    public boolean ismTeacher() {
        return mTeacher;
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

    public void setmActive(boolean active) {
        mActive = active;
    }

    public void setmSurname(String surname) {
        mSurname = surname;
    }

    public void setmTeacher(boolean teacher) {
        mTeacher = teacher;
    }

    public void setmUserId(int userId) {
        mUserId = userId;
    }


    //endregion --------------------------------------------------------------------------------------------------------------------------------------------//


    //region [ Class overrides ]

    @Override
    public String toString() {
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
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact runtime class match, so a subclass instance never equals an
        // EmployeeEntity.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        EmployeeEntity that = (EmployeeEntity) o;

        // Beyond base-class equality, only mID is compared, so names, code and flags may differ
        // between equal entities.
        return
                mID == that.mID &&
                        super.equals(o);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixes mID into the base hash with the usual 31 multiplier, matching equals so equal
        // entities hash alike as long as the base class keeps its own contract.
        result = 31 * result + mID;
        return result;
    }

    //endregion --------------------------------------------------------------------------------------------------------------------------------------------//


    //region [ Entity Abstract Implementation ]

    @Override
    public void syncFieldsWithSource(AppState appState, DatabaseManager databaseManager) {}

    @Override
    public boolean consistencyCheck() {
        // Always reports the entity as consistent; no field is checked.
        return true;
    }

    @Override
    public int compareTo(EmployeeEntity entity) {
        boolean otherInvalid;
        boolean invalid;

        // A null argument or a missing surname or first name counts as invalid; invalid entities
        // sort before valid ones and tie with each other.
        otherInvalid = entity == null || entity.mName == null || entity.mSurname == null;

        invalid = mName == null || mSurname == null;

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

        // Surname decides first via case-sensitive String.compareTo; for example, surnames "Ab"
        // and "Ac" give -1 before first names are looked at.
        int surnameDiff = mSurname.compareTo(entity.mSurname);

        if (surnameDiff != 0) {
            return surnameDiff;
        }

        // Only when the surnames are equal do first names break the tie.
        return mName.compareTo(entity.mName);
    }

    @Override
    public Comparable getGroupAttribute(int groupType) {
        // groupType is ignored; every grouping uses the employee id, boxed to Integer.
        return mID;
    }

    //endregion --------------------------------------------------------------------------------------------------------------------------------------------//


    public MailAddress getAddress(PupilEntity entity) {

        MailAddress result;
        String address;

        // Without a pupil there is no unit name for the label, so the address text falls back to
        // an empty string; the id still comes from mUserId.
        if (entity == null) {
            address = "";
        }
        else {
            address = getFormattedMail(entity);
        }

        result = new MailAddress(mUserId, address);
        return result;
    }

    public String getFormattedMail(PupilEntity entity) {
        // Builds "Surname Name - pracownik [unit]" from the pupil's short unit name; entity must
        // be non-null or the call throws NullPointerException.
        return (String.format("%s %s - pracownik [%s]", mSurname, mName, entity.getmUnitNameShort()));
    }

    public String getFormattedName(Context context) {
        // Falls back to the missing_text string resource if either name part is null; otherwise
        // puts the surname first, in the same order that compareTo sorts by.
        return (mName == null || mSurname == null) ? context.getString(R.string.missing_text) : String.format("%s %s", mSurname, mName);
    }
}
