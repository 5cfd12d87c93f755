/*
 * Builds the secondary date header in code from the shared date header layout. The constructor
 * loads the weekday names and registers this view on its own notifier. The first onFinishInflate
 * inflates the layout and fires the notifier, which makes onViewChanged fill the two text views.
 * create runs inflation immediately, so bindDate works on the returned view.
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

public final class DateHeaderSecondaryViewImpl extends DateHeaderSecondaryView implements HasViews, OnViewChangedListener {
    private boolean initialized = false;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    public DateHeaderSecondaryViewImpl(Context context) {
        super(context);
        loadResources();
    }

    public static DateHeaderSecondaryView create(Context context) {
        // weekdayNames is already loaded by the constructor when inflation runs on the next line.
        DateHeaderSecondaryViewImpl instance = new DateHeaderSecondaryViewImpl(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Once set, the flag makes later onFinishInflate calls skip inflation and view lookup.
        if (!initialized) {
            initialized = true;
            RelativeLayout.inflate(getContext(), R.layout.row_header_date, this);
            this.onViewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void loadResources() {
        // This view's notifier is global only while the listener is registered; afterwards the
        // earlier notifier is restored for any enclosing code.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier);
        Resources res = getContext().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        res.getString(R.string.missing_text);
        // bindDate reads indexes 0 to 6, so the resource array needs seven Monday-first entries.
        this.weekdayNames = res.getStringArray(R.array.array_days);
        OnViewChangedNotifier.replaceNotifier(previous);
    }

    @Override
    public <T extends View> T internalFindViewById(int resourceId) {
        return findViewById(resourceId);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // The ids come from the shared date header layout; bindDate relies on both lookups
        // succeeding.
        this.dateView = (TextView) finder.internalFindViewById(R.id.text_header);
        this.weekdayView = (TextView) finder.internalFindViewById(R.id.text_header_2);
    }
}
