/*
 * Settings menu screen. Each open method launches the settings pager with the current app state
 * and the fragment class of the page to show first. refreshHeader fills the version line and hides
 * entries according to the mode. The subclass SettingsActivity_ binds the views and routes clicks
 * to the open methods.
 */
package pl.velrilia.uonetmobile.presentation.screens.settings;

import android.view.View;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.presentation.core.activity.DrawerActivity;
import pl.velrilia.uonetmobile.presentation.screens.auxiliary.FirstStartActivity_;
import pl.velrilia.uonetmobile.presentation.screens.settings.debug.SettingsDebugActivity_;
import pl.velrilia.uonetmobile.presentation.screens.settings.fragments.AccountsFragment;
import pl.velrilia.uonetmobile.presentation.screens.settings.fragments.GeneralSettingsFragment;
import pl.velrilia.uonetmobile.presentation.screens.settings.fragments.InfoFragment;
import pl.velrilia.uonetmobile.presentation.screens.settings.fragments.SettingsNewsFragment;
import pl.velrilia.uonetmobile.presentation.screens.settings.fragments.SettingsPupilPushFragment;
import pl.velrilia.uonetmobile.presentation.screens.settings.fragments.SettingsFragment;
import pl.velrilia.uonetmobile.views.settings.SettingsSubtitleView;

public class SettingsActivity extends DrawerActivity {
    
    protected View pushDivider;
    
    protected View debugDivider;
    
    protected SettingsSubtitleView debugSubtitle;
    
    protected SettingsSubtitleView pushSubtitle;
    
    protected SettingsSubtitleView accountSubtitle;
    
    protected SettingsSubtitleView infoSubtitle;
    
    /**
     * The info subtitle reads as the app name, a space, then the version name. The push entry and
     * its divider are hidden in demo mode. The debug entry and its divider are hidden in every
     * mode.
     */
    @Override
    protected void refreshHeader() {super.refreshHeader();
        infoSubtitle.setSubtitleText(getString(R.string.app_name) + " " + applicationManager.getVersionName());
        pushSubtitle.setVisibility((appState.demo)?View.GONE:View.VISIBLE);
        pushDivider.setVisibility((appState.demo)?View.GONE:View.VISIBLE);
        debugSubtitle.setVisibility(View.GONE);
        debugDivider.setVisibility(View.GONE);
        }
    
    public void openAccounts() {
        // In demo mode the accounts entry leads to first start setup with a fresh offline state,
        // instead of the account list.
        if(appState.demo){
                // The new state comes from AppState.create and is marked offline, so the current
                // appState is not passed on.
                final FirstStartActivity_.IntentBuilder_ builder=FirstStartActivity_.builder(this);
                final AppState state=AppState.create();
                state.setOffline(true);
                builder.withAppState(state).start();
                }else{
                // withFragmentClass picks the first page. SettingsSwipeActivity.refreshHeader
                // compares it against each page's class and opens the matching index.
                SettingsSwipeActivity_.builder(this).withAppState(appState).withFragmentClass(AccountsFragment.class).start();
            }
        }
    
    public void openDebug() {
        SettingsDebugActivity_.createBuilder(this).withAppState(appState).start();
        }
    
    public void openGeneral() {
        SettingsSwipeActivity_.builder(this).withAppState(appState).withFragmentClass(GeneralSettingsFragment.class).start();
        }
    
    public void openInfo() {
        SettingsSwipeActivity_.builder(this).withAppState(appState).withFragmentClass(InfoFragment.class).start();
        }
    
    public void openNews() {
        SettingsSwipeActivity_.builder(this).withAppState(appState).withFragmentClass(SettingsNewsFragment.class).start();
        }
    
    /**
     * The demo page list in SettingsSwipeActivity omits the push fragment, so in demo mode this
     * class would match no page. refreshHeader hides the push entry in that mode.
     */
    public void openNotifications() {
        SettingsSwipeActivity_.builder(this).withAppState(appState).withFragmentClass(SettingsPupilPushFragment.class).start();
        }
    
    public void openViews() {
        SettingsSwipeActivity_.builder(this).withAppState(appState).withFragmentClass(SettingsFragment.class).start();
        }
    
    @Override
    protected String getScreenName() {return "SETTINGS";}
    }
