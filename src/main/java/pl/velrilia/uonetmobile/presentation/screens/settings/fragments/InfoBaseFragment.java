package pl.velrilia.uonetmobile.presentation.screens.settings.fragments;

import android.content.Intent;
import android.widget.TextView;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.presentation.core.fragment.BaseFragment;

/**
 * Shows the app name and version, and offers a contact email action.
 */
public class InfoBaseFragment extends BaseFragment {
    
    protected TextView versionText;
    protected String appName;
    
    public void sendEmail() {
    	Intent intent = new Intent(Intent.ACTION_SEND);
    	// The address comes from a string resource and is passed as the EXTRA_EMAIL array.
    	intent.putExtra(Intent.EXTRA_EMAIL, new String[] {getString(R.string.info_app_contact)});
    	intent.setType("message/rfc822");
    	// The chooser lets the user pick an email app for the message/rfc822 type.
    	startActivity(Intent.createChooser(intent, "Wyślij wiadomość..."));
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // versionText must be bound by onResume; appName is set in the subclass's initComponents.
        versionText.setText(appName + " " + appManager.getVersionName());
    }
}
