/*
 * A vertical empty-state panel with an icon in the top four fifths of its height and a centred
 * message in the last fifth, both set from XML attributes. The icon sits in a horizontal row that
 * leaves a fifth of the width blank on each side. When autoSize is on, onMeasure shrinks the
 * message text to fit its slot and keep it within two lines.
 */
package pl.velrilia.uonetmobile.views.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.velrilia.uonetmobile.R;

public class NoDataView extends LinearLayout {

    private DisplayMetrics metrics;
    private Drawable image;
    private float textSize;
    private float imageMargin;
    private boolean autoSize;

    private ImageView imageView;
    private TextView messageView;

    public NoDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NoDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        setWeightSum(5);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NoDataView);
        String message = a.getString(R.styleable.NoDataView_noDataMessage);
        // Absent colours read as 0, which as an ARGB value has zero alpha.
        int iconColor = a.getColor(R.styleable.NoDataView_noDataImageColor, 0);
        int textColor = a.getColor(R.styleable.NoDataView_noDataTextColor, 0);

        metrics = context.getResources().getDisplayMetrics();

        image = a.getDrawable(R.styleable.NoDataView_noDataImage);
        imageMargin = a.getDimension(R.styleable.NoDataView_noDataImageMargin, 0);
        // Text size is read in pixels and kept, as onMeasure sizes it, in pixels over density;
        // 12 when the attribute is absent.
        textSize = a.getDimension(R.styleable.NoDataView_noDataTextSize, 12 * metrics.density) / metrics.density;

        // Auto sizing stays on unless the XML turns it off.
        autoSize = a.getBoolean(R.styleable.NoDataView_noDataTextAutoSize, true);
        a.recycle();

        //Ustawia kolor ikony
        if (image != null)
            image.setColorFilter(new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN));

        //Utworzenie ikony
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageDrawable(image);

        //Utworzenie wiadomości
        messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextColor(textColor);
        messageView.setTextSize(textSize);
        messageView.setGravity(Gravity.CENTER);

        //Ustawia proporcje między ikoną a wiadomością. Ikona zajmuje prawie 4/5 widoku, a wiadomość reszte
        LayoutParams iconParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        iconParams.weight = 4;

        //Wyśrodkowanie ikony (ustawia ikone na 3/5 widoku)
        addView(createLayout(context), iconParams);

        //Dodanie wiadomości
        LayoutParams messageParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        messageParams.weight = 1;
        addView(messageView, messageParams);
    }

    private LinearLayout createLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setWeightSum(5);


        //Puste miejsce (1/5 lewej strony)
        LinearLayout.LayoutParams leftParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        leftParams.weight = 1;
        layout.addView(new View(context), leftParams);

        //Ikona (3/5 widoku)
        LinearLayout.LayoutParams iconParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        iconParams.weight = 3;
        // The margin is read in pixels and truncated by the int cast, so 7.6 px becomes 7.
        iconParams.setMargins((int) imageMargin, (int) imageMargin, (int) imageMargin, (int) imageMargin);
        layout.addView(imageView, iconParams);

        //Puste miejsce (1/5 prawej strony)
        LinearLayout.LayoutParams rightParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        rightParams.weight = 1;
        layout.addView(new View(context), rightParams);

        return layout;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Children are measured first, so messageView has a measured height to scale from.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (autoSize) {
            // The budget is two thirds of the message height divided by density. For example, 60
            // px at density 2 gives 19.8, so a size of 24 drops to 19.8.
            float height = messageView.getMeasuredHeight() * 0.66f / metrics.density;
            if (textSize > height) {
                textSize = height;
                messageView.setTextSize(textSize);
            }

            while (messageView.getLineCount() > 2) {
                // Each pass raises the size to the power 0.93, so 19.8 becomes about 16.1. At a
                // size of 1 the power leaves the value unchanged, so the step falls back to
                // subtracting 1 and the loop keeps moving.
                float newSize = (float) Math.pow(textSize, 0.93);
                if (textSize == newSize)
                    newSize = textSize - 1;

                textSize = newSize;
                messageView.setTextSize(textSize);
            }

            // Text that still takes exactly two lines is drawn at half the current size, while the
            // field keeps the unhalved value.
            if (messageView.getLineCount() == 2) {
                messageView.setTextSize(textSize / 2);
            }
        }
    }

    public void setImage(Drawable image) {
        this.image = image;
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setMessage(int resId) {
        messageView.setText(resId);
    }
}
