/*
 * Tests the three home-screen widget providers and the pupil-choice screen on Robolectric's shadow
 * widget host. widget logs in, creates a widget, binds it to pupil 1001 and broadcasts UPDATE. It
 * leaves state and host in fields that text, open and click read, so it (or the same two
 * assignments, as in the pupil-choice test) must run first. rows builds a widget's list service
 * and factory the way a host does, row inflates one row from its RemoteViews, and open replays a
 * tap on a row by sending the list's PendingIntent template completed with that row's fill-in
 * intent. Because the schedule test fixes Joda's clock, the @After hook puts the system clock
 * back.
 */
package pl.velrilia.uonetmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;

import app.data.database.AppDatabaseManager;
import app.data.factory.RepositoryFactory;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.auxilary.enums.CDCPushEnum;
import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;
import pl.velrilia.uonetmobile.managers.application.BroadcastManager_;
import pl.velrilia.uonetmobile.model.entities.push.PersistedPush;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.model.entities.data.ScheduleEntity;
import pl.velrilia.uonetmobile.model.entities.mail.MailEntity;
import pl.velrilia.uonetmobile.presentation.screens.mail.MailReceiversActivity_;
import pl.velrilia.uonetmobile.presentation.screens.mail.MailSwipeActivity_;
import pl.velrilia.uonetmobile.presentation.screens.schedule.ScheduleSwipeActivity_;
import pl.velrilia.uonetmobile.presentation.widgets.PupilChoiceWidgetActivity_;
import pl.velrilia.uonetmobile.presentation.widgets.mail.MailWidgetProvider_;
import pl.velrilia.uonetmobile.presentation.widgets.mail.MailWidgetService_;
import pl.velrilia.uonetmobile.presentation.widgets.notifications.NotificationWidgetProvider_;
import pl.velrilia.uonetmobile.presentation.widgets.notifications.NotificationWidgetService_;
import pl.velrilia.uonetmobile.presentation.widgets.schedule.ScheduleWidgetProvider_;
import pl.velrilia.uonetmobile.presentation.widgets.schedule.ScheduleWidgetService_;

/** The home-screen widgets: providers on the widget host and their list factories. */
public class WidgetTest extends AppTest {
    /**
     * Set by widget, or directly in the pupil-choice test; null before that.
     */
    private AppState state;
    /**
     * The shadow AppWidgetManager that holds each widget's inflated view.
     */
    private ShadowAppWidgetManager host;

    /** Logs in and puts a widget of the given provider on the home screen for pupil 1001. */
    private int widget(Class<? extends AppWidgetProvider> provider, int layout) throws Exception {
        state = loggedIn(1001);
        host = shadowOf(AppWidgetManager.getInstance(context));
        int id = host.createWidget(provider, layout);
        // The binding is stored before the update broadcast so that the first render already shows
        // this pupil's name.
        AppSettingsProvider.getInstance(context).setPupilWidget(id, state.pupil.getmIdentifier());
        // The broadcast only runs once settle drives the looper.
        BroadcastManager_.getInstance(context).sendAction(provider, "UPDATE");
        settle();
        assertEquals(state.pupil.getFormattedName(context), text(id, R.id.text_pupil));
        return id;
    }

    private String text(int widget, int view) {
        // getViewFor returns the view the host holds now, so it shows whatever the provider pushed
        // most recently.
        return ((TextView) host.getViewFor(widget).findViewById(view)).getText().toString();
    }

    /** The list factory of the widget, loaded as the host would. */
    private RemoteViewsService.RemoteViewsFactory rows(Class<? extends RemoteViewsService> type, int widget) {
        // The widget id travels in the intent that both the service and its factory receive, as it
        // would from a real host.
        Intent intent = new Intent(context, type).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(type, intent).create().get().onGetViewFactory(intent);
        factory.onCreate();
        // getCount and getViewAt read what onDataSetChanged loaded. The tests call it again
        // whenever the stored data or the chosen day changes.
        factory.onDataSetChanged();
        return factory;
    }

    private View row(RemoteViewsService.RemoteViewsFactory factory, int position) throws Exception {
        RemoteViews views = factory.getViewAt(position);
        // The host marks list rows so that their fill-in intents apply (RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD).
        RemoteViews.class.getMethod("addFlags", int.class).invoke(views, 2);
        // The FrameLayout is only a parent to inflate into and is never attached.
        return views.apply(context, new FrameLayout(context));
    }

