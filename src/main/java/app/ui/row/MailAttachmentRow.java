/*
 * Base mail attachment row that shows a file name and URL in two text views bound by a subclass.
 */
package app.ui.row;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.velrilia.uonetmobile.model.entities.mail.MailAttachmentEntity;

public class MailAttachmentRow extends RelativeLayout {

    protected TextView fileNameView;
    protected TextView urlView;

    public MailAttachmentRow(Context context) {
        super(context);
    }

    /**
     * Both views must already be bound, since the method writes to them without a check.
     */
    public void bind(MailAttachmentEntity attachment) {
        // FileName
        fileNameView.setText(attachment.getmFileName());

        // URL
        urlView.setText(attachment.getmURL());
    }

}
