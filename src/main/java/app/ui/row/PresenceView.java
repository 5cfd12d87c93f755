/*
 * Builds a presence row in code. The static create method calls onFinishInflate right after
 * construction, which inflates row_presence and then fires the view's own notifier. That notifier
 * calls onViewChanged, which fills the six inherited fields. The constructor's init must run first
 * so that the notifier has this view registered as its listener.
 */
package app.ui.row;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.views.text.ResizableTextView;

public final class PresenceView extends PresenceBaseView implements HasViews, OnViewChangedListener {

    /**
     * Makes inflation and field binding happen only once, even if onFinishInflate is called by
     * both create and the framework.
     */
    private boolean alreadyInflated = false;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    public PresenceView(Context context) {
        super(context);
        init();
    }

    /**
     * The returned view is already inflated and bound, so a caller can call bindPresence on it
     * straight away.
     */
    public static PresenceBaseView create(Context context) {
        PresenceView v = new PresenceView(context);
        v.onFinishInflate();

        return v;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated) {
            alreadyInflated = true;
            RelativeLayout.inflate(getContext(), R.layout.row_presence, this);
            onViewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    // Registers this view with its own notifier, then restores the previous one
    private void init() {
        // Registrations go to the current static notifier, so this view's own notifier is made
        // current around the register call and the displaced one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        Resources r = getContext().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        r.getString(R.string.missing_text);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each id must exist in row_presence with the matching type. In particular, text_num has
        // to be a ResizableTextView, or the cast throws.
        timeText = (TextView) hasViews.internalFindViewById(R.id.text_time);
        subjectText = (TextView) hasViews.internalFindViewById(R.id.text_subject);
        typeText = (TextView) hasViews.internalFindViewById(R.id.text_type);
        iconView = (ImageView) hasViews.internalFindViewById(R.id.image_placeholder);
        iconFrame = (FrameLayout) hasViews.internalFindViewById(R.id.image_frame);
        numberText = (ResizableTextView) hasViews.internalFindViewById(R.id.text_num);
    }
}
