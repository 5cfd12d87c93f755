/*
 * Builds a note row in code. The static create method constructs the view and calls
 * onFinishInflate at once, which inflates row_note and fills the three inherited text fields
 * through onViewChanged. The listener registration done in the constructor's init is what lets the
 * notifier reach onViewChanged once inflation has finished.
 */
package app.ui.row;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.velrilia.uonetmobile.R;

public final class NoteView extends NoteBaseView implements HasViews, OnViewChangedListener {

    /**
     * Ensures the layout is inflated and the fields bound at most once per view, however many
     * times onFinishInflate runs.
     */
    private boolean alreadyInflated = false;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    public NoteView(Context context) {
        super(context);
        init();
    }

    /**
     * Use this instead of the constructor; a view built in code is not inflated from XML, so the
     * explicit onFinishInflate call is what gives it children.
     */
    public static NoteBaseView create(Context context) {
        NoteView v = new NoteView(context);
        v.onFinishInflate();

        return v;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated) {
            alreadyInflated = true;
            RelativeLayout.inflate(getContext(), R.layout.row_note, this);
            onViewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    // Registers this view with its own notifier, then restores the previous one
    private void init() {
        // The static current notifier receives registrations. It is replaced only for the duration
        // of the register call, so that this listener lands on onViewChangedNotifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The ids must exist in row_note as TextViews; bindNote checks only teacherText for null
        // before using all three.
        teacherText = (TextView) hasViews.internalFindViewById(R.id.text_teacher);
        categoryText = (TextView) hasViews.internalFindViewById(R.id.text_category);
        noteText = (TextView) hasViews.internalFindViewById(R.id.text_note);
    }
}
