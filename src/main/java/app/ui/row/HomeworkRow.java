/*
 * Base homework row that shows the subject and teacher, formatted by the homework entity. Its text
 * views are bound by a subclass.
 */
package app.ui.row;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.velrilia.uonetmobile.model.entities.data.HomeworkEntity;

public class HomeworkRow extends RelativeLayout {

    protected Context context;

    protected TextView subjectView;
    protected TextView teacherView;

    public HomeworkRow(Context context) {
        super(context);
        this.context = context;
    }

    public void bind(HomeworkEntity homework) {
        // Returns before binding; the teacher view is assumed to be bound along with the subject
        // view.
        if (subjectView == null)
            return;

        // Subject
        subjectView.setText(homework.getFormattedSubject(context));

        // Teacher
        teacherView.setText(homework.getFormattedTeacher(context));
    }

}
