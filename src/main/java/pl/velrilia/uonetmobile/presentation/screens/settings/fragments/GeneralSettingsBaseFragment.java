package pl.velrilia.uonetmobile.presentation.screens.settings.fragments;

import android.view.View;

import pl.velrilia.uonetmobile.presentation.core.fragment.BaseFragment;
import pl.velrilia.uonetmobile.views.settings.SettingsTickView;

/**
 * Holds the Wi-Fi and push toggles; each toggle writes the setting and then redraws its tick from
 * the stored value.
 */
public class GeneralSettingsBaseFragment extends BaseFragment {
    
    protected SettingsTickView wifiTick;
	protected SettingsTickView pushTick;
	protected View pushDivider;
	protected View pushGroup;
	
	protected void togglePush() {
	    dataManager.setPushGrouped(!dataManager.isPushGrouped());
	    // The tick is set from the stored value read back, not from the computed one.
	    pushTick.setChecked(dataManager.isPushGrouped());
	}
	
	protected void toggleWifi() {
	    // The Wi-Fi setting is kept per appState; the push grouping setting takes no state.
	    dataManager.setConnectOnlyByWifi(appState, !dataManager.isConnectOnlyByWifi(appState));
        wifiTick.setChecked(dataManager.isConnectOnlyByWifi(appState));
	}
    
    @Override
    public void onResume() {
        super.onResume();
        wifiTick.setChecked(dataManager.isConnectOnlyByWifi(appState));
        pushTick.setChecked(dataManager.isPushGrouped());
        // The push option and its group are hidden on every resume, even though their ticks are
        // still updated.
        pushTick.setVisibility(View.GONE);
        pushGroup.setVisibility(View.GONE);
    }
}
