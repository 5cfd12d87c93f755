/*
 * Concrete settings activity that wires SettingsActivity to its collaborators and layout. onCreate
 * installs this instance as a view listener, fills the manager fields from shared instances, reads
 * the intent extras, lets a saved bundle override appState and calls loadPupil. setContentView
 * then triggers onViewChanged, which binds the views, attaches click handlers that call the open
 * methods, and refreshes the header. Toast methods are re-posted to the UI thread, while data
 * loading and push registration move to a background executor. The nested builder puts appState
 * into the launching intent under the key readIntentExtras reads.
 */
package pl.velrilia.uonetmobile.presentation.screens.settings;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.androidannotations.api.view.OnViewChangedNotifier;

import app.model.group.CachedModelGroups;
import app.api.ApiClientProvider;
import app.core.ErrorReporterImpl;
import app.core.HotfixNotifierImpl;
import app.core.PushRegistrarImpl;
import app.data.database.AppDatabaseManager;
import app.sync.SharedDataLoader;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.managers.analytics.AnalyticsManager_;
import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;
import pl.velrilia.uonetmobile.managers.application.BroadcastManager_;
import pl.velrilia.uonetmobile.managers.application.ApplicationManager_;
import pl.velrilia.uonetmobile.managers.application.BackgroundTaskManager;
import pl.velrilia.uonetmobile.managers.application.Navigator_;
import pl.velrilia.uonetmobile.presentation.core.fragment.DrawerFragment;
import pl.velrilia.uonetmobile.views.image.NoDataView;
import pl.velrilia.uonetmobile.views.settings.SettingsSubtitleView;

public final class SettingsActivity_ extends SettingsActivity implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {
    
    private final OnViewChangedNotifier injectionHelper=new OnViewChangedNotifier();
    
    /**
     * Only appState is restored. drawerEnabled keeps the value read from the intent extras.
     */
    private void restoreState(final android.os.Bundle savedInstanceState) {if(savedInstanceState==null){return;}
        this.appState=(pl.velrilia.uonetmobile.auxilary.collections.AppState)savedInstanceState.getSerializable("mAppState");
        }
    
    /**
     * Returns null when the support fragment manager holds no fragment with that id.
     */
    private androidx.fragment.app.Fragment findFragment(final int id) {return getSupportFragmentManager().findFragmentById(id);
        }
    
    /**
     * Extras are read only when present, so a missing key keeps the current field value.
     * initDateFormatter runs even without extras, and runs again each time setIntent delivers a
     * new intent.
     */
    private void readIntentExtras() {final android.content.Intent intent=getIntent();
        final android.os.Bundle extras=intent.getExtras();
        if(extras!=null){
                if(extras.containsKey("appState")){
                    appState=(pl.velrilia.uonetmobile.auxilary.collections.AppState)extras.getSerializable("appState");
                    }
                if(extras.containsKey("mDrawerVisible")){
                    drawerEnabled=extras.getBoolean("mDrawerVisible");
                    }
                }
        initDateFormatter();
        }
    
    // Runs on the UI thread
    @Override
    protected void showToastRes(final int resId) {org.androidannotations.api.UiThreadExecutor.runTask("",new Runnable() {
            // Posting with delay 0 through UiThreadExecutor moves the call onto the main thread.
            // SettingsActivity_.super invokes the base implementation rather than this override,
            // so the call does not loop back here.
            @Override
            public void run() {SettingsActivity_.super.showToastRes(resId);
                }
            },0L);
        }
    
    /**
     * initialize runs before super.onCreate while injectionHelper is installed, so the listener is
     * registered on it. setContentView comes after the previous notifier is restored. Binding
     * still works because notifyViewChanged is called on the injectionHelper field directly.
     */
    @Override
    public void onCreate(final android.os.Bundle savedInstanceState) {final OnViewChangedNotifier injectionContext=OnViewChangedNotifier.replaceNotifier(injectionHelper);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(injectionContext);
        setContentView(R.layout.activity_settings_list);
        }
    
