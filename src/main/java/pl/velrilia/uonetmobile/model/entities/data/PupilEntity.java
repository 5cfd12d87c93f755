/*
 * Holds one pupil row exactly as it comes from the server JSON and as it is stored, because each
 * field uses the same key for Gson and for its ORMLite column. The account is not part of the
 * JSON, so the caller links it through setmAccount, and getGroupAttribute then groups pupils by
 * that account. The display helpers turn a missing name or school into the shared missing-text
 * resource. compareTo sorts pupils by surname, then name. equals and hashCode stay consistent
 * because the hash uses only the id, and equals also compares the id.
 */
package pl.velrilia.uonetmobile.model.entities.data;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.data.database.DatabaseManager;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.BaseEntity;
import pl.velrilia.uonetmobile.model.entities.inner.AccountEntity;

/**
 * A pupil of an account, with the login that sees it (the pupil or a caretaker), the unit
 * (school) and the current term. The pupil's local identifier scopes all of its data rows.
 */
@DatabaseTable(tableName = "Pupils")
public class PupilEntity extends BaseEntity<PupilEntity> {

    /**
     * Each constant is both the JSON key that Gson reads and the column name in the Pupils table.
     * Renaming one therefore changes the parsing and the stored schema together, and rows already
     * stored under the old name would no longer be read into the field.
     */
    public static class Columns {
        public static final String ID = "Id";
        public static final String UNIT_ID = "IdJednostkaSprawozdawcza";
        public static final String UNIT_SYMBOL = "JednostkaSprawozdawczaSymbol";
        public static final String UNIT_NAME = "JednostkaSprawozdawczaNazwa";
        public static final String UNIT_NAME_SHORT = "JednostkaSprawozdawczaSkrot";
        public static final String USER_LOGIN_ID = "UzytkownikLoginId";
        public static final String USER_LOGIN = "UzytkownikLogin";
        public static final String USER_NAME = "UzytkownikNazwa";
        public static final String USER_ROLE = "UzytkownikRola";
        public static final String NAME = "Imie";
        public static final String SURNAME = "Nazwisko";
        public static final String TERM_ID = "IdOkresKlasyfikacyjny";
        public static final String TERM_FROM_TEXT = "OkresDataOdTekst";
        public static final String TERM_TO_TEXT = "OkresDataDoTekst";
        public static final String ACCOUNT = "Konto";
    }

    /**
     * The id taken from the JSON. Being an int, it stays at 0 when the key is absent, because Gson
     * leaves the field default.
     */
    @SerializedName(Columns.ID)
    @DatabaseField(columnName = Columns.ID, canBeNull = false, dataType = DataType.INTEGER)
    private int mID;

    @SerializedName(Columns.UNIT_ID)
    @DatabaseField(columnName = Columns.UNIT_ID, canBeNull = false, dataType = DataType.INTEGER)
    private int mUnitId;

    @SerializedName(Columns.UNIT_SYMBOL)
    @DatabaseField(columnName = Columns.UNIT_SYMBOL, canBeNull = true, dataType = DataType.STRING)
    private String mUnitSymbol;

    @SerializedName(Columns.UNIT_NAME)
    @DatabaseField(columnName = Columns.UNIT_NAME, canBeNull = true, dataType = DataType.STRING)
    private String mUnitName;

    @SerializedName(Columns.UNIT_NAME_SHORT)
    @DatabaseField(columnName = Columns.UNIT_NAME_SHORT, canBeNull = true, dataType = DataType.STRING)
    private String mUnitNameShort;

    @SerializedName(Columns.USER_LOGIN_ID)
    @DatabaseField(columnName = Columns.USER_LOGIN_ID, canBeNull = false, dataType = DataType.INTEGER)
    private int mUserLoginId;

    @SerializedName(Columns.USER_LOGIN)
    @DatabaseField(columnName = Columns.USER_LOGIN, canBeNull = true, dataType = DataType.STRING)
    private String mUserLogin;

    /**
     * This user name is what getFormattedNameAndOwner appends in parentheses after the pupil's
     * name.
     */
    @SerializedName(Columns.USER_NAME)
    @DatabaseField(columnName = Columns.USER_NAME, canBeNull = true, dataType = DataType.STRING)
    private String mUserName;

