/*
 * Every constructor finishes with init, so the view gets uniform auto-sizing whether it is built
 * in code or inflated from a layout.
 */
package pl.velrilia.uonetmobile.views.text;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

/**
 * Text view whose text size shrinks so the text fits its bounds.
 */
public class ResizableTextView extends AppCompatTextView {

    public ResizableTextView(Context context) {
        super(context);
        init();
    }

    public ResizableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ResizableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Uses the library's default minimum, maximum and step sizes; the fitting itself is done
        // by the platform's auto-sizing.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }
}
