/*
 * Builds an account row for the settings screen. The constructor registers this view on its own
 * notifier and sets the base class's fallback text to the settings_account_add string, so binding
 * a null account shows that text. `create()`, or a later `onFinishInflate`, inflates
 * row_settings_account once and fires the notifier. `onViewChanged` then stores the account text
 * view as the base title, after which `bind` starts writing text.
 */
package app.ui.row;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.velrilia.uonetmobile.R;

public final class AccountSettingRow extends AccountRow implements HasViews, OnViewChangedListener {

    /**
     * Keeps inflation and binding to a single run per view.
     */
    private boolean inflated = false;

    private final OnViewChangedNotifier binder = new OnViewChangedNotifier();

    public AccountSettingRow(Context context) {
        super(context);
        setup();
    }

    public static AccountRow create(Context context) {
        AccountSettingRow view = new AccountSettingRow(context);
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onFinishInflate() {
        if(!inflated) {
            inflated = true;
            RelativeLayout.inflate(getContext(), R.layout.row_settings_account, AccountSettingRow.this);
            binder.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void setup() {
        // The current notifier is swapped for this view's own one only for the length of `setup`;
        // the old one is restored at the end.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(binder);

        Resources resources = getContext().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(AccountSettingRow.this);

        // Read here, before any `bind`, so a null account already has its fallback text to show.
        AccountSettingRow.super.defaultText = resources.getString(R.string.settings_account_add);

        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        // Until this runs, `bind` returns early because the title is still null.
        AccountSettingRow.super.title = (TextView) viewFinder.internalFindViewById(R.id.text_account);
    }

}
