/*
 * Maps a mail of the inbox to the ReceivedMail table, adding nothing to the fields MailEntity
 * declares.
 */
package pl.velrilia.uonetmobile.model.entities.mail.impl;

import com.j256.ormlite.table.DatabaseTable;

import pl.velrilia.uonetmobile.model.entities.mail.MailEntity;

/**
 * A mail in the pupil's inbox.
 */
@DatabaseTable(tableName = "ReceivedMail")
public class ReceivedMailEntity extends MailEntity {

    public ReceivedMailEntity() {
        super();
    }
}
