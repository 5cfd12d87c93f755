/*
 * Shows one presence entry in a row: bindPresence writes the time, subject, category and number
 * into text views and sets an icon with a colored frame. The view fields are filled by a subclass
 * after inflation; until then bindPresence returns at once.
 */
package app.ui.row;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.model.entities.data.PresenceEntity;
import pl.velrilia.uonetmobile.views.text.ResizableTextView;

public class PresenceBaseView extends RelativeLayout {

    protected Context context;

    protected TextView timeText;

    protected TextView subjectText;

    protected TextView typeText;

    protected ImageView iconView;

    protected FrameLayout iconFrame;

    protected ResizableTextView numberText;

    public PresenceBaseView(Context context) {
        super(context);
        this.context = context;
    }

    public void bindPresence(PresenceEntity item) {
        // Views are not bound yet
        if (timeText == null)
            return;

        timeText.setText(item.getFormattedTime(context));
        subjectText.setText(item.getFormattedSubject(context));
        typeText.setText(item.getFormattedCategory(context));
        // Appending an empty string turns the number into decimal text. Passing a bare int to
        // setText would be read as a string resource id instead.
        numberText.setText(item.getmNumber() + "");

        // A hidden icon clears the image and makes the frame transparent. Otherwise the entity's
        // icon is tinted white with SRC_IN, keeping only its shape, and drawn over the entity's
        // color resource used as the frame background.
        if (item.isIconHidden()) {
            iconView.setImageDrawable(null);
            iconFrame.setBackgroundResource(R.color.transparent);

        } else {
            iconView.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            iconView.setImageResource(item.getIcon());
            iconFrame.setBackgroundResource(item.getColor());
        }
    }
}
