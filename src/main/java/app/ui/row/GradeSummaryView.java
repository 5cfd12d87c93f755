/*
 * Builds a summary-grade row by inflating row_grade_summary into itself and binding its views into
 * GradeSummaryRow. The constructor reads the off and not-classified strings into the base class
 * and registers this view on its own notifier. `create()`, or a later `onFinishInflate`, inflates
 * the layout once and fires that notifier. `onViewChanged` then looks up the two block layouts and
 * four text views. `bind` does nothing until the grade block is bound.
 */
package app.ui.row;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.velrilia.uonetmobile.R;

public final class GradeSummaryView extends GradeSummaryRow implements HasViews, OnViewChangedListener {

    /**
     * Stops a second call to `onFinishInflate` from inflating the layout again.
     */
    private boolean inflated = false;

    private final OnViewChangedNotifier binder = new OnViewChangedNotifier();

    public GradeSummaryView(Context context) {
        super(context);
        setup();
    }

    public static GradeSummaryRow create(Context context) {
        GradeSummaryView view = new GradeSummaryView(context);
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onFinishInflate() {
        if(!inflated) {
            inflated = true;
            RelativeLayout.inflate(getContext(), R.layout.row_grade_summary, GradeSummaryView.this);
            binder.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void setup() {
        // The registration below attaches to this view's notifier only because it is installed
        // here. It is replaced by the previous one at the end.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(binder);

        Resources resources = getContext().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(GradeSummaryView.this);

        // These are read once per view; `bind` substitutes them for the "-1" and "-2" entries.
        GradeSummaryView.super.offText = resources.getString(R.string.text_grade_off);
        GradeSummaryView.super.notClassText = resources.getString(R.string.text_grade_not_class);

        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        // The layouts are cast to ViewGroup, the type the base class uses for them.
        GradeSummaryView.super.gradeLayout = (ViewGroup) viewFinder.internalFindViewById(R.id.layout_grade);
        GradeSummaryView.super.altLayout = (ViewGroup) viewFinder.internalFindViewById(R.id.layout_alt);
        GradeSummaryView.super.descriptionView = (TextView) viewFinder.internalFindViewById(R.id.text_description);
        GradeSummaryView.super.entryView = (TextView) viewFinder.internalFindViewById(R.id.text_entry);
        GradeSummaryView.super.description2View = (TextView) viewFinder.internalFindViewById(R.id.text_description_2);
        GradeSummaryView.super.entry2View = (TextView) viewFinder.internalFindViewById(R.id.text_entry_2);
    }

}
