/*
 * Base teacher row that shows a role, a name, a subject and a tinted mail icon. The `settings`
 * string chooses which of role and subject appear. A role matching `headmasterRole` swaps in the
 * headmaster texts.
 */
package app.ui.row;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.model.entities.teachers.TeacherRelationEntity;

public class TeacherRow extends RelativeLayout {

    /**
     * Compared case-insensitively with the relation's role, and public and non-final, so other
     * code can reassign it.
     */
    public static String headmasterRole = "#dyrektor";

    protected Context context;

    protected TextView roleView;
    protected TextView nameView;
    protected TextView subjectView;
    protected ImageView mailIcon;

    protected String headmasterText;

    public TeacherRow(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * A `settings` value of "0" hides the role and "1" hides the subject; any other value shows
     * both when present. For example, "1" with role "#Dyrektor" shows `headmasterText` as the role
     * and the `headmaster` argument as the name.
     */
    public void bind(String settings, TeacherRelationEntity relation, String headmaster) {
        if (roleView == null)
            return;

        // A null role gives false here, because `equalsIgnoreCase` returns false for null.
        boolean isHeadmaster = headmasterRole.equalsIgnoreCase(relation.getmRole());

        // Role
        if (relation.getmRole() == null || "0".equals(settings))
            roleView.setVisibility(GONE);
        else {
            roleView.setVisibility(VISIBLE);
            // The role text is swapped for the localized headmaster text only when it matches.
            roleView.setText(isHeadmaster ? headmasterText : relation.getmRole());
        }

        // Name
        nameView.setText(isHeadmaster ? headmaster : relation.getFormattedName(context));

        // Subject
        if (relation.getmSubject() == null || "1".equals(settings))
            subjectView.setVisibility(GONE);
        else {
            subjectView.setVisibility(VISIBLE);
            // The subject is non-null here, because the branch above handles null.
            subjectView.setText(relation.getmSubject().getmName());
        }

        // Mail Icon
        mailIcon.setImageResource(R.drawable.ic_send_mail);
        // SRC_IN tints the icon's opaque pixels with one resource color and keeps their alpha.
        mailIcon.setColorFilter(getResources().getColor(R.color.color_icon_common_2), PorterDuff.Mode.SRC_IN);
    }

}
