package pl.velrilia.uonetmobile.presentation.screens.settings;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import e.a.a.d.c_2;

import shared.mobile.base.api.ApiService;
import shared.mobile.base.api.client.ApiClientProvider;
import app.core.ErrorReporterImpl;
import app.core.HotfixNotifierImpl;
import app.core.PushRegistrarImpl;
import app.data.database.AppDatabaseManager;
import app.sync.SharedDataLoader;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.managers.analytics.AnalyticsManager2;
import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;
import pl.velrilia.uonetmobile.managers.application.ApplicationManagerFactory;
import pl.velrilia.uonetmobile.managers.application.ApplicationManager_;
import pl.velrilia.uonetmobile.managers.application.BackgroundTaskManager;
import pl.velrilia.uonetmobile.managers.application.ServiceManager;
import pl.velrilia.uonetmobile.presentation.core.fragment.DrawerFragment;
import pl.velrilia.uonetmobile.views.image.NoDataView;
import pl.velrilia.uonetmobile.views.settings.SettingsSubtitleView;

/**
 * Generated subclass of SettingsActivity that injects services, reads intent extras and binds
 * views and click handlers.
 */
public final class SettingsActivity_ extends SettingsActivity implements e.a.a.d.a_2, e.a.a.d.b_2 {
    
    private final c_2 injectionHelper=new c_2();
    
    /**
     * Only the app state is restored; the drawer flag is taken from the intent alone.
     */
    private void restoreState(final android.os.Bundle savedInstanceState) {if(savedInstanceState==null){return;}
        this.appState=(pl.velrilia.uonetmobile.auxilary.collections.AppState)savedInstanceState.getSerializable("mAppState");
        }
    
    private androidx.fragment.app.Fragment findFragment(final int id) {return d().a(id);
        }
    
    private void readIntentExtras() {final android.content.Intent intent=getIntent();
        final android.os.Bundle extras=intent.getExtras();
        if(extras!=null){
                // The extra key "appState" is the one written by
                // SettingsActivityBuilder.withAppState.
                if(extras.containsKey("appState")){
                    appState=(pl.velrilia.uonetmobile.auxilary.collections.AppState)extras.getSerializable("appState");
                    }
                if(extras.containsKey("mDrawerVisible")){
                    drawerEnabled=extras.getBoolean("mDrawerVisible");
                    }
                }
        // The date formatter is reset on every intent read, including when setIntent delivers a
        // new intent.
        initDateFormatter();
        }
    
    // Runs on the UI thread
    @Override
    protected void showToastRes(final int resId) {e.a.a.b_2.a("",new Runnable() {
            @Override
            public void run() {SettingsActivity_.super.showToastRes(resId);
                }
            },0L);
        }
    
    @Override
    public void onCreate(final android.os.Bundle savedInstanceState) {final c_2 injectionContext=c_2.a(injectionHelper);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        c_2.a(injectionContext);
        // setContentView is overridden to bind views, so view binding and refreshHeader run at
        // this point, after onCreate has finished.
        setContentView(R.layout.activity_settings_list);
        }
    
    @Override
    public void onSaveInstanceState(final android.os.Bundle bundle) {super.onSaveInstanceState(bundle);
        bundle.putSerializable("mAppState",appState);
        }
    
    @Override
    public void setContentView(final int layoutResID) {super.setContentView(layoutResID);
        injectionHelper.a((e.a.a.d.a_2) this);
        }
    
    @Override
    public void setIntent(final android.content.Intent newIntent) {super.setIntent(newIntent);
        readIntentExtras();
        }
    
    @Override
    public void setContentView(final android.view.View view,final android.view.ViewGroup.LayoutParams params) {super.setContentView(view,params);
        injectionHelper.a((e.a.a.d.a_2) this);
        }
    
    @Override
    public<T extends android.view.View> T a(final int id) {return findViewById(id);
        }
    
    @Override
    public void setContentView(final android.view.View view) {super.setContentView(view);
        injectionHelper.a((e.a.a.d.a_2) this);
        }
    
