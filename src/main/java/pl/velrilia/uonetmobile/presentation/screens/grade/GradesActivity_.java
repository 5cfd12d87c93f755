/*
 * Concrete grades screen on top of GradesActivity that supplies its collaborators, state and view
 * bindings and sends chosen calls to the right thread. onCreate obtains services through
 * getInstance, reads intent extras, applies saved state over them and loads the pupil, then sets
 * the grades layout. Every setContentView form fires the notifier, whose onViewChanged binds
 * views, attaches click handlers and refreshes the header. Toast and spinner calls are posted to
 * the UI thread, while push registration and data loading run on a background executor. A static
 * intent builder starts the screen with an app state extra.
 */
package pl.velrilia.uonetmobile.presentation.screens.grade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import app.model.group.CachedModelGroups;
import app.api.ApiClientProvider;
import app.core.ErrorReporterImpl;
import app.core.HotfixNotifierImpl;
import app.core.PushRegistrarImpl;
import app.data.database.AppDatabaseManager;
import app.sync.SharedDataLoader;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.auxilary.enums.GradeEnum;
import pl.velrilia.uonetmobile.managers.analytics.AnalyticsManager_;
import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;
import pl.velrilia.uonetmobile.managers.application.BroadcastManager_;
import pl.velrilia.uonetmobile.managers.application.ApplicationManager_;
import pl.velrilia.uonetmobile.managers.application.BackgroundTaskManager;
import pl.velrilia.uonetmobile.managers.application.Navigator_;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.presentation.core.fragment.DrawerFragment;
import pl.velrilia.uonetmobile.views.sticky.SectionView;

public final class GradesActivity_ extends GradesActivity implements HasViews, OnViewChangedListener {
    /**
     * Made current during onCreate so initComponents registers this activity on it; every
     * setContentView later fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public <K extends View> K internalFindViewById(int id) {
        // Looks up the id in the activity's whole view hierarchy. The unchecked generic cast lets
        // callers assign the result to any View subtype, and a type mismatch fails only at the
        // assignment.
        return (K) findViewById(id);
    }

    public static GradesActivityBuilder intentBuilder(Context context) {
        return new GradesActivityBuilder(context);
    }

    public static class GradesActivityBuilder extends ActivityIntentBuilder<GradesActivityBuilder> {
        private androidx.fragment.app.Fragment fragment;

        public GradesActivityBuilder(Context context) {
            super(context, GradesActivity_.class);
        }

        /**
         * Prefers the fragment, then an Activity context together with the stored launch options.
         * Any other context falls back to startActivity, which carries no request code, so no
         * result comes back.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent);
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stored under the appState key that readIntentExtras reads.
         */
        public GradesActivityBuilder withAppState(AppState appState) {
            super.extra("appState", appState);
            return this;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs while this screen's notifier is the active one
        OnViewChangedNotifier previousContext = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        initComponents(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousContext);
        // Setting the layout last fires onViewChanged, so view binding happens after
        // super.onCreate, once all services and state are in place.
        setContentView(R.layout.activity_grades);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView form notifies listeners, so views are rebound whichever variant a
        // caller uses.
        super.setContentView(layoutResID);
        onViewChangedNotifier.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads extras whenever a new intent replaces the old one, so appState and
        // drawerEnabled follow the latest intent.
        super.setIntent(newIntent);
        readIntentExtras();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // pageIndex goes under mGradeSelected and currentMode under mMode. restoreSavedState reads
        // back the same three keys.
        super.onSaveInstanceState(outState);
        outState.putSerializable("mAppState", appState);
        outState.putInt("mGradeSelected", pageIndex);
        outState.putSerializable("mMode", currentMode);
    }

