/*
 * Settings row, laid out vertically, with a title, an optional icon and a check box. The title and
 * icon come from XML attributes into fields, and a subclass binds the child views and calls
 * refreshViews to apply them. Until then the view fields are null and the setters cannot run. The
 * checked state is not stored here, only in the check box itself.
 */
package pl.velrilia.uonetmobile.views.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.velrilia.uonetmobile.R;

import pl.velrilia.uonetmobile.views.image.ColoredImageView;

public class SettingsTickView extends LinearLayout {
    protected CheckBox checkBox;
    protected ColoredImageView imageView;
    private String titleText = "";
    protected TextView titleView;
    private int imageResId = 0;

    public SettingsTickView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public SettingsTickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
        setOrientation(VERTICAL);
    }

    public SettingsTickView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        loadAttributes(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * A missing settingsTitle yields a null title, and a missing settingsImage yields 0, which
     * hides the icon.
     */
    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsTickView);
        titleText = a.getString(R.styleable.SettingsTickView_settingsTitle);
        imageResId = a.getResourceId(R.styleable.SettingsTickView_settingsImage, 0);
        a.recycle();
    }

    protected void refreshViews() {
        setTitleText(titleText);
        setImage(imageResId);
    }

    /**
     * Only forwards to the check box, so refreshViews never restores the checked state.
     */
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        titleView.setEnabled(enabled);
        imageView.setEnabled(enabled);
        // INVISIBLE rather than GONE keeps the check box's space, so the title and icon do not
        // shift when the row is disabled.
        checkBox.setVisibility(enabled ? VISIBLE : INVISIBLE);
    }

    public void setImage(int resId) {
        imageResId = resId;
        imageView.setImageResource(resId);
        imageView.setVisibility(imageResId == 0 ? GONE : VISIBLE);
    }

    public void setTitleText(String text) {
        titleText = text;
        titleView.setText(text);
    }
}
