/*
 * Stores a registered account: login, display name, REST base address, client group, certificate
 * key, PFX and date, and a debug flag, each mapped to both a JSON key and a table column. It
 * refers to no other rows, so syncFieldsWithSource does nothing and consistencyCheck always
 * passes. Identity rests on the local identifier inherited from BaseEntity, together with the
 * login and the address. Accounts are ordered by login and grouped by identifier.
 */
package pl.velrilia.uonetmobile.model.entities.inner;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.data.database.DatabaseManager;

import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.BaseEntity;

/**
 * Account obtained by registering a certificate: the user's login, the base address of the REST
 * API (ends with '/') and the certificate that identifies the requests. Not pupil-scoped.
 */
@DatabaseTable(tableName = "Accounts")
public class AccountEntity extends BaseEntity<AccountEntity> {

    /**
     * Each constant is both the Gson key and the column name.
     */
    public static class Columns {
        public static final String USER_LOGIN = "UzytkownikLogin";
        public static final String USER_NAME = "UzytkownikNazwa";
        public static final String BASE_REST = "AdresBazowyRestApi";
        public static final String CLIENT_GROUP = "GrupaKlientow";
        public static final String CERTIFICATE_KEY = "CertyfikatKlucz";
        public static final String CERTIFICATE_PFX = "CertyfikatPfx";
        public static final String CERTIFICATE_DATE = "CertyfikatData";
        public static final String DEBUG = "Debug";
    }

    @SerializedName(Columns.USER_LOGIN)
    @DatabaseField(columnName = Columns.USER_LOGIN, canBeNull = true, dataType = DataType.STRING)
    private String mUserLogin;

    @SerializedName(Columns.USER_NAME)
    @DatabaseField(columnName = Columns.USER_NAME, canBeNull = true, dataType = DataType.STRING)
    private String mUserName;

    @SerializedName(Columns.BASE_REST)
    @DatabaseField(columnName = Columns.BASE_REST, canBeNull = true, dataType = DataType.STRING)
    private String mBaseRest;

    @SerializedName(Columns.CLIENT_GROUP)
    @DatabaseField(columnName = Columns.CLIENT_GROUP, canBeNull = true, dataType = DataType.STRING)
    private String mClientGroup;

    @SerializedName(Columns.CERTIFICATE_KEY)
    @DatabaseField(columnName = Columns.CERTIFICATE_KEY, canBeNull = true, dataType = DataType.STRING)
    private String mCertificateKey;

    /**
     * Declared LONG_STRING, unlike the other string fields, so ORMLite stores it as long text.
     */
    @SerializedName(Columns.CERTIFICATE_PFX)
    @DatabaseField(columnName = Columns.CERTIFICATE_PFX, canBeNull = true, dataType = DataType.LONG_STRING)
    private String mCertificatePfx;

    @SerializedName(Columns.CERTIFICATE_DATE)
    @DatabaseField(columnName = Columns.CERTIFICATE_DATE, canBeNull = true, dataType = DataType.STRING)
    private String mCertificateDate;

    /**
     * A primitive with canBeNull false: JSON that lacks this key leaves it false.
     */
    @SerializedName(Columns.DEBUG)
    @DatabaseField(columnName = Columns.DEBUG, canBeNull = false, dataType = DataType.BOOLEAN)
    private boolean mDebug;

    /**
     * ORMLite needs a no-argument constructor to build rows it reads.
     */
    public AccountEntity() {
        super();
    }

    public String getmUserLogin() {
        return mUserLogin;
    }

    public String getmUserName() {
        return mUserName;
    }

    public String getmBaseRest() {
        return mBaseRest;
    }

    public String getmClientGroup() {
        return mClientGroup;
    }

    public String getmCertificateKey() {
        return mCertificateKey;
    }

    public String getmCertificatePfx() {
        return mCertificatePfx;
    }

    /**
     * Returns the stored certificate key as it is.
     */
    public String getmCertificateFormatted() {
        return mCertificateKey;
    }

    public String getmCertificateDateFormatted() {
        return mCertificateDate;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public void setmUserLogin(String mUserLogin) {
        this.mUserLogin = mUserLogin;
    }

    public void setmBaseRest(String mBaseRest) {
        this.mBaseRest = mBaseRest;
    }

    @Override
    public void syncFieldsWithSource(AppState appState, DatabaseManager databaseManager) {}

    @Override
    public boolean consistencyCheck() {
        return true;
    }

    /**
     * Accounts are rows of their own: the local identifier takes part, with the login and the
     * address.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || AccountEntity.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        AccountEntity that = (AccountEntity) o;

        // Two accounts with the same login and address but different local identifiers count as
        // different rows.
        if (mIdentifier != that.mIdentifier) return false;
        if (mUserLogin != null ? !mUserLogin.equals(that.mUserLogin) : that.mUserLogin != null) return false;
        return mBaseRest != null ? mBaseRest.equals(that.mBaseRest) : that.mBaseRest == null;
    }

    @Override
    public int hashCode() {
        // Hashes the identifier, which equals also requires to match, so equal accounts hash
        // alike.
        return 31 * super.hashCode() + mIdentifier;
    }

    @Override
    public String toString() {
        // Omits the certificate key, PFX and date.
        return "AccountEntity{" +
                "mIdentifier=" + mIdentifier +
                ", mUserLogin='" + mUserLogin + '\'' +
                ", mUserName='" + mUserName + '\'' +
                ", mBaseRest='" + mBaseRest + '\'' +
                ", mClientGroup='" + mClientGroup + '\'' +
                ", mDebug=" + mDebug +
                '}';
    }

    @Override
    public int compareTo(AccountEntity another) {
        // When the other account or its login is null, this account sorts after it, or counts as
        // equal if its own login is also null. For example "a" against a null login gives 1, and
        // null against null gives 0.
        if (another == null || another.mUserLogin == null)
            return mUserLogin == null ? 0 : 1;
        // A null login here against a non-null one gives -1; otherwise plain String order applies,
        // so "Z" sorts before "a".
        return mUserLogin == null ? -1 : mUserLogin.compareTo(another.mUserLogin);
    }

    @Override
    public Comparable getGroupAttribute(int groupType) {
        // Ignores groupType and groups by identifier, so each account forms a group of its own.
        return mIdentifier;
    }
}
