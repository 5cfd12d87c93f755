/*
 * Defines the app's SQLite schema as a fixed list of ORMLite entity classes and builds the tables
 * from it. The open-helper framework calls onCreate for a new database file and onUpgrade when the
 * stored version is below the one passed in the constructor. onUpgrade drops every table except a
 * few preserved ones and then reuses onCreate to rebuild them. DatabaseManager reads the same
 * class list to wipe cached data table by table, so an entity added here is also covered by those
 * cleanups.
 */
package app.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.collect.Sets;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import app.core.ErrorReporter;

import java.sql.SQLException;
import java.util.Set;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.model.entities.data.ExamEntity;
import pl.velrilia.uonetmobile.model.entities.data.GradeEntity;
import pl.velrilia.uonetmobile.model.entities.data.HomeworkAttachmentEntity;
import pl.velrilia.uonetmobile.model.entities.data.HomeworkEntity;
import pl.velrilia.uonetmobile.model.entities.data.NoteEntity;
import pl.velrilia.uonetmobile.model.entities.data.PresenceEntity;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.model.entities.data.ScheduleEntity;
import pl.velrilia.uonetmobile.model.entities.data.SchoolDataEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.EmployeeEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.GradeCategoryEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.NoteCategoryEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.PresenceCategoryEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.PresenceTypeEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.SubjectEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.TeacherEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.TimeEntity;
import pl.velrilia.uonetmobile.model.entities.grades.impl.AverageGradeEntity;
import pl.velrilia.uonetmobile.model.entities.grades.impl.EndGradeEntity;
import pl.velrilia.uonetmobile.model.entities.grades.impl.ProposedGradeEntity;
import pl.velrilia.uonetmobile.model.entities.inner.AccountEntity;
import pl.velrilia.uonetmobile.model.entities.inner.GradeClickMemoryEntity;
import pl.velrilia.uonetmobile.model.entities.inner.SettingsEntity;
import pl.velrilia.uonetmobile.model.entities.inner.SynchronizationEntity;
import pl.velrilia.uonetmobile.model.entities.mail.MailAttachmentEntity;
import pl.velrilia.uonetmobile.model.entities.mail.impl.ReceivedMailEntity;
import pl.velrilia.uonetmobile.model.entities.mail.impl.RemovedMailEntity;
import pl.velrilia.uonetmobile.model.entities.mail.impl.SentMailEntity;
import pl.velrilia.uonetmobile.model.entities.mail.impl.WorkingCopyMailEntity;
import pl.velrilia.uonetmobile.model.entities.push.PersistedPush;
import pl.velrilia.uonetmobile.model.entities.teachers.TeacherSchoolEntity;
import pl.velrilia.uonetmobile.model.entities.teachers.TeacherSubjectEntity;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Each entity class gets one table. onCreate and onUpgrade walk this array in order, so a
	 * failure on one entry skips every entry after it.
	 */
	public static final Class[] ENTITY_CLASSES = new Class[] {AccountEntity.class, GradeCategoryEntity.class,
				GradeEntity.class, AverageGradeEntity.class, ProposedGradeEntity.class, EndGradeEntity.class,
				NoteEntity.class, NoteCategoryEntity.class, PupilEntity.class, ScheduleEntity.class,
				SubjectEntity.class, SynchronizationEntity.class, TeacherEntity.class, TimeEntity.class,
				ExamEntity.class, TeacherSchoolEntity.class, TeacherSubjectEntity.class, HomeworkEntity.class,
				HomeworkAttachmentEntity.class, PresenceCategoryEntity.class, PresenceTypeEntity.class,
				PresenceEntity.class, SettingsEntity.class, RemovedMailEntity.class, SentMailEntity.class,
				ReceivedMailEntity.class, MailAttachmentEntity.class, WorkingCopyMailEntity.class, EmployeeEntity.class,
				GradeClickMemoryEntity.class, PersistedPush.class, SchoolDataEntity.class};

	/**
	 * These tables are kept across a version upgrade. Because onCreate only creates missing
	 * tables, they keep their rows while every other table comes back empty.
	 */
	public static final Set<Class<?>> PRESERVED_ENTITIES = Sets
				.newHashSet(AccountEntity.class, PupilEntity.class, GradeClickMemoryEntity.class);

	private ErrorReporter logger;

	private Context context;

	public DatabaseHelper(Context appContext, String name, ErrorReporter logger) {
		// Passes no cursor factory and schema version 40; raising this number makes the next open
		// of an existing file run onUpgrade with the old stored version.
		super(appContext, name, null, 40);
		this.logger = logger;
		this.context = appContext;
	}

	/**
	 * Delegates unchanged to the ORMLite helper, which looks up or creates the DAO for the given
	 * entity class.
	 */
	@Override
	public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
		return super.getDao(clazz);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		logger.logMessage("Creating database: " + getDatabaseName());
		try {
			for (Class entityClass : ENTITY_CLASSES) {
				logger.logMessage("Creating: " + entityClass);
				// createTableIfNotExists lets onUpgrade rerun this loop over a schema where the
				// preserved tables still exist.
				TableUtils.createTableIfNotExists(connectionSource, entityClass);
			}
		} catch (SQLException e) {
			// A SQLException is reported rather than rethrown, so opening continues with whatever
			// tables were created before the failure.
			logger.logErrorAndReport(context.getString(R.string.exception_persistent_database), e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		logger.logMessage("Upgrading database: " + oldVersion + " to " + newVersion);
		try {
			for (Class entityClass : ENTITY_CLASSES) {
				if (PRESERVED_ENTITIES.contains(entityClass)) {
					logger.logMessage("Bypassing: " + entityClass);
					continue;
				}
				logger.logMessage("Dropping: " + entityClass);
				// The true flag tells ORMLite to ignore errors from the drop, such as a table that
				// does not exist yet.
				TableUtils.dropTable(connectionSource, entityClass, true);
			}
		} catch (SQLException e) {
			logger.logErrorAndReport(context.getString(R.string.exception_persistent_database), e);
		} finally {
			// This runs even when a drop fails, so the dropped tables are recreated. Any table the
			// loop had not reached is left as it was, because onCreate skips existing tables.
			onCreate(database, connectionSource);
		}
	}
}
