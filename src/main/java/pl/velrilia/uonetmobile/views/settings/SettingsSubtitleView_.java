/*
 * Concrete subtitled row that builds its own children. When inflation finishes, it inflates the
 * row_settings_subtitled layout into itself. Its private notifier then calls back onViewChanged,
 * which looks up the title, subtitle and icon views by id, stores them in the inherited fields and
 * calls refreshViews. Each constructor registers the instance as a listener on that notifier
 * before any inflation, so the callback is in place when onFinishInflate runs.
 */
package pl.velrilia.uonetmobile.views.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.views.image.ColoredImageView;

public final class SettingsSubtitleView_ extends SettingsSubtitleView implements HasViews, OnViewChangedListener {
    /**
     * Guards onFinishInflate so the layout is added and bound only once, even if the method runs
     * again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public SettingsSubtitleView_(Context context) {
        super(context);
        registerNotifier();
    }

    public SettingsSubtitleView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerNotifier();
    }

    public SettingsSubtitleView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        registerNotifier();
    }

    private void registerNotifier() {
        // The listener registers while viewNotifier is the current notifier, and the previous
        // notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets the notifier's listeners look up children of this view by id.
        return findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.row_settings_subtitled, this);
            viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts assume the layout declares these ids with these widget types; a different type
        // fails with ClassCastException.
        titleView = (TextView) hasViews.internalFindViewById(R.id.text_title);
        subtitleView = (TextView) hasViews.internalFindViewById(R.id.text_subtitle);
        imageView = (ColoredImageView) hasViews.internalFindViewById(R.id.image_placeholder);
        refreshViews();
    }
}
