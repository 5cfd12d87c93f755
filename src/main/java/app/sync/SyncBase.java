/*
 * Keeps the local database in step with the server one request type at a time, using
 * SynchronizationEntity rows as per-pupil, per-table, per-partition timestamps. syncRequest takes
 * the instance lock, checks for each request type whether its stored timestamp has expired, runs
 * the REST call, hands the records to syncPupils or syncRecords, and stores a new timestamp that
 * depends on whether the records passed their consistency checks. syncRecords replaces rows in
 * ORMLite batches through DeleteTask and InsertTask, and SyncTask wraps one syncRequest to run on
 * another thread. The collaborator fields are set by subclasses, as the constructor assigns
 * nothing.
 */
package app.sync;

import android.content.Context;
import android.util.Pair;

import com.google.common.collect.Lists;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantLock;

import org.joda.time.DateTime;

import app.api.ApiClient;
import app.core.ErrorReporter;
import app.data.database.DatabaseHelper;
import app.data.database.DatabaseManager;
import app.data.factory.RepositoryFactory;
import app.data.repository.EntityRepository;
import app.model.entity.EventAnnotation;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.auxilary.enums.RequestType;
import pl.velrilia.uonetmobile.managers.application.AppSettings;
import pl.velrilia.uonetmobile.managers.application.BroadcastManager;
import pl.velrilia.uonetmobile.managers.application.TaskManager;
import pl.velrilia.uonetmobile.model.entities.BaseEntity;
import pl.velrilia.uonetmobile.model.entities.data.HomeworkAttachmentEntity;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.model.entities.grades.impl.ProposedGradeEntity;
import pl.velrilia.uonetmobile.model.entities.inner.AccountEntity;
import pl.velrilia.uonetmobile.model.entities.inner.SynchronizationEntity;
import pl.velrilia.uonetmobile.model.entities.mail.MailAttachmentEntity;
import pl.velrilia.uonetmobile.model.requests.impl.MobileApiRequest;
import pl.velrilia.uonetmobile.model.responses.DataResponse;
import pl.velrilia.uonetmobile.model.responses.GradeSummaryResponse;
import pl.velrilia.uonetmobile.model.responses.SimpleResponse;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

public class SyncBase {

    /**
     * Serializes syncRequest runs on this instance; lock() makes later callers wait rather than
     * skip.
     */
    private ReentrantLock syncLock = new ReentrantLock();

    protected Context context;

    protected ErrorReporter logger;
    protected DatabaseManager dbProvider;
    protected ApiClient apiClient;
    protected AppSettings settings;
    protected BroadcastManager dataChangeNotifier;
    protected TaskManager taskManager;

    protected SyncBase() {

    }

    /**
     * Deletes this type's timestamp row for the pupil under the empty partition, creating it first
     * if absent, so the next lookup builds a fresh row; rows under other partitions stay. A
     * SQLException is only logged.
     */
    public void synchronize(PupilEntity pupil, RequestType requestType) {
        try {
            final AppState state = AppState.create();
            state.setPupil(pupil);
            state.setOffline(false);
            EntityRepository<SynchronizationEntity> repo = RepositoryFactory.get(dbProvider, SynchronizationEntity.class);

            logger.logMessage("Preparing synchronization of: " + requestType);
            repo.deleteAll(state, Lists.newArrayList(new SynchronizationEntity[]{getOrCreateSynchronization(state, requestType.toString(), "")}));
        } catch (SQLException e) {
            logger.logError("Error during the synchronization preparation of: " + requestType, e);
        }
    }

