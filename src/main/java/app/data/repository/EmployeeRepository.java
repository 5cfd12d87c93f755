/*
 * Repository for employee dictionary entries that adds a getAllEmployees lookup scoped by an
 * AppState.
 */
package app.data.repository;

import java.util.List;

import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.dictionaries.EmployeeEntity;

public interface EmployeeRepository extends EntityRepository<EmployeeEntity> {
	List<EmployeeEntity> getAllEmployees(AppState state);
}
