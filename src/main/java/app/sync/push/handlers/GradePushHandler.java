/*
 * Resolves a grade push into a screen in two steps. Step 0 fetches the single grade by the push's
 * entity id and opens it when the server returns it. Only if that yields null does step 1 reload
 * grades for the push's pupils and open the screen from the local store. openGradeScreen also
 * writes a short grade text into the push's content, taken from the stored grade or else from the
 * push message.
 */
package app.sync.push.handlers;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import app.data.repository.EntityRepository;
import app.data.factory.RepositoryFactory;
import app.sync.push.PushHandler;
import org.androidannotations.api.builder.IntentBuilder;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.data.GradeEntity;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.model.entities.push.CDCPush;
import pl.velrilia.uonetmobile.model.entities.push.PersistedPush;
import pl.velrilia.uonetmobile.model.requests.impl.ByIdRequest;
import pl.velrilia.uonetmobile.presentation.screens.grade.GradeSwipeActivity_;
import pl.velrilia.uonetmobile.presentation.screens.grade.GradesActivity_;

public class GradePushHandler extends PushHandler {
    /**
     * Pupils are matched on both the push's Id and IdJednostkaSprawozdawcza. Pupils without an
     * account are skipped, and an empty match list simply opens the screen with no reload.
     */
    private Intent syncAndOpenGrades(final Context context,
                                     final AppState state,
                                     final CDCPush cdcPush,
                                     final PersistedPush push) {
        EntityRepository dbGetter = RepositoryFactory.get(cacheStore, GradeEntity.class);
        List pupils = RepositoryFactory.get(cacheStore, PupilEntity.class).query(
          state,
          new Pair[]{Pair.create("Id", cdcPush.getmPupilId()),
          Pair.create("IdJednostkaSprawozdawcza", cdcPush.getmUnitId())}
        );
        // A fresh online state, so switching its pupil inside the loop does not change the
        // caller's state.
        AppState pupilProxy = AppState.create();
        pupilProxy.setOffline(false);
        for (PupilEntity pupil : (List<PupilEntity>) pupils) {
            if (pupil.getmAccount() != null) {
                pupilProxy.setPupil(pupil);
                // Each pupil's stored grades are passed as the result list and parallel is false,
                // so every load has finished before openGradeScreen reads the store. The screen
                // then opens with the caller's state, not pupilProxy.
                dataLoader.loadGrades(pupilProxy, dbGetter.getAll(pupilProxy), true, false);
            }
        }

        return openGradeScreen(context, state, cdcPush, push);
    }

    private Intent openGradeScreen(final Context context,
                                   final AppState state,
                                   final CDCPush cdcPush,
                                   final PersistedPush push) {
        EntityRepository dbGetter = RepositoryFactory.get(cacheStore, GradeEntity.class);
        GradeEntity grade = (GradeEntity) dbGetter.getByIds(
          state,
          state.pupil.getmIdentifier(),
          cdcPush.getmEntityId());
        if (grade == null) {
            // The earliest grade-like token in the message wins. For 4+ the first alternative
            // matches 4+; for 3.5 that alternative fails at the dot and the second matches 3.5.
            // With no match, the content is set to an empty string.
            Pattern pattern = Pattern.compile("(\\d{1,2}(\\+|\\-))|(\\d{1,2}(\\.\\d{1,2})?)|(np\\.)|(\\+)|(\\-)");
            Matcher matcher = pattern.matcher(push.getmMessage());
            if (matcher.find(0)) {
                push.setmContent(matcher.group());
            } else {
                push.setmContent("");
            }
        } else {
            push.setmContent(grade.getFormattedShortGrade(context));
        }
        IntentBuilder builder = (grade == null ?
          GradesActivity_.intentBuilder(context).withAppState(state) :
          GradeSwipeActivity_.newBuilder(context).
            withState(state).
            withData(grade));
        // Android's FLAG_ACTIVITY_NO_HISTORY keeps the opened screen out of the back stack once
        // the user leaves it.
        builder.flags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        return builder.get();
    }

    private Intent fetchAndOpenGrade(final Context context,
                                     final AppState state,
                                     final CDCPush cdcPush,
                                     final PersistedPush push) {
        GradeEntity res = fetchById(
          state,
          GradeEntity.class,
          apiClient.createDataApi(state).getGrade(ByIdRequest.createRequest(context, cdcPush.getmEntityId())),
          Pair.create("Id", cdcPush.getmEntityId()));
        // Null here, from an empty or failed fetch, makes createIntent go on to step 1.
        if (res == null) {
            return null;
        }

        return openGradeScreen(context, state, cdcPush, push);
    }

    @Override
    protected Intent createIntentForStep(Context context, AppState state, CDCPush cdcPush, PersistedPush push, int i) {
        return i == 0 ? fetchAndOpenGrade(context, state, cdcPush, push) : syncAndOpenGrades(context, state,
          cdcPush, push);
    }

    @Override
    protected int getStepCount() {
        return 2;
    }

}