    /**
     * Merges the incoming pupils into the account's stored ones: changed pupils are overwritten
     * under their local identifier, new ones are added, and stored pupils missing from the
     * response are deleted with their data. Any exception, including a missing PupilEntity entry
     * in records, gives false.
     */
    protected boolean syncPupils(final AppState state, HashMap<Class, ArrayList<? extends BaseEntity>> records, AccountEntity mAccount) {
        try {
            final EntityRepository<PupilEntity> repo = RepositoryFactory.get(dbProvider, PupilEntity.class);

            List<PupilEntity> incoming = (List) records.get(PupilEntity.class);
            // Read before the update loop, so pupils added below are never candidates for
            // deletion.
            List<PupilEntity> stored = repo.getAllForAccount(state, mAccount);

            // Check and update
            for (PupilEntity incomingPupil : incoming) {
                // Matched on account identifier and server id together, so the same server id
                // under another account counts as a different pupil.
                PupilEntity storedPupil = repo.queryFirst(state, Pair.create("Konto", mAccount.getmIdentifier()), Pair.create("Id", incomingPupil.getmID()));

                if (storedPupil != null) {
                    if (!storedPupil.equals(incomingPupil)) {
                        logger.logMessage("Updating existing pupil in request: " + incomingPupil.getmPupilName() + " " + incomingPupil.getmPupilSurname());

                        // Copies the local key onto the incoming object so save writes over the
                        // existing row instead of adding one.
                        incomingPupil.setmIdentifier(storedPupil.getmIdentifier());
                        incomingPupil.setmPupil(storedPupil.getmIdentifier());
                        incomingPupil.setmAccount(mAccount);

                        repo.save(state, incomingPupil);
                    }
                } else {
                    logger.logMessage("Found new pupil in request: " + incomingPupil.getmPupilName() + " " + incomingPupil.getmPupilSurname());

                    incomingPupil.setmAccount(mAccount);
                    incomingPupil.setmPupil(incomingPupil.getmIdentifier());

                    repo.saveAll(state, Lists.newArrayList(new PupilEntity[]{incomingPupil}));
                }
            }

            // Check and delete
            for (PupilEntity storedPupil : stored) {
                // Searches incoming by server id, e.g. stored ids 1, 2, 3 against incoming 1, 3
                // deletes only pupil 2.
                boolean found = false;

                for (PupilEntity incomingPupil : incoming) {
                    if (storedPupil.getmID() == incomingPupil.getmID()) {
                        found = true;
                    }

                    if (found) {
                        break;
                    }
                }

                // Not found? Remove!
                if (!found) {
                    logger.logMessage("Deleting pupil: " + storedPupil.getmPupilName() + " " + storedPupil.getmPupilSurname());

                    // Scoped to the removed pupil so clearData targets that pupil.
                    AppState pupilState = AppState.create();
                    pupilState.setOffline(false);
                    pupilState.setPupil(storedPupil);
                    dbProvider.clearData(pupilState);
                    repo.deleteAll(state, Lists.newArrayList(new PupilEntity[]{storedPupil}));
                }
            }

            // Notify Application Manager of the changes
            dataChangeNotifier.postEvent(EventAnnotation.of(PupilEntity.class));

            return true;
        } catch (Exception ex) {
            logger.logError("Error when processing SQL: ", ex);
            return false;
        }
    }

