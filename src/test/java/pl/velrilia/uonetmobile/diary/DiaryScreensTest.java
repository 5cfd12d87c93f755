/*
 * Drives each diary screen of a synced pupil the way a user does: it waits for the list to fill,
 * reads the texts and colours of its rows, taps rows to open the swipe pager and steps weeks with
 * the context bar. The base class fixes the clock, so the list order, new-grade marks and week
 * labels do not change between runs. Settings are changed through AppSettingsProvider before a
 * screen reloads, so each assertion sees the setting take effect. Pager screens are taken as the
 * activity the previous tap started.
 */
package pl.velrilia.uonetmobile.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import app.data.database.AppDatabaseManager;
import app.data.factory.RepositoryFactory;
import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.managers.application.AppSettings;
import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;
import pl.velrilia.uonetmobile.model.entities.data.ExamEntity;
import pl.velrilia.uonetmobile.model.entities.data.GradeEntity;
import pl.velrilia.uonetmobile.model.entities.data.NoteEntity;
import pl.velrilia.uonetmobile.presentation.screens.exam.ExamActivity_;
import pl.velrilia.uonetmobile.presentation.screens.exam.ExamSwipeActivity_;
import pl.velrilia.uonetmobile.presentation.screens.grade.GradeSwipeActivity_;
import pl.velrilia.uonetmobile.presentation.screens.grade.GradesActivity_;
import pl.velrilia.uonetmobile.presentation.screens.homework.HomeworkActivity_;
import pl.velrilia.uonetmobile.presentation.screens.homework.HomeworkSwipeActivity_;
import pl.velrilia.uonetmobile.presentation.screens.notes.NotesActivity_;
import pl.velrilia.uonetmobile.presentation.screens.notes.NotesSwipeActivity_;
import pl.velrilia.uonetmobile.presentation.screens.presence.PresenceActivity_;
import pl.velrilia.uonetmobile.presentation.screens.schedule.ScheduleActivity_;
import pl.velrilia.uonetmobile.presentation.screens.schedule.ScheduleSwipeActivity_;
import pl.velrilia.uonetmobile.presentation.screens.teachers.TeachersActivity_;

/** The diary screens of pupil 1001 after their sync from the stand-in server, as a user uses them. */
public class DiaryScreensTest extends DiaryTest {

    private int color(View view) {
        // getCurrent picks the drawable for the view's present state when the background is a
        // state list. The cast fails if that drawable is not a plain colour.
        return ((ColorDrawable) view.getBackground().getCurrent()).getColor();
    }

    /** Starts the screen the app asked for and gives the item its pager shows. */
    private <T extends Activity> Object pagerOpened(Class<T> type, String shows) {
        T pager = type.cast(startNext());
        // The assertion message is the pager's whole text, so a failure shows what the pager did
        // hold.
        assertTrue(texts(pager.findViewById(R.id.pager)), texts(pager.findViewById(R.id.pager)).contains(shows));
        // The pager's result intent carries the shown item under a serializable extra, and callers
        // cast it to the entity they expect.
        return shadowOf(pager).getResultIntent().getSerializableExtra("EXTRA_SERIALIZABLE");
    }

