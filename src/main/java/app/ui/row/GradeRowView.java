/*
 * Builds a grade cell by inflating row_cell_grades into itself and handing its children to
 * GradeRow. The constructor registers this view on its own notifier. `create()`, or a later
 * `onFinishInflate`, runs the inflation once and fires the notifier. `onViewChanged` then finds
 * the wrapper layout, three text views and the details image by ID. `bind` stays inert until the
 * grade text view is set.
 */
package app.ui.row;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.velrilia.uonetmobile.R;

public final class GradeRowView extends GradeRow implements HasViews, OnViewChangedListener {

    /**
     * Ensures the layout is inflated into this view at most once.
     */
    private boolean inflated = false;

    /**
     * Fired only from `onFinishInflate`, after the layout's children exist.
     */
    private final OnViewChangedNotifier binder = new OnViewChangedNotifier();

    public GradeRowView(Context context) {
        super(context);
        setup();
    }

    public static GradeRow create(Context context) {
        GradeRowView view = new GradeRowView(context);
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onFinishInflate() {
        if(!inflated) {
            inflated = true;
            RelativeLayout.inflate(getContext(), R.layout.row_cell_grades, GradeRowView.this);
            binder.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void setup() {
        // Keeps the previous notifier so it can be put back once this view is registered on its
        // own.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(binder);

        OnViewChangedNotifier.registerOnViewChangedListener(GradeRowView.this);

        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        // The wrapper is cast to RelativeLayout because GradeRow sets its background.
        GradeRowView.super.wrapper = (RelativeLayout) viewFinder.internalFindViewById(R.id.wrapper_layout);
        GradeRowView.super.dateView = (TextView) viewFinder.internalFindViewById(R.id.text_date);
        GradeRowView.super.gradeView = (TextView) viewFinder.internalFindViewById(R.id.text_grade);
        GradeRowView.super.typeView = (TextView) viewFinder.internalFindViewById(R.id.text_type);
        GradeRowView.super.detailsIcon = (ImageView) viewFinder.internalFindViewById(R.id.image_details);
    }

}
