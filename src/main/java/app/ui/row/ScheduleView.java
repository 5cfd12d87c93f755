/*
 * Builds a schedule row in code. The constructor's init registers the view on its own notifier and
 * loads missingText. Then create calls onFinishInflate, which inflates row_schedule and fires the
 * notifier, so that onViewChanged fills the five text fields. When create returns, bindSchedule
 * has both the views and the marker it compares against.
 */
package app.ui.row;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.velrilia.uonetmobile.R;

public final class ScheduleView extends ScheduleBaseView implements HasViews, OnViewChangedListener {

    /**
     * Limits inflation and field binding to one pass per view.
     */
    private boolean alreadyInflated = false;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    public ScheduleView(Context context) {
        super(context);
        init();
    }

    /**
     * Use this rather than the constructor; calling onFinishInflate explicitly is what inflates
     * the view.
     */
    public static ScheduleBaseView create(Context context) {
        ScheduleView v = new ScheduleView(context);
        v.onFinishInflate();

        return v;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated) {
            alreadyInflated = true;
            RelativeLayout.inflate(getContext(), R.layout.row_schedule, this);
            onViewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    // Registers this view with its own notifier, loads resources, then restores the previous notifier
    private void init() {
        // The listener is registered on the current static notifier, so this view's notifier is
        // made current around that call and the previous one is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        Resources r = getContext().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);

        // Loaded in the constructor so that it is set before bindSchedule compares the combined
        // split against it.
        missingText = r.getString(R.string.missing_text);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each id must exist in row_schedule as a TextView; bindSchedule checks only timeText for
        // null before using all five.
        timeText = (TextView) hasViews.internalFindViewById(R.id.text_time);
        subjectText = (TextView) hasViews.internalFindViewById(R.id.text_subject);
        groupText = (TextView) hasViews.internalFindViewById(R.id.text_group_and_room);
        changesText = (TextView) hasViews.internalFindViewById(R.id.text_adnotacja_zmian);
        numberText = (TextView) hasViews.internalFindViewById(R.id.text_num);
    }
}