    /** Taps a list row as the host does: the list's intent template completed by the row's fill-in intent. */
    private Activity open(int widget, View row) throws Exception {
        ListView list = host.getViewFor(widget).findViewById(R.id.list_data);
        // The fill-in intent is stored as a tag keyed by the framework's internal id, so
        // reflection reads that id and the response's private mFillIntent field.
        Object response = row.getTag(Class.forName("com.android.internal.R$id").getField("fillInIntent").getInt(null));
        java.lang.reflect.Field field = response.getClass().getDeclaredField("mFillIntent");
        field.setAccessible(true);
        Intent fillIn = (Intent) field.get(response);
        ((PendingIntent) list.getTag()).send(context, 0, fillIn);
        return startNext();
    }

    private void click(int widget, int button) {
        // After the click, settle runs the provider's handling and the widget update, so callers
        // can read the new texts at once.
        host.getViewFor(widget).findViewById(button).performClick();
        settle();
    }

    @After
    public void systemClock() {
        // Without this, a fixed clock from the schedule test would carry over into the tests that
        // run after it.
        DateTimeUtils.setCurrentMillisSystem();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void notificationWidgetShowsStoredPushesByKind() throws Exception {
        int id = widget(NotificationWidgetProvider_.class, R.layout.fragment_widget_notification);
        // One push of each kind is stored for the same pupil, giving three rows.
        for (CDCPushEnum kind : new CDCPushEnum[]{CDCPushEnum.GRADE, CDCPushEnum.MAIL, CDCPushEnum.ATTENDANCE}) {
            PersistedPush push = new PersistedPush();
            push.setmTitle("Dziennik");
            // Rows are later told apart by message ending: attendance rows end in "nieobecność",
            // the others in the kind's value. The grade row is found because GRADE's value ends in
            // "grade".
            push.setmMessage("Jan: " + (kind == CDCPushEnum.ATTENDANCE ? "nieobecność" : kind.getValue()));
            push.setmContent("5");
            push.init(state.pupil, 501);
            push.setmEvent(kind);
            RepositoryFactory.get(AppDatabaseManager.getInstance(context), PersistedPush.class).save(state, push);
        }
        RemoteViewsService.RemoteViewsFactory rows = rows(NotificationWidgetService_.class, id);
        assertEquals(3, rows.getCount());
        int absences = 0;
        for (int i = 0; i < 3; i++) {
            View row = row(rows, i);
            boolean grade = text(row, R.id.text_message).endsWith("grade");
            // Only the grade row may show the content "5". In every other row the text_content
            // view must be absent, which reads as null.
            assertEquals(grade ? "5" : null, row.findViewById(R.id.text_content) == null ? null : text(row, R.id.text_content));
            // An absence has the absence icon.
            if (text(row, R.id.text_message).endsWith("nieobecność")) {
                absences++;
                // getCreatedFromResId gives the resource the drawable was loaded from, so the icon
                // is compared by its id.
                assertEquals(R.drawable.ic_presence_absence_white, shadowOf(((android.widget.ImageView) row.findViewById(R.id.image_overlay)).getDrawable()).getCreatedFromResId());
            }
        }
        assertEquals(1, absences);
    }

    @Test
    public void mailWidgetListsReceivedMailOpensItAndActs() throws Exception {
        int id = widget(MailWidgetProvider_.class, R.layout.fragment_widget_mail);
        RemoteViewsService.RemoteViewsFactory rows = rows(MailWidgetService_.class, id);
        // Settling lets the widget's own sync finish storing the mail before the factory reloads.
        settle();
        // The widget's own sync stored the mail; its refresh makes the host reload the list.
        rows.onDataSetChanged();
        assertEquals(2, rows.getCount());
        View row = row(rows, 0);
        assertEquals("Wycieczka", text(row, R.id.text_subject));
        assertEquals("Krystyna Wójcik", text(row, R.id.text_sender));
        // Row 0 is the newest-listed mail. Opening it must start the mail screen with that mail in
        // the "data" extra.
        Activity mail = open(id, row);
        assertEquals(MailSwipeActivity_.class, mail.getClass());
        assertEquals("Wycieczka", ((MailEntity) mail.getIntent().getSerializableExtra("data")).getmSubject());

        click(id, R.id.button_send);
        // The reply screen is only checked in the recorded request, not started, so the queue is
        // empty again afterwards.
        assertEquals(MailReceiversActivity_.class.getName(),
                shadowOf((android.app.Application) context).getNextStartedActivity().getComponent().getClassName());
        // Rebinding the widget to pupil 1002 has no visible effect until the sync button
        // re-renders it.
        AppSettingsProvider.getInstance(context).setPupilWidget(id, pupilState(1002).pupil.getmIdentifier());
        click(id, R.id.button_sync);
        assertEquals(pupilState(1002).pupil.getFormattedName(context), text(id, R.id.text_pupil));
    }

    @Test
    public void scheduleWidgetShowsTodayOrTomorrowAndOpensLesson() throws Exception {
        // "Now" is the data's Wednesday 2026-12-09; tomorrow is Thursday.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 12, 9, 7, 0).getMillis());
        // The clock is fixed before the widget is created, so both the provider and the factory
        // see the same "today".
        int id = widget(ScheduleWidgetProvider_.class, R.layout.fragment_widget_schedule);
        RemoteViewsService.RemoteViewsFactory rows = rows(ScheduleWidgetService_.class, id);
        settle();
        rows.onDataSetChanged();
        // Today has four lessons, and the third has a change note.
        assertEquals(4, rows.getCount());
        assertEquals("zastępstwo", text(row(rows, 2), R.id.text_adnotacja_zmian));
        // While today is shown, the day button offers tomorrow, and text_day prints today in the
        // pattern_date_full format.
        assertEquals(context.getString(R.string.text_widget_tomorrow), text(id, R.id.button_day));
        DateTimeFormatter day = DateTimeFormat.forPattern(context.getString(R.string.pattern_date_full));
        assertEquals(day.print(new DateTime(2026, 12, 9, 7, 0)), text(id, R.id.text_day));

        // The tap switches to tomorrow. The button flips to offering today, and text_day shows the
        // next day.
        click(id, R.id.button_day);
        assertEquals(context.getString(R.string.text_widget_today), text(id, R.id.button_day));
        assertEquals(day.print(new DateTime(2026, 12, 10, 7, 0)), text(id, R.id.text_day));
        // Tomorrow's rows only appear after the reload; there, the third lesson's note view is
        // hidden.
        rows.onDataSetChanged();
        assertEquals(4, rows.getCount());
        assertEquals(View.GONE, row(rows, 2).findViewById(R.id.text_adnotacja_zmian).getVisibility());

        Activity lessons = open(id, row(rows, 0));
        assertEquals(ScheduleSwipeActivity_.class, lessons.getClass());
        // The "context" extra is the shown day at the fixed clock time: 07:00 plus one day, so the
        // time of day carries over.
        assertEquals(new DateTime(2026, 12, 10, 7, 0), lessons.getIntent().getSerializableExtra("context"));
        assertEquals(1, ((ScheduleEntity) lessons.getIntent().getSerializableExtra("data")).getmLessonNumber());
    }

    @Test
    public void pupilChoiceConfiguresWidget() throws Exception {
        // These are the same assignments widget makes, but without binding a pupil, because the
        // choice screen is what binds one here.
        state = loggedIn(1001);
        host = shadowOf(AppWidgetManager.getInstance(context));
        int id = host.createWidget(MailWidgetProvider_.class, R.layout.fragment_widget_mail);
        PupilChoiceWidgetActivity_ choice = start(PupilChoiceWidgetActivity_.class,
                new Intent(context, PupilChoiceWidgetActivity_.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        ListView list = choice.findViewById(R.id.list_data);
        assertEquals(2, list.getAdapter().getCount());
        PupilEntity pupil = pupilState(1002).pupil;
        // Row order is not assumed; the row is chosen by pupil 1002's identifier.
        int position = ((PupilEntity) list.getAdapter().getItem(0)).getmIdentifier() == pupil.getmIdentifier() ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
        assertEquals(pupil.getmIdentifier(), AppSettingsProvider.getInstance(context).getPupilWidget(id));
        assertTrue(choice.isFinishing());
        // A configuration screen must finish with RESULT_OK and the widget id, or the widget host
        // discards the new widget.
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
        assertEquals(id, shadowOf(choice).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // After choosing, the widget is already re-rendered with the chosen pupil's name.
        assertEquals(pupil.getFormattedName(context), text(id, R.id.text_pupil));
    }
}