    @SerializedName(Columns.USER_ROLE)
    @DatabaseField(columnName = Columns.USER_ROLE, canBeNull = true, dataType = DataType.STRING)
    private String mUserRole;

    @SerializedName(Columns.NAME)
    @DatabaseField(columnName = Columns.NAME, canBeNull = true, dataType = DataType.STRING)
    private String mPupilName;

    @SerializedName(Columns.SURNAME)
    @DatabaseField(columnName = Columns.SURNAME, canBeNull = true, dataType = DataType.STRING)
    private String mPupilSurname;

    /**
     * 0 means the pupil has no current term.
     */
    @SerializedName(Columns.TERM_ID)
    @DatabaseField(columnName = Columns.TERM_ID, canBeNull = false, dataType = DataType.INTEGER)
    private int mTermId;

    @SerializedName(Columns.TERM_FROM_TEXT)
    @DatabaseField(columnName = Columns.TERM_FROM_TEXT, canBeNull = true, dataType = DataType.STRING)
    private String mTermFromText;

    @SerializedName(Columns.TERM_TO_TEXT)
    @DatabaseField(columnName = Columns.TERM_TO_TEXT, canBeNull = true, dataType = DataType.STRING)
    private String mTermToText;

    /**
     * Set locally from the account the pupils were fetched for; not read from JSON.
     */
    @DatabaseField(columnName = Columns.ACCOUNT, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private AccountEntity mAccount;

    /**
     * When ORMLite reads a row back from the table, it creates the object through this no-argument
     * constructor and then sets the fields, so the constructor has to exist.
     */
    public PupilEntity() {
        super();
    }

    public int getmID() {
        return mID;
    }

    public int getmUnitId() {
        return mUnitId;
    }

    public String getmUnitSymbol() {
        return mUnitSymbol;
    }

    public String getmUnitNameShort() {
        return mUnitNameShort;
    }

    public int getmUserLoginId() {
        return mUserLoginId;
    }

    public String getmUserLogin() {
        return mUserLogin;
    }

    public String getmUserName() {
        return mUserName;
    }

    public String getmUserRole() {
        return mUserRole;
    }

    public String getmPupilName() {
        return mPupilName;
    }

    public String getmPupilSurname() {
        return mPupilSurname;
    }

    public int getmTermId() {
        return mTermId;
    }

    public String getmTermFromText() {
        return mTermFromText;
    }

    public String getmTermToText() {
        return mTermToText;
    }

    public AccountEntity getmAccount() {
        return mAccount;
    }

    /**
     * Only the id, the names and the account have setters. The remaining fields change only
     * through Gson parsing or ORMLite loading.
     */
    public void setmID(int mID) {
        this.mID = mID;
    }

    public void setmPupilName(String mPupilName) {
        this.mPupilName = mPupilName;
    }

    public void setmPupilSurname(String mPupilSurname) {
        this.mPupilSurname = mPupilSurname;
    }

    public void setmAccount(AccountEntity mAccount) {
        this.mAccount = mAccount;
    }

    /**
     * Both parts must be present. If either is null, the whole result is the missing-text string,
     * so a pupil with "Jan" and no surname shows as missing and never as "Jan null".
     */
    public String getFormattedName(Context context) {
        return (mPupilName == null || mPupilSurname == null) ? context.getString(R.string.missing_text) : mPupilName + ' ' + mPupilSurname;
    }

    /**
     * An empty unit name counts as missing here too, while getFormattedName only checks for null.
     */
    public String getFormattedSchool(Context context) {
        return (mUnitName == null || mUnitName.equals("")) ? context.getString(R.string.missing_text) : mUnitName;
    }

    /**
     * The pupil's name followed by the user who sees it, e.g. "Jan Nowak (Anna Nowak)".
     */
    public String getFormattedNameAndOwner(Context context) {
        // With no user name the suffix is empty, which gives just "Jan Nowak". With a missing
        // pupil name, the owner is still appended to the missing-text string.
        return getFormattedName(context) + (mUserName == null ? "" : " (" + mUserName + ')');
    }

    /**
     * Nothing needs resolving. The only linked row, the account, is set by the caller and reloaded
     * by ORMLite through foreignAutoRefresh.
     */
    @Override
    public void syncFieldsWithSource(AppState appState, DatabaseManager databaseManager) {}

    /**
     * A pupil has no lookups that could fail, so every row passes the check.
     */
    @Override
    public boolean consistencyCheck() {
        return true;
    }

    /**
     * Compares the server data only, so a pupil parsed from a response equals its stored row
     * unless the server changed it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || PupilEntity.class != o.getClass()) return false;
        // super.equals runs first, so two rows that BaseEntity treats as different never compare
        // equal, even when their server data is identical.
        if (!super.equals(o)) return false;

        PupilEntity that = (PupilEntity) o;

        if (mID != that.mID) return false;
        if (mUnitId != that.mUnitId) return false;
        if (mUserLoginId != that.mUserLoginId) return false;
        if (mTermId != that.mTermId) return false;
        if (!same(mUnitSymbol, that.mUnitSymbol)) return false;
        if (!same(mUnitName, that.mUnitName)) return false;
        if (!same(mUnitNameShort, that.mUnitNameShort)) return false;
        if (!same(mUserLogin, that.mUserLogin)) return false;
        if (!same(mUserName, that.mUserName)) return false;
        if (!same(mUserRole, that.mUserRole)) return false;
        if (!same(mPupilName, that.mPupilName)) return false;
        if (!same(mPupilSurname, that.mPupilSurname)) return false;
        if (!same(mTermFromText, that.mTermFromText)) return false;
        return same(mTermToText, that.mTermToText);
    }

    /**
     * Null-safe string equality: two nulls count as equal, while null against any string does not.
     */
    private static boolean same(String a, String b) {
        return a != null ? a.equals(b) : b == null;
    }

    @Override
    public int hashCode() {
        // Equal pupils always share a hash, because equals also requires equal ids and equal super
        // state. Pupils that differ only in their names or unit get colliding hashes.
        return 31 * super.hashCode() + mID;
    }

    @Override
    public String toString() {
        // mIdentifier and mPupil are BaseEntity fields. Unit names, the user name and the term
        // dates are left out of this text.
        return "PupilEntity{" +
                "mIdentifier=" + mIdentifier +
                ", mID=" + mID +
                ", mPupilName='" + mPupilName + '\'' +
                ", mPupilSurname='" + mPupilSurname + '\'' +
                ", mUnitId=" + mUnitId +
                ", mUnitSymbol='" + mUnitSymbol + '\'' +
                ", mUserLoginId=" + mUserLoginId +
                ", mUserLogin='" + mUserLogin + '\'' +
                ", mUserRole='" + mUserRole + '\'' +
                ", mTermId=" + mTermId +
                ", mPupil=" + mPupil +
                '}';
    }

    /**
     * Pupils are ordered by surname, then by name; unnamed ones first.
     */
    @Override
    public int compareTo(PupilEntity another) {
        // A null argument is treated like a pupil without a full name. So with invalid false and
        // otherInvalid true, this pupil returns 1 and sorts after it.
        boolean otherInvalid = another == null || another.mPupilSurname == null || another.mPupilName == null;
        boolean invalid = mPupilSurname == null || mPupilName == null;

        if (otherInvalid && invalid)
            return 0;
        else if (invalid)
            return -1;
        else if (otherInvalid)
            return 1;

        // String.compareTo compares UTF-16 code units, so the order is case-sensitive and not
        // locale-aware. For example, "Kowalski" comes before "Nowak", and two pupils named "Nowak"
        // fall through to the first names, putting "Anna" before "Jan".
        int cmp = mPupilSurname.compareTo(another.mPupilSurname);
        return cmp != 0 ? cmp : mPupilName.compareTo(another.mPupilName);
    }

    @Override
    public Comparable getGroupAttribute(int groupType) {
        // Groups pupils by the identifier of their linked account. All pupils without an account
        // share the group 0.
        return mAccount == null ? 0 : mAccount.getmIdentifier();
    }
}
