/*
 * Repository for mail entities that adds a per-pupil count, which can be limited to unread mail,
 * and an update of one mail's receive date by id.
 */
package app.data.repository;

import org.joda.time.DateTime;

import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.model.entities.mail.MailEntity;

public interface MailRepository extends EntityRepository<MailEntity> {
	int countForPupil(AppState state, PupilEntity entity, boolean unreadOnly);

	void updateReceiveDate(AppState state, int mailId, DateTime date);
}
