/*
 * Tests the settings list and the pager that each of its rows opens. The helpers settings, page,
 * subtitle and ticked start the settings screen, click a row and take the next started activity,
 * or read a row's subtitle text or switch. The tests cover several areas: each category row opens
 * its own page, and choices on a page are stored per pupil in AppSettings. The push page reads and
 * writes notification flags at the test server, accounts can be listed, removed and added, and the
 * news, info and debug rows start their intents. Most checks go back to AppSettingsProvider, the
 * repositories or the intents Robolectric recorded, not just to the views.
 */
package pl.velrilia.uonetmobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.NumberPicker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import timber.log.Timber;
import app.data.database.AppDatabaseManager;
import app.data.factory.RepositoryFactory;
import pl.velrilia.uonetmobile.AppTest;
import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.managers.application.AppSettings;
import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.presentation.screens.accounts.MethodActivity_;
import pl.velrilia.uonetmobile.presentation.screens.auxiliary.FirstStartActivity_;
import pl.velrilia.uonetmobile.presentation.screens.grade.GradesActivity_;
import pl.velrilia.uonetmobile.presentation.screens.pupils.PupilListActivity_;
import pl.velrilia.uonetmobile.presentation.screens.settings.SettingsActivity_;

public class SettingsTest extends AppTest {

    private Activity settings(AppState state) {
        // The state travels as the "appState" extra, as on the other screens, and the pupil it
        // names decides which per-pupil settings are read and written.
        return start(SettingsActivity_.class, new Intent(context, SettingsActivity_.class).putExtra("appState", state));
    }

    private static String subtitle(Activity activity, int row) {
        // The subtitle and switch views are looked up inside the given row. This way rows that
        // share inner ids do not clash.
        return ((TextView) activity.findViewById(row).findViewById(R.id.text_subtitle)).getText().toString();
    }

    private static boolean ticked(Activity activity, int row) {
        return ((CheckBox) activity.findViewById(row).findViewById(R.id.image_switch)).isChecked();
    }

    /** Opens the pager from a settings row and returns it. */
    private Activity page(Activity list, int row) {
        // The click must queue the pager before startNext, which takes the next started activity
        // and returns it.
        list.findViewById(row).performClick();
        return startNext();
    }

    @Test
    public void rowsOpenThePagerAtTheirPage() throws Exception {
        Activity list = settings(loggedIn(1001));
        Activity pager = page(list, R.id.settings_cat_info);
        assertEquals(context.getString(R.string.settings_info), text(pager, R.id.text_title_bar));
        // The down button moves the pager on by one page, from info to news.
        pager.findViewById(R.id.button_context_bar_down).performClick();
        settle();
        assertEquals(context.getString(R.string.settings_news), text(pager, R.id.text_title_bar));
        pager = page(list, R.id.settings_cat_general);
        assertEquals(context.getString(R.string.settings_general), text(pager, R.id.text_title_bar));
        pager.findViewById(R.id.settings_wifi).performClick();
        // The flag is read back through pupilState(1001), so the click must have stored it under
        // that pupil.
        assertTrue(AppSettingsProvider.getInstance(context).isConnectOnlyByWifi(pupilState(1001)));
    }

