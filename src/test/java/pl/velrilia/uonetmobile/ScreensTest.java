/*
 * Starts every activity the manifest declares with a logged-in pupil's state and checks that its
 * main view is bound. After logging in against the test server, the test builds a table of
 * screens. Each row holds the activity class, the id of its main view, and then pairs of extra
 * names and values. The table is first matched against the manifest in both directions; then each
 * screen is started with "appState" plus its extras, and bound() judges the main view. Faults from
 * every screen are collected and asserted together.
 */
package pl.velrilia.uonetmobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.joda.time.DateTime;
import org.junit.Test;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.data.database.AppDatabaseManager;
import app.data.factory.RepositoryFactory;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.auxilary.enums.MailEnum;
import pl.velrilia.uonetmobile.model.entities.inner.AccountEntity;
import pl.velrilia.uonetmobile.model.entities.mail.impl.WorkingCopyMailEntity;
import pl.velrilia.uonetmobile.presentation.screens.accounts.*;
import pl.velrilia.uonetmobile.presentation.screens.auxiliary.*;
import pl.velrilia.uonetmobile.presentation.screens.exam.*;
import pl.velrilia.uonetmobile.presentation.screens.grade.*;
import pl.velrilia.uonetmobile.presentation.screens.homework.*;
import pl.velrilia.uonetmobile.presentation.screens.mail.*;
import pl.velrilia.uonetmobile.presentation.screens.notes.*;
import pl.velrilia.uonetmobile.presentation.screens.presence.PresenceActivity_;
import pl.velrilia.uonetmobile.presentation.screens.pupils.PupilListActivity_;
import pl.velrilia.uonetmobile.presentation.screens.schedule.*;
import pl.velrilia.uonetmobile.presentation.screens.settings.*;
import pl.velrilia.uonetmobile.presentation.screens.settings.debug.*;
import pl.velrilia.uonetmobile.presentation.screens.settings.fragments.InfoFragment;
import pl.velrilia.uonetmobile.presentation.screens.teachers.TeachersActivity_;
import pl.velrilia.uonetmobile.presentation.widgets.PupilChoiceWidgetActivity_;

/** Every screen of the manifest starts with a logged-in pupil's state and binds its main view. */
public class ScreensTest extends AppTest {