    private void initialize(final android.os.Bundle savedInstanceState) {c_2.a((e.a.a.d.b_2) this);
        applicationManager=ApplicationManager_.getInstance();
        service=ApiService.getInstance(this);
        certificateService=ApiClientProvider.getInstance(this);
        dataStore=SharedDataLoader.getInstance(this);
        lifecycleHandler=ApplicationManagerFactory.getInstance(this);
        navigator=ServiceManager.getInstance(this);
        taskManager=BackgroundTaskManager.getInstance(this);
        logger=ErrorReporterImpl.getInstance(this);
        preferences=AppSettingsProvider.getInstance((Context) this);
        analyticsManager=AnalyticsManager2.getInstance(this);
        viewInitializer=HotfixNotifierImpl.getInstance((Context) this);
        accountStore=AppDatabaseManager.getInstance(this);
        pupilRouter=PushRegistrarImpl.getInstance(this);
        readIntentExtras();
        restoreState(savedInstanceState);
        // The pupil is loaded only after both the intent and any saved state have set appState.
        loadPupil();
        }
    
    public static SettingsActivityBuilder builder(final Context context) {
        return new SettingsActivityBuilder(context);
        }
    
    @Override
    public void a(final e.a.a.d.a_2 views) {schoolView=(TextView)views.a(R.id.text_actionbar_subtitle);
        nameView=(TextView)views.a(R.id.text_actionbar_title);
        noDataView=(NoDataView)views.a(R.id.view_no_data);
        drawerLayout=(DrawerLayout)views.a(R.id.drawer_layout);
        hiddenView=views.a(R.id.image_actionbar_menu);
        pushDivider=views.a(R.id.settings_cat_push_div);
        debugDivider=views.a(R.id.settings_cat_debug_div);
        debugSubtitle=(SettingsSubtitleView)views.a(R.id.settings_cat_debug);
        pushSubtitle=(SettingsSubtitleView)views.a(R.id.settings_cat_push);
        accountSubtitle=(SettingsSubtitleView)views.a(R.id.settings_cat_account);
        infoSubtitle=(SettingsSubtitleView)views.a(R.id.settings_cat_info);
        final android.view.View extraButton=views.a(R.id.image_button_actionbar_extra);
        final android.view.View generalCategory=views.a(R.id.settings_cat_general);
        final android.view.View viewsCategory=views.a(R.id.settings_cat_views);
        final android.view.View news=views.a(R.id.settings_cat_news);
        // Each listener is attached only if the layout contains that view, so layouts without a
        // category do not fail.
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
        // Header refresh happens last because it reads the subtitle and divider fields bound
        // above.
        drawerFragment=(DrawerFragment)findFragment(R.id.navigation_drawer);
        refreshHeader();
        }
    
    // Runs on the UI thread
    @Override
    protected void showToast(final String text) {e.a.a.b_2.a("",new Runnable() {
            @Override
            public void run() {SettingsActivity_.super.showToast(text);
                }
            },0L);
        }
    
    // Runs in the background
    @Override
    protected void onLoadData(final Object[] data) {e.a.a.a_2.a(new e.a.a.a_2.b_2("",0L,"") {
            @Override
            public void a() {try{SettingsActivity_.super.onLoadData(data);
                }catch(final Throwable exception){Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),exception);}
                }
            });
        }
    
    // Runs in the background
    @Override
    protected void navigateToPupil(final pl.velrilia.uonetmobile.model.entities.data.PupilEntity pupil) {e.a.a.a_2.a(new e.a.a.a_2.b_2("",0L,"") {
            @Override
            public void a() {try{SettingsActivity_.super.navigateToPupil(pupil);
                }catch(final Throwable exception){Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),exception);}
                }
            });
        }
    
    public static class SettingsActivityBuilder extends e.a.a.c.a_2<SettingsActivityBuilder> {
        
        private androidx.fragment.app.Fragment fragment;
        
        public SettingsActivityBuilder(final Context context) {super(context,SettingsActivity_.class);
            }
        
        public SettingsActivityBuilder withAppState(final pl.velrilia.uonetmobile.auxilary.collections.AppState param) {
            super.a("appState",param);
            return this;
            }
        
        @Override
        public e.a.a.c.f_2 b(final int requestCode) {if(fragment!=null){fragment.startActivityForResult(b,requestCode);
                }else{if(a instanceof Activity){androidx.core.app.a_2.a((Activity)a,b,requestCode,c);
                }else{a.startActivity(b);}}
            return new e.a.a.c.f_2(a);
            }
        }
    }