    @Test
    public void gradesBySubjectWithAveragesNewMarksPagerAndSummary() throws Exception {
        AppState pupil = loggedIn(1001);
        AppSettings settings = AppSettingsProvider.getInstance(context);
        // With the click override on and an 11-day new period, the marks checked below depend on
        // both settings.
        settings.setGradesClickOverride(pupil, true);
        settings.setGradesNewIndicator(pupil, 11);
        GradesActivity_ grades = start(GradesActivity_.class, GradesActivity_.intentBuilder(context).withAppState(pupil).get());
        ListView list = grades.findViewById(R.id.list_data);
        // The grades load in the background, so the test waits for six entries: a header and one
        // grade for each of three subjects, with headers at 0, 2 and 4.
        until(() -> shown(list).size() == 6);
        List<String> shown = shown(list);
        assertEquals(shown.toString(), 0, at(shown, "Historia"));
        assertTrue(shown.get(0).contains("(śr. 3,00)") && shown.get(2).contains("Język polski") && shown.get(4).contains("(śr. 5,00)"));
        assertTrue(shown.get(5).contains("Sprawdzian") && shown.get(5).contains("5"));
        // The cell's background colour follows the grade's value, and a 5 has its own colour
        // resource.
        assertEquals(context.getColor(R.color.bg_row_grade_5), color(cell(list, 5).findViewById(R.id.wrapper_layout)));
        // New for 11 days: 9 and 4 December are, 2 December is not.
        assertEquals(View.VISIBLE, cell(list, 1).findViewById(R.id.image_details).getVisibility());
        assertEquals(View.VISIBLE, cell(list, 3).findViewById(R.id.image_details).getVisibility());
        // The third subject's grade is older than 11 days, so it has no mark even before any tap.
        assertEquals(View.INVISIBLE, cell(list, 5).findViewById(R.id.image_details).getVisibility());

        // Tapping the second subject's grade opens its pager and records the grade id in the
        // click-memory store. With the override on, only that row's mark is hidden and the first
        // grade keeps its mark.
        tap(list, 3);
        assertEquals(9002, ((GradeEntity) pagerOpened(GradeSwipeActivity_.class, "Lektura")).getmID());
        assertTrue(RepositoryFactory.getGradeClickMemoryRepository(AppDatabaseManager.getInstance(context)).getClickedGradeIds(pupil).contains(9002));
        assertEquals(View.INVISIBLE, cell(list, 3).findViewById(R.id.image_details).getVisibility());
        assertEquals(View.VISIBLE, cell(list, 1).findViewById(R.id.image_details).getVisibility());

        // The summary replaces the list's contents. settle lets the switch run before the new
        // entries are awaited.
        grades.findViewById(R.id.grades_summary_layout).performClick();
        settle();
        ListView summary = grades.findViewById(R.id.list_data);
        until(() -> shown(summary).toString().contains("bardzo dobry"));
        List<String> sums = shown(summary);
        // Per subject: the average, and the end and proposed grades where given.
        String maths = String.join("|", sums.subList(at(sums, "Matematyka"), sums.size()));
        assertTrue(sums.toString(), maths.contains("5,00") && maths.split("bardzo dobry", -1).length == 3);
        // Between the two subject headers, the average must appear in some entry and the grade
        // word in a later one, which the pipe in the pattern enforces.
        assertTrue(sums.toString(), String.join("|", sums.subList(at(sums, "Język polski"), at(sums, "Matematyka"))).matches(".*4,50.*\\|.*dobry.*"));

        // After hiding the average header and returning to all grades, the same six entries reload
        // and none of them contains the average text.
        settings.setGradeAverageHeaderVisible(pupil, false);
        grades.findViewById(R.id.grades_all_layout).performClick();
        settle();
        ListView partial = grades.findViewById(R.id.list_data);
        until(() -> shown(partial).size() == 6);
        assertFalse(shown(partial).toString(), shown(partial).toString().contains("śr."));
    }

    @Test
    public void examsByDateScrolledToTodayOpenTheirPager() throws Exception {
        AppState pupil = loggedIn(1001);
        ExamActivity_ exams = start(ExamActivity_.class, ExamActivity_.createIntent(context).setAppState(pupil).get());
        ListView list = exams.findViewById(R.id.list_data);
        // Four entries: exams sit at 1 and 3, each after its date header.
        until(() -> shown(list).size() == 4);
        List<String> shown = shown(list);
        assertTrue(shown.toString(), shown.get(1).contains("Biologia") && shown.get(3).contains("Matematyka"));
        // Scrolling to the fixed day leaves position 2 selected, between the two exams.
        assertEquals(2, list.getSelectedItemPosition());

        tap(list, 3);
        assertEquals("Geometria", ((ExamEntity) pagerOpened(ExamSwipeActivity_.class, "Geometria")).getFormattedDescription(context));

        // The second pupil has no exams, so the screen shows its no-data view and the list shows
        // nothing.
        ExamActivity_ none = start(ExamActivity_.class, ExamActivity_.createIntent(context).setAppState(pupilState(1002)).get());
        until(() -> none.findViewById(R.id.view_no_data).getVisibility() == View.VISIBLE);
        assertEquals(0, shown(none.findViewById(R.id.list_data)).size());
    }

