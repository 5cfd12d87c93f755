/*
 * Shows a date and, when its view exists, a weekday name looked up from a preloaded array.
 */
package app.ui.header;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;

public class DateHeaderDualView extends RelativeLayout {
    protected TextView dateView;

    protected TextView weekdayView;

    protected String[] weekdayNames;

    public DateHeaderDualView(Context context) {
        super(context);
    }

    public void bindDate(DateTime date, DateTimeFormatter dateFormatter) {
        if (dateView == null) return;

        dateView.setText(dateFormatter.print(date));
        // Unlike the other date headers, a missing weekday view is allowed: the date is still
        // shown and the weekday step is skipped.
        if (weekdayView == null) return;
        // getDayOfWeek is 1 to 7 from Monday, so Friday (5) reads index 4; weekdayNames must be
        // set before this point.
        weekdayView.setText(weekdayNames[date.getDayOfWeek() - 1]);
    }
}
