/*
 * Maps a mail of the removed folder to the RemovedMail table, with no fields beyond MailEntity's.
 */
package pl.velrilia.uonetmobile.model.entities.mail.impl;

import com.j256.ormlite.table.DatabaseTable;

import pl.velrilia.uonetmobile.model.entities.mail.MailEntity;

/**
 * A mail moved to the removed folder.
 */
@DatabaseTable(tableName = "RemovedMail")
public class RemovedMailEntity extends MailEntity {

    public RemovedMailEntity() {
        super();
    }

    /**
     * Builds the row from another mail through MailEntity's one-argument constructor.
     */
    public RemovedMailEntity(MailEntity source) {
        super(source);
    }
}
