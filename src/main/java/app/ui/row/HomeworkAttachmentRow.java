/*
 * Base attachment row that shows an attachment's file name and URL in two text views bound by a
 * subclass.
 */
package app.ui.row;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.velrilia.uonetmobile.model.entities.data.HomeworkAttachmentEntity;

public class HomeworkAttachmentRow extends RelativeLayout {

    protected TextView fileNameView;
    protected TextView urlView;

    public HomeworkAttachmentRow(Context context) {
        super(context);
    }

    /**
     * Both views must already be bound; unlike the other rows, there is no early return here.
     */
    public void bind(HomeworkAttachmentEntity attachment) {
        // FileName
        fileNameView.setText(attachment.getmFileName());

        // URL
        urlView.setText(attachment.getmURL());
    }

}