    @Override
    public void onSaveInstanceState(final android.os.Bundle bundle) {super.onSaveInstanceState(bundle);
        // appState is stored under "mAppState", the key restoreState reads, which is distinct from
        // the "appState" intent extra.
        bundle.putSerializable("mAppState",appState);
        }
    
    @Override
    public void setContentView(final int layoutResID) {super.setContentView(layoutResID);
        // All three setContentView overloads notify, so views are bound however the content is
        // set.
        injectionHelper.notifyViewChanged(this);
        }
    
    @Override
    public void setIntent(final android.content.Intent newIntent) {super.setIntent(newIntent);
        // Re-reading the extras here means a new intent replaces appState and drawerEnabled while
        // the activity is alive.
        readIntentExtras();
        }
    
    @Override
    public void setContentView(final android.view.View view,final android.view.ViewGroup.LayoutParams params) {super.setContentView(view,params);
        injectionHelper.notifyViewChanged(this);
        }
    
    @Override
    public<T extends android.view.View> T internalFindViewById(final int id) {return findViewById(id);
        }
    
    @Override
    public void setContentView(final android.view.View view) {super.setContentView(view);
        injectionHelper.notifyViewChanged(this);
        }
    
    /**
     * restoreState comes after readIntentExtras, so after re-creation the saved appState wins over
     * the extra. loadPupil runs once appState is final.
     */
    private void initialize(final android.os.Bundle savedInstanceState) {OnViewChangedNotifier.registerOnViewChangedListener(this);
        applicationManager=ApplicationManager_.getInstance();
        service=CachedModelGroups.getInstance(this);
        apiClient=ApiClientProvider.getInstance(this);
        dataStore=SharedDataLoader.getInstance(this);
        lifecycleHandler=BroadcastManager_.getInstance(this);
        navigator=Navigator_.getInstance(this);
        taskManager=BackgroundTaskManager.getInstance(this);
        logger=ErrorReporterImpl.getInstance(this);
        preferences=AppSettingsProvider.getInstance(this);
        analyticsManager=AnalyticsManager_.getInstance(this);
        hotfixNotifier=HotfixNotifierImpl.getInstance(this);
        accountStore=AppDatabaseManager.getInstance(this);
        pushRegistrar=PushRegistrarImpl.getInstance(this);
        readIntentExtras();
        restoreState(savedInstanceState);
        loadPupil();
        }
    
    public static SettingsActivityBuilder builder(final Context context) {
        return new SettingsActivityBuilder(context);
        }
    
