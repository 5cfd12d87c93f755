package app.data.repository.impl;

import android.util.Pair;

import org.joda.time.DateTime;

import app.data.database.DatabaseManager;
import app.data.repository.MailRepository;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.model.entities.mail.MailEntity;

/**
 * Mails of one table (received, sent, removed or working copies), typed on their common base.
 */
public class OrmLiteMailRepository extends OrmLiteRepository<MailEntity> implements MailRepository {
	@SuppressWarnings("unchecked")
	public OrmLiteMailRepository(final DatabaseManager databaseManager, final Class<? extends MailEntity> mailClass) {
		// Unchecked cast: the DAO is taken for the concrete subclass, so rows come back as that
		// subclass though typed as MailEntity.
		super(databaseManager, (Class<MailEntity>) mailClass);
	}

	/**
	 * Mails of the pupil; with unreadOnly set, only those not read yet (no receive date).
	 */
	@Override
	public int countForPupil(final AppState state, final PupilEntity entity, final boolean unreadOnly) {
		int count = 0;
		// All of the pupil's mails are loaded and counted in memory, because unread means a null
		// receive date. An SQL error counts as zero.
		for (final MailEntity mail : this.query(state, Pair.create("WewIdUczen", entity.getmIdentifier()))) {
			if (!unreadOnly || mail.getmReceiveDate() == null) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Marks the state's pupil's mail with the given server id as read at the given time.
	 */
	@Override
	public void updateReceiveDate(final AppState state, final int mailId, final DateTime date) {
		// If no row matches the state's pupil and server id, nothing is written.
		final MailEntity mail = this.queryFirst(state, Pair.create("WewIdUczen", state.pupil.getmIdentifier()),
					Pair.create("WiadomoscId", mailId));
		if (mail != null) {
			// Stored as DateTime.toString(), the ISO form; a non-null value is what marks the mail
			// as read.
			mail.setmReceiveDate(date.toString());
			this.save(state, mail);
		}
	}
}
