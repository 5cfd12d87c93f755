/*
 * Builds a read-only mail address row in code. The static create method constructs the view and
 * then calls onFinishInflate, which inflates row_receiver_read_only and fires the view's own
 * notifier. The notifier calls onViewChanged, which sets the inherited senderView. The
 * registration done in the constructor is what connects the notifier to this view.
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

/**
 * Row for one mail address with no checkbox; senderView, declared in MailAddressRow, is filled in
 * by onViewChanged.
 */
public final class ReadOnlyReceiverView extends MailAddressRow implements HasViews, OnViewChangedListener {

    /**
     * Keeps inflation and binding to one pass, even if onFinishInflate runs again.
     */
    private boolean alreadyInflated = false;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    public ReadOnlyReceiverView(Context context) {
        super(context);
        init();
    }

    /**
     * The result is typed as MailAddressRow, so callers use only the inherited API, with
     * senderView already bound.
     */
    public static MailAddressRow create(Context context) {
        ReadOnlyReceiverView v = new ReadOnlyReceiverView(context);
        v.onFinishInflate();

        return v;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated) {
            alreadyInflated = true;
            RelativeLayout.inflate(getContext(), R.layout.row_receiver_read_only, this);
            onViewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    // Registers this view with its own notifier, then restores the previous one
    private void init() {
        // The listener is registered on whichever static notifier is current. This view's notifier
        // is therefore made current just for that call, and the previous one is put back.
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
        // row_receiver_read_only must contain a TextView with id text_address, or the cast fails.
        senderView = (TextView) hasViews.internalFindViewById(R.id.text_address);
    }
}
