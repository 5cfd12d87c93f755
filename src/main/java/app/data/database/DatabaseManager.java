/*
 * Hands out one DatabaseHelper per demo flag and deletes stored data through the entity
 * repositories. getDatabase lazily builds the real "DB" helper, or, in demo mode, first copies a
 * bundled "DEMO_DB" asset into the app's database directory and opens that. clearData empties the
 * non-preserved tables for the pupil in a given state. clearAccountData walks every pupil of one
 * account and empties their tables, then deletes the account and any orphaned pupils and asks the
 * broadcast manager to refresh. Subclasses must set context, logger and applicationManager before
 * any of these methods run.
 */
package app.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import app.core.ErrorReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.data.repository.EntityRepository;
import app.data.factory.RepositoryFactory;
import timber.log.Timber;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.managers.application.BroadcastManager;
import pl.velrilia.uonetmobile.model.entities.IModel;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.model.entities.inner.AccountEntity;
import pl.velrilia.uonetmobile.model.entities.inner.SettingsEntity;

public class DatabaseManager {
	protected Context context;

	protected BroadcastManager applicationManager;

	protected ErrorReporter logger;

	/**
	 * Keyed by the demo flag as text, "true" or "false", so it holds at most two helpers.
	 */
	private HashMap<String, DatabaseHelper> databases;

	protected DatabaseManager() {
		this.databases = new HashMap<String, DatabaseHelper>();
	}

	private void copyStream(final InputStream inputStream, final File destination) {
		OutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(destination);
			final byte[] buffer = new byte[1024];
			int read;
			// read returns -1 at the end of the stream, which ends the loop; each pass writes only
			// the bytes actually read.
			while ((read = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, read);
			}
			outputStream.flush();
		} catch (IOException e) {
			// Copy errors are only logged, so the caller goes on to open whatever file ends up at
			// the destination.
			Timber.e(e);
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e2) {
					Timber.e(e2);
				}
			}
		}
	}

	public DatabaseHelper getDatabase(final AppState appState) {
		final String key = "" + appState.demo;
		// The demo file is copied only when its helper is first built; later calls reuse the
		// cached helper without copying again.
		if (!this.databases.containsKey(key)) {
			if (appState.demo) {
				this.copyDemoDatabase();
			}
			this.databases.put(key,
						new DatabaseHelper(this.context, appState.demo ? "DEMO_DB" : "DB", this.logger));
		}
		return this.databases.get(key);
	}

	private void copyDemoDatabase() {
		final File databasePath = this.context.getDatabasePath("DEMO_DB");
		SQLiteDatabase db = null;
		InputStream is = null;
		try {
			// Opening and then closing the database makes the platform create the database
			// directory and file, so the copy has somewhere to write.
			db = this.context.openOrCreateDatabase("DEMO_DB", Context.MODE_PRIVATE, null);
			if (db != null) {
				db.close();
			}
			is = this.context.getAssets().open("DEMO_DB");
			this.copyStream(is, databasePath);
		} catch (IOException e) {
			Timber.e(e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e2) {
					Timber.e(e2);
				}
			}
		}
	}

	private void clearPupilTable(final AppState appState, final PupilEntity pupil, final Class table) {
		try {
			// Sets the pupil on the state that was passed in, which changes the caller's state
			// object; the repository calls below then run with that pupil.
			appState.setPupil(pupil);
			final EntityRepository repository = RepositoryFactory.get(this, table);
			repository.deleteAll(appState, repository.getAll(appState));
		} catch (IllegalArgumentException exception) {
			// Only IllegalArgumentException is caught here; any other exception stops the whole
			// account cleanup.
			logger.logError("Exception during the cleanup: ", exception);
		}
	}

	public void clearAccountData(final AppState appState, final AccountEntity account) {
		Preconditions.checkNotNull(account);
		final EntityRepository pupilRepository = RepositoryFactory.get(this, PupilEntity.class);
		final List<PupilEntity> pupils = pupilRepository.query(appState, new Pair[0]);
		logger.logMessage("Clearing database for: " + account);
		// A fresh state that carries only the caller's demo flag keeps the cleanup in the same
		// database without changing the caller's pupil.
		final AppState pupilState = AppState.create();
		pupilState.setDemo(appState.demo);
		final Iterator<PupilEntity> pupilIterator = pupils.iterator();
		while (pupilIterator.hasNext()) {
			// Removes pupils of other accounts from the local list only; nothing is deleted from
			// the database at this step.
			if (!account.equals(pupilIterator.next().getmAccount())) {
				pupilIterator.remove();
			}
		}
		final Set<Class> preserved = Sets.newHashSet(AccountEntity.class, SettingsEntity.class);
		for (final PupilEntity pupil : pupils) {
			for (final Class table : DatabaseHelper.ENTITY_CLASSES) {
				if (!preserved.contains(table)) {
					this.clearPupilTable(pupilState, pupil, table);
				}
				pupilRepository.deleteAll(pupilState, Lists.newArrayList(pupil));
			}
		}
		final EntityRepository accountRepository = RepositoryFactory.get(this, AccountEntity.class);
		accountRepository.deleteAll(pupilState, Lists.newArrayList(account));
		final EntityRepository orphanRepository = RepositoryFactory.get(this, PupilEntity.class);
		// Once the account row is gone, any pupil whose account reference is null is deleted as
		// well.
		for (final PupilEntity pupil : (List<PupilEntity>) orphanRepository.query(pupilState, new Pair[0])) {
			if (pupil.getmAccount() == null) {
				orphanRepository.deleteAll(pupilState, Lists.newArrayList(pupil));
			}
		}
		this.applicationManager.refresh();
	}

	/**
	 * Clears cached data for the current state but keeps accounts, pupils and settings; does
	 * nothing when no pupil is set.
	 */
	public void clearData(final AppState appState) {
		Preconditions.checkNotNull(appState);
		if (appState.pupil == null) {
			return;
		}
		this.logger.logMessage("Clearing data for: " + appState);
		final Set<Class<?>> preserved = Sets.newHashSet(AccountEntity.class, PupilEntity.class, SettingsEntity.class);
		try {
			// A failure on any table ends the loop and is only logged, so the tables later in
			// ENTITY_CLASSES keep their rows.
			for (final Class<IModel> c : DatabaseHelper.ENTITY_CLASSES) {
				if (!preserved.contains(c)) {
					final EntityRepository<IModel> repository = RepositoryFactory.get(this, c);
					final List<IModel> all = repository.getAll(appState);
					repository.deleteAll(appState, all);
				}
			}
		} catch (Exception e) {
			logger.logError("Error during clearing data for: " + appState, e);
		}
	}
}
