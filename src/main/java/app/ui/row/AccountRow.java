/*
 * Base account row that shows an account's login in one text view, or a fallback text when no
 * account is given.
 */
package app.ui.row;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.velrilia.uonetmobile.model.entities.inner.AccountEntity;

public class AccountRow extends RelativeLayout {

    protected TextView title;
    protected String defaultText;

    public AccountRow(Context context) {
        super(context);
    }

    public void bind(AccountEntity account) {
        if (title == null)
            return;

        // A null account shows `defaultText`, which a subclass may set; left unset, the view gets
        // null text.
        title.setText(account == null ? defaultText : account.getmUserLogin());
    }

}
