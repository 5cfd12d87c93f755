/*
 * Handles a presence push in a single step. It reloads that week's presence for each matching
 * pupil, then opens the presence screen on the push's day. The day arrives as a string on the push
 * and is moved to Monday of its week before the repository read and the load.
 */
package app.sync.push.handlers;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import org.androidannotations.api.builder.IntentBuilder;

import app.data.factory.RepositoryFactory;
import app.data.repository.PresenceRepository;
import app.sync.push.PushHandler;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.model.entities.push.CDCPush;
import pl.velrilia.uonetmobile.model.entities.push.PersistedPush;
import pl.velrilia.uonetmobile.presentation.screens.presence.PresenceActivity_;

public class PresencePushHandler extends PushHandler {
    /**
     * Pattern for the DateTimeFormatter handed to the presence repository; a subclass must assign
     * it before syncAndOpen runs.
     */
    protected String datePattern;

    private Intent syncAndOpen(final Context context,
                               final AppState state,
                               final CDCPush cdcPush,
                               final PersistedPush push) {
        List pupils = RepositoryFactory.get(cacheStore, PupilEntity.class).query(
          state,
          new Pair[]{Pair.create("Id", cdcPush.getmPupilId()),
          Pair.create("IdJednostkaSprawozdawcza", cdcPush.getmUnitId())}
        );
        DateTimeFormatter formatter = DateTimeFormat.forPattern(datePattern);
        DateTime date = DateTime.parse(cdcPush.getmDay()).withTimeAtStartOfDay();
        // Example: for a push day on a Thursday, date is that Thursday at 00:00 and weekDate the
        // Monday three days earlier at 00:00. loadPresence maps weekDate to itself, so its key
        // matches the Monday used here.
        DateTime weekDate = date.withDayOfWeek(DateTimeConstants.MONDAY);
        AppState pupilProxy = AppState.create();
        pupilProxy.setOffline(false);
        for (PupilEntity pupil : (List<PupilEntity>) pupils) {
            if (pupil.getmAccount() != null) {
                pupilProxy.setPupil(pupil);
                List mainData = RepositoryFactory.getPresenceRepository(cacheStore).getForDate(
                        pupilProxy,
                        weekDate,
                        formatter,
                        false);
                // Parallel is false, so the week is loaded for every account-linked pupil before
                // the Intent is built; the screen opens with the caller's state.
                dataLoader.loadPresence(pupilProxy, weekDate, mainData, true, false);
            }
        }
        IntentBuilder builder = PresenceActivity_.createBuilder(context)
                .withState(state)
                .withDate(date);
        builder.flags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        return builder.get();
    }

    @Override
    protected Intent createIntentForStep(Context context, AppState state, CDCPush cdcPush, PersistedPush push, int i) {
        return syncAndOpen(context, state, cdcPush, push);
    }

}
