/*
 * Shows a secondary date header: the date printed with the caller's formatter and the weekday name
 * from a preloaded array.
 */
package app.ui.header;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;

public class DateHeaderSecondaryView extends RelativeLayout {
    protected TextView dateView;

    protected TextView weekdayView;

    protected String[] weekdayNames;

    public DateHeaderSecondaryView(Context context) {
        super(context);
    }

    public void bindDate(DateTime date, DateTimeFormatter dateFormatter) {
        // A call before the child views are bound returns at once; once dateView is set,
        // weekdayView must be set too.
        if (dateView == null) return;

        dateView.setText(dateFormatter.print(date));
        // Monday is 1 and Sunday is 7 in getDayOfWeek, so Tuesday (2) reads index 1 of the
        // seven-name array.
        weekdayView.setText(weekdayNames[date.getDayOfWeek() - 1]);
    }
}
