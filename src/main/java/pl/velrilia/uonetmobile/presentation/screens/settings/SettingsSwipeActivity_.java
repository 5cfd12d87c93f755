package pl.velrilia.uonetmobile.presentation.screens.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import app.model.group.CachedModelGroups;
import app.api.ApiClientProvider;
import app.data.database.AppDatabaseManager;
import app.sync.SharedDataLoader;
import app.core.ErrorReporterImpl;
import app.core.HotfixNotifierImpl;
import app.core.PushRegistrarImpl;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.managers.analytics.AnalyticsManager_;
import pl.velrilia.uonetmobile.managers.application.BroadcastManager_;
import pl.velrilia.uonetmobile.managers.application.ApplicationManager_;
import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;
import pl.velrilia.uonetmobile.managers.application.BackgroundTaskManager;
import pl.velrilia.uonetmobile.managers.application.Navigator_;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.presentation.core.fragment.DrawerFragment;
import pl.velrilia.uonetmobile.views.image.NoDataView;

/**
 * Subclass of SettingsSwipeActivity that injects singletons, binds views and click handlers, and
 * routes some calls onto the UI or background thread.
 */
public final class SettingsSwipeActivity_ extends SettingsSwipeActivity implements HasViews, OnViewChangedListener {
	
	private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();
	
