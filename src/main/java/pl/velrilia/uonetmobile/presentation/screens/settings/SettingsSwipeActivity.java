/*
 * Settings pager that shows one settings fragment per page. refreshHeader builds the page list,
 * six pages normally or four in demo mode without the push and accounts pages, installs the
 * adapter and picks the start index from fragmentClass. onResume moves the pager to that index and
 * sets the title. The page listener keeps currentPosition and the title in step as the user
 * swipes. The adapter serves pages straight from the shared fragments array.
 */
package pl.velrilia.uonetmobile.presentation.screens.settings;

import android.os.Parcelable;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.presentation.core.activity.DrawerActivity;
import pl.velrilia.uonetmobile.presentation.screens.settings.fragments.AccountsFragment;
import pl.velrilia.uonetmobile.presentation.screens.settings.fragments.GeneralSettingsFragment;
import pl.velrilia.uonetmobile.presentation.screens.settings.fragments.InfoFragment;
import pl.velrilia.uonetmobile.presentation.screens.settings.fragments.SettingsFragment;
import pl.velrilia.uonetmobile.presentation.screens.settings.fragments.SettingsNewsFragment;
import pl.velrilia.uonetmobile.presentation.screens.settings.fragments.SettingsPupilPushFragment;

public class SettingsSwipeActivity extends DrawerActivity {
    
    protected ViewPager viewPager;
    
    protected SettingsPagerAdapter pagerAdapter;
    
    protected TextView titleView;
    
    /**
     * Page type to open first. refreshHeader compares it by exact class against each page.
     */
    protected Class fragmentClass;
    
    /**
     * Index of the shown page. It is set by refreshHeader and by the page listener, and applied in
     * onResume.
     */
    protected int currentPosition;
    
    private Fragment[] fragments;
    
    private ViewPager.OnPageChangeListener pageChangeListener=new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position,float positionOffset,int positionOffsetPixels) {}
            
            @Override
            public void onPageScrollStateChanged(int state) {}
            
            @Override
            public void onPageSelected(int position) {currentPosition=position;
                updatePageTitle();
                }
            };
    
    /**
     * Titles are chosen by exact class equality, not instanceof. A page whose class matches none
     * of the six leaves the title text unchanged.
     */
    private void updatePageTitle() {if(fragments[currentPosition].getClass().equals(GeneralSettingsFragment.class)){titleView.setText(R.string.settings_general);
        }else if(fragments[currentPosition].getClass().equals(SettingsFragment.class)){titleView.setText(R.string.settings_views);
        }else if(fragments[currentPosition].getClass().equals(SettingsPupilPushFragment.class)){titleView.setText(R.string.settings_notifications);
        }else if(fragments[currentPosition].getClass().equals(AccountsFragment.class)){titleView.setText(R.string.settings_accounts);
        }else if(fragments[currentPosition].getClass().equals(SettingsNewsFragment.class)){titleView.setText(R.string.settings_news);
        }else if(fragments[currentPosition].getClass().equals(InfoFragment.class)){titleView.setText(R.string.settings_info);}
        }
    
    @Override
    protected void refreshHeader() {super.refreshHeader();
        if(!appState.demo){
                fragments=new Fragment[]{GeneralSettingsFragment.builder().withState(appState).build(),SettingsFragment.builder().withAppState(appState).build(),SettingsPupilPushFragment.builder().appState(appState).build(),AccountsFragment.builder().withState(appState).build(),SettingsNewsFragment.builder().appState(appState).build(),InfoFragment.builder().withState(appState).build()};
                }else{
                fragments=new Fragment[]{GeneralSettingsFragment.builder().withState(appState).build(),SettingsFragment.builder().withAppState(appState).build(),SettingsNewsFragment.builder().appState(appState).build(),InfoFragment.builder().withState(appState).build()};
                }
        // The adapter reads the fragments array at call time, so the array must be assigned before
        // setAdapter, as it is here.
        pagerAdapter=new SettingsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // If fragmentClass matches no page, currentPosition keeps its previous value, which is 0
        // on first use, kept within the pages just built.
        currentPosition=Math.min(currentPosition,fragments.length-1);
        // Example: in demo mode with fragmentClass set to InfoFragment.class, the list is General,
        // Views, News, Info, so the loop stops at i=3.
        for(int i=0;i<fragments.length;i++){
                if(fragments[i].getClass().equals(fragmentClass)){currentPosition=i;
                    break;
                    }
                }
        viewPager.addOnPageChangeListener(pageChangeListener);
        }
    
    @Override
    protected void onDestroy() {super.onDestroy();
        viewPager.removeOnPageChangeListener(pageChangeListener);
        }
    
    @Override
    protected void onResume() {super.onResume();
        // Applying the position here rather than in refreshHeader sets the page each time the
        // activity returns to the foreground.
        viewPager.setCurrentItem(currentPosition);
        updatePageTitle();
        }
    
    /**
     * At page 0, previousPage is -1 and nothing moves. Otherwise the pager scrolls smoothly one
     * page back.
     */
    public void showPrevious() {int previousPage=viewPager.getCurrentItem()-1;
        if(previousPage>=0){
                viewPager.setCurrentItem(previousPage,true);
                }}
    
    /**
     * On the last page, nextPage equals getCount and nothing moves.
     */
    public void showNext() {int nextPage=viewPager.getCurrentItem()+1;
        if(nextPage<pagerAdapter.getCount()){
                viewPager.setCurrentItem(nextPage,true);
                }}
    
    @Override
    protected String getScreenName() {return null;}
    
    class SettingsPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        
        public SettingsPagerAdapter(FragmentManager fm) {super(fm);
            }
        
        // Saved pager state is deliberately not restored
        @Override
        public void restoreState(Parcelable parcelable,ClassLoader classLoader) {}
        
        @Override
        public int getCount() {return fragments.length;}
        
        /**
         * Returns the prebuilt instances from fragments rather than creating new ones.
         */
        @Override
        public Fragment getItem(int pos) {return fragments[pos];}
        }
    }
