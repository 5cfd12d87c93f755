/*
 * Base exam row that fills four text views: type, subject, group and teacher. The text comes from
 * formatting helpers on the exam entity. The group and teacher views are hidden when the exam has
 * no value for them.
 */
package app.ui.row;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.velrilia.uonetmobile.model.entities.data.ExamEntity;

public class ExamRow extends RelativeLayout {

    protected Context context;

    protected TextView type;
    protected TextView subject;
    protected TextView teacher;
    protected TextView splitShort;

    public ExamRow(Context context) {
        super(context);
        this.context = context;
    }

    public void bind(ExamEntity exam) {
        // Returns while the views are unbound; the other three are assumed to be bound along with
        // the type view.
        if (type == null)
            return;

        // Type
        type.setText(exam.getFormattedType(context));

        // Subject
        subject.setText(exam.getFormattedSubject(context));

        // Group
        splitShort.setVisibility(exam.getmSplitShort() == null || "".equals(exam.getmSplitShort()) ? GONE : VISIBLE);
        // The visibility is set on every call, so a row bound again with an exam that has no group
        // hides the old group.
        splitShort.setText(exam.getmSplitShort());

        // Teacher
        teacher.setVisibility(exam.getmEmployee() == null ? GONE : VISIBLE);
        // The text is still set when the view is hidden, through the entity's formatter.
        teacher.setText(exam.getFormattedTeacher(context));
    }

}
