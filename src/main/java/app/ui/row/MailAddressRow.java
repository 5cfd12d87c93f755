/*
 * Base row that shows a mail address's sender in one text view bound by a subclass; `bind` does
 * nothing until then.
 */
package app.ui.row;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.velrilia.uonetmobile.model.entities.mail.MailAddress;

public class MailAddressRow extends RelativeLayout {

    protected TextView senderView;

    public MailAddressRow(Context context) {
        super(context);
    }

    public void bind(MailAddress address) {
        if (senderView == null)
            return;

        senderView.setText(address.getmSender());
    }

}
