/*
 * Checks three diary rules without going through the list screens' data flow. The attendance
 * screen keeps its week inside the pupil's term, and GradeEntity.isNew counts days back from the
 * fixed clock. GradeRow hides the new mark only when the grade was seen and the click setting is
 * on. Data gives each grouped entity a position ordered by date and lesson number. Entities are
 * parsed straight from JSON literals with Gson, so only the fields named in each string are set.
 */
package pl.velrilia.uonetmobile.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.Gson;

import org.joda.time.DateTime;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import app.model.group.CachedModelGroups;
import app.ui.row.GradeRow;
import app.ui.row.GradeRowView;
import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.data.GradeEntity;
import pl.velrilia.uonetmobile.model.entities.data.PresenceEntity;
import pl.velrilia.uonetmobile.presentation.screens.presence.PresenceActivity_;
import pl.velrilia.uonetmobile.views.sticky.Data;

/** The rules the diary screens rest on: the term's weeks, the new-grade period, the order of sections and rows. */
public class DiaryRulesTest extends DiaryTest {

    /**
     * Each call starts a fresh attendance screen on the given day, so the two halves of the term
     * test do not share state.
     */
    private PresenceActivity_ attendance(AppState pupil, DateTime day) {
        return start(PresenceActivity_.class, PresenceActivity_.createBuilder(context).withState(pupil).withDate(day).get());
    }

    @Test
    public void attendanceWeeksStayInsideThePupilsTerm() throws Exception {
        AppState pupil = loggedIn(1001); // term 2026-09-01 .. 2027-01-31
        // A day well before the term opens on the week that holds the term's first day. Stepping
        // down leaves the label unchanged, which shows the lower clamp, and one step up moves a
        // single week forward.
        PresenceActivity_ early = attendance(pupil, new DateTime(2026, 6, 1, 0, 0));
        assertEquals(week(2026, 8, 31), text(early, R.id.text_context_bar));
        early.findViewById(R.id.button_context_bar_down).performClick();
        assertEquals(week(2026, 8, 31), text(early, R.id.text_context_bar));
        early.findViewById(R.id.button_context_bar_up).performClick();
        assertEquals(week(2026, 9, 7), text(early, R.id.text_context_bar));

        // A day after the term's end opens on the week that holds its last day. Here the upper
        // step is the one that stays put, and a step down goes back one week.
        PresenceActivity_ late = attendance(pupil, new DateTime(2027, 3, 1, 0, 0));
        assertEquals(week(2027, 1, 25), text(late, R.id.text_context_bar));
        late.findViewById(R.id.button_context_bar_up).performClick();
        assertEquals(week(2027, 1, 25), text(late, R.id.text_context_bar));
        late.findViewById(R.id.button_context_bar_down).performClick();
        assertEquals(week(2027, 1, 18), text(late, R.id.text_context_bar));
    }

    /**
     * Only the date text and the entry are set. The day is spliced into the JSON unescaped, so it
     * must not contain a quote.
     */
    private static GradeEntity grade(String day) {
        return new Gson().fromJson("{\"DataTekst\":\"" + day + "\",\"Wpis\":\"5\"}", GradeEntity.class);
    }

    @Test
    public void gradeIsNewForTheSettingsDaysUnlessSeenWithClickSetting() {
        // Today is 2026-12-14 12:00.
        GradeEntity recent = grade("2026-12-08");
        // The clock is fixed at noon, so the recent grade is six days old and the old one is
        // seven. A limit of 7 accepts the six-day grade but not the seven-day one, and a limit of
        // 8 accepts both, so a grade is new while its age in days is below the limit.
        GradeEntity old = grade("2026-12-07");
        assertTrue(recent.isNew(context, 7));
        assertFalse(old.isNew(context, 7));
        assertTrue(old.isNew(context, 8));

        // The outcomes below pin down the bind flags. The third flag is whether the grade was seen
        // and the fourth is the click setting. The mark hides when both are true, or when the
        // grade is past its new period.
        GradeRow row = GradeRowView.create(context);
        View mark = row.findViewById(R.id.image_details);
        row.bind(recent, 7, false, true);
        assertEquals(View.VISIBLE, mark.getVisibility());
        row.bind(recent, 7, true, true);
        assertEquals(View.INVISIBLE, mark.getVisibility());
        row.bind(recent, 7, true, false);
        assertEquals(View.VISIBLE, mark.getVisibility());
        row.bind(old, 7, false, false);
        assertEquals(View.INVISIBLE, mark.getVisibility());
    }

    @Test
    public void groupedRowsKeepTheirKindsOrder() {
        // Four lessons over two days, listed out of order so that the grouping must sort them.
        List<PresenceEntity> presence = Arrays.asList(new Gson().fromJson("[{\"DataTekst\":\"2026-12-08\",\"Numer\":2},"
                + "{\"DataTekst\":\"2026-12-07\",\"Numer\":3},{\"DataTekst\":\"2026-12-08\",\"Numer\":1},"
                + "{\"DataTekst\":\"2026-12-07\",\"Numer\":1}]", PresenceEntity[].class));
        // Days in date order, each day's lessons by number; a subject's grades newest first.
        Data<PresenceEntity> days = new Data<>(1, CachedModelGroups.getInstance(context).groupByAttribute(presence));
        // Positions 0 and 3 go to no lesson, one slot before each day's group. The earlier day's
        // lessons take 1 and 2, by lesson number 1 then 3, and the later day's lessons take 4 and
        // 5.
        assertEquals(Arrays.asList(1, 2, 4, 5), Arrays.asList(days.getItemPosition(presence.get(3)),
                days.getItemPosition(presence.get(1)), days.getItemPosition(presence.get(2)), days.getItemPosition(presence.get(0))));

        List<GradeEntity> grades = Arrays.asList(grade("2026-12-02"), grade("2026-12-09"), grade("2026-12-04"));
        Data<GradeEntity> subject = new Data<>(1, CachedModelGroups.getInstance(context).groupByAttribute(grades));
        // All three grades fall into one group, so position 0 is left before them. The newest
        // grade gets 1, the middle one 2 and the oldest 3, the reverse of the date order used for
        // lessons.
        assertEquals(Arrays.asList(3, 1, 2), Arrays.asList(subject.getItemPosition(grades.get(0)),
                subject.getItemPosition(grades.get(1)), subject.getItemPosition(grades.get(2))));
    }
}
