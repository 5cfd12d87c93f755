/*
 * Shows one account row, with an avatar chosen from the pupil's role and the pupil's login as
 * text.
 */
package app.ui.account;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;

public class AccountCellView extends RelativeLayout {
    protected ImageView avatarView;

    protected TextView emailView;

    public AccountCellView(Context context) {
        super(context);
    }

    public void bind(PupilEntity pupil) {
        // The role is compared ignoring case, and every other role gets the pupil icon; while the
        // views are still null before inflation, nothing is set.
        if (avatarView != null && pupil != null) {
            avatarView.setImageResource("opiekun".equalsIgnoreCase(pupil.getmUserRole()) ? R.drawable.ic_parent : R.drawable.ic_pupils);
        }

        if (emailView != null && pupil != null) {
            emailView.setText(pupil.getmUserLogin());
        }
    }
}
