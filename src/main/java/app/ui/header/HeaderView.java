/*
 * Base header row with one title text view that a subclass binds; `setTitle` fills it from a
 * string resource and does nothing while it is still unbound.
 */
package app.ui.header;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class HeaderView extends RelativeLayout {

    protected TextView title;

    public HeaderView(Context context) {
        super(context);
    }

    public void setTitle(int resource) {
        if (title == null)
            return;

        title.setText(resource);
    }

}
