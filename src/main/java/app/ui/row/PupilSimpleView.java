/*
 * Builds the compact pupil row in code. The constructor's init registers the view on its own
 * notifier and loads the prefixes and colors. Then create calls onFinishInflate, which inflates
 * row_pupils_simple and fires the notifier so that onViewChanged fills the three text fields.
 * After create returns, bindPupilSimple has both the views and the values it needs.
 */
package app.ui.row;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.velrilia.uonetmobile.R;

public final class PupilSimpleView extends PupilSimpleBaseView implements HasViews, OnViewChangedListener {

    /**
     * Limits inflation and binding to a single pass per view.
     */
    private boolean alreadyInflated = false;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    public PupilSimpleView(Context context) {
        super(context);
        init();
    }

    /**
     * Use this rather than the constructor; the explicit onFinishInflate call is what gives the
     * view its children.
     */
    public static PupilSimpleBaseView create(Context context) {
        PupilSimpleView v = new PupilSimpleView(context);
        v.onFinishInflate();

        return v;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated) {
            alreadyInflated = true;
            RelativeLayout.inflate(getContext(), R.layout.row_pupils_simple, this);
            onViewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    // Registers this view with its own notifier, loads resources, then restores the previous notifier
    private void init() {
        // Registration targets whichever static notifier is current, so this view's own notifier
        // is made current while registering and the displaced one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        Resources r = getContext().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);

        r.getString(R.string.missing_text);
        // The prefixes and colors are read in the constructor, so they are set before any
        // bindPupilSimple call. ContextCompat.getColor resolves the color resources to ARGB ints.
        pupilPrefix = r.getString(R.string.prefix_pupil);
        parentPrefix = r.getString(R.string.prefix_parent);
        pupilColor = ContextCompat.getColor(getContext(), R.color.color_main_base);
        parentColor = ContextCompat.getColor(getContext(), R.color.color_user);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // loginText takes the view whose id is text_role; the ids must exist in row_pupils_simple
        // as TextViews.
        schoolText = (TextView) hasViews.internalFindViewById(R.id.text_school);
        nameText = (TextView) hasViews.internalFindViewById(R.id.text_pupil);
        loginText = (TextView) hasViews.internalFindViewById(R.id.text_role);
    }
}
