/*
 * Builds a date header row with a date text view and a weekday text view. The constructor links
 * this view to its own change notifier and reads the weekday names from resources. `create()`, or
 * a later `onFinishInflate`, then loads the row_header_date layout into the view and fires that
 * notifier. The notifier calls `onViewChanged`, which finds the two text views and stores them in
 * fields of DateHeaderDualView, so they stay unset until inflation has run.
 */
package app.ui.header;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.velrilia.uonetmobile.R;

public final class DateHeader extends DateHeaderDualView implements HasViews, OnViewChangedListener {

    /**
     * Guards `onFinishInflate` so the layout is added and bound only once, even if both `create()`
     * and the framework call it.
     */
    private boolean inflated = false;

    /**
     * Per-view notifier: `setup()` registers this view on it, and `onFinishInflate` fires it after
     * inflating.
     */
    private final OnViewChangedNotifier binder = new OnViewChangedNotifier();

    public DateHeader(Context context) {
        super(context);
        setup();
    }

    public static DateHeaderDualView create(Context context) {
        DateHeader view = new DateHeader(context);
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onFinishInflate() {
        if(!inflated) {
            inflated = true;
            RelativeLayout.inflate(getContext(), R.layout.row_header_date, DateHeader.this);
            binder.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void setup() {
        // Swaps this view's notifier in as the current one so the registration below lands on it,
        // then puts the previous notifier back at the end.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(binder);

        Resources resources = getContext().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(DateHeader.this);

        resources.getString(R.string.missing_text);
        DateHeader.super.weekdayNames = resources.getStringArray(R.array.array_days);

        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        // Both IDs must exist in row_header_date, otherwise the fields are left null.
        DateHeader.super.dateView = (TextView) viewFinder.internalFindViewById(R.id.text_header);
        DateHeader.super.weekdayView = (TextView) viewFinder.internalFindViewById(R.id.text_header_2);
    }

}
