package pl.velrilia.uonetmobile.diary;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.junit.After;
import org.junit.Before;

import java.util.ArrayList;
import java.util.List;

import pl.velrilia.uonetmobile.AppTest;
import pl.velrilia.uonetmobile.R;

/** The diary screens' tests: the app's clock at a fixed day of the data's weeks, and a user's view of the lists. */
public abstract class DiaryTest extends AppTest {

    /** Monday of the data's second week; grades, exams and homework lie around it. */
    @Before
    public void fixClock() {
        // Only Joda-Time reads this clock, so "today" in the tests is Monday 2026-12-14 12:00.
        // System.currentTimeMillis is unaffected.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 12, 14, 12, 0).getMillis());
    }

    @After
    public void freeClock() {
        // Restored after every test so the fixed clock does not reach later tests in the same
        // process.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** A week's label as the week screens show it. */
    protected String week(int year, int month, int monday) {
        DateTimeFormatter format = DateTimeFormat.forPattern(context.getString(R.string.pattern_date_month));
        DateTime from = new DateTime(year, month, monday, 0, 0);
        // For example, week(2026, 12, 7) prints 7 December, a dash, then 13 December, in the app's
        // month pattern. The day is not checked to be a Monday.
        return format.print(from) + "-" + format.print(from.plusDays(6));
    }

    /** What a list shows, one entry per position: the visible texts of a header or of a row's cells. */
    protected static List<String> shown(ListView list) {
        List<String> shown = new ArrayList<>();
        // A list without an adapter counts as empty, so until() simply keeps waiting.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            shown.add(texts(list.getAdapter().getView(i, null, list)));
        return shown;
    }

    protected static String texts(View view) {
        // Views that are not visible add nothing, so hidden labels never match.
        if (view.getVisibility() != View.VISIBLE)
            return "";
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        StringBuilder texts = new StringBuilder();
        int count = view instanceof AdapterView ? ((AdapterView<?>) view).getAdapter().getCount()
                : view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() : 0;
        for (int i = 0; i < count; i++) {
            // Adapter children are built fresh with no view to reuse. The result is what the
            // adapter produces now, not what was laid out before.
            String text = texts(view instanceof AdapterView ? ((AdapterView<?>) view).getAdapter().getView(i, null, (ViewGroup) view)
                    : ((ViewGroup) view).getChildAt(i));
            // A space goes only between non-empty parts, so empty cells add no extra spaces.
            texts.append(texts.length() > 0 && !text.isEmpty() ? " " : "").append(text);
        }
        return texts.toString();
    }

    /** The view of a list's row cell, as the list shows it. */
    protected static View cell(ListView list, int position) {
        // Only rows built as a GridView of cells work here; any other row fails the cast.
        GridView row = (GridView) list.getAdapter().getView(position, null, list);
        return row.getAdapter().getView(0, null, row);
    }

    /** Taps the (first) cell of a list's row, as a user does. */
    protected static void tap(ListView list, int position) {
        GridView row = (GridView) list.getAdapter().getView(position, null, list);
        // Position and id 0: the click reaches the row's item listener as a tap on its first cell.
        row.performItemClick(row.getAdapter().getView(0, null, row), 0, 0);
    }

    /** The position of the first entry showing the text. */
    protected static int at(List<String> shown, String text) {
        for (int i = 0; i < shown.size(); i++)
            if (shown.get(i).contains(text))
                return i;
        // The message carries the whole list, so a missing entry shows what was there.
        throw new AssertionError(text + " not in " + shown);
    }
}
