/*
 * Fragment that fills a lesson detail view from a ScheduleEntity each time it resumes. It sets the
 * text of each field and chooses between the current and the previous teacher. It shows the
 * changes text only when it exists, and styles the subject with underline and bold. Any field
 * whose formatted text equals title is then hidden, together with its prefix label.
 */
package pl.velrilia.uonetmobile.presentation.screens.schedule;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import pl.velrilia.uonetmobile.model.entities.data.ScheduleEntity;
import pl.velrilia.uonetmobile.presentation.core.fragment.BaseFragment;

public class ScheduleDetailFragment
    extends BaseFragment
{

    protected TextView dateView;
    protected TextView timeView;
    protected TextView subjectView;
    protected TextView splitView;
    protected TextView roomView;
    protected TextView teacherView;
    protected TextView weekdayView;
    protected TextView changesView;
    protected View splitPrefix;
    protected View roomPrefix;
    protected View teacherPrefix;
    protected ScheduleEntity entity;

    @Override
    protected void loadPreferences() {
        super.loadPreferences();
    }

    /**
     * entity and every view field must be set before this runs, or the first setText throws
     * NullPointerException.
     */
    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        dateView.setText(entity.getFormattedDate(activity));
        timeView.setText(entity.getFormattedTime(activity));
        subjectView.setText(entity.getFormattedSubject(activity));
        splitView.setText(entity.getFormattedSplit(activity));
        roomView.setText(entity.getFormattedRoom(activity));
        // A positive current teacher id wins. Otherwise a positive old teacher id is shown. If
        // neither id is positive, the teacher text is left unchanged.
        if (entity.getmTeacherId()> 0) {
            teacherView.setText(entity.getFormattedTeacher(activity));
        } else {
            if (entity.getmOldTeacherId()> 0) {
                teacherView.setText(entity.getFormattedOldTeacher(activity));
            }
        }
        weekdayView.setText(entity.getFormattedWeekdayLesson(activity));
        changesView.setText(entity.getmScheduleChanges());
        // Null changes hide the row, and any non-null text, even empty, shows it.
        if (entity.getmScheduleChanges() == null) {
            changesView.setVisibility(View.GONE);
        } else {
            changesView.setVisibility(View.VISIBLE);
        }
        // The underline needs both the entity flag and non-null changes. Clearing uses AND with
        // the complement, so other paint bits survive. For example, flags 0x19 with
        // UNDERLINE_TEXT_FLAG 0x08 become 0x11.
        if ((entity.ismUnderlineName()&&(entity.getmScheduleChanges()!= null))) {
            subjectView.setPaintFlags((subjectView.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG));
        } else {
            subjectView.setPaintFlags((subjectView.getPaintFlags()& (~ Paint.UNDERLINE_TEXT_FLAG)));
        }
        if (entity.ismBoldName()) {
            subjectView.setTypeface(null, android.graphics.Typeface.BOLD);
        } else {
            subjectView.setTypeface(null, android.graphics.Typeface.NORMAL);
        }
        // These checks only ever set GONE and never restore VISIBLE, so a field hidden once stays
        // hidden for the life of the view.
        if (entity.getFormattedDate(activity).equals(title)) {
            dateView.setVisibility(View.GONE);
        }
        if (entity.getFormattedTime(activity).equals(title)) {
            timeView.setVisibility(View.GONE);
        }
        if (entity.getFormattedSplit(activity).equals(title)) {
            splitView.setVisibility(View.GONE);
            splitPrefix.setVisibility(View.GONE);
        }
        if (entity.getFormattedRoom(activity).equals(title)) {
            roomView.setVisibility(View.GONE);
            roomPrefix.setVisibility(View.GONE);
        }
        // The teacher row disappears only when both the current and the old teacher text equal
        // title.
        if ((entity.getFormattedTeacher(activity).equals(title)&&entity.getFormattedOldTeacher(activity).equals(title))) {
            teacherView.setVisibility(View.GONE);
            teacherPrefix.setVisibility(View.GONE);
        }
        if (entity.getFormattedWeekdayLesson(activity).equals(title)) {
            weekdayView.setVisibility(View.GONE);
        }
    }

}
