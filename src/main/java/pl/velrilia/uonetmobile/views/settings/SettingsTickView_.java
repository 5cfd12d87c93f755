package pl.velrilia.uonetmobile.views.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.view.Injectable;
import app.view.InjectionContext;
import app.view.ViewFinder;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.views.image.ColoredImageView;

/**
 * Inflates row_settings_tick into itself, binds title, icon and checkbox, then applies the
 * attribute values.
 */
public final class SettingsTickView_ extends SettingsTickView implements ViewFinder, Injectable {
    private boolean alreadyInflated_ = false;
    private final InjectionContext viewNotifier = new InjectionContext();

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
        // register runs with viewNotifier as the current context, and the caller's context is
        // restored afterwards.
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
        // Guard so the row layout is inflated and injected at most once.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.row_settings_tick, this);
            viewNotifier.injectViews(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void inject(ViewFinder finder) {
        titleView = (TextView) finder.findView(R.id.text_title);
        imageView = (ColoredImageView) finder.findView(R.id.image_placeholder);
        checkBox = (CheckBox) finder.findView(R.id.image_switch);
        // Must follow the lookups: refreshViews uses titleView and imageView.
        refreshViews();
    }
}
