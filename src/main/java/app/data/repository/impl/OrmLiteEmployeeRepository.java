/*
 * Employee repository that adds only a named wrapper over the generic pupil-filtered read.
 */
package app.data.repository.impl;

import java.util.List;

import app.data.database.DatabaseManager;
import app.data.repository.EmployeeRepository;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.dictionaries.EmployeeEntity;

/**
 * Employees stored for the state's pupil (the school's staff).
 */
public class OrmLiteEmployeeRepository extends OrmLiteRepository<EmployeeEntity> implements EmployeeRepository {
	public OrmLiteEmployeeRepository(final DatabaseManager databaseManager) {
		super(databaseManager, EmployeeEntity.class);
	}

	/**
	 * Delegates to getAll, so only rows whose WewIdUczen equals the state's pupil identifier come
	 * back, or an empty list on an SQL error.
	 */
	@Override
	public List<EmployeeEntity> getAllEmployees(final AppState state) {
		return this.getAll(state);
	}
}
