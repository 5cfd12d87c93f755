/*
 * Shows a pupil or parent account in a row. bindPupil sets the background from the term id, picks
 * icon and text colors by role, hides the school when it matches missingText, shrinks the name
 * text as it grows longer, and shows an unread mail badge only for a nonzero count. The colors,
 * prefix and missingText come from a subclass before binding. The view fields stay null until
 * inflation, and bindPupil returns early until then.
 */
package app.ui.row;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;

public class PupilBaseView extends RelativeLayout {

    protected Context context;

    protected ImageView avatarView;

    protected TextView pupilNameText;

    protected TextView schoolText;

    protected TextView messageCountText;

    protected TextView accountText;

    protected RelativeLayout messageLayout;

    protected TextView roleText;

    /**
     * These are ARGB color values, not resource ids; a subclass resolves them from resources
     * before binding.
     */
    @ColorInt
    protected int pupilColor;

    @ColorInt
    protected int parentColor;

    @ColorInt
    protected int termZeroColor;

    @ColorInt
    protected int termColor;

    protected String accountPrefix;
    protected String missingText;

    public PupilBaseView(Context context) {
        super(context);
        this.context = context;
    }

    public void bindPupil(PupilEntity pupil, int unreadMails) {
        // Views are not bound yet
        if (pupilNameText == null)
            return;

        // A term id of 0 selects termZeroColor as the row background; any other id selects
        // termColor.
        setBackgroundColor(pupil.getmTermId() == 0 ? termZeroColor : termColor);

        pupilNameText.setText(pupil.getFormattedName(context));
        // The role is compared with the literal case-insensitively, so a null role safely falls to
        // the pupil icon.
        avatarView.setImageResource("opiekun".equalsIgnoreCase(pupil.getmUserRole()) ? R.drawable.ic_parent : R.drawable.ic_pupils);
        // A null role and an empty role both show as empty text.
        roleText.setText((pupil.getmUserRole() == null || pupil.getmUserRole().equals("")) ? "" : pupil.getmUserRole());
        accountText.setText(accountPrefix + " " + pupil.getmUserName());
        schoolText.setText(pupil.getFormattedSchool(context));

        //Opiekun
        if ("opiekun".equalsIgnoreCase(pupil.getmUserRole())) {
            // In the parent branch the tinted avatar and all four texts take parentColor, and the
            // account line is shown. The pupil branch uses pupilColor and hides the account line
            // with GONE.
            avatarView.setImageResource(R.drawable.ic_parent);
            avatarView.setColorFilter(parentColor, PorterDuff.Mode.SRC_IN);
            roleText.setTextColor(parentColor);
            pupilNameText.setTextColor(parentColor);
            accountText.setTextColor(parentColor);
            accountText.setVisibility(View.VISIBLE);
            schoolText.setTextColor(parentColor);

        } else {
            avatarView.setImageResource(R.drawable.ic_pupils);
            avatarView.setColorFilter(pupilColor, PorterDuff.Mode.SRC_IN);
            roleText.setTextColor(pupilColor);
            pupilNameText.setTextColor(pupilColor);
            accountText.setTextColor(pupilColor);
            schoolText.setTextColor(pupilColor);
            accountText.setVisibility(View.GONE);
        }

        //Szkoła
        schoolText.setVisibility(missingText.equals(pupil.getFormattedSchool(context)) ? View.GONE : View.VISIBLE);

        //Tekst
        float maxTextSize = context.getResources().getDimension(R.dimen.text_big);
        float minTextSize = context.getResources().getDimension(R.dimen.text_small);
        // The name shrinks by one pixel for every four characters, using integer division, but
        // never below text_small. For example, a 10-character name gives 10 / 4 = 2, so its size
        // is text_big minus 2 px.
        float textSize = Math.max(minTextSize, maxTextSize - (pupilNameText.getText().length() / 4));
        // The size is given in pixels because getDimension already returned pixels; the default
        // unit would treat the number as sp.
        pupilNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // A count of zero removes the badge layout entirely. Any other count, including a negative
        // one, is shown as decimal text.
        if (unreadMails == 0)
            messageLayout.setVisibility(View.GONE);
        else {
            messageLayout.setVisibility(View.VISIBLE);
            messageCountText.setText(unreadMails + "");
        }
    }
}
