/*
 * Resolves a note push into the notes swipe screen in two steps. Step 0 fetches the note by the
 * push's entity id and opens it only when the fetch returns data. Otherwise step 1 reloads notes
 * for each pupil matching the push's Id and IdJednostkaSprawozdawcza. Both steps end in openNote,
 * which reads the note back from the store rather than using the fetched object.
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

import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.data.NoteEntity;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.model.entities.push.CDCPush;
import pl.velrilia.uonetmobile.model.entities.push.PersistedPush;
import pl.velrilia.uonetmobile.model.requests.impl.ByIdRequest;
import pl.velrilia.uonetmobile.presentation.screens.notes.NotesSwipeActivity_;

public class NotePushHandler extends PushHandler {
    private Intent openNote(final Context context,
                            final AppState state,
                            final CDCPush cdcPush) {
        EntityRepository dbGetter = RepositoryFactory.get(cacheStore, NoteEntity.class);
        // Found by the current state's pupil identifier and the push's entity id, after step 0's
        // fetch or step 1's reload.
        NoteEntity note = (NoteEntity) dbGetter.getByIds(
          state,
          state.pupil.getmIdentifier(),
          cdcPush.getmEntityId()
        );
        IntentBuilder builder = NotesSwipeActivity_.builder(context)
          .setAppState(state)
          .setData(note);
        builder.flags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        return builder.get();
    }

    private Intent syncNotesAndOpen(final Context context,
                                    final AppState state,
                                    final CDCPush cdcPush,
                                    final PersistedPush push) {
        EntityRepository dbGetter = RepositoryFactory.get(cacheStore, NoteEntity.class);
        List pupils = RepositoryFactory.get(cacheStore, PupilEntity.class).query(
          state,
          new Pair[]{Pair.create("Id", cdcPush.getmPupilId()),
          Pair.create("IdJednostkaSprawozdawcza", cdcPush.getmUnitId())}
        );
        // A fresh online proxy state, so the loop can switch pupils without touching state.
        AppState pupilProxy = AppState.create();
        pupilProxy.setOffline(false);
        for (PupilEntity pupil : (List<PupilEntity>) pupils) {
            // Only pupils with an account are loaded; each load runs on this thread with that
            // pupil's stored notes as its list, so all loads are done before openNote.
            if (pupil.getmAccount() != null) {
                pupilProxy.setPupil(pupil);
                dataLoader.loadNotes(pupilProxy, dbGetter.getAll(pupilProxy), true, false);
            }
        }

        // Opens with the caller's state, not pupilProxy, so the lookup uses state.pupil.
        return openNote(context, state, cdcPush);
    }

    private Intent fetchAndOpenNote(final Context context,
                                    final AppState state,
                                    final CDCPush cdcPush,
                                    final PersistedPush push) {
        NoteEntity result = fetchById(
          state,
          NoteEntity.class,
          apiClient.createDataApi(state).getNote(ByIdRequest.createRequest(context, cdcPush.getmEntityId())),
          Pair.create("Id", cdcPush.getmEntityId()));
        // Null means fetchById got no data or hit an IOException, which makes createIntent try the
        // reload step.
        if (result == null) {
            return null;
        }

        return openNote(context, state, cdcPush);
    }

    @Override
    protected Intent createIntentForStep(Context context, AppState state, CDCPush cdcPush, PersistedPush push, int i) {
        // Index 0 is the fetch and any other index the reload; with getStepCount at 2, those are
        // the only two calls.
        return i == 0 ? fetchAndOpenNote(context, state, cdcPush, push) : syncNotesAndOpen(context, state, cdcPush, push);
    }

    @Override
    protected int getStepCount() {
        return 2;
    }
}
