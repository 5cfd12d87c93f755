/*
 * Turns each kind of school data into one sync job. A loader builds the API request from the
 * Android context and the pupil in state, and wraps the resulting Retrofit Call, a target list and
 * an entity class in a SyncBase.SyncTask. It then either queues that task or runs it at once. The
 * services it reads (apiClient, context, taskManager) are inherited fields that a subclass must
 * fill before the first load, as SharedDataLoader does in its initServices. The three mail loaders
 * share runLoader; the other loaders repeat the same build-then-dispatch steps inline, differing
 * in the API method, the request factory, the key and the third task argument.
 */
package app.sync;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

import app.api.service.PupilApi;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.data.ExamEntity;
import pl.velrilia.uonetmobile.model.entities.data.GradeEntity;
import pl.velrilia.uonetmobile.model.entities.data.HomeworkEntity;
import pl.velrilia.uonetmobile.model.entities.data.NoteEntity;
import pl.velrilia.uonetmobile.model.entities.data.PresenceEntity;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.model.entities.data.ScheduleEntity;
import pl.velrilia.uonetmobile.model.entities.data.SchoolDataEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.EmployeeEntity;
import pl.velrilia.uonetmobile.model.entities.inner.AccountEntity;
import pl.velrilia.uonetmobile.model.entities.mail.MailEntity;
import pl.velrilia.uonetmobile.model.entities.mail.impl.ReceivedMailEntity;
import pl.velrilia.uonetmobile.model.entities.mail.impl.RemovedMailEntity;
import pl.velrilia.uonetmobile.model.entities.mail.impl.SentMailEntity;
import pl.velrilia.uonetmobile.model.entities.teachers.TeacherSubjectEntity;
import pl.velrilia.uonetmobile.model.requests.impl.MobileApiRequest;
import pl.velrilia.uonetmobile.model.responses.SimpleResponse;

import retrofit2.Call;

/**
 * Builds one SyncBase.SyncTask per data kind and either hands it to taskManager or runs it on the
 * calling thread. Every pupil-scoped loader resolves its API client through apiClient.createPupilApi,
 * so state.pupil must be set before any of these is called.
 */
public class DataLoader extends SyncBase {
    /**
     * Protected so the class is only instantiated through a subclass, which is where the inherited
     * services get assigned.
     */
    protected DataLoader() {}

    /**
     * Shared dispatch for the mail loaders, passing true as the third argument and an empty key as
     * the pupil loaders do, with mailType as the entity class. With parallel set, the task goes to
     * taskManager and the call returns before the task has run; otherwise it runs to completion on
     * the calling thread. Typing result as List<? super MailEntity> lets one List<MailEntity>
     * collect received, removed and sent mail across the three loaders.
     */
    private void runLoader(final AppState state,
                           final List<? super MailEntity> result,
                           final boolean cacheable,
                           final boolean parallel,
                           final Class mailType,
                           final Call<? extends SimpleResponse> request) {
        SyncBase.SyncTask task =
          new SyncBase.SyncTask<>(state, cacheable, true, "", result, request, mailType);
        if (parallel) {
            taskManager.submit(task);
        } else {
            task.run();
        }
    }

    /**
     * The request and its Call are built here on the calling thread, so they capture state.pupil
     * as it is at this call even if the task runs later on taskManager. With parallel true,
     * whatever the task does with result may happen after this method has returned.
     */
    public void loadGrades(final AppState state,
                           final List<GradeEntity> result,
                           final boolean cacheable,
                           final boolean parallel) {
        final PupilApi pupilApi = apiClient.createPupilApi(state);
        SyncBase.SyncTask task =
          new SyncBase.SyncTask<>(state, cacheable, true, "", result, pupilApi.getGrades(MobileApiRequest.createRequest(context, state.pupil)), GradeEntity.class);
        if (parallel) {
            taskManager.submit(task);
        } else {
            task.run();
        }
    }