    private void restoreSavedState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        this.appState = (AppState) savedInstanceState.getSerializable("mAppState");
        // A bundle lacking mGradeSelected yields 0 here.
        this.pageIndex = savedInstanceState.getInt("mGradeSelected");
        this.currentMode = (GradeEnum) savedInstanceState.getSerializable("mMode");
    }

    /**
     * Only keys that are present change fields; for example, an intent without mDrawerVisible
     * keeps the current drawerEnabled. initDateFormatter runs whether or not any extras exist.
     */
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("appState")) {
                appState = (AppState) bundle.getSerializable("appState");
            }
            if (bundle.containsKey("mDrawerVisible")) {
                drawerEnabled = bundle.getBoolean("mDrawerVisible");
            }
        }
        initDateFormatter();
    }

    @Override
    protected void showToastRes(final int resId) {
        // Posts the superclass toast to the UI thread with no delay, so code running on a
        // background thread may call this.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GradesActivity_.super.showToastRes(resId);
            }
        }, 0);
    }

    /**
     * Services are set first, then intent extras are read, then saved state is applied, so a saved
     * appState overrides the intent's. loadPupil runs last, with the settled state.
     */
    private void initComponents(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        this.applicationManager = ApplicationManager_.getInstance();
        this.service = CachedModelGroups.getInstance(this);
        this.apiClient = ApiClientProvider.getInstance(this);
        this.dataStore = SharedDataLoader.getInstance(this);
        this.lifecycleHandler = BroadcastManager_.getInstance(this);
        this.navigator = Navigator_.getInstance(this);
        this.taskManager = BackgroundTaskManager.getInstance(this);
        this.logger = ErrorReporterImpl.getInstance(this);
        this.preferences = AppSettingsProvider.getInstance(this);
        this.analyticsManager = AnalyticsManager_.getInstance(this);
        this.hotfixNotifier = HotfixNotifierImpl.getInstance(this);
        this.accountStore = AppDatabaseManager.getInstance(this);
        this.pushRegistrar = PushRegistrarImpl.getInstance(this);
        readIntentExtras();
        restoreSavedState(savedInstanceState);
        loadPupil();
    }

    /**
     * Binds the views found in the activity layout. Click handlers are attached only to views that
     * exist, so a layout lacking one of them simply skips that handler.
     */
    @Override
    public void onViewChanged(HasViews finder) {
        this.schoolView = finder.internalFindViewById(R.id.text_actionbar_subtitle);
        this.nameView = finder.internalFindViewById(R.id.text_actionbar_title);
        this.noDataView = finder.internalFindViewById(R.id.view_no_data);
        this.drawerLayout = finder.internalFindViewById(R.id.drawer_layout);
        this.hiddenView = finder.internalFindViewById(R.id.image_actionbar_menu);
        this.iconView = finder.internalFindViewById(R.id.image_bar_icon);
        this.partialTab = finder.internalFindViewById(R.id.grades_all_layout);
        this.summaryTab = finder.internalFindViewById(R.id.grades_summary_layout);
        finder.internalFindViewById(R.id.container);
        SectionView listView = finder.internalFindViewById(R.id.list_data);
        View view = finder.internalFindViewById(R.id.image_button_actionbar_extra);
        if (view != null) {
            // The extra action-bar button calls launchHomeScreen.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GradesActivity_.this.launchHomeScreen();
                }
            });
        }
        if (this.hiddenView != null) {
            // The menu image calls resetDrawer, and the two tab layouts below call
            // showPartialGrades and showSummaryGrades respectively.
            this.hiddenView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GradesActivity_.this.resetDrawer();
                }
            });
        }
        if (this.partialTab != null) {
            this.partialTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GradesActivity_.this.showPartialGrades();
                }
            });
        }
        if (this.summaryTab != null) {
            this.summaryTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GradesActivity_.this.showSummaryGrades();
                }
            });
        }
        // The drawer fragment is found by its container id in the support fragment manager. The
        // header is refreshed only after every view above is bound.
        this.drawerFragment = (DrawerFragment) findFragment(R.id.navigation_drawer);
        refreshHeader();
    }

    @Override
    protected void showToast(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GradesActivity_.super.showToast(message);
            }
        }, 0);
    }

    @Override
    protected void registerPush(final PupilEntity pupil) {
        // Runs the superclass registration off the UI thread. Any Throwable is handed to the
        // default uncaught-exception handler as if it had gone uncaught on that thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    GradesActivity_.super.registerPush(pupil);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    protected void onLoadData(final Object[] params) {
        // Loads data on a background thread with the same error handling. params is the caller's
        // own array, not a copy.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    GradesActivity_.super.onLoadData(params);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    private Fragment findFragment(int id) {
        // Returns null when no fragment occupies that container.
        return getSupportFragmentManager().findFragmentById(id);
    }

    @Override
    public void startSpinning() {
        // Posted to the UI thread with no delay, like the toast methods.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GradesActivity_.super.startSpinning();
            }
        }, 0);
    }
}
