/*
 * An ImageView that tints its drawable with the coloredTint colour list from XML. SRC_IN mode
 * means only the drawable's opaque shape takes the colour. The tint follows the state given to
 * setEnabled. A view built with the context-only constructor has no list and is never tinted.
 */
package pl.velrilia.uonetmobile.views.image;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import pl.velrilia.uonetmobile.R;

public class ColoredImageView extends ImageView {
    private ColorStateList tintColors;

    public ColoredImageView(Context context) {
        super(context);
    }

    public ColoredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initColors(context, attrs);
    }

    public ColoredImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initColors(context, attrs);
    }

    private void initColors(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ColoredImageView);
        // This is null when the attribute is absent, which turns off tinting here and in
        // setEnabled.
        this.tintColors = ta.getColorStateList(R.styleable.ColoredImageView_coloredTint);
        ta.recycle();
        if (this.tintColors != null) {
            // The view starts with the enabled colour, falling back to the list's default colour
            // if no entry matches.
            this.setColorFilter(new PorterDuffColorFilter(this.tintColors.getColorForState(new int[]{android.R.attr.state_enabled}, this.tintColors.getDefaultColor()), PorterDuff.Mode.SRC_IN));
        }

    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled view looks up the fixed state value instead, and the default colour covers a
        // list with no matching entry.
        int state = enabled ? android.R.attr.state_enabled : -16842911;
        if (this.tintColors != null) {
            this.setColorFilter(new PorterDuffColorFilter(this.tintColors.getColorForState(new int[]{state}, this.tintColors.getDefaultColor()), PorterDuff.Mode.SRC_IN));
        }
        // Redraws so the new filter shows at once.
        this.invalidate();
    }
}