    /**
     * Homework and exams are the only loaders whose request comes from createHomeworkExamRequest
     * instead of createRequest.
     */
    public void loadHomework(final AppState state,
                             final List<HomeworkEntity> result,
                             final boolean cacheable,
                             final boolean parallel) {
        final PupilApi pupilApi = apiClient.createPupilApi(state);
        SyncBase.SyncTask task =
          new SyncBase.SyncTask<>(state, cacheable, true, "", result, pupilApi.getHomework(MobileApiRequest.createHomeworkExamRequest(context, state.pupil)), HomeworkEntity.class);
        if (parallel) {
            taskManager.submit(task);
        } else {
            task.run();
        }
    }

    public void loadNotes(final AppState state,
                          final List<NoteEntity> result,
                          final boolean cacheable,
                          final boolean parallel) {
        final PupilApi pupilApi = apiClient.createPupilApi(state);
        SyncBase.SyncTask task =
          new SyncBase.SyncTask<>(state, cacheable, true, "", result, pupilApi.getNotes(MobileApiRequest.createRequest(context, state.pupil)), NoteEntity.class);
        if (parallel) {
            taskManager.submit(task);
        } else {
            task.run();
        }
    }

    /**
     * Received, removed and sent mail all build their request with createMailRequest and differ
     * only in the endpoint and the entity class handed to runLoader.
     */
    public void loadReceivedMail(final AppState state,
                                 final List<? super MailEntity> result,
                                 final boolean cacheable,
                                 final boolean parallel) {
        runLoader(state, result, cacheable, parallel, ReceivedMailEntity.class, apiClient.createPupilApi(state).getReceivedMail(MobileApiRequest.createMailRequest(context, state.pupil)));
    }

    public void loadRemovedMail(final AppState state,
                                 final List<? super MailEntity> result,
                                 final boolean cacheable,
                                 final boolean parallel) {
        runLoader(state, result, cacheable, parallel, RemovedMailEntity.class, apiClient.createPupilApi(state).getRemovedMail(MobileApiRequest.createMailRequest(context, state.pupil)));
    }

    public void loadSentMail(final AppState state,
                             final List<? super MailEntity> result,
                             final boolean cacheable,
                             final boolean parallel) {
        runLoader(state, result, cacheable, parallel, SentMailEntity.class, apiClient.createPupilApi(state).getSentMail(MobileApiRequest.createMailRequest(context, state.pupil)));
    }

    /**
     * Account-level load. The client comes from createStartApiForAccount(acc), not from the pupil, and the
     * request is built without a pupil. The third task argument is false, acc's identifier is the
     * key, acc is passed on, and results go into a throwaway list, so the caller gets nothing back
     * directly.
     */
    public void loadPupils(final AppState state,
                           final AccountEntity acc,
                           final boolean cacheable,
                           final boolean parallel) {
        final PupilApi pupilApi = apiClient.createStartApiForAccount(acc);
        // Appending an empty string turns acc's identifier into its String form for the key; acc
        // itself follows the entity class as an extra constructor argument.
        SyncBase.SyncTask task =
          new SyncBase.SyncTask<>(state, cacheable, false, acc.getmIdentifier() + "", new ArrayList(), pupilApi.getPupils(MobileApiRequest.createRequest(context)), PupilEntity.class, acc);
        if (parallel) {
            taskManager.submit(task);
        } else {
            task.run();
        }
    }

    /**
     * dayOfWeek may be any moment in the wanted week. Joda-Time's withDayOfWeek stays inside the
     * same Monday-based week, so for a Wednesday afternoon the key and the range start are that
     * week's Monday at 00:00, and the range end is that week's Sunday at 00:00, six days later.
     * Every day of one week therefore produces the same key string.
     */
    public void loadSchedule(final AppState state,
                             final DateTime dayOfWeek,
                             final List<ScheduleEntity> result,
                             final boolean cacheable,
                             final boolean parallel) {
        final PupilApi pupilApi = apiClient.createPupilApi(state);
        SyncBase.SyncTask task =
          new SyncBase.SyncTask<>(
            state,
            cacheable,
            true,
            dayOfWeek.withDayOfWeek(DateTimeConstants.MONDAY).withTimeAtStartOfDay().toString(),
            result,
            pupilApi.getSchedule(MobileApiRequest.createRequest(
              context,
              state.pupil,
              dayOfWeek.withDayOfWeek(DateTimeConstants.MONDAY).withTimeAtStartOfDay(),
              dayOfWeek.withDayOfWeek(DateTimeConstants.SUNDAY).withTimeAtStartOfDay())),
            ScheduleEntity.class);
        if (parallel) {
            taskManager.submit(task);
        } else {
            task.run();
        }
    }

