/*
 * Reads the state's pupil's lessons for one day or one week through getForDays, which matches each
 * day's printed date text, then optionally drops lessons outside the pupil's plan.
 */
package app.data.repository.impl;

import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;

import app.data.database.DatabaseManager;
import app.data.repository.ScheduleRepository;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.data.ScheduleEntity;

public class OrmLiteScheduleRepository extends OrmLiteRepository<ScheduleEntity> implements ScheduleRepository {
	public OrmLiteScheduleRepository(final DatabaseManager databaseManager) {
		super(databaseManager, ScheduleEntity.class);
	}

	/**
	 * One day: getForDays prints only the given date with the formatter and matches that text
	 * exactly.
	 */
	@Override
	public List<ScheduleEntity> getScheduleForDate(final AppState state, final DateTime date,
				final DateTimeFormatter formatter, final boolean pupilPlan) {
		return this.filter(this.getForDays(state, ScheduleEntity.Columns.DATE_TEXT, date, 1, formatter), pupilPlan);
	}

	@Override
	public List<ScheduleEntity> getScheduleForWeek(final AppState state, final DateTime monday,
				final DateTimeFormatter formatter, final boolean pupilPlan) {
		// Seven days from monday, e.g. a Monday date gives Monday through Sunday, each printed by
		// the formatter.
		return this.filter(this.getForDays(state, ScheduleEntity.Columns.DATE_TEXT, monday, 7, formatter), pupilPlan);
	}

	/**
	 * With pupilPlan set, only the lessons of the pupil's own plan are kept.
	 */
	private List<ScheduleEntity> filter(final List<ScheduleEntity> lessons, final boolean pupilPlan) {
		// Removes from the list it is given, so no copy is made; with pupilPlan unset the list
		// comes back as it was.
		if (pupilPlan) {
			final Iterator<ScheduleEntity> iterator = lessons.iterator();
			while (iterator.hasNext()) {
				if (!iterator.next().ismPupilPlan()) {
					iterator.remove();
				}
			}
		}
		return lessons;
	}
}