    @Test
    public void everyScreenStartsWithAPupilAndBindsItsMainView() throws Exception {
        // The login must lead to the pupil list before any screen is tried with pupil 1001's
        // state.
        startServer();
        login("3S1A2B3C", "gminadolna", "123456");
        assertEquals(PupilListActivity_.class, startNext().getClass());
        AppState state = pupilState(1001);
        // The first stored account becomes the "account" extra of AccountActivity_.
        AccountEntity account = RepositoryFactory.get(AppDatabaseManager.getInstance(context), AccountEntity.class)
                .query(AppState.create()).get(0);
        // Granted through the shadow application before any screen starts, so camera checks in
        // ScannerActivity_ see it as granted.
        shadowOf((android.app.Application) context).grantPermissions(Manifest.permission.CAMERA);
        // After the class and view id, entries come in name and value pairs. For example, the
        // AccountActivity_ row adds the extra "account" holding the stored account.
        Object[][] screens = {
                {LauncherActivity_.class, R.id.image_actionbar_menu},
                {FirstStartActivity_.class, R.id.button_create_account},
                {FirstHelpActivity_.class, R.id.button_send},
                {MethodActivity_.class, R.id.layout_method_token},
                {ScannerActivity_.class, R.id.surface_scanner},
                {AccountFormActivity_.class, R.id.button_send},
                {AccountActivity_.class, R.id.text_login, "account", account},
                {PupilListActivity_.class, R.id.list_data},
                {PupilChoiceWidgetActivity_.class, R.id.list_data, "appWidgetId", 7},
                {ScheduleActivity_.class, R.id.list_data},
                {ScheduleSwipeActivity_.class, R.id.pager, "context", new DateTime(2026, 12, 7, 0, 0)},
                {GradesActivity_.class, R.id.list_data},
                {GradeSwipeActivity_.class, R.id.pager},
                {PresenceActivity_.class, R.id.list_data, "mContext", new DateTime(2026, 12, 7, 0, 0)},
                {NotesActivity_.class, R.id.list_data},
                {NotesSwipeActivity_.class, R.id.pager},
                {ExamActivity_.class, R.id.list_data},
                {ExamSwipeActivity_.class, R.id.pager},
                {HomeworkActivity_.class, R.id.list_data},
                {HomeworkSwipeActivity_.class, R.id.pager},
                {MailActivity_.class, R.id.list_data},
                {MailSwipeActivity_.class, R.id.pager, "mode", MailEnum.RECEIVED},
                {MailReceiversActivity_.class, R.id.list_data, "mail", new WorkingCopyMailEntity(), "receivers", new HashSet<>()},
                {MailSendActivity_.class, R.id.button_add, "mail", new WorkingCopyMailEntity(), "receivers", new HashSet<>()},
                {TeachersActivity_.class, R.id.list_data},
                {SettingsActivity_.class, R.id.settings_cat_general},
                {SettingsSwipeActivity_.class, R.id.pager, "clazz", InfoFragment.class},
                {SettingsDebugActivity_.class, R.id.settings_logs_see},
                {SettingsLogsActivity_.class, R.id.text_logs}};
        List<String> faults = new ArrayList<>();
        Set<String> declared = new HashSet<>();
        for (ActivityInfo activity : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities)
            declared.add(activity.name);
        // remove() returns false for a class the manifest lacks and also for a repeated row, so
        // both are reported.
        for (Object[] screen : screens)
            if (!declared.remove(((Class<?>) screen[0]).getName()))
                faults.add(screen[0] + " not in the manifest");
        // Whatever is left is declared in the manifest but absent from the table.
        if (!declared.isEmpty())
            faults.add("untried: " + declared);
        for (Object[] screen : screens) {
            Class<? extends Activity> type = ((Class<?>) screen[0]).asSubclass(Activity.class);
            // Every screen gets the same pupil 1001 state, whether or not it uses it.
            Intent intent = new Intent(context, type).putExtra("appState", state);
            // Pairs start at index 2; integers use the int overload, and any other value is put as
            // Serializable.
            for (int i = 2; i < screen.length; i += 2)
                intent.putExtra((String) screen[i], screen[i + 1] instanceof Integer ? (Integer) screen[i + 1] : (Serializable) screen[i + 1]);
            try {
                // A null result means the screen's layout lacks the id; bound() then reports it as
                // missing.
                View view = start(type, intent).findViewById((Integer) screen[1]);
                if (!bound(view))
                    faults.add(type.getSimpleName() + ": main view " + (view == null ? "missing" : "not bound"));
            } catch (RuntimeException e) {
                faults.add(type.getSimpleName() + ": " + e);
            }
        }
        assertEquals("", String.join("\n", faults));
    }

    /** A list or pager has its adapter, a text shows something, a button answers clicks. */
    private static boolean bound(View view) {
        // For lists, only the presence of an adapter is required, even if it is empty.
        if (view instanceof AdapterView)
            return ((AdapterView<?>) view).getAdapter() != null;
        // A pager also needs at least one page, so an empty adapter fails.
        if (view instanceof ViewPager)
            return ((ViewPager) view).getAdapter() != null && ((ViewPager) view).getAdapter().getCount() > 0;
        if (view instanceof ImageView)
            return ((ImageView) view).getDrawable() != null;
        // Text views without a click listener must show text. Clickable ones, including buttons,
        // fall through and pass on their listener.
        if (view instanceof TextView && !view.hasOnClickListeners())
            return ((TextView) view).length() > 0;
        // Any other view passes by answering clicks or by being a camera SurfaceView; a null view
        // fails every earlier instanceof test and fails here.
        return view != null && (view.hasOnClickListeners() || view instanceof android.view.SurfaceView);
    }
}
