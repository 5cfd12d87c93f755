/*
 * Generic storage contract for model entities, implemented for each entity type and obtained
 * through RepositoryFactory. Every operation takes an AppState; DatabaseManager sets the state's
 * pupil and demo flag before it calls getAll, query and deleteAll.
 */
package app.data.repository;

import android.util.Pair;

import java.util.List;

import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.IModel;
import pl.velrilia.uonetmobile.model.entities.inner.AccountEntity;

public interface EntityRepository<T extends IModel> {
	List<T> getAll(AppState state);

	List<T> getAllForAccount(AppState state, AccountEntity account);

	List<T> query(AppState state, Pair... pairs);

	T getById(AppState state, int id);

	T getByIds(AppState state, int firstId, int secondId);

	void saveAll(AppState state, List<T> entities);

	void save(AppState state, T entity);

	T queryFirst(AppState state, Pair... pairs);

	void deleteAll(AppState state, List<T> entities);

	int count(AppState state, Pair... pairs);
}
