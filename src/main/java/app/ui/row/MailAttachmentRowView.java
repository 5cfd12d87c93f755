/*
 * Builds a mail attachment row by inflating row_mail_attachment into itself. The constructor
 * registers this view on its own notifier. `create()`, or a later `onFinishInflate`, inflates the
 * layout once and fires that notifier. `onViewChanged` then stores the file name and URL text
 * views in MailAttachmentRow's fields. `bind` can be used only after that step.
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

public final class MailAttachmentRowView extends MailAttachmentRow implements HasViews, OnViewChangedListener {

    /**
     * Makes repeated `onFinishInflate` calls skip the inflation.
     */
    private boolean inflated = false;

    private final OnViewChangedNotifier binder = new OnViewChangedNotifier();

    public MailAttachmentRowView(Context context) {
        super(context);
        setup();
    }

    public static MailAttachmentRow create(Context context) {
        MailAttachmentRowView view = new MailAttachmentRowView(context);
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onFinishInflate() {
        if(!inflated) {
            inflated = true;
            RelativeLayout.inflate(getContext(), R.layout.row_mail_attachment, MailAttachmentRowView.this);
            binder.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void setup() {
        // Swaps in this view's notifier so the registration lands on it, then restores the
        // previous one.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(binder);

        OnViewChangedNotifier.registerOnViewChangedListener(MailAttachmentRowView.this);

        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        // The same IDs as in the homework attachment layout are looked up in row_mail_attachment.
        MailAttachmentRowView.super.fileNameView = (TextView) viewFinder.internalFindViewById(R.id.text_filename);
        MailAttachmentRowView.super.urlView = (TextView) viewFinder.internalFindViewById(R.id.text_url);
    }

}
