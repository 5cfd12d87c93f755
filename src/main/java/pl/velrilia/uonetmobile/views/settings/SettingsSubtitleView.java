/*
 * Settings row, laid out vertically, that shows a title, an optional subtitle and an optional
 * icon. The attribute constructors read the XML values into fields. The child view fields stay
 * null until a subclass binds them and calls refreshViews, which pushes the stored values through
 * the setters. Each setter stores its value and updates the matching child, so no setter may run
 * before binding.
 */
package pl.velrilia.uonetmobile.views.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.velrilia.uonetmobile.R;

import pl.velrilia.uonetmobile.views.image.ColoredImageView;

public class SettingsSubtitleView extends LinearLayout {
    protected ColoredImageView imageView;
    protected TextView subtitleView;
    /**
     * Starts empty, but loadAttributes overwrites it with null when the XML gives no
     * settingsTitle.
     */
    private String titleText = "";
    protected TextView titleView;
    private String subtitleText = "";
    /**
     * Zero means no icon, and setImage hides the image view for it.
     */
    private int imageResId = 0;

    public SettingsSubtitleView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public SettingsSubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
        setOrientation(VERTICAL);
    }

    public SettingsSubtitleView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        loadAttributes(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Reads the title, subtitle and icon resource from the styleable set, then recycles the
     * TypedArray, which must not be used after that.
     */
    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsSubtitleView);
        titleText = a.getString(R.styleable.SettingsSubtitleView_settingsTitle);
        subtitleText = a.getString(R.styleable.SettingsSubtitleView_settingsSubtitle);
        imageResId = a.getResourceId(R.styleable.SettingsSubtitleView_settingsImage, 0);
        a.recycle();
    }

    /**
     * Applies the stored values to freshly bound children, so values read from XML before binding
     * appear, with their visibility rules.
     */
    protected void refreshViews() {
        setTitleText(titleText);
        setSubtitleText(subtitleText);
        setImage(imageResId);
    }

    public void setImage(int resId) {
        imageResId = resId;
        imageView.setImageResource(resId);
        imageView.setVisibility(imageResId == 0 ? GONE : VISIBLE);
    }

    public void setSubtitleText(String text) {
        subtitleText = text;
        subtitleView.setText(text);
        // Hidden with GONE, taking no space, when the text is null or empty, for example when no
        // settingsSubtitle attribute was given; the title has no such rule.
        subtitleView.setVisibility(subtitleText == null || "".equals(subtitleText) ? GONE : VISIBLE);
    }

    public void setTitleText(String text) {
        titleText = text;
        titleView.setText(text);
    }
}
