/*
 * Shows one scheduled lesson in a row. bindSchedule fills in the time, subject, group, changes and
 * lesson number, hides the changes or group text when it has nothing to show, and sets the
 * subject's strike-through and bold style from the lesson's flags. missingText and the view fields
 * come from a subclass; until the fields are bound, the method returns early.
 */
package app.ui.row;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.velrilia.uonetmobile.model.entities.data.ScheduleEntity;

public class ScheduleBaseView extends RelativeLayout {

    protected Context context;

    protected TextView timeText;

    protected TextView subjectText;

    protected TextView groupText;

    protected TextView changesText;

    protected TextView numberText;

    protected String missingText;

    public ScheduleBaseView(Context context) {
        super(context);
        this.context = context;
    }

    public void bindSchedule(ScheduleEntity lesson) {
        // Views are not bound yet
        if (timeText == null)
            return;

        timeText.setText(lesson.getFormattedTime(context));
        subjectText.setText(lesson.getFormattedSubject(context));
        groupText.setText(lesson.getCombinedSplit(context));
        // The changes text is hidden only when it is exactly empty. The group text is hidden when
        // getCombinedSplit equals missingText.
        changesText.setText(lesson.getmScheduleChanges());
        // Appending an empty string turns the number into decimal text rather than having it read
        // as a resource id.
        numberText.setText(lesson.getmLessonNumber() + "");

        //Adnotacja
        if ("".equals(lesson.getmScheduleChanges()))
            changesText.setVisibility(View.GONE);
        else
            changesText.setVisibility(View.VISIBLE);

        //Podział grup
        if (missingText.equals(lesson.getCombinedSplit(context)))
            groupText.setVisibility(View.GONE);
        else
            groupText.setVisibility(View.VISIBLE);

        // Strike-through is added with a bitwise OR only when ismUnderlineName is true and the
        // changes text is non-null; otherwise it is cleared with AND NOT. Editing the existing
        // flags keeps any other paint flags. Clearing them means a strike set by an earlier bind
        // does not remain.
        if (lesson.ismUnderlineName() && lesson.getmScheduleChanges() != null)
            subjectText.setPaintFlags(subjectText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        else
            subjectText.setPaintFlags(subjectText.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));

        // The typeface is set on both branches, so a bold style from an earlier bind is undone.
        if (lesson.ismBoldName())
            subjectText.setTypeface(null, Typeface.BOLD);
        else
            subjectText.setTypeface(null, Typeface.NORMAL);
    }
}
