/*
 * Splash screen that decides where the app goes next, either 2500 ms after each resume or at once
 * on a touch-up. navigateNext queries the stored accounts. With none, it opens the first-start
 * screen for a new session. Otherwise it loads pupils for every account and drops pupils with no
 * account. It then syncs straight into the pupil when exactly one has a term, or else shows the
 * pupil list. The timer is created in onResume and cancelled in onPause and on touch, and every
 * branch of navigateNext finishes the splash.
 */
package pl.velrilia.uonetmobile.presentation.screens.auxiliary;

import android.content.Intent;
import android.util.Pair;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.data.factory.RepositoryFactory;
import app.data.repository.EntityRepository;

import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.model.entities.inner.AccountEntity;
import pl.velrilia.uonetmobile.model.requests.impl.MobileApiRequest;
import pl.velrilia.uonetmobile.model.responses.SimpleResponse;
import pl.velrilia.uonetmobile.presentation.core.activity.TemplateActivity;
import pl.velrilia.uonetmobile.presentation.screens.pupils.PupilListActivity_;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LauncherActivity extends TemplateActivity {
    /**
     * Assigned by the subclass from image_actionbar_menu; onDestroy releases its drawable and then
     * the reference.
     */
    protected ImageView actionbarMenu;

    /**
     * Replaced in every onResume, because a cancelled Timer cannot schedule again and would throw
     * IllegalStateException.
     */
    private Timer redirectTimer;

    /**
     * These empty overrides mean the splash draws no header, loads no pupil and sets up no date
     * formatting when the setup code calls these hooks.
     */
    @Override
    protected void refreshHeader() {

    }

    @Override
    protected void loadPupil() {

    }

    @Override
    protected void initDateFormatter() {

    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing the drawable, then the field, drops the splash's hold on the image once the
        // activity is destroyed.
        actionbarMenu.setImageDrawable(null);
        actionbarMenu = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A splash left before its redirect opens nothing; onResume schedules it again.
        redirectTimer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();

        redirectTimer = new Timer();
        redirectTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        // A TimerTask runs on the timer's own thread, so navigation is posted to
                        // the UI thread, where starting activities and calling finish belong.
                        runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        navigateNext();
                                    }
                                });
                    }
                },
                2500);
    }

    private void navigateNext() {
        // getDatabase is called with a demo-flagged state before a fresh non-demo state is built
        // for the account lookup below.
        AppState appState = AppState.create();
        appState.setDemo(true);
        accountStore.getDatabase(appState);

        appState = AppState.create();
        appState.setDemo(false);
        EntityRepository<AccountEntity> accountRepository = RepositoryFactory.get(accountStore, AccountEntity.class);
        EntityRepository<PupilEntity> pupilRepository = RepositoryFactory.get(accountStore, PupilEntity.class);

        List<AccountEntity> accounts = accountRepository.query(appState, new Pair[0]);
        // No stored account sends the user to the first-start screen with newSession set, clearing
        // the stack above it.
        if (accounts.isEmpty()) {
            appState.newSession = true;

            FirstStartActivity_.builder(LauncherActivity.this)
                    .withAppState(appState)
                    .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .start();

            finish();
        } else {
            appState.newSession = false;

            // Pupils are loaded for each account before the pupil table is queried below.
            for (AccountEntity accountEntity : accounts) {
                dataStore.loadPupils(appState, accountEntity, true, true);
            }

            List<PupilEntity> pupilEntities = pupilRepository.query(appState, new Pair[0]);

            Iterator<PupilEntity> iterator = pupilEntities.iterator();
            while (iterator.hasNext()) {
                PupilEntity pupilEntity = iterator.next();

                // Removing through the iterator avoids the ConcurrentModificationException that
                // removing inside a for-each loop would raise.
                if (pupilEntity.getmAccount() == null) {
                    iterator.remove();
                }
            }

            // pupils that have a term assigned; the last one found is kept
            int validCount = 0;
            PupilEntity validEntity = null;

            for (PupilEntity pupilEntity : pupilEntities) {
                // Example: term ids 0, 5 and 7 give validCount 2, so the pupil list opens; ids 0
                // and 5 give 1, so sync starts for the pupil with term 5.
                if (0 == pupilEntity.getmTermId()) {
                    continue;
                }

                validEntity = pupilEntity;
                validCount++;
            }

            if (validCount == 1) {
                appState.pupil = validEntity;

                MobileApiRequest request = MobileApiRequest.createRequest(LauncherActivity.this);
                // The callbacks do nothing, so the navigation below neither waits for nor reacts
                // to this request's outcome.
                apiClient.createPupilApi(appState).sendMobileRequest(request).enqueue(new Callback<SimpleResponse>() {
                    @Override
                    public void onFailure(Call<SimpleResponse> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {

                    }
                });
                // Sync starts for the single pupil, with a title resource chosen by preferences
                // for this state, and the splash closes.
                navigator.startSync(LauncherActivity.this, appState, preferences.getTitleResId(appState));
                finish();

            } else {
                // Zero pupils with a term, or several, both lead to the pupil list.
                PupilListActivity_.builder(LauncherActivity.this)
                        .withAppState(appState)
                        .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .start();
                finish();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        int action = motionEvent.getActionMasked();
        // The masked action equals ACTION_UP only when the last finger lifts, so a gesture
        // navigates once it ends.
        if (MotionEvent.ACTION_UP == action && !isFinishing()) {
            // Cancelling stops the pending timer redirect. Touch-up then navigates at once, and
            // later touches, once navigation has finished the splash, do nothing.
            redirectTimer.cancel();
            redirectTimer.purge();

            navigateNext();
        }

        // The base handling still runs and supplies the return value.
        return super.onTouchEvent(motionEvent);
    }
}
