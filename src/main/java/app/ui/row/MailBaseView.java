/*
 * Shows one mail in a row: bindMail copies the sender, send date, subject and content into four
 * text views, and for received mail it also styles the subject according to whether the mail has
 * been read. The view fields stay null until a subclass inflates a layout and looks them up, so
 * bindMail does nothing before that.
 */
package app.ui.row;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.enums.MailEnum;
import pl.velrilia.uonetmobile.model.entities.mail.MailEntity;

public class MailBaseView extends RelativeLayout {

    protected TextView participantText;

    protected TextView dateText;

    protected TextView subjectText;

    protected TextView contentText;

    protected View separatorView;

    public MailBaseView(Context context) {
        super(context);
    }

    public void bindMail(MailEntity mail, MailEnum mailType) {
        // Views are not bound yet
        if (subjectText == null)
            return;

        // Styling applies only to received mail. A null receive date marks the mail unread, which
        // gives a bold subject in color_main_5 and a visible separator. A set receive date gives
        // normal black text and an INVISIBLE separator, which still takes up its space.
        if (mailType == MailEnum.RECEIVED) {
            subjectText.setTypeface(null, mail.getmReceiveDate() == null ? Typeface.BOLD : Typeface.NORMAL);
            subjectText.setTextColor(getResources().getColor(mail.getmReceiveDate() == null ? R.color.color_main_5 : R.color.black));
            separatorView.setVisibility(mail.getmReceiveDate() == null ? View.VISIBLE : View.INVISIBLE);
        }

        participantText.setText(mail.getFormattedParticipant());
        dateText.setText(mail.getmSendDate());
        subjectText.setText(mail.getmSubject());
        contentText.setText(mail.getmContent());
    }
}
