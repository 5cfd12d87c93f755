/*
 * Builds a homework row by inflating row_homework into itself and binding its two text views into
 * HomeworkRow. The constructor registers this view on its own notifier. `create()`, or a later
 * `onFinishInflate`, inflates the layout once and fires the notifier. `onViewChanged` then finds
 * the subject and teacher views. `bind` does nothing until the subject view is set.
 */
package app.ui.row;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.velrilia.uonetmobile.R;

public final class HomeworkRowView extends HomeworkRow implements HasViews, OnViewChangedListener {

    /**
     * Keeps the layout from being inflated twice into the same view.
     */
    private boolean inflated = false;

    private final OnViewChangedNotifier binder = new OnViewChangedNotifier();

    public HomeworkRowView(Context context) {
        super(context);
        setup();
    }

    public static HomeworkRow create(Context context) {
        HomeworkRowView view = new HomeworkRowView(context);
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onFinishInflate() {
        if(!inflated) {
            inflated = true;
            RelativeLayout.inflate(getContext(), R.layout.row_homework, HomeworkRowView.this);
            binder.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void setup() {
        // This view's notifier is installed just long enough for the registration below.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(binder);

        OnViewChangedNotifier.registerOnViewChangedListener(HomeworkRowView.this);

        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        // The IDs text_subject and text_teacher also appear in row_exam, where ExamRowView binds
        // them.
        HomeworkRowView.super.subjectView = (TextView) viewFinder.internalFindViewById(R.id.text_subject);
        HomeworkRowView.super.teacherView = (TextView) viewFinder.internalFindViewById(R.id.text_teacher);
    }

}