    /**
     * Teacher subjects go into a LinkedList created here, so the caller gets no list back; any
     * outcome comes only from what the task does with its results.
     */
    public void loadTeacherSubjects(final AppState state,
                                    final boolean cacheable,
                                    final boolean parallel) {
        final PupilApi pupilApi = apiClient.createPupilApi(state);
        SyncBase.SyncTask task =
          new SyncBase.SyncTask<>(state, cacheable, true, "", new LinkedList(), pupilApi.getTeacherSubjects(MobileApiRequest.createRequest(context, state.pupil)), TeacherSubjectEntity.class);
        if (parallel) {
            taskManager.submit(task);
        } else {
            task.run();
        }
    }

    /**
     * Keyed and bounded by week exactly as loadSchedule is; a dayOfWeek that is already Monday at
     * 00:00, as PresencePushHandler passes, maps to itself.
     */
    public void loadPresence(final AppState state,
                             final DateTime dayOfWeek,
                             final List<PresenceEntity> result,
                             final boolean cacheable,
                             final boolean parallel) {
        final PupilApi pupilApi = apiClient.createPupilApi(state);
        SyncBase.SyncTask task =
          new SyncBase.SyncTask<>(
            state,
            cacheable,
            true,
            dayOfWeek.withDayOfWeek(DateTimeConstants.MONDAY).withTimeAtStartOfDay().toString(),
            result,
            pupilApi.getPresence(MobileApiRequest.createRequest(
              context,
              state.pupil,
              dayOfWeek.withDayOfWeek(DateTimeConstants.MONDAY).withTimeAtStartOfDay(),
              dayOfWeek.withDayOfWeek(DateTimeConstants.SUNDAY).withTimeAtStartOfDay())),
            PresenceEntity.class);
        if (parallel) {
            taskManager.submit(task);
        } else {
            task.run();
        }
    }

    /**
     * As in loadTeacherSubjects, results go into a list local to this call.
     */
    public void loadSchoolData(final AppState state,
                               final boolean cacheable,
                               final boolean parallel) {
        final PupilApi pupilApi = apiClient.createPupilApi(state);
        SyncBase.SyncTask task =
          new SyncBase.SyncTask<>(state, cacheable, true, "", new LinkedList(), pupilApi.getSchoolData(MobileApiRequest.createRequest(context, state.pupil)), SchoolDataEntity.class);
        if (parallel) {
            taskManager.submit(task);
        } else {
            task.run();
        }
    }

    public void loadExams(final AppState state,
                          final List<ExamEntity> result,
                          final boolean cacheable,
                          final boolean parallel) {
        final PupilApi pupilApi = apiClient.createPupilApi(state);
        SyncBase.SyncTask task =
          new SyncBase.SyncTask<>(state, cacheable, true, "", result, pupilApi.getExams(MobileApiRequest.createHomeworkExamRequest(context, state.pupil)), ExamEntity.class);
        if (parallel) {
            taskManager.submit(task);
        } else {
            task.run();
        }
    }

    /**
     * Employees come with the dictionaries, so the task fetches those and tags them with
     * EmployeeEntity.class.
     */
    public void loadEmployees(final AppState state,
                              final boolean cacheable,
                              final boolean parallel) {
        // The client comes from createPupilApi(state), yet the request is built without a pupil
        // and the third task argument is false, as in loadPupils; results land in a fresh
        // ArrayList.
        final PupilApi pupilApi = apiClient.createPupilApi(state);
        SyncBase.SyncTask task =
          new SyncBase.SyncTask<>(state, cacheable, false, "", new ArrayList(), pupilApi.getDictionaries(MobileApiRequest.createRequest(context)), EmployeeEntity.class);
        if (parallel) {
            taskManager.submit(task);
        } else {
            task.run();
        }
    }

}
