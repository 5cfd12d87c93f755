package app.data.repository.impl;

import android.util.Pair;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;

import app.data.database.DatabaseManager;
import app.data.repository.EntityRepository;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.IModel;
import pl.velrilia.uonetmobile.model.entities.inner.AccountEntity;
import timber.log.Timber;

/**
 * EntityRepository over ORMLite. Every call takes the DAO of the database the state selects
 * (demo or not); SQL errors are logged and answered with an empty result.
 */
public class OrmLiteRepository<T extends IModel> implements EntityRepository<T> {
	protected final DatabaseManager databaseManager;

	protected final Class<T> entityClass;

	public OrmLiteRepository(final DatabaseManager databaseManager, final Class<T> entityClass) {
		this.databaseManager = databaseManager;
		this.entityClass = entityClass;
	}

	/**
	 * Looked up on every call, so a demo and a non-demo state reach different databases through
	 * the same repository.
	 */
	protected Dao<T, Integer> getDao(final AppState state) throws SQLException {
		return this.databaseManager.getDatabase(state).getDao(this.entityClass);
	}

	/**
	 * Rows whose columns equal every given value; no pairs selects every row.
	 */
	protected QueryBuilder<T, Integer> where(final AppState state, final Pair... pairs) throws SQLException {
		final QueryBuilder<T, Integer> builder = this.getDao(state).queryBuilder();
		if (pairs.length > 0) {
			final Where<T, Integer> where = builder.where();
			// Values are bound as SelectArg parameters rather than written into the SQL, so quotes
			// in a value need no escaping. The first of each pair must be a column name String, or
			// the cast throws.
			for (final Pair pair : pairs) {
				where.eq((String) pair.first, new SelectArg(pair.second));
			}
			// and(n) joins the last n clauses, e.g. two pairs give a = ? AND b = ?. A single
			// clause has nothing to join.
			if (pairs.length > 1) {
				where.and(pairs.length);
			}
		}
		return builder;
	}

	/**
	 * Rows of the state's pupil whose date column holds one of the given number of days from the
	 * given date, as the formatter prints them.
	 */
	protected List<T> getForDays(final AppState state, final String dateColumn, final DateTime date, final int days,
				final DateTimeFormatter formatter) {
		// One formatted date per day. Matching is on text, so the formatter must print exactly
		// what the date column stores.
		final List<SelectArg> dates = new ArrayList<SelectArg>();
		for (int day = 0; day < days; day++) {
			dates.add(new SelectArg(formatter.print(date.plusDays(day))));
		}
		try {
			final QueryBuilder<T, Integer> builder = this.getDao(state).queryBuilder();
			// The date list is always narrowed to the state's pupil, which must therefore be set.
			builder.where().eq("WewIdUczen", new SelectArg(state.pupil.getmIdentifier())).and().in(dateColumn, dates);
			return builder.query();
		} catch (SQLException e) {
			Timber.e(e, "Query by date failed on %s", this.entityClass.getSimpleName());
			// Errors give an empty but modifiable list, so callers that remove items in place
			// still work.
			return new ArrayList<T>();
		}
	}

	/**
	 * Rows of the state's pupil only.
	 */
	@Override
	public List<T> getAll(final AppState state) {
		// Reads state.pupil; with a null pupil this throws before any query runs.
		return this.query(state, Pair.create("WewIdUczen", state.pupil.getmIdentifier()));
	}

	@Override
	public List<T> getAllForAccount(final AppState state, final AccountEntity account) {
		// Filters on Konto, not on the pupil, so rows of every pupil of the account are returned.
		return this.query(state, Pair.create("Konto", account.getmIdentifier()));
	}

	@Override
	public List<T> query(final AppState state, final Pair... pairs) {
		try {
			return this.where(state, pairs).query();
		} catch (SQLException e) {
			Timber.e(e, "Query failed on %s", this.entityClass.getSimpleName());
			return new ArrayList<T>();
		}
	}

	@Override
	public T getById(final AppState state, final int id) {
		try {
			// Null both when no row has that id and when the query fails.
			return this.getDao(state).queryForId(id);
		} catch (SQLException e) {
			Timber.e(e, "Query by id failed on %s", this.entityClass.getSimpleName());
			return null;
		}
	}

	/**
	 * The row of the given pupil identifier with the given server id.
	 */
	@Override
	public T getByIds(final AppState state, final int firstId, final int secondId) {
		// firstId is a pupil identifier chosen by the caller. The state only picks the database.
		return this.queryFirst(state, Pair.create("WewIdUczen", firstId), Pair.create("Id", secondId));
	}

	@Override
	public void saveAll(final AppState state, final List<T> entities) {
		// Each entity is saved on its own, with no transaction; a failed row is logged and the
		// rest are still saved.
		for (final T entity : entities) {
			this.save(state, entity);
		}
	}

	/**
	 * Creates the row, or updates it when its identifier is already stored.
	 */
	@Override
	public void save(final AppState state, final T entity) {
		try {
			// An SQL error is only logged, so the caller cannot tell that the row was not written.
			this.getDao(state).createOrUpdate(entity);
		} catch (SQLException e) {
			Timber.e(e, "Save failed on %s", this.entityClass.getSimpleName());
		}
	}

	@Override
	public T queryFirst(final AppState state, final Pair... pairs) {
		try {
			return this.where(state, pairs).queryForFirst();
		} catch (SQLException e) {
			Timber.e(e, "Query failed on %s", this.entityClass.getSimpleName());
			return null;
		}
	}

	@Override
	public void deleteAll(final AppState state, final List<T> entities) {
		try {
			// One DAO for the whole batch. The first failure ends the loop, leaving the rows
			// before it already deleted.
			final Dao<T, Integer> dao = this.getDao(state);
			for (final T entity : entities) {
				dao.delete(entity);
			}
		} catch (SQLException e) {
			Timber.e(e, "Delete failed on %s", this.entityClass.getSimpleName());
		}
	}

	@Override
	public int count(final AppState state, final Pair... pairs) {
		try {
			// countOf returns a long, narrowed here to int.
			return (int) this.where(state, pairs).countOf();
		} catch (SQLException e) {
			Timber.e(e, "Count failed on %s", this.entityClass.getSimpleName());
			return 0;
		}
	}
}
