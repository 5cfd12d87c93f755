/*
 * Builds a teacher row by inflating row_teacher into itself and binding three text views and the
 * mail icon into TeacherRow. The constructor reads the headmaster string into the base class and
 * registers this view on its own notifier. `create()`, or a later `onFinishInflate`, inflates the
 * layout once and fires the notifier. `onViewChanged` then looks up the views by ID. `bind` does
 * nothing until the role view is set.
 */
package app.ui.row;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.velrilia.uonetmobile.R;

public final class TeacherRowView extends TeacherRow implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating row_teacher a second time into the same view.
     */
    private boolean inflated = false;

    private final OnViewChangedNotifier binder = new OnViewChangedNotifier();

    public TeacherRowView(Context context) {
        super(context);
        setup();
    }

    public static TeacherRow create(Context context) {
        TeacherRowView view = new TeacherRowView(context);
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onFinishInflate() {
        if(!inflated) {
            inflated = true;
            RelativeLayout.inflate(getContext(), R.layout.row_teacher, TeacherRowView.this);
            binder.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void setup() {
        // The registration must run while this view's notifier is installed; the previous one is
        // restored afterwards.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(binder);

        Resources resources = getContext().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(TeacherRowView.this);

        // Read before binding, so a headmaster relation can show this text in place of the raw
        // role.
        TeacherRowView.super.headmasterText = resources.getString(R.string.text_headmaster);

        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        TeacherRowView.super.roleView = (TextView) viewFinder.internalFindViewById(R.id.text_role);
        // The name view uses the text_teacher ID.
        TeacherRowView.super.nameView = (TextView) viewFinder.internalFindViewById(R.id.text_teacher);
        TeacherRowView.super.subjectView = (TextView) viewFinder.internalFindViewById(R.id.text_subject);
        TeacherRowView.super.mailIcon = (ImageView) viewFinder.internalFindViewById(R.id.image_send);
    }

}
