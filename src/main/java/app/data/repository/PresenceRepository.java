package app.data.repository;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;

import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.data.PresenceEntity;

/**
 * Presence records, with a lookup for the week starting on a date formatted by the given formatter.
 */
public interface PresenceRepository extends EntityRepository<PresenceEntity> {
	List<PresenceEntity> getForDate(AppState state, DateTime date, DateTimeFormatter formatter, boolean hideInvisible);
}
