/*
 * Fills the exam detail views from exam when preferences load, then hides the rows that have
 * nothing to show: the description, the teacher and the split.
 */
package pl.velrilia.uonetmobile.presentation.screens.exam;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import pl.velrilia.uonetmobile.model.entities.data.ExamEntity;
import pl.velrilia.uonetmobile.presentation.core.fragment.BaseFragment;

public class ExamDetailFragment extends BaseFragment {
    protected TextView dateView;
    protected TextView typeView;
    protected TextView subjectView;
    protected TextView descriptionView;
    protected TextView splitShortView;
    protected TextView employeeLabelView;
    protected TextView teacherView;
    protected View descriptionLabelView;

    /**
     * Must be set before loadPreferences runs, since every line there reads from it.
     */
    protected ExamEntity exam;

    @Override
    public void loadPreferences() {
        // The superclass runs first, before any view text is set.
        super.loadPreferences();
        FragmentActivity activity = getActivity();
        // Each formatted getter takes the activity as its Context.
        this.dateView.setText(this.exam.getFormattedDate(activity));
        this.typeView.setText(this.exam.getFormattedType(activity));
        this.subjectView.setText(this.exam.getFormattedSubject(activity));
        this.descriptionView.setText(this.exam.getFormattedDescription(activity));
        // May be null or empty; the last line then hides this view.
        this.splitShortView.setText(this.exam.getmSplitShort());
        this.teacherView.setText(this.exam.getFormattedTeacher(activity));

        // Hides the description and its label when it equals the title, so the text isn't shown
        // twice.
        if (this.title.equals(this.exam.getFormattedDescription(activity))) {
            this.descriptionView.setVisibility(View.GONE);
            this.descriptionLabelView.setVisibility(View.GONE);
        }

        // With no employee, the teacher text and its label are both hidden; otherwise both keep
        // their layout visibility.
        if (this.exam.getmEmployee() == null) {
            teacherView.setVisibility(View.GONE);
            this.employeeLabelView.setVisibility(View.GONE);
        }
        // Unlike the other rows, this visibility is set either way: GONE for a null or empty
        // split, VISIBLE otherwise.
        this.splitShortView.setVisibility(this.exam.getmSplitShort() == null || "".equals(exam.getmSplitShort()) ? View.GONE : View.VISIBLE);
    }
}
