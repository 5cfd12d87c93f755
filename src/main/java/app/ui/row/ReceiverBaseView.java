/*
 * Shows one selectable mail address: bindAddress writes the sender name and ticks the checkbox
 * when the address is in the given set. It returns early until a subclass has bound the views.
 */
package app.ui.row;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashSet;

import pl.velrilia.uonetmobile.model.entities.mail.MailAddress;

public class ReceiverBaseView extends RelativeLayout {

    protected TextView senderText;

    protected CheckBox checkBox;

    public ReceiverBaseView(Context context) {
        super(context);
    }

    public void bindAddress(MailAddress address, HashSet<MailAddress> checked) {
        // Views are not bound yet
        if (senderText == null)
            return;
        // Only the text before the first hyphen is shown. For example, "Name - Role" shows "Name
        // ", and a sender with no hyphen is shown whole. The checkbox state uses the set's
        // contains, so MailAddress equality decides the match.
        String[] senderParts = address.getmSender().split("-");

        senderText.setText(senderParts[0]);
        checkBox.setChecked(checked.contains(address));
    }
}
