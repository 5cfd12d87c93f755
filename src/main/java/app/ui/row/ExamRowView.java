/*
 * Builds an exam row by inflating row_exam into itself and binding its four text views into
 * ExamRow's fields. The constructor registers this view on its own notifier. `create()` calls
 * `onFinishInflate`, which inflates the layout once and fires that notifier. `onViewChanged` then
 * looks up the group, subject, teacher and type views by ID. `bind` stays inert until the type
 * view has been found.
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

public final class ExamRowView extends ExamRow implements HasViews, OnViewChangedListener {

    /**
     * The flag guards against a second inflation, which would add a duplicate set of children.
     */
    private boolean inflated = false;

    private final OnViewChangedNotifier binder = new OnViewChangedNotifier();

    public ExamRowView(Context context) {
        super(context);
        setup();
    }

    public static ExamRow create(Context context) {
        ExamRowView view = new ExamRowView(context);
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onFinishInflate() {
        if(!inflated) {
            inflated = true;
            RelativeLayout.inflate(getContext(), R.layout.row_exam, ExamRowView.this);
            binder.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void setup() {
        // The previous notifier is saved so it can be put back after this view has registered on
        // its own one.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(binder);

        OnViewChangedNotifier.registerOnViewChangedListener(ExamRowView.this);

        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        // Each lookup casts to TextView, so the matching IDs in row_exam must be text views.
        ExamRowView.super.splitShort = (TextView) viewFinder.internalFindViewById(R.id.text_group);
        ExamRowView.super.subject = (TextView) viewFinder.internalFindViewById(R.id.text_subject);
        ExamRowView.super.teacher = (TextView) viewFinder.internalFindViewById(R.id.text_teacher);
        ExamRowView.super.type = (TextView) viewFinder.internalFindViewById(R.id.text_type);
    }

}
