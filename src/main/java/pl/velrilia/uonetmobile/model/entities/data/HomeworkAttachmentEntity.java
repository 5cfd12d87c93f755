/*
 * Maps one homework attachment record between JSON, through Gson's SerializedName keys, and an
 * ORMLite table, holding its id, owning homework id, file name and URL. Ordering, grouping and
 * hashing use the attachment id alone. Equality also compares the homework id, URL, file name and
 * the base class's equals. The consistency check always passes and source sync does nothing, so a
 * record is kept exactly as received.
 */
package pl.velrilia.uonetmobile.model.entities.data;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.data.database.DatabaseManager;

import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.BaseEntity;

@DatabaseTable(tableName = "HomeworkAttachment")
public class HomeworkAttachmentEntity extends BaseEntity<HomeworkAttachmentEntity> {
    @SerializedName("Id")
    @DatabaseField(columnName = Columns.ID,
            dataType = DataType.INTEGER,
            canBeNull = false)
    private int mID;

    @SerializedName("IdZadanieDomowe")
    @DatabaseField(columnName = Columns.HOMEWORK_ID,
            dataType = DataType.INTEGER,
            canBeNull = false)
    private int mIdHomework;

    @SerializedName("NazwaPliku")
    @DatabaseField(columnName = Columns.FILENAME,
            dataType = DataType.STRING)
    private String mFileName;

    @SerializedName("Url")
    @DatabaseField(columnName = Columns.URL,
            dataType = DataType.STRING)
    private String mURL;

    @Override
    public int compareTo(HomeworkAttachmentEntity other) {
        // Integer.compare avoids subtraction overflow; ids 5 and 9 give a negative result, so 5
        // sorts first.
        return Integer.compare(mID, other.mID);
    }

    @Override
    public boolean consistencyCheck() {
        return true;
    }

    @Override
    public Comparable getGroupAttribute(int depth) {
        // The id is returned whatever the depth, so each distinct id forms its own group.
        return mID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        // An exact class comparison instead of instanceof, so a subclass instance never equals
        // this one.
        if (o == null || HomeworkAttachmentEntity.class != o.getClass())
            return false;

        if (!super.equals(o))
            return false;

        HomeworkAttachmentEntity that = (HomeworkAttachmentEntity) o;
        // mURL and mFileName have no canBeNull = false, so either may be null.
        return
                mID == that.mID &&
                        mIdHomework == that.mIdHomework &&
                        (mURL != null ? mURL.equals(that.mURL) : that.mURL == null) &&
                        (mFileName != null ? mFileName.equals(that.mFileName) : that.mFileName == null);
    }

    @Override
    public void syncFieldsWithSource(AppState appState, DatabaseManager databaseManager) {
        // nothing
    }

    public String getmFileName() {
        return mFileName;
    }

    public int getmID() {
        return mID;
    }

    public int getmIdHomework() {
        return mIdHomework;
    }

    public String getmURL() {
        return mURL;
    }

    public void setmFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    public void setmID(int mID) {
        this.mID = mID;
    }

    public void setmIdHomework(int mIdHomework) {
        this.mIdHomework = mIdHomework;
    }

    public void setmURL(String mURL) {
        this.mURL = mURL;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Only the id is mixed in, and objects equal under equals share an id; a base hash h and
        // id 7 give 31*h+7.
        result = 31 * result + mID;
        return result;
    }

    /**
     * These values repeat the SerializedName keys above, so column names and JSON keys coincide.
     */
    public static class Columns {
        public static final String ID = "Id";
        public static final String HOMEWORK_ID = "IdZadanieDomowe";
        public static final String FILENAME = "NazwaPliku";
        public static final String URL = "Url";
    }
}
