/*
 * Drives the app's first-run flow against the local server that startServer starts: the splash,
 * the first-start screens up to the token form, the form's error messages, the pupil list, the
 * navigation drawer and the hotfix notice. Robolectric records each screen the app asks to start
 * instead of opening it, so every test moves on screen by screen: next waits until a request is
 * recorded, and startNext starts it. Logins go through login. loginError wraps it so that only the
 * toast from that login is read. The permission grant runs before each test so that no screen it
 * opens stops at the prompt.
 */
package pl.velrilia.uonetmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import app.data.database.AppDatabaseManager;
import app.data.factory.RepositoryFactory;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;
import pl.velrilia.uonetmobile.model.entities.data.GradeEntity;
import pl.velrilia.uonetmobile.model.entities.inner.AccountEntity;
import pl.velrilia.uonetmobile.presentation.screens.accounts.AccountFormActivity_;
import pl.velrilia.uonetmobile.presentation.screens.accounts.MethodActivity_;
import pl.velrilia.uonetmobile.presentation.screens.auxiliary.FirstHelpActivity_;
import pl.velrilia.uonetmobile.presentation.screens.auxiliary.FirstStartActivity_;
import pl.velrilia.uonetmobile.presentation.screens.auxiliary.LauncherActivity_;
import pl.velrilia.uonetmobile.presentation.screens.exam.ExamActivity_;
import pl.velrilia.uonetmobile.presentation.screens.grade.GradesActivity_;
import pl.velrilia.uonetmobile.presentation.screens.homework.HomeworkActivity_;
import pl.velrilia.uonetmobile.presentation.screens.mail.MailActivity_;
import pl.velrilia.uonetmobile.presentation.screens.notes.NotesActivity_;
import pl.velrilia.uonetmobile.presentation.screens.presence.PresenceActivity_;
import pl.velrilia.uonetmobile.presentation.screens.pupils.PupilListActivity_;
import pl.velrilia.uonetmobile.presentation.screens.schedule.ScheduleActivity_;
import pl.velrilia.uonetmobile.presentation.screens.settings.SettingsActivity_;
import pl.velrilia.uonetmobile.presentation.screens.teachers.TeachersActivity_;

/** The first jobs of issue 12: launch, first start to the token form, its errors, the pupil list, drawer, hotfix notice. */
public class StartJobsTest extends AppTest {

    /** The user has allowed the analytics permission, so no screen stops at the system's prompt for it. */
    @Before
    public void allowAnalytics() {
        shadowOf((Application) context).grantPermissions("pl.velrilia.uonetmobile.permission.GA_PERMISSION");
    }

    /** Runs the app until it asks for the next screen (the splash waits 2.5 s) and starts it. */
    private Activity next() {
        // peekNextStartedActivity leaves the request in the queue, so startNext can still take it;
        // getNextStartedActivity here would use it up and startNext would find nothing.
        settleUntil(() -> shadowOf((Application) context).peekNextStartedActivity() != null);
        return startNext();
    }

    private String loginError(String token, String symbol, String pin) {
        // Toasts from earlier logins stay recorded until reset, so without this lastToast could
        // return an older login's message instead of this one's.
        ShadowToast.reset();
        login(token, symbol, pin);
        return lastToast();
    }

    /**
     * With tap false, nothing is dispatched and next waits out the splash's own timer. With tap
     * true, one ACTION_UP touch ends the wait early.
     */
    private Activity launch(boolean tap) {
        Activity splash = start(LauncherActivity_.class, new Intent(context, LauncherActivity_.class));
        if (tap)
            splash.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        return next();
    }

    /** How many screens the app has asked to start since the last look, after 3 s (past the splash's wait). */
    private int screensStarted() throws InterruptedException {
        // This is a real-time sleep, so the splash's 2.5 s wait is over when settle runs the
        // looper and the screen request gets queued.
        Thread.sleep(3000);
        settle();
        int screens = 0;
        // The loop drains the queue with getNextStartedActivity, so each call counts only the
        // requests made since the previous call. An intent without a component is a request to the
        // system, not a screen of the app, so it counts 0.
        for (Intent next; (next = shadowOf((Application) context).getNextStartedActivity()) != null; )
            screens += next.getComponent() == null ? 0 : 1;
        return screens;
    }

