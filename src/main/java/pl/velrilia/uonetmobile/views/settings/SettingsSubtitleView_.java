package pl.velrilia.uonetmobile.views.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.view.Injectable;
import app.view.InjectionContext;
import app.view.ViewFinder;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.views.image.ColoredImageView;

/**
 * Inflates row_settings_subtitled into itself, binds the child views, then applies the values read
 * from XML attributes.
 */
public final class SettingsSubtitleView_ extends SettingsSubtitleView implements ViewFinder, Injectable {
    private boolean alreadyInflated_ = false;
    private final InjectionContext viewNotifier = new InjectionContext();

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
        // register runs while viewNotifier is the current context, and the previous current
        // context is put back afterwards.
        InjectionContext notifyOld_ = InjectionContext.replaceCurrent(viewNotifier);
        InjectionContext.register(this);
        InjectionContext.replaceCurrent(notifyOld_);
    }

    @Override
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        // The flag makes the row layout inflate only once, so children are never added twice.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.row_settings_subtitled, this);
            viewNotifier.injectViews(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void inject(ViewFinder finder) {
        titleView = (TextView) finder.findView(R.id.text_title);
        subtitleView = (TextView) finder.findView(R.id.text_subtitle);
        imageView = (ColoredImageView) finder.findView(R.id.image_placeholder);
        // refreshViews dereferences the three fields above, so it must stay after the lookups.
        refreshViews();
    }
}
