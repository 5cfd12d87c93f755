/*
 * Shows a title with an optional subtitle, hiding the subtitle when it is absent or empty, or when
 * the title equals missingText.
 */
package app.ui.header;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TextHeaderView extends RelativeLayout {
    protected TextView titleView;

    protected TextView subtitleView;

    protected String missingText;

    public TextHeaderView(Context context) {
        super(context);
    }

    public void bind(String title, String subtitle) {
        // Only subtitleView is checked; titleView is assumed to be bound whenever subtitleView is.
        if (subtitleView == null) return;
        // missingText must be non-null here. For example, a title equal to missingText hides the
        // subtitle even when one is given, and a null subtitle hides it too.
        if (subtitle == null || missingText.equals(title)) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setText(subtitle);
            // An empty subtitle is set but hidden, so a row bound with "" shows no subtitle line.
            subtitleView.setVisibility("".equals(subtitle) ? View.GONE : View.VISIBLE);
        }
        titleView.setText(title);
    }
}
