/*
 * Lets the user choose a login method, either the token form or the scanner screen, and passes the
 * current appState to whichever screen opens.
 */
package pl.velrilia.uonetmobile.presentation.screens.accounts;

import android.graphics.PorterDuff;
import android.widget.ImageView;

import pl.velrilia.uonetmobile.presentation.core.activity.TemplateActivity;

public class MethodActivity extends TemplateActivity {

    protected ImageView tokenMethodIcon;
    protected ImageView scannerMethodIcon;
    protected int tintColor;

    @Override
    protected String getScreenName() {
        return "LOGIN_METHOD";
    }

    @Override
    protected void refreshHeader() {
        // SRC_IN paints each icon entirely in tintColor, keeping only the shape given by the
        // icon's alpha.
        tokenMethodIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        scannerMethodIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
    }

    public void openTokenForm() {
        AccountFormActivity_.builderFor(this).withAppState(appState).start();
    }

    public void openScanner() {
        ScannerActivity_.builderFor(this).withAppState(appState).start();
    }
}
