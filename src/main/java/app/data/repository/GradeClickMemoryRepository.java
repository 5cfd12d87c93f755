/*
 * Repository for remembered grade clicks that adds a query returning the clicked grade ids as a
 * set.
 */
package app.data.repository;

import java.util.Set;

import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.inner.GradeClickMemoryEntity;

public interface GradeClickMemoryRepository extends EntityRepository<GradeClickMemoryEntity> {
	Set<Integer> getClickedGradeIds(AppState state);
}
