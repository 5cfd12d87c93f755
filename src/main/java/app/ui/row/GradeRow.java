/*
 * Base grade row that shows a grade, its category, its date and a marker icon on a background
 * chosen by the grade. The views are bound by a subclass, and `bind` does nothing until then.
 */
package app.ui.row;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.velrilia.uonetmobile.model.entities.data.GradeEntity;

public class GradeRow extends RelativeLayout {

    protected Context context;
    protected RelativeLayout wrapper;
    protected TextView gradeView;
    protected TextView typeView;
    protected TextView dateView;
    protected ImageView detailsIcon;

    public GradeRow(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The category view is made INVISIBLE rather than GONE, so it keeps its space. When `isGlobal`
     * is true, the icon shows only if `hideNew` is false and the grade is new for `period`. For
     * example, `isGlobal` true with `hideNew` true always hides it, while `isGlobal` false ignores
     * `hideNew`.
     */
    public void bind(GradeEntity grade, int period, boolean isGlobal, boolean hideNew) {
        // Only the grade view is checked; the others are expected to be bound with it.
        if (gradeView == null)
            return;

        // Background
        wrapper.setBackgroundDrawable(context.getResources().getDrawable(grade.getColor()));

        // Grade
        gradeView.setText(grade.getFormattedShortGrade(context));

        // Type
        typeView.setText(grade.getFormattedCategory(context));

        // Date
        dateView.setText(grade.getFormattedShortDate(context));

        // Category
        typeView.setVisibility(grade.getmCategory() == null ? INVISIBLE : VISIBLE);

        // Icon
        if (isGlobal)
            detailsIcon.setVisibility(!hideNew && grade.isNew(context, period) ? VISIBLE : INVISIBLE);
        else detailsIcon.setVisibility(grade.isNew(context, period) ? VISIBLE : INVISIBLE);
    }

}