    @Override
    protected void showToastRes(final int resId) {
        // The toast is posted to the UI thread, so callers may invoke this from a background task.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SettingsSwipeActivity_.super.showToastRes(resId);
            }
        }, 0L);
    }

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// The own notifier is installed only while initComponents and super.onCreate run, so the
		// listener registered in initComponents goes to this activity's notifier; the previous one
		// is put back afterwards.
		OnViewChangedNotifier previousContext = OnViewChangedNotifier.replaceNotifier(viewHelper);
		initComponents(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousContext);
		// The layout is set only after the notifier is restored; setContentView then triggers
		// onViewChanged on this activity.
		setContentView(R.layout.activity_settings_swipe);
	}
	
    /**
     * Saved state overrides values read from the intent, because it runs after updatePageTitle in
     * initComponents.
     */
    private void restoreState(final Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // The keys "mAppState" and "mCurrent" must match the ones written in onSaveInstanceState.
        appState = (AppState) savedInstanceState.getSerializable("mAppState");
        currentPosition = savedInstanceState.getInt("mCurrent");
    }
    
    private Fragment findFragment(final int id) {
    	return getSupportFragmentManager().findFragmentById(id);
    }
	
	@Override
	public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mAppState", appState);
        outState.putInt("mCurrent", currentPosition);
	}
	
	@Override
	public void setContentView(final int layoutResID) {
		super.setContentView(layoutResID);
		// Every setContentView variant notifies listeners so view fields and click handlers are
		// rebound to the new hierarchy.
		viewHelper.notifyViewChanged(this);
	}
	
    /**
     * Reads the intent extras: "appState", "mDrawerVisible" and "clazz". Each field changes only
     * when its key is present, so a missing key keeps the previous value.
     */
    private void updatePageTitle() {
        final Bundle intent = getIntent().getExtras();
        if (intent != null) {
            if (intent.containsKey("appState")) {
                appState = (AppState) intent.getSerializable("appState");
            }
            if (intent.containsKey("mDrawerVisible")) {
                drawerEnabled = intent.getBoolean("mDrawerVisible");
            }
            if (intent.containsKey("clazz")) {
                fragmentClass = (Class) intent.getSerializable("clazz");
            }
        }
        initDateFormatter();
    }
	
	@Override
	public void setIntent(final Intent newIntent) {
		super.setIntent(newIntent);
		// A new intent re-reads the extras, so state passed with the new intent replaces the
		// current one.
		updatePageTitle();
	}
	
	@Override
	public void setContentView(final View view, final ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		viewHelper.notifyViewChanged(this);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public <T extends View> T internalFindViewById(final int id) {
		return (T) this.findViewById(id);
	}
	
	@Override
	public void setContentView(final View view) {
		super.setContentView(view);
		viewHelper.notifyViewChanged(this);
	}
	
	/**
	 * Order matters: singletons first, then intent extras, then saved state, which wins, and only
	 * then loadPupil with the final appState.
	 */
	private void initComponents(final Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
        applicationManager = ApplicationManager_.getInstance();
        service = CachedModelGroups.getInstance(this);
        apiClient = ApiClientProvider.getInstance(this);
        dataStore = SharedDataLoader.getInstance(this);
        lifecycleHandler = BroadcastManager_.getInstance(this);
        navigator = Navigator_.getInstance(this);
        taskManager = BackgroundTaskManager.getInstance(this);
        logger = ErrorReporterImpl.getInstance(this);
        preferences = AppSettingsProvider.getInstance(this);
        analyticsManager = AnalyticsManager_.getInstance(this);
        hotfixNotifier = HotfixNotifierImpl.getInstance(this);
        accountStore = AppDatabaseManager.getInstance(this);
        pushRegistrar = PushRegistrarImpl.getInstance(this);
        updatePageTitle();
        restoreState(savedInstanceState);
        loadPupil();
	}
    
    public static IntentBuilder builder(Context context) {
        return new IntentBuilder(context);
    }
	
    public static class IntentBuilder extends ActivityIntentBuilder<IntentBuilder> {

        private Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, SettingsSwipeActivity_.class);
        }

        public IntentBuilder withAppState(AppState appState) {
            super.extra("appState", appState);
            return this;
        }
        
        public IntentBuilder withFragmentClass(Class clazz) {
            super.extra("clazz", clazz);
            return this;
        }

        /**
         * Prefers the fragment when one is set. With a non-Activity context there is no caller to
         * receive a result, so it falls back to a plain start and requestCode is ignored.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
            	if (this.context instanceof Activity) {
            		ActivityCompat.startActivityForResult((Activity) this.context, intent, requestCode, lastOptions);
            	} else {
            		context.startActivity(intent);
            	}
            }
            return new PostActivityStarter(context);
        }
    }
	
	@Override
	public void onViewChanged(final HasViews finder) {
        this.schoolView = ((TextView) finder.internalFindViewById(R.id.text_actionbar_subtitle));
        this.nameView = ((TextView) finder.internalFindViewById(R.id.text_actionbar_title));
        this.noDataView = ((NoDataView) finder.internalFindViewById(R.id.view_no_data));
        this.drawerLayout = ((DrawerLayout) finder.internalFindViewById(R.id.drawer_layout));
        // hiddenView is a field, so the click binding below tests the field, not a local.
        this.hiddenView = finder.internalFindViewById(R.id.image_actionbar_menu);
        this.titleView = ((TextView) finder.internalFindViewById(R.id.text_title_bar));
        this.viewPager = ((ViewPager) finder.internalFindViewById(R.id.pager));
        // Each view may be absent from the layout; clicks are bound only to views that were found.
        final View imageHome = finder.internalFindViewById(R.id.image_button_actionbar_extra);
        final View downPager = finder.internalFindViewById(R.id.button_context_bar_down);
        final View upPager = finder.internalFindViewById(R.id.button_context_bar_up);
        if (imageHome != null) {
            imageHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	SettingsSwipeActivity_.this.launchHomeScreen();
                }
            });
        }
        if (hiddenView != null) {
        	hiddenView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					SettingsSwipeActivity_.this.resetDrawer();
				}
			});
        }
        if (downPager != null) {
            downPager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingsSwipeActivity_.this.showPrevious();
                }
            });
        }
        if (upPager != null) {
            upPager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingsSwipeActivity_.this.showNext();
                }
            });
        }
        // The drawer fragment is looked up after the views are bound, then the header is refreshed
        // once everything is in place.
        this.drawerFragment = ((DrawerFragment) findFragment(R.id.navigation_drawer));
        refreshHeader();
	}
    
    @Override
    protected void showToast(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SettingsSwipeActivity_.super.showToast(message);
            }
        }, 0L);
    }
    
    @Override
    protected void onLoadData(final Object[] data) {
        // Loading runs on a background thread. Any Throwable is passed to the default uncaught
        // handler, so a failure is reported and not silently lost by the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SettingsSwipeActivity_.super.onLoadData(data);
                } catch (final Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }
    
    @Override
    protected void registerPush(final PupilEntity pupilEntity) {
        // Push registration runs off the UI thread, with the same error routing as onLoadData.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SettingsSwipeActivity_.super.registerPush(pupilEntity);
                } catch (final Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }
}