    @Test
    public void launchOpensFirstStartThenTheOnlyPupilsViewThenThePupilList() throws Exception {
        startServer();
        // A splash left before its wait opens nothing; paused and resumed, or tapped twice, it opens one screen.
        ActivityController<LauncherActivity_> splash = Robolectric.buildActivity(LauncherActivity_.class).setup();
        // Stopped before its wait ends, the splash must open nothing, even after the 3 s that
        // screensStarted sleeps.
        splash.pause().stop();
        assertEquals(0, screensStarted());
        // Restarted and then resumed twice, the splash must still open exactly one screen, not one
        // per resume.
        splash.restart().resume().pause().resume();
        assertEquals(1, screensStarted());
        Activity tapped = Robolectric.buildActivity(LauncherActivity_.class).setup().get();
        // Two taps, and the timer that keeps running after them, together still open only one
        // screen.
        for (int tap = 0; tap < 2; tap++)
            tapped.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(1, screensStarted());

        // With no account stored yet, launch leads to the first-start screen.
        assertTrue(launch(true) instanceof FirstStartActivity_);
        login("3S1W9X8Y", "gminadolna", "654321");
        // Starts the screen the login asked for, so the queue is empty before the next launch.
        startNext();
        // With one account holding one pupil, launch skips the list and opens that pupil's
        // schedule, titled with the pupil's name.
        Activity view = launch(false);
        assertTrue(view instanceof ScheduleActivity_);
        assertEquals("Tomasz Wiśniewski", text(view, R.id.text_actionbar_title));
        // This second account has two pupils, as the pupil-list test shows, so launch now has to
        // stop at the pupil list.
        login("3S1A2B3C", "gminadolna", "123456");
        startNext();
        assertTrue(launch(true) instanceof PupilListActivity_);
    }

    @Test
    public void firstStartLeadsThroughHelpAndMethodToTheTokenFormWhichRegisters() throws Exception {
        startServer();
        AppSettingsProvider.getInstance(context).setFcmToken("push-token-1");
        // The first-start screen gets a fresh AppState in the "appState" extra.
        Activity screen = start(FirstStartActivity_.class, new Intent(context, FirstStartActivity_.class).putExtra("appState", AppState.create()));
        screen.findViewById(R.id.button_create_account).performClick();
        screen = startNext();
        assertTrue(screen instanceof FirstHelpActivity_);
        screen.findViewById(R.id.button_send).performClick();
        screen = startNext();
        assertTrue(screen instanceof MethodActivity_);
        screen.findViewById(R.id.layout_method_token).performClick();
        screen = startNext();
        assertTrue(screen instanceof AccountFormActivity_);
        AutoCompleteTextView symbol = screen.findViewById(R.id.edit_client_group);
        // The symbol field's suggestions are already loaded when the form opens, and "warszawa"
        // comes first.
        assertEquals("warszawa", symbol.getAdapter().getItem(0));
        ((android.widget.TextView) screen.findViewById(R.id.edit_token)).setText("3S1A2B3C");
        symbol.setText("gminadolna");
        ((android.widget.TextView) screen.findViewById(R.id.edit_client_pin)).setText("123456");
        screen.findViewById(R.id.button_send).performClick();
        // next is used rather than startNext because the login finishes asynchronously, so the
        // request has to be waited for.
        assertTrue(next() instanceof PupilListActivity_);
        // The rules' wait dialog, then the login's own.
        int waits = 0;
        // getShownDialogs keeps every dialog shown during the test, so this counts all progress
        // dialogs from the whole flow.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs())
            waits += dialog instanceof android.app.ProgressDialog ? 1 : 0;
        assertEquals(2, waits);
        // The stored account carries the user login that the server returned for this token, not
        // anything typed into the form.
        List<AccountEntity> accounts = RepositoryFactory.get(AppDatabaseManager.getInstance(context), AccountEntity.class).query(AppState.create());
        assertEquals("anna.nowak@example.com", accounts.get(0).getmUserLogin());
    }

    @Test
    public void formShowsTheMessageOfEachLoginError() throws Exception {
        startServer();
        // Each row holds a token, a symbol and a PIN, then the exact toast the form must show for
        // them.
        String[][] cases = {
                {"3S", "gminadolna", "1", context.getString(R.string.request_token_invalid)},
                {"XYZ12345", "gminadolna", "1", context.getString(R.string.request_token_invalid)},
                {"3S1ZZZZZ", "gminadolna", "1", context.getString(R.string.text_login_token_exception)},
                {"3S1DEAD0", "gminadolna", "123456", context.getString(R.string.request_token_dead)},
                {"NOP22222", "gminadolna", "222222", context.getString(R.string.request_pupils_no)},
                {"KDG11111", "gminadolna", "111111", context.getString(R.string.request_pupils_no_kindergarden)},
                {"3S1A2B3C", "gminadolna", "000000", "Niepoprawny PIN"},
                {"3S1A2B3C", "gorna", "123456", context.getString(R.string.text_symbol_not_found)}};
        for (String[] c : cases) {
            // The assertion message names the token and symbol, so a failing row can be told apart
            // from the others.
            assertEquals(c[0] + "/" + c[1], c[3], loginError(c[0], c[1], c[2]));
        }
        // Routing rules that send one prefix to an address with nothing behind it, another to a closed port.
        HttpServer rules = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String self = "http://127.0.0.1:" + rules.getAddress().getPort();
        // A port bound and then closed at once is known to be free with nothing listening, so a
        // login routed there has its connection refused.
        ServerSocket socket = new ServerSocket(0);
        String closed = "http://127.0.0.1:" + socket.getLocalPort();
        socket.close();
        // Each line is a token prefix and an address. KDG tokens go to this rules server, which
        // only serves /RoutingRules.txt, so their requests get a 404. 3S1 tokens go to the closed
        // port.
        byte[] text = ("KDG," + self + "\n3S1," + closed + "\n").getBytes();
        rules.createContext("/RoutingRules.txt", exchange -> {
            exchange.sendResponseHeaders(200, text.length);
            exchange.getResponseBody().write(text);
            exchange.close();
        });
        rules.start();
        // commit writes synchronously, so the rules address is stored before the next login reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("routing_rules_url", self + "/RoutingRules.txt").commit();
        // The HttpServer answers the KDG login's request with 404, because no context matches its
        // path, and the message ends in " (404)".
        assertEquals(context.getString(R.string.text_weird_http_exception) + " (404)", loginError("KDG11111", "gminadolna", "111111"));
        // The refused connection on the closed port gives the general server-error message.
        assertEquals(context.getString(R.string.text_server_exception), loginError("3S1A2B3C", "gminadolna", "123456"));
        rules.stop(0);
    }

