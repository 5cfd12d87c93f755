/*
 * Describes one file attached to a mail: its own id, the mail id, the file name and the download
 * URL. Gson reads it and ORMLite stores it. It refers to nothing to resolve, so consistencyCheck
 * always passes. Sorting and grouping use the attachment id, and equality also needs the same mail
 * id.
 */
package pl.velrilia.uonetmobile.model.entities.mail;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.data.database.DatabaseManager;

import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.BaseEntity;

/**
 * A file attached to a mail, named by its mail id ("IdWiadomosc").
 */
@DatabaseTable(tableName = "MailAttachment")
public class MailAttachmentEntity extends BaseEntity<MailAttachmentEntity> {

    public static class Columns {
        public static final String ID = "Id";
        public static final String MAIL_ID = "IdWiadomosc";
        public static final String FILENAME = "NazwaPliku";
        public static final String URL = "Url";
    }

    @SerializedName(Columns.ID)
    @DatabaseField(columnName = Columns.ID, dataType = DataType.INTEGER, canBeNull = false)
    private int mID;

    @SerializedName(Columns.MAIL_ID)
    @DatabaseField(columnName = Columns.MAIL_ID, dataType = DataType.INTEGER, canBeNull = false)
    private int mIdMail;

    /**
     * With no canBeNull given, ORMLite's default allows a null file name, and the same holds for
     * the URL.
     */
    @SerializedName(Columns.FILENAME)
    @DatabaseField(columnName = Columns.FILENAME, dataType = DataType.STRING)
    private String mFileName;

    @SerializedName(Columns.URL)
    @DatabaseField(columnName = Columns.URL, dataType = DataType.STRING)
    private String mURL;

    public String getmFileName() {
        return mFileName;
    }

    public String getmURL() {
        return mURL;
    }

    @Override
    public int compareTo(MailAttachmentEntity other) {
        // Ascending by attachment id.
        return Integer.compare(mID, other.mID);
    }

    @Override
    public boolean consistencyCheck() {
        return true;
    }

    @Override
    public Comparable getGroupAttribute(int depth) {
        // Ignores depth, so each attachment id forms its own group.
        return mID;
    }

    @Override
    public void syncFieldsWithSource(AppState appState, DatabaseManager databaseManager) {}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || MailAttachmentEntity.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        MailAttachmentEntity that = (MailAttachmentEntity) o;

        // Both ids must match; the file name and the URL play no part.
        return mID == that.mID && mIdMail == that.mIdMail;
    }

    @Override
    public int hashCode() {
        // Hashes the attachment id, which equals requires to match.
        return 31 * super.hashCode() + mID;
    }

    @Override
    public String toString() {
        return "MailAttachmentEntity{" +
                "mID=" + mID +
                ", mIdMail=" + mIdMail +
                ", mFileName='" + mFileName + '\'' +
                ", mURL='" + mURL + '\'' +
                ", mPupil=" + mPupil +
                '}';
    }
}
