/*
 * Builds a selectable receiver row in code. The static create method calls onFinishInflate after
 * construction, which inflates row_receiver and fires the view's own notifier, and onViewChanged
 * then sets senderText and checkBox. The constructor's init must already have registered this view
 * as that notifier's listener.
 */
package app.ui.row;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.velrilia.uonetmobile.R;

public final class ReceiverView extends ReceiverBaseView implements HasViews, OnViewChangedListener {

    /**
     * Makes sure row_receiver is inflated and the fields bound only once per view.
     */
    private boolean alreadyInflated = false;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    public ReceiverView(Context context) {
        super(context);
        init();
    }

    /**
     * Returns a view that is already inflated and bound, ready for bindAddress.
     */
    public static ReceiverBaseView create(Context context) {
        ReceiverView v = new ReceiverView(context);
        v.onFinishInflate();

        return v;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated) {
            alreadyInflated = true;
            RelativeLayout.inflate(getContext(), R.layout.row_receiver, this);
            onViewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    // Registers this view with its own notifier, then restores the previous one
    private void init() {
        // Registration goes to the current static notifier, so this view's notifier is made
        // current around the call and the previous one is restored afterwards.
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
        // senderText takes the view with id text_teacher. The layout must also hold a CheckBox
        // with id checkbox.
        senderText = (TextView) hasViews.internalFindViewById(R.id.text_teacher);
        checkBox = (CheckBox) hasViews.internalFindViewById(R.id.checkbox);
    }
}
