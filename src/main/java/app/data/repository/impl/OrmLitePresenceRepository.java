package app.data.repository.impl;

import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;

import app.data.database.DatabaseManager;
import app.data.repository.PresenceRepository;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.data.PresenceEntity;

/**
 * Attendance rows of the state's pupil, read a week at a time.
 */
public class OrmLitePresenceRepository extends OrmLiteRepository<PresenceEntity> implements PresenceRepository {
	public OrmLitePresenceRepository(final DatabaseManager databaseManager) {
		super(databaseManager, PresenceEntity.class);
	}

	/**
	 * The state's pupil's records of the week starting on the given date (callers pass a Monday);
	 * with hideInvisible set, records shown without an icon (plain presence) are left out.
	 */
	@Override
	public List<PresenceEntity> getForDate(final AppState state, final DateTime date, final DateTimeFormatter formatter,
				final boolean hideInvisible) {
		// Seven consecutive days, e.g. a Monday gives Monday to Sunday.
		final List<PresenceEntity> result = this.getForDays(state, PresenceEntity.Columns.DATE_TEXT, date, 7, formatter);
		if (hideInvisible) {
			// The returned list is filtered in place, so it must stay modifiable, as getForDays
			// returns it.
			final Iterator<PresenceEntity> iterator = result.iterator();
			while (iterator.hasNext()) {
				if (iterator.next().isIconHidden()) {
					iterator.remove();
				}
			}
		}
		return result;
	}
}
