/*
 * Static factory for the ORMLite-backed repositories. Each method builds a new repository around
 * the given DatabaseManager on every call, with no caching, so two calls give two objects over the
 * same manager. The state passed to the repository's own methods decides which database is read.
 */
package app.data.factory;

import app.data.database.DatabaseManager;
import app.data.repository.EmployeeRepository;
import app.data.repository.EntityRepository;
import app.data.repository.GradeClickMemoryRepository;
import app.data.repository.MailRepository;
import app.data.repository.PresenceRepository;
import app.data.repository.ScheduleRepository;
import app.data.repository.impl.OrmLiteEmployeeRepository;
import app.data.repository.impl.OrmLiteGradeClickMemoryRepository;
import app.data.repository.impl.OrmLiteMailRepository;
import app.data.repository.impl.OrmLitePresenceRepository;
import app.data.repository.impl.OrmLiteRepository;
import app.data.repository.impl.OrmLiteScheduleRepository;
import pl.velrilia.uonetmobile.model.entities.IModel;
import pl.velrilia.uonetmobile.model.entities.mail.MailEntity;

/**
 * Hands out the repositories; each one reads the database the passed state selects on every
 * call, so a repository may be kept and used with any state.
 */
public final class RepositoryFactory {
	/**
	 * Private so the class is only used through its static methods.
	 */
	private RepositoryFactory() {
	}

	/**
	 * Generic repository for any IModel entity with no specialised queries; the class argument
	 * names the ORMLite table.
	 */
	public static <T extends IModel> EntityRepository<T> get(final DatabaseManager databaseManager,
				final Class<T> entityClass) {
		return new OrmLiteRepository<T>(databaseManager, entityClass);
	}

	public static EmployeeRepository getEmployeeRepository(final DatabaseManager databaseManager) {
		return new OrmLiteEmployeeRepository(databaseManager);
	}

	public static GradeClickMemoryRepository getGradeClickMemoryRepository(final DatabaseManager databaseManager) {
		return new OrmLiteGradeClickMemoryRepository(databaseManager);
	}

	public static PresenceRepository getPresenceRepository(final DatabaseManager databaseManager) {
		return new OrmLitePresenceRepository(databaseManager);
	}

	public static ScheduleRepository getScheduleRepository(final DatabaseManager databaseManager) {
		return new OrmLiteScheduleRepository(databaseManager);
	}

	/**
	 * The mail class picks the table, so one MailRepository type serves every mail table.
	 */
	public static MailRepository getMailRepository(final DatabaseManager databaseManager,
				final Class<? extends MailEntity> mailClass) {
		return new OrmLiteMailRepository(databaseManager, mailClass);
	}
}
