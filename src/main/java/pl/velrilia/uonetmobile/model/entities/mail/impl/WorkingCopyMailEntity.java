/*
 * Maps a draft to the WorkingCopyMail table, adding one non-null flag that tells a reply from a
 * new mail; there is no setter, so only the constructor or the stored row sets the flag.
 */
package pl.velrilia.uonetmobile.model.entities.mail.impl;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import pl.velrilia.uonetmobile.model.entities.mail.MailEntity;

/**
 * A mail being written: a new one, or a reply. Local only.
 */
@DatabaseTable(tableName = "WorkingCopyMail")
public class WorkingCopyMailEntity extends MailEntity {

    public static class Columns {
        public static final String REPLY = "Odpowiedz";
    }

    @DatabaseField(columnName = Columns.REPLY, canBeNull = false, dataType = DataType.BOOLEAN)
    private boolean mReply;

    /**
     * Leaves mReply false until ORMLite fills it from the row.
     */
    public WorkingCopyMailEntity() {
        super();
    }

    public WorkingCopyMailEntity(boolean reply) {
        super();
        this.mReply = reply;
    }

    public boolean ismReply() {
        return mReply;
    }
}