    @Test
    public void homeworkByDateWithAttachmentsThatOpenAndCopy() throws Exception {
        AppState pupil = loggedIn(1001);
        HomeworkActivity_ homework = start(HomeworkActivity_.class, HomeworkActivity_.createIntent(context).withAppState(pupil).get());
        ListView list = homework.findViewById(R.id.list_data);
        until(() -> shown(list).size() == 4);
        List<String> shown = shown(list);
        assertTrue(shown.toString(), shown.get(1).contains("Matematyka") && shown.get(3).contains("Język polski"));

        // The tapped homework is the later of the two. The pager keeps the list's date order, so
        // it opens at index 1.
        tap(list, 3);
        HomeworkSwipeActivity_ details = (HomeworkSwipeActivity_) startNext();
        assertTrue(texts(details.findViewById(R.id.pager)).contains("Wypracowanie o zimie"));
        // The pager runs by date, as the list: the homework of 11.12 comes before it.
        assertEquals(1, ((ViewPager) details.findViewById(R.id.pager)).getCurrentItem());
        RecyclerView attachments = details.findViewById(R.id.list_attachments);
        assertEquals(1, attachments.getAdapter().getItemCount());
        // The attachment row is created and bound directly through the adapter, with view type 0,
        // rather than read from the laid-out list.
        RecyclerView.ViewHolder row = attachments.getAdapter().createViewHolder(attachments, 0);
        attachments.getAdapter().bindViewHolder(row, 0);
        assertTrue(texts(row.itemView).contains("temat.pdf"));
        // A click starts a view intent on the file's address. A long click copies the same address
        // to the clipboard and shows the copied toast.
        row.itemView.performClick();
        Intent open = shadowOf((android.app.Application) context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://127.0.0.1/files/temat.pdf", open.getDataString());
        row.itemView.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1/files/temat.pdf", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(context.getString(R.string.text_copied), lastToast());
    }

    @Test
    public void notesByDateOpenTheirPager() throws Exception {
        AppState pupil = loggedIn(1001);
        NotesActivity_ notes = start(NotesActivity_.class, NotesActivity_.builder(context).setAppState(pupil).get());
        ListView list = notes.findViewById(R.id.list_data);
        until(() -> shown(list).size() == 2);
        assertTrue(shown(list).toString(), shown(list).get(1).contains("Pochwała") && shown(list).get(1).contains("Zielińska Ewa"));
        tap(list, 1);
        assertEquals(8001, ((NoteEntity) pagerOpened(NotesSwipeActivity_.class, "Wzorowa praca na lekcji")).getmID());
    }

    @Test
    public void attendanceWeekByWeekWithKindsAndPresenceFilter() throws Exception {
        AppState pupil = loggedIn(1001);
        // A mid-week day opens the week labelled from its Monday.
        PresenceActivity_ presence = start(PresenceActivity_.class,
                PresenceActivity_.createBuilder(context).withState(pupil).withDate(new DateTime(2026, 12, 9, 10, 0)).get());
        ListView list = presence.findViewById(R.id.list_data);
        until(() -> shown(list).size() == 4);
        assertEquals(week(2026, 12, 7), text(presence, R.id.text_context_bar));
        List<String> shown = shown(list);
        // Presence is hidden by default: the absence and the late arrival stay, with their lesson numbers.
        assertTrue(shown.toString(), shown.get(1).startsWith("1 Historia Nieobecność") && shown.get(3).startsWith("2 Język polski Spóźnienie"));
        // The frame colour tells a not-excused absence apart from a not-excused late arrival.
        assertEquals(context.getColor(R.color.bg_row_absence_not_excused), color(cell(list, 1).findViewById(R.id.image_frame)));
        assertEquals(context.getColor(R.color.bg_row_absence_late_not_excused), color(cell(list, 3).findViewById(R.id.image_frame)));

        // Showing presence and stepping one week back reloads a full week of 25 entries, with
        // presence rows among them.
        AppSettingsProvider.getInstance(context).setPresenceInvisible(pupil, false);
        presence.findViewById(R.id.button_context_bar_down).performClick();
        until(() -> shown(list).size() == 25);
        assertEquals(week(2026, 11, 30), text(presence, R.id.text_context_bar));
        assertTrue(shown(list).get(4).contains("Nieobecność usprawiedliwiona") && shown(list).get(1).contains("Obecność"));

        // One step up returns to the start week, and a second step reaches the fixed day's own
        // week. That week has no attendance, so the no-data view shows its attendance message.
        // settle lets the first step load before the second click.
        presence.findViewById(R.id.button_context_bar_up).performClick();
        settle();
        presence.findViewById(R.id.button_context_bar_up).performClick();
        until(() -> presence.findViewById(R.id.view_no_data).getVisibility() == View.VISIBLE);
        assertEquals(week(2026, 12, 14), text(presence, R.id.text_context_bar));
        assertTrue(texts(presence.findViewById(R.id.view_no_data)).contains(context.getString(R.string.text_no_data_presence)));
    }

    @Test
    public void scheduleWeekByDayWithChangesPagerAndPupilPlan() throws Exception {
        AppState pupil = loggedIn(1001);
        // The state and day go into a saved-instance bundle, and setup passes it to the screen as
        // restored state, so the plan opens on the given day.
        Bundle saved = new Bundle();
        saved.putSerializable("mAppState", pupil);
        saved.putSerializable("mContext", new DateTime(2026, 12, 9, 0, 0));
        ScheduleActivity_ plan = Robolectric.buildActivity(ScheduleActivity_.class,
                ScheduleActivity_.builder(context).appState(pupil).get()).setup(saved).get();
        ListView list = plan.findViewById(R.id.list_data);
        until(() -> shown(list).size() == 25);
        assertEquals(week(2026, 12, 7), text(plan, R.id.text_context_bar));
        List<String> shown = shown(list);
        // The substitution lesson is entry 13, and entry 10 is the header of the given day,
        // printed with the app's day-month pattern.
        assertEquals(shown.toString(), 13, at(shown, "zastępstwo"));
        assertTrue(shown.get(10).contains(DateTimeFormat.forPattern(context.getString(R.string.pattern_date_month)).print(new DateTime(2026, 12, 9, 0, 0))));

        // Tapping the substitution opens the lesson pager for that day, with the pager at page 10.
        tap(list, 13);
        ScheduleSwipeActivity_ lessons = (ScheduleSwipeActivity_) startNext();
        assertEquals(new DateTime(2026, 12, 9, 0, 0), lessons.getIntent().getSerializableExtra("context"));
        assertEquals(10, ((ViewPager) lessons.findViewById(R.id.pager)).getCurrentItem());

        // The next week has the same 25-entry layout, with its substitution again at entry 13.
        plan.findViewById(R.id.button_context_bar_up).performClick();
        until(() -> shown(list).size() == 25 && week(2026, 12, 14).equals(text(plan, R.id.text_context_bar)));
        assertEquals(13, at(shown(list), "zastępstwo"));
        // Two steps down, with settle between them, land on the week before the start week, which
        // has no lessons.
        plan.findViewById(R.id.button_context_bar_down).performClick();
        settle();
        plan.findViewById(R.id.button_context_bar_down).performClick();
        until(() -> plan.findViewById(R.id.view_no_data).getVisibility() == View.VISIBLE);
        assertEquals(week(2026, 11, 30), text(plan, R.id.text_context_bar));

        // With the pupil-plan setting on, stepping up reloads the start week from a plan that
        // holds one header and one lesson.
        AppSettingsProvider.getInstance(context).setPupilPlan(pupil, true);
        plan.findViewById(R.id.button_context_bar_up).performClick();
        until(() -> shown(list).size() == 2);
        assertTrue(shown(list).toString(), shown(list).get(1).startsWith("1 Matematyka"));
    }

    @Test
    public void teachersOfSubjectsAndSchoolStaffWithHeadmaster() throws Exception {
        AppState pupil = loggedIn(1001);
        TeachersActivity_ teachers = start(TeachersActivity_.class, TeachersActivity_.builder(context).withAppState(pupil).get());
        ListView list = teachers.findViewById(R.id.list_data);
        // Eight entries: a subject-teachers header, four subject teachers, a school header and two
        // staff entries. The last staff entry is marked with the headmaster text.
        until(() -> shown(list).size() == 8);
        List<String> shown = shown(list);
        assertEquals(shown.toString(), context.getString(R.string.const_teachers_pupil), shown.get(0));
        assertTrue(shown.get(1).contains("Kamiński Marek Biologia") && shown.get(4).contains("Zielińska Ewa Historia"));
        assertEquals(context.getString(R.string.const_teachers_school), shown.get(5));
        assertTrue(shown.get(6).contains("Wójcik Krystyna") && shown.get(6).contains("wychowawca"));
        assertTrue(shown.get(7).contains("Barbara Dąbrowska") && shown.get(7).contains(context.getString(R.string.text_headmaster)));
    }
}