    @Test
    public void viewsPageStoresEachChoiceAndTheDefaultScreenOpens() throws Exception {
        AppState state = loggedIn(1001);
        Activity pager = page(settings(state), R.id.settings_cat_views);
        pager.findViewById(R.id.settings_default_view).performClick();
        // Item 1 of the default-view dialog is chosen. The subtitle check later shows that this
        // item is the grades section.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        pager.findViewById(R.id.settings_grades_new_days).performClick();
        AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) shadowOf(days).getView()).setValue(3);
        days.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // Each of these five rows is clicked once, and the asserts below give the value each click
        // leaves.
        for (int id : new int[]{R.id.settings_attendance_presence, R.id.settings_schedule_class, R.id.settings_grades_click,
                R.id.settings_grades_average, R.id.setting_filter_mail})
            pager.findViewById(id).performClick();
        AppSettings settings = AppSettingsProvider.getInstance(context);
        assertEquals(3, settings.getGradesNewIndicator(state));
        assertFalse(settings.isPresenceInvisible(state));
        assertTrue(settings.isPupilPlan(state));
        assertTrue(settings.isGradesClickOverride(state));
        assertFalse(settings.isGradesAdditionalAverage(state));
        assertTrue(settings.isFilterMailCaretaker(state));
        assertEquals(context.getString(R.string.title_section_grades), subtitle(pager, R.id.settings_default_view));
        // The pupil list opens the chosen default screen.
        PupilListActivity_ list = start(PupilListActivity_.class,
                new Intent(context, PupilListActivity_.class).putExtra("appState", AppState.create()));
        ListView pupils = list.findViewById(R.id.list_data);
        pupils.performItemClick(null, 0, 0);
        assertEquals(GradesActivity_.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationsAreReadFromAndSentToTheServerPerPupil() throws Exception {
        // With no pupil stored there is no valid pupil to choose.
        Activity pager = page(settings(AppState.create()), R.id.settings_cat_push);
        // With no stored pupil, the picker shows the missing-pupils text and the group rows are
        // disabled. Clicking the main switch then leaves it unticked.
        assertEquals(context.getString(R.string.missing_valid_pupils), subtitle(pager, R.id.settings_push_pupil));
        assertFalse(pager.findViewById(R.id.settings_push_receive_grades).isEnabled());
        pager.findViewById(R.id.settings_push_receive).performClick();
        settle();
        assertFalse(ticked(pager, R.id.settings_push_receive));

        loggedIn(1001);
        // The token was sent before (screens of a pupil send it once).
        AppSettingsProvider.getInstance(context).setTokenSent(true);
        pager = page(settings(pupilState(1001)), R.id.settings_cat_push);
        settle();
        // Pupil 1001's groups are on at the server, its push is not.
        assertFalse(ticked(pager, R.id.settings_push_receive));
        assertTrue(ticked(pager, R.id.settings_push_receive_grades));
        // The grades row is ticked from the server's groups but stays disabled while the main push
        // switch is off.
        assertFalse(pager.findViewById(R.id.settings_push_receive_grades).isEnabled());
        pager.findViewById(R.id.settings_push_receive).performClick();
        // Each click is followed by settle, so the request it starts and the redraw finish before
        // the switch is read.
        settle();
        assertTrue(ticked(pager, R.id.settings_push_receive));
        pager.findViewById(R.id.settings_push_receive_mail).performClick();
        settle();
        assertFalse(ticked(pager, R.id.settings_push_receive_mail));
        // What the server now holds comes back after the local flags are gone.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().putBoolean("token_send", true).commit();
        pager = page(settings(pupilState(1001)), R.id.settings_cat_push);
        // pager is reassigned later, so the lambda needs this effectively final copy.
        Activity reopened = pager;
        settleUntil(() -> ticked(reopened, R.id.settings_push_receive));
        assertTrue(ticked(pager, R.id.settings_push_receive));
        assertFalse(ticked(pager, R.id.settings_push_receive_mail));
        // The notes flag was never clicked in this test, so its ticked state also comes from the
        // server.
        assertTrue(ticked(pager, R.id.settings_push_receive_notes));
        // The picker offers both pupils.
        pager.findViewById(R.id.settings_push_pupil).performClick();
        // The subtitle is taken before item 1 is chosen, so the switch to the other pupil shows as
        // a changed subtitle.
        String first = subtitle(pager, R.id.settings_push_pupil);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        settle();
        assertFalse(first.equals(subtitle(pager, R.id.settings_push_pupil)));
    }

    @Test
    public void accountsAreListedShownRemovedAndAdded() throws Exception {
        loggedIn(1001);
        login("3S1W9X8Y", "gminadolna", "654321");
        startNext();
        Activity pager = page(settings(pupilState(1001)), R.id.settings_cat_account);
        ListView accounts = pager.findViewById(R.id.list_data);
        // Three rows: the two accounts at positions 0 and 1, and at position 2 a row that opens
        // the method screen.
        assertEquals(3, accounts.getAdapter().getCount());
        accounts.performItemClick(null, 2, 2);
        assertEquals(MethodActivity_.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // Removing the first of two accounts leads to the pupil list, and removing the last one
        // leads to the first-start screen.
        for (String next : new String[]{PupilListActivity_.class.getName(), FirstStartActivity_.class.getName()}) {
            accounts.performItemClick(null, 0, 0);
            Activity account = startNext();
            String login = text(account, R.id.text_login);
            assertTrue(login.endsWith("@example.com"));
            assertEquals("gminadolna", text(account, R.id.text_symbol));
            account.findViewById(R.id.button_remove).performClick();
            // Confirms the removal in the dialog. The removal and the next screen follow
            // asynchronously, so the test polls for the started activity.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            assertEquals(next, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
            // No stored pupil may still belong to the removed login.
            for (PupilEntity pupil : RepositoryFactory.get(AppDatabaseManager.getInstance(context), PupilEntity.class).query(AppState.create()))
                assertFalse(login.equals(pupil.getmAccount().getmUserLogin()));
            // The settings screen is reopened with an empty state, since the account behind the
            // previous state may be gone.
            pager = page(settings(AppState.create()), R.id.settings_cat_account);
            accounts = pager.findViewById(R.id.list_data);
        }
        // After two removals, only the row that adds an account remains.
        assertEquals(1, accounts.getAdapter().getCount());
    }

    @Test
    public void newsAndInfoOpenTheirIntents() throws Exception {
        Activity list = settings(AppState.create());
        Activity pager = page(list, R.id.settings_cat_news);
        pager.findViewById(R.id.button_try_app).performClick();
        // getNextStartedActivity consumes the intent, so the later reads see only the intents
        // started after it.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        pager = page(list, R.id.settings_cat_info);
        assertTrue(text(pager, R.id.text_version).startsWith(context.getString(R.string.app_name) + " "));
        pager.findViewById(R.id.text_contact).performClick();
        // The contact click starts a wrapper intent, and the send intent with the address sits in
        // its EXTRA_INTENT.
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(context.getString(R.string.info_app_contact), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void debugScreenShowsAndSharesLogsAndDatabase() throws Exception {
        // An error logged before any screen opens must later appear on the logs screen.
        Timber.e("Logged for the logs screen");
        // The database file is made on first use.
        RepositoryFactory.get(AppDatabaseManager.getInstance(context), PupilEntity.class).query(AppState.create());
        Activity list = settings(AppState.create());
        // The row is hidden; its click is wired.
        list.findViewById(R.id.settings_cat_debug).performClick();
        Activity debug = startNext();
        debug.findViewById(R.id.settings_logs_see).performClick();
        Activity logs = startNext();
        assertTrue(text(logs, R.id.text_logs).contains("Logged for the logs screen"));
        for (int row : new int[]{R.id.settings_logs_send, R.id.settings_db_send}) {
            debug.findViewById(row).performClick();
            Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
            // A first read returning 0 or more shows that the shared URI opens to a non-empty
            // stream. read returns -1 when the stream is empty.
            assertTrue(context.getContentResolver().openInputStream(uri).read() >= 0);
        }
        // The crash row must throw a RuntimeException from its click. AssertionError is not a
        // RuntimeException, so if nothing is thrown it escapes the catch and fails the test.
        try {
            debug.findViewById(R.id.settings_crash).performClick();
            throw new AssertionError("no crash");
        } catch (RuntimeException expected) {
        }
    }
}
