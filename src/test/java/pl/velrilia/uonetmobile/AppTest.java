package pl.velrilia.uonetmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import app.data.database.AppDatabaseManager;
import app.data.factory.RepositoryFactory;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.managers.application.BackgroundTaskManager;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.presentation.screens.accounts.AccountFormActivity_;
import pl.velrilia.uonetmobile.presentation.services.FcmListenerServiceImpl_;
import standin.SchoolApiServer;

/**
 * Base of the app's tests: a fresh app per test (the app's singletons are cleared, as a new process
 * would have them), the stand-in school server, and the host's part of running the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Each class listed must keep its instance in a static field of its own type. Only such fields
     * are cleared.
     */
    private static final String[] SINGLETONS = {
            "app.api.ApiClientProvider", "app.core.ErrorReporterImpl", "app.core.HotfixNotifierImpl",
            "app.core.PushRegistrarImpl", "app.core.AesStringDecryptorImpl", "app.data.database.AppDatabaseManager",
            "app.model.group.CachedModelGroups", "app.sync.SharedDataLoader",
            "pl.velrilia.uonetmobile.managers.application.AppSettingsProvider",
            "pl.velrilia.uonetmobile.managers.application.BroadcastManager_",
            "pl.velrilia.uonetmobile.managers.application.BackgroundTaskManager",
            "pl.velrilia.uonetmobile.managers.application.Navigator_",
            "pl.velrilia.uonetmobile.managers.analytics.AnalyticsManager_"};

    protected Context context;
    protected String server;

    @Before
    public void resetApp() throws Exception {
        // On a phone Retrofit hands its callbacks to the main thread; it decides so, once, from the
        // VM's name, which the host here reports as the JVM's.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // Loading the class runs its static set-up, so the platform is chosen while the name
            // reads "Dalvik". The finally block puts the real name back.
            Class.forName("retrofit2.Platform");
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType().getName().equals(name)) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        context = RuntimeEnvironment.getApplication();
    }

    /** Starts the stand-in school server on a free loopback port and points the routing rules at it. */
    protected String startServer() throws Exception {
        return startServer("stubs/school-data.json");
    }

    /** Starts the stand-in school server with the given data file. */
    protected String startServer(String dataFile) throws Exception {
        // Port 0 lets the system pick a free port, so repeated runs do not clash.
        server = SchoolApiServer.start(0, dataFile);
        // commit writes at once, so the app sees the rules address as soon as it starts.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("routing_rules_url", server + "/mobile/RoutingRules.txt").commit();
        return server;
    }

    /** Runs the main looper until background work (the app's tasks and AndroidAnnotations' executor) and network calls have ended. */
    protected void settle() {
        BackgroundTaskManager tasks = BackgroundTaskManager.getInstance(context);
        int quiet = 0;
        // At most 600 rounds of 25 ms, about 15 s. It stops early after 20 idle rounds in a row,
        // about half a second of quiet.
        for (int i = 0; i < 600 && quiet < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The cast needs the default executor to be a ThreadPoolExecutor, which exposes active
            // and queued task counts.
            java.util.concurrent.ThreadPoolExecutor background = (java.util.concurrent.ThreadPoolExecutor) org.androidannotations.api.BackgroundExecutor.DEFAULT_EXECUTOR;
            boolean idle = tasks.isIdle() && shadowOf(Looper.getMainLooper()).isIdle()
                    && background.getActiveCount() == 0 && background.getQueue().isEmpty();
            // Any busy round resets the count, so work that starts more work keeps the loop going.
            quiet = idle ? quiet + 1 : 0;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set for the caller instead of dropping it.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Settles until the condition holds (network callbacks come at their own pace), at most 40 rounds. */
    protected void settleUntil(java.util.function.BooleanSupplier condition) {
        // Up to 40 settles, so the wait can reach 40 times the settle limit when the condition
        // stays false.
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++)
            settle();
    }

    /** Settles until the condition holds; fails the test if it never does. */
    protected void until(java.util.function.BooleanSupplier condition) {
        settleUntil(condition);
        org.junit.Assert.assertTrue(condition.getAsBoolean());
    }

    /** Starts an activity as Android would, up to resumed, and lets it settle. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives the activity through create, start, resume and visible, as a launch does.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller.get();
    }

    /** Starts the activity that the app last asked Android to start. */
    protected Activity startNext() {
        // Each call takes the intent off the queue, so an intent is started once only.
        Intent next = shadowOf((android.app.Application) context).getNextStartedActivity();
        // A permission request goes to the system, not to one of the app's screens.
        while (next != null && next.getComponent() == null)
            next = shadowOf((android.app.Application) context).getNextStartedActivity();
        if (next == null)
            return null;
        try {
            return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in through the token form as a user does (the push token comes from the push service). */
    protected Activity login(String token, String symbol, String pin) {
        // The push token exists before the form opens, so the login can send it.
        Robolectric.buildService(FcmListenerServiceImpl_.class).create().get().onNewToken("push-token-1");
        AccountFormActivity_ form = start(AccountFormActivity_.class,
                new Intent(context, AccountFormActivity_.class).putExtra("appState", AppState.create()));
        ((TextView) form.findViewById(R.id.edit_token)).setText(token);
        ((TextView) form.findViewById(R.id.edit_client_group)).setText(symbol);
        ((TextView) form.findViewById(R.id.edit_client_pin)).setText(pin);
        // Counted before the click, so only a toast from this login ends the wait.
        int toasts = ShadowToast.shownToastCount();
        form.findViewById(R.id.button_send).performClick();
        // The login ends in the pupil list, or in a message on the form.
        settleUntil(() -> shadowOf((android.app.Application) context).peekNextStartedActivity() != null
                || ShadowToast.shownToastCount() > toasts);
        return form;
    }

    /** Logs in with the two-pupil account (1001 and 1002), opens the pupil list and gives one pupil's stored state. */
    protected AppState loggedIn(int pupil) throws Exception {
        startServer();
        login("3S1A2B3C", "gminadolna", "123456");
        startNext();
        // The row may arrive after startNext returns, so the wait polls the database.
        until(() -> RepositoryFactory.get(AppDatabaseManager.getInstance(context), PupilEntity.class)
                .count(AppState.create(), android.util.Pair.create("Id", (Object) pupil)) > 0);
        return pupilState(pupil);
    }

    /** The state of a pupil stored by the app, as the pupil list hands it on. */
    protected AppState pupilState(int pupilId) {
        AppState state = AppState.create();
        List<PupilEntity> pupils = RepositoryFactory.get(AppDatabaseManager.getInstance(context), PupilEntity.class)
                .query(state, android.util.Pair.create("Id", (Object) pupilId));
        // Throws if no pupil has this id. Callers must log in first.
        state.setPupil(pupils.get(0));
        return state;
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Null when the view is absent. A view that is not a TextView fails the cast.
        return view == null ? null : ((TextView) view).getText().toString();
    }
}
