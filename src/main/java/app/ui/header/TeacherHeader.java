/*
 * Builds a teacher header row whose only bound child is the title field of HeaderView. The
 * constructor registers this view on its own notifier. `create()`, or a later `onFinishInflate`,
 * inflates row_teacher_header and fires that notifier, and `onViewChanged` then stores the found
 * text view as the title. `setTitle` has no effect until that step has run.
 */
package app.ui.header;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.velrilia.uonetmobile.R;

public final class TeacherHeader extends HeaderView implements HasViews, OnViewChangedListener {

    /**
     * Set on the first `onFinishInflate` so the layout is never inflated twice into the same view.
     */
    private boolean inflated = false;

    private final OnViewChangedNotifier binder = new OnViewChangedNotifier();

    public TeacherHeader(Context context) {
        super(context);
        setup();
    }

    public static HeaderView create(Context context) {
        TeacherHeader view = new TeacherHeader(context);
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onFinishInflate() {
        // Inflation must come before `notifyViewChanged`, or the lookup in `onViewChanged` finds
        // no child with the header ID.
        if(!inflated) {
            inflated = true;
            RelativeLayout.inflate(getContext(), R.layout.row_teacher_header, TeacherHeader.this);
            binder.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void setup() {
        // The registration happens while this view's own notifier is installed, so it attaches to
        // that notifier and not to whatever was current before.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(binder);

        Resources resources = getContext().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(TeacherHeader.this);

        resources.getString(R.string.missing_text);

        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        // Reuses the text_header ID, the same one DateHeader binds as its date view.
        TeacherHeader.super.title = (TextView) viewFinder.internalFindViewById(R.id.text_header);
    }

}