    /**
     * For each class in childrenEntities, stamps every entity with the pupil, lets it fill fields
     * from local data, deletes old rows, inserts the new ones and posts a change event. Returns
     * false if anything throws, else whether every entity passed consistencyCheck; the
     * short-circuit skips consistencyCheck after the first failure, e.g. results true, false, true
     * end as false with the third never checked.
     */
    @SuppressWarnings("unchecked")
    protected <T> boolean syncRecords(final AppState state, Class cls, List<T> newEntities, final HashMap<Class, ArrayList<? extends BaseEntity>> childrenEntities, RequestType type) {
        boolean dictionaryConsistent = true;

        try {
            DatabaseHelper dbHelper = dbProvider.getDatabase(state);
            Dao baseDao;

            for (Class childCls : childrenEntities.keySet()) {
                for (BaseEntity baseEntity : childrenEntities.get(childCls)) {
                    baseEntity.setmPupil(state.pupil.getmIdentifier());
                    baseEntity.syncFieldsWithSource(state, dbProvider);

                    if (dictionaryConsistent && baseEntity.consistencyCheck()) {
                        dictionaryConsistent = true;
                    } else {
                        dictionaryConsistent = false;
                    }
                }

                baseDao = dbHelper.getDao(childCls);

                // Only for the requested class, when its type does not replace all records, are
                // just the caller's newEntities deleted; an empty list, such as the new LinkedList
                // from syncRequest, deletes nothing here. Every other case removes all of the
                // pupil's rows of the class first.
                if (cls.equals(childCls) && !type.replacesAllRecords()) {

                    baseDao.callBatchTasks(new DeleteTask(baseDao, newEntities));
                    logger.logMessage("Clearing " + newEntities.size() + " records of class " + childCls.getSimpleName());

                } else {

                    List prevEntities = baseDao.queryForEq("WewIdUczen", state.pupil.getmIdentifier());
                    baseDao.callBatchTasks(new DeleteTask(baseDao, prevEntities));
                    logger.logMessage("Deleted " + prevEntities.size() +  " records of class " + childCls.getSimpleName());

                }

                // Deletion and insertion run as two separate batches.
                baseDao.callBatchTasks(new InsertTask(baseDao, childrenEntities.get(childCls)));
                logger.logMessage("Inserted " + childrenEntities.get(childCls).size() +  " records of class " + childCls.getSimpleName());

                dataChangeNotifier.postEvent(EventAnnotation.of(childCls));
            }
        } catch (Exception ex) {
            logger.logError("Error when processing SQL: ", ex);
            return false;
        }

        return dictionaryConsistent;
    }

    /**
     * Deletes the whole list in one dao.delete call when callBatchTasks runs it.
     */
    protected class DeleteTask implements Callable<Boolean> {

        private Dao dao;
        private List items;

        public DeleteTask(Dao dao, List items) {
            this.dao = dao;
            this.items = items;
        }

        @Override
        public Boolean call() throws Exception {
            dao.delete(items);
            return true;
        }
    }

    /**
     * Creates items one at a time; an exception stops at that item and leaves callBatchTasks.
     */
    protected class InsertTask implements Callable<Boolean> {

        private Dao dao;
        private List items;

        public InsertTask(Dao dao, List items) {
            this.dao = dao;
            this.items = items;
        }

        @Override
        public Boolean call() throws Exception {
            for (Object entity : items) {
                dao.create(entity);
            }

            return true;
        }
    }

    /**
     * Matches pupil, table name and partition, using Integer.MIN_VALUE for the pupil column when
     * state has no pupil. Without a match a new row is built, stored with createIfNotExists and
     * returned.
     */
    protected SynchronizationEntity getOrCreateSynchronization(AppState state, String requestType, String entityPath) throws SQLException {
        DatabaseHelper helper = dbProvider.getDatabase(state);

        Dao<SynchronizationEntity, Integer> synchronizationsCache =
                helper.getDao(SynchronizationEntity.class);

        final SynchronizationEntity synchronization =
                synchronizationsCache.queryBuilder()
                        .where()
                        .eq("WewIdUczen", state.pupil == null ? Integer.MIN_VALUE : state.pupil.getmIdentifier())
                        .and()
                        .eq("Tabela", requestType)
                        .and()
                        .eq("Partycja", entityPath)
                        .queryForFirst();

        if (synchronization == null) {
            SynchronizationEntity synchronizationEntity
                    = new SynchronizationEntity(state.pupil, requestType, entityPath, true);

            synchronizationsCache.createIfNotExists(synchronizationEntity);
            return synchronizationEntity;
        }

        return synchronization;
    }

