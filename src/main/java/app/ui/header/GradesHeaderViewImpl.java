/*
 * Builds a grades header in code as a TextHeaderView, inflating the grades header layout. The
 * constructor sets missingText and registers this view on its own notifier. The first
 * onFinishInflate inflates the layout and fires that notifier, and onViewChanged binds the title
 * and the average text view. Because missingText is loaded in the constructor, bind can compare
 * against it as soon as the views exist.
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

public final class GradesHeaderViewImpl extends TextHeaderView implements HasViews, OnViewChangedListener {
    private boolean initialized = false;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    public GradesHeaderViewImpl(Context context) {
        super(context);
        loadResources();
    }

    public static TextHeaderView create(Context context) {
        // Inflation happens here, after the constructor has already set missingText.
        GradesHeaderViewImpl instance = new GradesHeaderViewImpl(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag makes a repeat onFinishInflate skip inflation, so the layout is added only
        // once.
        if (!initialized) {
            initialized = true;
            RelativeLayout.inflate(getContext(), R.layout.row_grades_header, this);
            this.onViewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void loadResources() {
        // This view's notifier is made global only while the listener is registered, and then the
        // previous notifier is restored.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier);
        Resources res = getContext().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // TextHeaderView.bind calls equals on this value, so it must be set before bind is used.
        this.missingText = res.getString(R.string.missing_text);
        res.getStringArray(R.array.array_days);
        OnViewChangedNotifier.replaceNotifier(previous);
    }

    @Override
    public <T extends View> T internalFindViewById(int resourceId) {
        return findViewById(resourceId);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        this.titleView = (TextView) finder.internalFindViewById(R.id.text_header);
        // The subtitle slot is the text_avg view, so bind's subtitle text goes there.
        this.subtitleView = (TextView) finder.internalFindViewById(R.id.text_avg);
    }
}
