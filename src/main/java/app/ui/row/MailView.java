/*
 * Builds a mail row in code. The static create method constructs the view and then calls
 * onFinishInflate itself, which inflates row_mail and fills the inherited fields before any caller
 * binds data. The constructor's init registers this view as a listener on its own notifier.
 * Inflation then fires that notifier, which calls onViewChanged to look up each child by id.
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

public final class MailView extends MailBaseView implements HasViews, OnViewChangedListener {

    /**
     * Keeps onFinishInflate from inflating the layout and binding the fields more than once, even
     * when the framework calls it again after create has.
     */
    private boolean alreadyInflated = false;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    public MailView(Context context) {
        super(context);
        init();
    }

    public static MailBaseView create(Context context) {
        MailView v = new MailView(context);
        v.onFinishInflate();

        return v;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated) {
            alreadyInflated = true;
            // Passing this as the root attaches the layout's children to this view, so the
            // findViewById lookups in onViewChanged can reach them.
            RelativeLayout.inflate(getContext(), R.layout.row_mail, this);
            onViewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    // Registers this view with its own notifier, then restores the previous one
    private void init() {
        // Registration goes to whichever static notifier is current. Swapping in
        // onViewChangedNotifier routes this listener to the notifier that onFinishInflate fires
        // later.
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
        // Each id must resolve to a child of the matching widget type, or the cast throws. An id
        // that is not found leaves its field null.
        participantText = (TextView) hasViews.internalFindViewById(R.id.text_sender);
        dateText = (TextView) hasViews.internalFindViewById(R.id.text_date);
        subjectText = (TextView) hasViews.internalFindViewById(R.id.text_subject);
        contentText = (TextView) hasViews.internalFindViewById(R.id.text_content);
        separatorView = hasViews.internalFindViewById(R.id.view_separator_vertical);
    }
}
