/*
 * A concrete TeachersActivity that is launched by intent. onCreate fills the dependency fields
 * from singleton getInstance calls, reads appState and the drawer flag from intent extras,
 * restores a saved appState, and loads the pupil. It then sets the layout, which triggers
 * onViewChanged to bind views and click handlers. Overrides send the UI methods (toasts, spinner,
 * content visibility) through UiThreadExecutor, and data loading and push registration through
 * BackgroundExecutor, so the parent class can call them from either thread. appState travels
 * through the saved-instance bundle under "mAppState", and TeachersActivityBuilder builds the
 * launching intent with the "appState" extra that readIntentExtras expects.
 */
package pl.velrilia.uonetmobile.presentation.screens.teachers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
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
import app.data.database.AppDatabaseManager;
import app.core.ErrorReporterImpl;
import app.core.HotfixNotifierImpl;
import app.core.PushRegistrarImpl;
import app.sync.SharedDataLoader;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.managers.analytics.AnalyticsManager_;
import pl.velrilia.uonetmobile.managers.application.ApplicationManager_;
import pl.velrilia.uonetmobile.managers.application.BroadcastManager_;
import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;
import pl.velrilia.uonetmobile.managers.application.BackgroundTaskManager;
import pl.velrilia.uonetmobile.managers.application.Navigator_;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.presentation.core.fragment.DrawerFragment;
import pl.velrilia.uonetmobile.views.image.NoDataView;
import pl.velrilia.uonetmobile.views.sticky.SectionView;

public final class TeachersActivity_
        extends TeachersActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Collects the view-change listeners registered during initInjection and notifies them each
     * time setContentView runs.
     */
    private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle bundle) {
        // Installing injectionHelper as the current notifier makes registerOnViewChangedListener
        // in initInjection attach to it; the previous notifier is put back once super.onCreate
        // returns.
        OnViewChangedNotifier previousState = OnViewChangedNotifier.replaceNotifier(injectionHelper);

        initInjection(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousState);
        // setContentView comes last, so onViewChanged, which runs from here, binds views only
        // after every dependency field is set.
        setContentView(R.layout.activity_teachers);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return this.findViewById(id);
    }

    private void initInjection(final Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);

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
        // Order matters: intent extras are read first, so on recreation restoreState overwrites
        // the intent's appState with the saved one, and loadPupil runs only after both have been
        // applied.
        readIntentExtras();
        restoreState(savedInstanceState);
        loadPupil();
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // An id missing from the layout yields null; each of the two click handlers below is
        // attached only when its view exists.
        this.schoolView = (TextView) finder.internalFindViewById(R.id.text_actionbar_subtitle);
        this.nameView = (TextView) finder.internalFindViewById(R.id.text_actionbar_title);
        this.noDataView = (NoDataView) finder.internalFindViewById(R.id.view_no_data);
        this.drawerLayout = (DrawerLayout) finder.internalFindViewById(R.id.drawer_layout);
        this.hiddenView = finder.internalFindViewById(R.id.image_actionbar_menu);
        this.iconView = (ImageView) finder.internalFindViewById(R.id.image_bar_icon);
        this.sectionView = (SectionView) finder.internalFindViewById(R.id.list_data);

        View homeButton = finder.internalFindViewById(R.id.image_button_actionbar_extra);

        if (homeButton != null) {
            homeButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchHomeScreen();
                }
            });
        }

        if (hiddenView != null) {
            hiddenView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetDrawer();
                }
            });
        }

        // The drawer fragment is looked up once the layout is set, and refreshHeader then runs
        // with the views and the fragment in place.
        this.drawerFragment = (DrawerFragment) findFragmentById(R.id.navigation_drawer);
        refreshHeader();
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }

        // The key must match the one in onSaveInstanceState; a bundle without it sets appState to
        // null, replacing any value read from the intent.
        this.appState = ((AppState) savedInstanceState.getSerializable("mAppState"));
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("mAppState", appState);
    }

    @Override
    protected void showToastRes(final int stringRes) {
        // Posts the parent's method to the UI thread with no delay, so it can be called from
        // background threads.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TeachersActivity_.super.showToastRes(stringRes);
            }
        }, 0L);
    }

    @Override
    protected void setContentVisible(final boolean visible) {
        // The parent's setContentVisible, and with it sectionView.setAdapter, runs on the UI
        // thread after two successive runTask hops, so loadData can call it from any thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                        TeachersActivity_.super.setContentVisible(visible);
                    }
                }, 0L);
            }
        }, 0L);
    }

    @Override
    public void startSpinning() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TeachersActivity_.super.startSpinning();
            }
        }, 0L);
    }

    @Override
    protected void showToast(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TeachersActivity_.super.showToast(message);
            }
        }, 0L);
    }

    @Override
    protected void onLoadData(final Object[] params) {
        // The parent's onLoadData runs on a background thread; any Throwable is passed to the
        // default uncaught-exception handler for that thread instead of being lost inside the
        // executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    TeachersActivity_.super.onLoadData(params);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void registerPush(final PupilEntity pupilEntity) {
        // Same background handling as onLoadData, applied to push registration for the given
        // pupil.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    TeachersActivity_.super.registerPush(pupilEntity);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    private Fragment findFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // Extras are optional; each field is overwritten only when its key is present, so
            // absent keys leave the fields untouched.
            if (extras.containsKey("appState")) {
                this.appState = (AppState)extras.getSerializable("appState");
            }

            if (extras.containsKey("mDrawerVisible")) {
                this.drawerEnabled = extras.getBoolean("mDrawerVisible");
            }
        }
        // Runs whether or not the intent carries extras.
        initDateFormatter();
    }

    public static TeachersActivityBuilder builder(Context context) {
        return new TeachersActivityBuilder(context);
    }

    /**
     * Intent builder for this class; the "appState" extra it sets uses the same key that
     * readIntentExtras reads.
     */
    public static class TeachersActivityBuilder extends ActivityIntentBuilder<TeachersActivityBuilder> {
        private Fragment fragment;

        public TeachersActivityBuilder(Context context) {
            super(context, TeachersActivity_.class);
        }

        public TeachersActivityBuilder withAppState(AppState appState) {
            super.extra("appState", appState);
            return this;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A result goes to the fragment when one is set, otherwise to the calling Activity. A
            // plain Context cannot receive a result, so it falls back to startActivity and
            // requestCode is dropped.
            if (this.fragment != null) {
                this.fragment.startActivityForResult(this.intent, requestCode);
            } else if (this.context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) this.context, this.intent, requestCode, this.lastOptions);
            } else {
                this.context.startActivity(this.intent);
            }
            return new PostActivityStarter(this.context);
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // Every setContentView variant notifies injectionHelper, so replacing the layout rebinds
        // the views through onViewChanged.
        injectionHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injectionHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injectionHelper.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent rereads the extras, so a later appState or drawer flag replaces the current
        // one.
        super.setIntent(newIntent);
        readIntentExtras();
    }
}
