/*
 * Reads the stored grade clicks of the state's pupil and reduces them to the set of clicked grade
 * ids.
 */
package app.data.repository.impl;

import java.util.HashSet;
import java.util.Set;

import app.data.database.DatabaseManager;
import app.data.repository.GradeClickMemoryRepository;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.inner.GradeClickMemoryEntity;

public class OrmLiteGradeClickMemoryRepository extends OrmLiteRepository<GradeClickMemoryEntity>
			implements GradeClickMemoryRepository {
	public OrmLiteGradeClickMemoryRepository(final DatabaseManager databaseManager) {
		super(databaseManager, GradeClickMemoryEntity.class);
	}

	/**
	 * Ids of the grades the state's pupil has clicked.
	 */
	@Override
	public Set<Integer> getClickedGradeIds(final AppState state) {
		// A set, so two stored clicks on the same grade give one id.
		final Set<Integer> ids = new HashSet<Integer>();
		// getAll yields an empty list on an SQL error, so the set is then empty too.
		for (final GradeClickMemoryEntity entity : this.getAll(state)) {
			ids.add(entity.getmGradeId());
		}
		return ids;
	}
}