    /**
     * Each lookup yields null when the layout lacks the id. The click handlers below are attached
     * only to views that were found.
     */
    @Override
    public void onViewChanged(final org.androidannotations.api.view.HasViews views) {schoolView=(TextView)views.internalFindViewById(R.id.text_actionbar_subtitle);
        nameView=(TextView)views.internalFindViewById(R.id.text_actionbar_title);
        noDataView=(NoDataView)views.internalFindViewById(R.id.view_no_data);
        drawerLayout=(DrawerLayout)views.internalFindViewById(R.id.drawer_layout);
        hiddenView=views.internalFindViewById(R.id.image_actionbar_menu);
        pushDivider=views.internalFindViewById(R.id.settings_cat_push_div);
        debugDivider=views.internalFindViewById(R.id.settings_cat_debug_div);
        debugSubtitle=(SettingsSubtitleView)views.internalFindViewById(R.id.settings_cat_debug);
        pushSubtitle=(SettingsSubtitleView)views.internalFindViewById(R.id.settings_cat_push);
        accountSubtitle=(SettingsSubtitleView)views.internalFindViewById(R.id.settings_cat_account);
        infoSubtitle=(SettingsSubtitleView)views.internalFindViewById(R.id.settings_cat_info);
        // These four views are kept only as locals for their click handlers.
        final android.view.View extraButton=views.internalFindViewById(R.id.image_button_actionbar_extra);
        final android.view.View generalCategory=views.internalFindViewById(R.id.settings_cat_general);
        final android.view.View viewsCategory=views.internalFindViewById(R.id.settings_cat_views);
        final android.view.View news=views.internalFindViewById(R.id.settings_cat_news);
        if(extraButton!=null){
                extraButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {launchHomeScreen();
                    }
                });}
        if(hiddenView!=null){
                hiddenView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {resetDrawer();
                    }
                });}
        if(accountSubtitle!=null){
                accountSubtitle.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {openAccounts();
                    }
                });}
        if(generalCategory!=null){
                generalCategory.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {openGeneral();
                    }
                });}
        if(viewsCategory!=null){
                viewsCategory.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {openViews();
                    }
                });}
        if(pushSubtitle!=null){
                pushSubtitle.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {openNotifications();
                    }
                });}
        if(debugSubtitle!=null){
                debugSubtitle.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {openDebug();
                    }
                });}
        if(news!=null){
                news.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {openNews();
                    }
                });}
        if(infoSubtitle!=null){
                infoSubtitle.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {openInfo();
                    }
                });}
        // The cast expects whatever sits at navigation_drawer to be a DrawerFragment. A missing
        // fragment gives null.
        drawerFragment=(DrawerFragment)findFragment(R.id.navigation_drawer);
        // refreshHeader runs last because it uses infoSubtitle, pushSubtitle, debugSubtitle and
        // the two dividers bound above.
        refreshHeader();
        }
    
    // Runs on the UI thread
    @Override
    protected void showToast(final String text) {org.androidannotations.api.UiThreadExecutor.runTask("",new Runnable() {
            // Same UI-thread hop as showToastRes, calling the base showToast with the given text.
            @Override
            public void run() {SettingsActivity_.super.showToast(text);
                }
            },0L);
        }
    
    // Runs in the background
    @Override
    protected void onLoadData(final Object[] data) {org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("",0L,"") {
            // The call returns at once and super.onLoadData runs on a BackgroundExecutor thread,
            // so it must not touch views directly. Any Throwable, including an Error, is handed to
            // the default uncaught-exception handler together with the worker thread.
            @Override
            public void execute() {try{SettingsActivity_.super.onLoadData(data);
                }catch(final Throwable exception){Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),exception);}
                }
            });
        }
    
    // Runs in the background
    @Override
    protected void registerPush(final pl.velrilia.uonetmobile.model.entities.data.PupilEntity pupil) {org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("",0L,"") {
            // Same background pattern as onLoadData, with pupil passed unchanged to the base
            // registerPush.
            @Override
            public void execute() {try{SettingsActivity_.super.registerPush(pupil);
                }catch(final Throwable exception){Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),exception);}
                }
            });
        }
    
    /**
     * Builds the intent that starts SettingsActivity_. Extras put here arrive in readIntentExtras.
     */
    public static class SettingsActivityBuilder extends org.androidannotations.api.builder.ActivityIntentBuilder<SettingsActivityBuilder> {
        
        private androidx.fragment.app.Fragment fragment;
        
        public SettingsActivityBuilder(final Context context) {super(context,SettingsActivity_.class);
            }
        
        public SettingsActivityBuilder withAppState(final pl.velrilia.uonetmobile.auxilary.collections.AppState param) {
            // The key "appState" matches the extra readIntentExtras looks for.
            super.extra("appState",param);
            return this;
            }
        
        /**
         * With an Activity context, the request code and lastOptions go through ActivityCompat so
         * a result can come back. Any other context falls back to startActivity, and the request
         * code is dropped.
         */
        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(final int requestCode) {if(fragment!=null){fragment.startActivityForResult(intent,requestCode);
                }else{if(context instanceof Activity){androidx.core.app.ActivityCompat.startActivityForResult((Activity)context,intent,requestCode,lastOptions);
                }else{context.startActivity(intent);}}
            return new org.androidannotations.api.builder.PostActivityStarter(context);
            }
        }
    }
