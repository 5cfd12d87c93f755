package app.ui.row;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.velrilia.uonetmobile.model.entities.grades.SummaryGradeEntity;

/**
 * Base summary-grade row with a main block and an optional second block. The main block holds a
 * background, a description and an entry; the second block has its own description and entry. The
 * off and not-classified texts come from a subclass.
 */
public class GradeSummaryRow extends RelativeLayout {

    protected Context context;

    protected ViewGroup gradeLayout;
    protected ViewGroup altLayout;

    protected TextView descriptionView;
    protected TextView entryView;
    protected TextView description2View;
    protected TextView entry2View;

    protected String offText;
    protected String notClassText;

    public GradeSummaryRow(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * With one entry, "-1" shows `offText` and "-2" shows `notClassText`; any other value is shown
     * as is. With two entries, "-1" in the first one is shown literally. For example, entries
     * ["5", "4"] show 5 and then 4 in the second block.
     */
    public void bind(SummaryGradeEntity summaryGrade) {
        // Returns on a null summary or before the views are bound.
        if (summaryGrade == null || gradeLayout == null || context == null)
            return;

        Resources resources = context.getResources();

        // Description 1
        gradeLayout.setBackgroundDrawable(resources.getDrawable(summaryGrade.colorRes(0)));
        descriptionView.setText(summaryGrade.descriptionRes(0));

        // Entry 1
        entryView.setText(summaryGrade.entry(0));
        // if -1 then grade is off
        if (summaryGrade.length() == 1 && "-1".equals(summaryGrade.entry(0)))
            entryView.setText(offText);
        // if -2 then show the not-classified text
        if (summaryGrade.length() == 1 && "-2".equals(summaryGrade.entry(0)))
            entryView.setText(notClassText);

        // Description 2
        boolean visible = summaryGrade.length() == 2 && !summaryGrade.entry(1).equals("");

        // GONE is set whenever the second block is not shown, so its earlier text does not stay
        // visible.
        altLayout.setVisibility(visible ? VISIBLE : GONE);
        if (visible) {

            description2View.setText(summaryGrade.descriptionRes(1));

            // Entry2
            entry2View.setText(summaryGrade.entry(1));
        }
    }

}
