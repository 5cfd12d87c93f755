/*
 * Base for handlers that turn a received push into an Intent to open. createIntent tries the
 * subclass's steps in index order and keeps the first non-null Intent. fetchById lets a step read
 * one entity from the server, merge it into the local store and announce the change. The protected
 * service fields have no setter here; the factory subclasses assign them in their constructors
 * before any method is called.
 */
package app.sync.push;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import app.model.entity.EventAnnotation;
import app.api.ApiClient;
import app.data.repository.EntityRepository;
import app.data.database.DatabaseManager;
import app.data.factory.RepositoryFactory;
import app.core.ErrorReporter;
import app.sync.DataLoader;

import java.io.IOException;
import java.util.List;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.managers.application.BroadcastManager;
import pl.velrilia.uonetmobile.model.entities.BaseEntity;
import pl.velrilia.uonetmobile.model.entities.push.CDCPush;
import pl.velrilia.uonetmobile.model.entities.push.PersistedPush;
import pl.velrilia.uonetmobile.model.responses.ByIdResponse;

import retrofit2.Call;
import retrofit2.Response;

public abstract class PushHandler {
    protected Context context;
    protected BroadcastManager appManager;
    protected DatabaseManager cacheStore;
    protected DataLoader dataLoader;
    protected ApiClient apiClient;
    protected ErrorReporter logger;

    /**
     * Runs request synchronously on the calling thread. A missing body or missing data returns
     * null and stores nothing; an IOException is logged and also yields null, while other
     * exceptions are not caught here.
     */
    protected <T extends BaseEntity> T fetchById(final AppState state,
                           final Class<T> tClass,
                           final Call<ByIdResponse<T>> request,
                           final Pair<String, ?> whereQ) {
        T result = null;
        try {
            Response<ByIdResponse<T>> res = request.execute();
            if (res.body() != null) {
                result = res.body().getmData();
            }
            if (result != null) {
                logger.logMessage("Obtained from point read: " + result);
                // set identifier to be overwritten by new entity
                EntityRepository dest = RepositoryFactory.get(cacheStore, tClass);
                // Looks for a stored row of this type whose WewIdUczen is state.pupil's identifier
                // and which also matches the caller's whereQ; if several match, only the first
                // one's identifier is reused.
                List stored = dest.query(
                  state,
                  new Pair[]{Pair.create("WewIdUczen", state.pupil.getmIdentifier()), whereQ});
                if (!stored.isEmpty()) {
                    result.setmIdentifier(((BaseEntity) stored.get(0)).getmIdentifier());
                }
                // The pupil link comes from state, not from the fetched data, and is set before
                // syncing and saving; the change event is posted only after save has returned.
                result.setmPupil(state.pupil.getmIdentifier());
                // save
                result.syncFieldsWithSource(state, cacheStore);
                dest.save(state, result);
                appManager.postEvent(EventAnnotation.of(tClass));
            }
        } catch (IOException ex) {
            logger.logError(context.getString(R.string.exception_rest_post_io), ex);
        }
        return result;
    }

    public Intent createIntent(final Context context,
                               final AppState state,
                               final CDCPush cdcPush,
                               final PersistedPush push) {
        Intent result = null;
        // Example with two steps: if step 0 returns null, step 1 runs and its Intent is returned
        // even when that is also null. A step count of zero returns null without calling any step.
        for (int i = 0; i < getStepCount(); i++) {
            result = createIntentForStep(context, state, cdcPush, push, i);
            if (result != null) {
                break;
            }
        }
        return result;
    }

    protected abstract Intent createIntentForStep(final Context context,
                                                  final AppState state,
                                                  final CDCPush cdcPush,
                                                  final PersistedPush push,
                                                  final int i);

    /**
     * Default of one step, so only createIntentForStep with i equal to 0 is called.
     */
    protected int getStepCount() {
        return 1;
    }

}
