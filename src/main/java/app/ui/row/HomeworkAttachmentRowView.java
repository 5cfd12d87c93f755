/*
 * Builds a homework attachment row by inflating row_homework_attachment into itself. The
 * constructor registers this view on its own notifier. `create()`, or a later `onFinishInflate`,
 * inflates the layout once and fires that notifier. `onViewChanged` then stores the file name and
 * URL text views in HomeworkAttachmentRow's fields. `bind` relies on them, so it must only be
 * called after `create()` returns.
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

public final class HomeworkAttachmentRowView extends HomeworkAttachmentRow implements HasViews, OnViewChangedListener {

    /**
     * Set before inflating, so a second `onFinishInflate` skips straight to the superclass call.
     */
    private boolean inflated = false;

    private final OnViewChangedNotifier binder = new OnViewChangedNotifier();

    public HomeworkAttachmentRowView(Context context) {
        super(context);
        setup();
    }

    public static HomeworkAttachmentRow create(Context context) {
        HomeworkAttachmentRowView view = new HomeworkAttachmentRowView(context);
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onFinishInflate() {
        if(!inflated) {
            inflated = true;
            RelativeLayout.inflate(getContext(), R.layout.row_homework_attachment, HomeworkAttachmentRowView.this);
            binder.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void setup() {
        // The current notifier is saved here and restored below, once this view is registered on
        // its own.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(binder);

        OnViewChangedNotifier.registerOnViewChangedListener(HomeworkAttachmentRowView.this);

        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        // These IDs are the same as the ones MailAttachmentRowView binds.
        HomeworkAttachmentRowView.super.fileNameView = (TextView) viewFinder.internalFindViewById(R.id.text_filename);
        HomeworkAttachmentRowView.super.urlView = (TextView) viewFinder.internalFindViewById(R.id.text_url);
    }

}
