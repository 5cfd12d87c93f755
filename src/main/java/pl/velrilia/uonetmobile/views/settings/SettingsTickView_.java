/*
 * Concrete tick row that inflates row_settings_tick into itself when inflation finishes, then
 * binds the title, icon and check box by id and applies the stored values. Binding goes through a
 * per-instance notifier. The constructors register this view as its listener, onFinishInflate
 * inflates the layout and fires notifyViewChanged, and onViewChanged does the lookups and calls
 * refreshViews. The parent's setters work only after this sequence.
 */
package pl.velrilia.uonetmobile.views.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.views.image.ColoredImageView;

public final class SettingsTickView_ extends SettingsTickView implements HasViews, OnViewChangedListener {
    /**
     * Set before inflating, so a repeated onFinishInflate does not add a second copy of the row.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public SettingsTickView_(Context context) {
        super(context);
        registerNotifier();
    }

    public SettingsTickView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerNotifier();
    }

    public SettingsTickView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        registerNotifier();
    }

    private void registerNotifier() {
        // The listener registers with viewNotifier as the current notifier, and the caller's
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Used by onViewChanged, through the HasViews interface, to find children of this view.
        return findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        // Guard so the row layout is inflated and bound at most once.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.row_settings_tick, this);
            viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = (TextView) hasViews.internalFindViewById(R.id.text_title);
        imageView = (ColoredImageView) hasViews.internalFindViewById(R.id.image_placeholder);
        // The check box is looked up under the image_switch id; each cast requires the layout
        // widget to have that type.
        checkBox = (CheckBox) hasViews.internalFindViewById(R.id.image_switch);
        refreshViews();
    }
}
