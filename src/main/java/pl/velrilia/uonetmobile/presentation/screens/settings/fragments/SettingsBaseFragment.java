package pl.velrilia.uonetmobile.presentation.screens.settings.fragments;

import android.content.Intent;
import android.net.Uri;

import pl.velrilia.uonetmobile.presentation.core.fragment.BaseFragment;

/**
 * The news page: offers the companion app.
 */
public class SettingsBaseFragment extends BaseFragment {

    /**
     * Opens the companion app's store page, the same page the hotfix dialog's "try app" button
     * opens.
     */
    public void tryApp() {
        // Any app that handles this https link may open it, the store app or a browser.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.companion"));
        startActivity(intent);
    }
}