    /**
     * Does nothing past the first log line unless state is online and settings allow a connection.
     * For each request type it compares the stored timestamp with the validity window, fetches and
     * stores data for expired types, and writes a new timestamp; an exception in one type is
     * logged and the loop goes on, leaving that type's timestamp so it stays due.
     */
    @SuppressWarnings("unchecked")
    protected <T> void syncRequest(AppState state, boolean forceSync, boolean ignoreDictionaryConsistency, String entityPath, List<? super T> newEntities, Call<? extends SimpleResponse> call, Class<? super T> cls, AccountEntity account) throws SQLException {
        logger.logMessage("Sync Invoked: " + cls + " mode " + (state.offline ? "OFFLINE" : "ONLINE"));
        Response response;
        boolean consistencyCheck = true;
        // The lock is taken only when online and allowed, and is released when the loop ends,
        // also when an exception escapes it, e.g. from getOrCreateSynchronization.
        if (!state.offline && settings.isConnectionAllowed(state)) {
            syncLock.lock();
            try {
            // ignoreDictionaryConsistency puts DICTIONARIES before the entity's own type, so
            // dictionaries are refreshed first, always under the empty partition.
            RequestType[] requestTypes = (!ignoreDictionaryConsistency)
                    ? new RequestType[]{RequestType.fromEntityClass(cls)}
                    : new RequestType[]{RequestType.DICTIONARIES, RequestType.fromEntityClass(cls)};

            DatabaseHelper dbHelper = dbProvider.getDatabase(state);

            Dao dao;
            // Taken once before the loop, so every type in this run stores the same start time.
            DateTime startTime = DateTime.now();

            for (RequestType type : requestTypes) {
                SynchronizationEntity synchronization
                        = getOrCreateSynchronization(state, type.toString(),
                        (RequestType.DICTIONARIES == type) ? "" : entityPath);

                DateTime previousSync = synchronization.getFormattedDateTime();

                logger.logMessage("Evaluating synchronization for request: " + type + " with timestamp " + startTime + " versus " + previousSync);
                // The logged validity uses a 1 minute timeout for debug accounts
                logger.logMessage("Synchronization of " + type + " is valid: "
                        + (previousSync.plusMinutes((account != null && account.isDebug()) ? 1 : type.getValidityMinutes()).isBeforeNow() || forceSync));

                if (account != null) {
                    account.isDebug();
                }

                // Due when the previous sync plus the validity lies in the past, e.g. with 60
                // minutes after a 10:00 sync, a run at 11:05 fetches and one at 10:30 does not;
                // forceSync always fetches.
                if (previousSync.plusMinutes(type.getValidityMinutes()).isBeforeNow() || forceSync) {
                    try {
                        switch (type) {
                            case DICTIONARIES:
                                response = apiClient.createPupilApi(state).getDictionaries(MobileApiRequest.createRequest(context)).execute();
                                break;
                            // Homework, mail and grades first fetch related attachments or the
                            // summary and store them under their own request type before the main
                            // call; those consistency results are not used.
                            case HOMEWORK:
                                Response<DataResponse<HomeworkAttachmentEntity>> responseHomeworks = apiClient.createPupilApi(state).getHomeworkAttachments(MobileApiRequest.createHomeworkExamRequest(context, state.pupil)).execute();
                                if (responseHomeworks.body() != null)
                                    syncRecords(state, HomeworkAttachmentEntity.class, new LinkedList(), responseHomeworks.body().getData(), RequestType.HOMEWORK_ATTACHMENT);
                                response = call.execute();
                                break;
                            case GET_RECEIVED_MAILS:
                                Response<DataResponse<MailAttachmentEntity>> responseMails = apiClient.createPupilApi(state).getMailAttachments(MobileApiRequest.createMailRequest(context, state.pupil)).execute();
                                if (responseMails.body() != null)
                                    syncRecords(state, MailAttachmentEntity.class, new LinkedList(), responseMails.body().getData(), RequestType.MAIL_ATTACHMENT);
                                response = call.execute();
                                break;
                            case GRADES:
                                // Synchronize grade summary FIRST then synchronize grade list
                                Response<GradeSummaryResponse> gradeSummary = apiClient.createPupilApi(state)
                                        .getGradeSummary(MobileApiRequest.createRequest(context, state.pupil)).execute();
                                if (gradeSummary.body() != null)
                                    syncRecords(state, ProposedGradeEntity.class, new LinkedList(), gradeSummary.body().getData(), RequestType.GRADES_SUMMARY);

                                response = call.execute();
                                break;
                            default:
                                response = call.execute();
                                break;
                        }

                        // An unsuccessful response stores nothing and keeps the old timestamp, so
                        // the type is due again next run.
                        if (response != null && response.isSuccessful()) {
                            // Store the fetched records and check their consistency
                            if (type == RequestType.PUPILS)
                                consistencyCheck = syncPupils(state, ((SimpleResponse) response.body()).getData(), account);
                            else
                                consistencyCheck = syncRecords(state, cls, newEntities, ((SimpleResponse) response.body()).getData(), type);

                            dao = dbHelper.getDao(SynchronizationEntity.class);

                            if (consistencyCheck) {
                                synchronization.setmSynchro(startTime.getMillis());
                            } else {
                                // Inconsistent data gets a timestamp backdated by validity minus 2
                                // minutes, so the type expires 2 minutes after this run began:
                                // with 60 minutes and a 12:00 start the stored time is 11:02, due
                                // again from 12:02.
                                logger.logMessage("Inconsistent Dictionary - setting new threshold: " + startTime.minusMinutes(type.getValidityMinutes() - 2));
                                if (account == null || !account.isDebug())
                                    synchronization.setmSynchro(startTime.minusMinutes(type.getValidityMinutes() - 2).getMillis());
                                else
                                    synchronization.setmSynchro(startTime.minusMinutes(type.getValidityMinutes() - 2).getMillis());
                            }

                            synchronization.setmConsistent(consistencyCheck);

                            // Writes the new time and consistency flag back to the row returned by
                            // getOrCreateSynchronization.
                            dao.update(synchronization);

                            // Notify Application Manager of the changes
                            dataChangeNotifier.refresh();
                        }
                    } catch (Exception ex) {
                        logger.logError("Error when processing REST request " + type + " :", ex);
                    }
                }
            }
            } finally {
            syncLock.unlock();
            }
        }
    }

