/*
 * Maps a sent mail to the SentMail table. Besides the no-argument constructor, it can be built
 * from another mail through MailEntity's one-argument constructor.
 */
package pl.velrilia.uonetmobile.model.entities.mail.impl;

import com.j256.ormlite.table.DatabaseTable;

import pl.velrilia.uonetmobile.model.entities.mail.MailEntity;

/**
 * A mail sent by the user.
 */
@DatabaseTable(tableName = "SentMail")
public class SentMailEntity extends MailEntity {

    public SentMailEntity() {
        super();
    }

    public SentMailEntity(MailEntity source) {
        super(source);
    }
}
