/*
 * Removes in place every mail in the list that has no address whose user id equals the pupil's
 * login id.
 */
package app.shared.core.data.access;

import java.util.Iterator;
import java.util.List;

import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.model.entities.mail.MailAddress;
import pl.velrilia.uonetmobile.model.entities.mail.MailEntity;

/**
 * Caretaker filter for received mail: keeps only the messages addressed to the pupil's login.
 */
public final class MailFilter
{
	private MailFilter()
	{
	}

	/**
	 * Elements must be MailEntity, since each one is cast when read.
	 */
	public static void filterByPupil(PupilEntity pupil, List mails)
	{
		for (Iterator iterator = mails.iterator(); iterator.hasNext(); )
		{
			MailAddress[] addresses = ((MailEntity) iterator.next()).getmAddresses();
			boolean addressed = false;
			// A null addresses array leaves addressed false, so such a mail is removed.
			for (int i = 0; addresses != null && i < addresses.length; i++)
				addressed |= addresses[i].getmUserId() == pupil.getmUserLoginId();
			if (!addressed)
				iterator.remove();
		}
	}
}
