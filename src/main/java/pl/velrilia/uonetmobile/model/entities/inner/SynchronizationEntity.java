/*
 * Tracks when one table and partition pair was last synchronized for a pupil, and whether that
 * result was consistent; ORMLite stores it and no JSON is involved. The constructor fixes the key
 * of pupil, table and partition, and setmSynchro and setmConsistent update the record later.
 * getFormattedDateTime turns the stored milliseconds into a Joda DateTime. Sorting is by time and
 * grouping by table name.
 */
package pl.velrilia.uonetmobile.model.entities.inner;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.data.database.DatabaseManager;

import org.joda.time.DateTime;

import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.BaseEntity;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;

/**
 * Time of the last synchronization of one request type ("Tabela") and partition ("Partycja") for a
 * pupil; Integer.MIN_VALUE stands for "no pupil". A new record holds time 0, so it is outdated.
 */
@DatabaseTable(tableName = "Synchronizations")
public class SynchronizationEntity extends BaseEntity<SynchronizationEntity> {

    public static class Columns {
        public static final String TABLE = "Tabela";
        public static final String PARTITION = "Partycja";
        public static final String SYNCHRO = "Synchronizacja";
        public static final String CONSISTENT = "Spojna";
    }

    @DatabaseField(columnName = Columns.TABLE, canBeNull = false, dataType = DataType.STRING)
    private String mTable;

    @DatabaseField(columnName = Columns.PARTITION, canBeNull = false, dataType = DataType.STRING)
    private String mPartition;

    /**
     * Milliseconds since the epoch.
     */
    @DatabaseField(columnName = Columns.SYNCHRO, canBeNull = false, dataType = DataType.LONG)
    private long mSynchro;

    /**
     * Set by the constructor and changed only through setmConsistent.
     */
    @DatabaseField(columnName = Columns.CONSISTENT, canBeNull = false, dataType = DataType.BOOLEAN)
    private boolean mConsistent;

    public SynchronizationEntity() {
        super();
    }

    public SynchronizationEntity(PupilEntity pupil, String table, String partition, boolean consistent) {
        super();
        // A null pupil is stored as Integer.MIN_VALUE, so the int column always holds a value.
        this.mPupil = pupil == null ? Integer.MIN_VALUE : pupil.getmIdentifier();
        this.mTable = table;
        this.mPartition = partition;
        this.mConsistent = consistent;
    }

    public DateTime getFormattedDateTime() {
        // Joda reads the long as epoch milliseconds in the default time zone; a new record yields
        // the epoch itself.
        return new DateTime(mSynchro);
    }

    /**
     * Takes milliseconds; passing seconds such as 1,000,000 would read as about 16.7 minutes after
     * the epoch.
     */
    public void setmSynchro(long mSynchro) {
        this.mSynchro = mSynchro;
    }

    public void setmConsistent(boolean mConsistent) {
        this.mConsistent = mConsistent;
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
        if (o == null || SynchronizationEntity.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        SynchronizationEntity that = (SynchronizationEntity) o;

        // The key is pupil, table and partition; time and consistency take no part, so an updated
        // record still equals the one it replaces.
        if (mPupil != that.mPupil) return false;
        if (mTable != null ? !mTable.equals(that.mTable) : that.mTable != null) return false;
        return mPartition != null ? mPartition.equals(that.mPartition) : that.mPartition == null;
    }

    @Override
    public int hashCode() {
        // Hashes only the table, a subset of the equality key.
        return 31 * super.hashCode() + (mTable != null ? mTable.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "SynchronizationEntity{" +
                "mTable='" + mTable + '\'' +
                ", mPartition='" + mPartition + '\'' +
                ", mSynchro=" + mSynchro +
                ", mConsistent=" + mConsistent +
                ", mPupil=" + mPupil +
                '}';
    }

    @Override
    public Comparable getGroupAttribute(int depth) {
        // Ignores depth; grouping by table puts all partitions and pupils of one table together.
        return mTable;
    }

    @Override
    public int compareTo(SynchronizationEntity another) {
        // Oldest first, so a new record, with time 0, sorts ahead of any record that has been
        // synchronized.
        return Long.compare(mSynchro, another.mSynchro);
    }
}