    @Test
    public void pupilListShowsTheNewAccountsPupilsAndOpensTheChosenOnesDefaultView() throws Exception {
        startServer();
        login("3S1A2B3C", "gminadolna", "123456");
        Activity list = startNext();
        assertTrue(list instanceof PupilListActivity_);
        ListView pupils = list.findViewById(R.id.list_data);
        // The list fills asynchronously; the wait lasts until both of this account's pupils are in
        // the adapter.
        settleUntil(() -> pupils.getAdapter() != null && pupils.getAdapter().getCount() == 2);
        assertEquals(2, pupils.getAdapter().getCount());
        AppState state = pupilState(1001);
        // Sets pupil 1001's default view to 1, which the test expects to open the grades screen.
        AppSettingsProvider.getInstance(context).setDefaultView(state, 1);
        // Row order is not assumed; the row whose pupil has id 1001 is chosen.
        int row = ((pl.velrilia.uonetmobile.model.entities.data.PupilEntity) pupils.getAdapter().getItem(0)).getmID() == 1001 ? 0 : 1;
        pupils.performItemClick(pupils.getAdapter().getView(row, null, pupils), row, row);
        assertTrue(next() instanceof GradesActivity_);
        // Opening the pupil loaded grades, and three grade rows are stored afterwards.
        assertEquals(3, RepositoryFactory.get(AppDatabaseManager.getInstance(context), GradeEntity.class).query(state).size());
    }

    @Test
    public void drawerOpensEveryScreenOfItsMenuUnderThePupilsHeader() throws Exception {
        AppState state = loggedIn(1001);
        Activity screen = start(GradesActivity_.class, new Intent(context, GradesActivity_.class).putExtra("appState", state));
        assertEquals("Jan Nowak", text(screen, R.id.text_actionbar_title));
        assertEquals("Szkoła Podstawowa nr 1", text(screen, R.id.text_actionbar_subtitle));
        // The list follows the drawer's row order, so row i must open menu.get(i).
        List<Class<?>> menu = Arrays.asList(ScheduleActivity_.class, GradesActivity_.class, PresenceActivity_.class, NotesActivity_.class,
                ExamActivity_.class, HomeworkActivity_.class, MailActivity_.class, TeachersActivity_.class, SettingsActivity_.class);
        for (int i = 0; i < menu.size(); i++) {
            // screen is never reassigned, so every row is tapped from the same grades screen. That
            // includes the grades row, which still has to start a new grades screen.
            screen.findViewById(R.id.image_actionbar_menu).performClick();
            ListView drawer = screen.findViewById(R.id.list_drawer);
            drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
            Activity opened = next();
            assertEquals(menu.get(i), opened.getClass());
        }
    }

    @Test
    public void hotfixNoticeShowsAtMostOnceInItsPeriod() {
        Intent intent = new Intent(context, FirstStartActivity_.class).putExtra("appState", AppState.create());
        start(FirstStartActivity_.class, intent);
        // The notice appears as soon as the first-start screen opens.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.hotfix_title), shadowOf(notice).getTitle().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        start(FirstHelpActivity_.class, intent);
        // The shown-dialog list keeps its earlier dialogs, so a count of still 1 means the help
        // screen opened inside the period showed no notice.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // This marks the notice as last shown 4 × 3,600,000 + 60,000 = 14,460,000 ms ago, which is
        // 4 h 1 min. That is past the period, so the next screen must show the notice again.
        AppSettingsProvider.getInstance(context).setHotfixShow(System.currentTimeMillis() - 4 * 3600000L - 60000L);
        start(FirstHelpActivity_.class, intent);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
