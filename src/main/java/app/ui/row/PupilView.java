/*
 * Builds the full pupil row in code. The constructor's init registers the view on its own notifier
 * and loads every string and color that bindPupil reads. Next, create calls onFinishInflate, which
 * inflates row_pupils and fires the notifier so that onViewChanged fills the seven view fields.
 * This order means that both views and values are ready when create returns.
 */
package app.ui.row;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.velrilia.uonetmobile.R;

public final class PupilView extends PupilBaseView implements HasViews, OnViewChangedListener {

    /**
     * Ensures row_pupils is inflated and the fields bound only once.
     */
    private boolean alreadyInflated = false;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    public PupilView(Context context) {
        super(context);
        init();
    }

    /**
     * Returns a view that is already inflated and bound, ready for bindPupil.
     */
    public static PupilBaseView create(Context context) {
        PupilView v = new PupilView(context);
        v.onFinishInflate();

        return v;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated) {
            alreadyInflated = true;
            RelativeLayout.inflate(getContext(), R.layout.row_pupils, this);
            onViewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    // Registers this view with its own notifier, loads resources, then restores the previous notifier
    private void init() {
        // Registrations go to the current static notifier, so it is swapped for this view's own
        // notifier around the register call and then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        Resources r = getContext().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);

        // Loads everything bindPupil needs besides the views: the account prefix, the missing-text
        // marker the school is compared against, and four ARGB colors. For term 0 the background
        // is color_secondary_11; otherwise it is white.
        accountPrefix = r.getString(R.string.prefix_account);
        missingText = r.getString(R.string.missing_text);
        pupilColor = ContextCompat.getColor(getContext(), R.color.color_main_base);
        parentColor = ContextCompat.getColor(getContext(), R.color.color_user);
        termZeroColor = ContextCompat.getColor(getContext(), R.color.color_secondary_11);
        termColor = ContextCompat.getColor(getContext(), R.color.white);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each id must exist in row_pupils with the matching type; layout_message must be a
        // RelativeLayout, or the cast throws.
        avatarView = (ImageView) hasViews.internalFindViewById(R.id.image_placeholder);
        pupilNameText = (TextView) hasViews.internalFindViewById(R.id.text_pupil);
        schoolText = (TextView) hasViews.internalFindViewById(R.id.text_school);
        messageCountText = (TextView) hasViews.internalFindViewById(R.id.text_message_count);
        accountText = (TextView) hasViews.internalFindViewById(R.id.text_account);
        messageLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.layout_message);
        roleText = (TextView) hasViews.internalFindViewById(R.id.text_role);
    }
}
