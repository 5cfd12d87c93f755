/*
 * Shows a compact pupil or parent row: bindPupilSimple writes the name and school, then writes a
 * login line with a role prefix and colors all three texts by role. The prefixes and colors are
 * set by a subclass before binding. The method returns early while nameText is still null.
 */
package app.ui.row;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;

public class PupilSimpleBaseView extends RelativeLayout {

    protected Context context;

    protected TextView schoolText;

    protected TextView nameText;

    protected TextView loginText;

    protected int parentColor;
    protected int pupilColor;
    protected String pupilPrefix;
    protected String parentPrefix;

    public PupilSimpleBaseView(Context context) {
        super(context);
        this.context = context;
    }

    public void bindPupilSimple(PupilEntity pupil) {
        // Views are not bound yet
        if (nameText == null)
            return;

        nameText.setText(pupil.getFormattedName(context));
        schoolText.setText(pupil.getFormattedSchool(context));

        //Opiekun
        if ("opiekun".equalsIgnoreCase(pupil.getmUserRole())) {
            // The role match is case-insensitive. A parent gets parentPrefix and parentColor. Any
            // other role, including a null one, gets pupilPrefix and pupilColor.
            loginText.setText(parentPrefix + " " + pupil.getmUserLogin());
            nameText.setTextColor(parentColor);
            schoolText.setTextColor(parentColor);
            loginText.setTextColor(parentColor);

        } else {
            loginText.setText(pupilPrefix + " " + pupil.getmUserLogin());
            nameText.setTextColor(pupilColor);
            schoolText.setTextColor(pupilColor);
            loginText.setTextColor(pupilColor);
        }
    }
}