    /**
     * Wraps one syncRequest call for a worker thread; a Retrofit call executes only once, so a
     * task cannot be rerun with the same call.
     */
    protected class SyncTask<T> implements Runnable {

        private AppState state;
        private boolean forceSync;
        private boolean ignoreDictionaryConsistency;
        private String entityPath;
        private List<? super T> newEntities;
        private Call<? extends SimpleResponse> call;
        private Class cls;
        private AccountEntity account;

        public SyncTask(AppState state, boolean forceSync, boolean ignoreDictionaryConsistency, String entityPath, List<? super T> newEntities, Call<? extends SimpleResponse> call, Class cls) {
            // Takes the account from the pupil in state, so state.pupil must be set or
            // construction throws.
            this(state, forceSync, ignoreDictionaryConsistency, entityPath, newEntities, call, cls, state.pupil.getmAccount());
        }

        public SyncTask(AppState state, boolean forceSync, boolean ignoreDictionaryConsistency, String entityPath, List<? super T> newEntities, Call<? extends SimpleResponse> call, Class cls, AccountEntity account) {
            this.state = state;
            this.forceSync = forceSync;
            this.ignoreDictionaryConsistency = ignoreDictionaryConsistency;
            this.entityPath = entityPath;
            this.newEntities = newEntities;
            this.call = call;
            this.cls = cls;
            this.account = account;
        }

        @Override
        public void run() {
            try {
                syncRequest(state, forceSync, ignoreDictionaryConsistency, entityPath, newEntities, call, cls, account);
            } catch (Exception ex) {

                // Catches everything, including SQLException from the timestamp lookup, so a
                // failed sync only reaches Timber and never ends the thread.
                Timber.e(ex);
            }
        }

    }
}
