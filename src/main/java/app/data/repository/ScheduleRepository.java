/*
 * Repository for schedule entries that adds lookups for a single date and for the week starting on
 * a given Monday. Both lookups take a date formatter and a pupilPlan flag.
 */
package app.data.repository;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;

import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.data.ScheduleEntity;

public interface ScheduleRepository extends EntityRepository<ScheduleEntity> {
	List<ScheduleEntity> getScheduleForDate(AppState state, DateTime date, DateTimeFormatter formatter, boolean pupilPlan);

	List<ScheduleEntity> getScheduleForWeek(AppState state, DateTime monday, DateTimeFormatter formatter, boolean pupilPlan);
}
