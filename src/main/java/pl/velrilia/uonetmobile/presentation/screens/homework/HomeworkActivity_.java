/*
 * Adds to the homework list screen the wiring it relies on: it fills service fields from singleton
 * getters, reads intent extras and saved state, binds views by id once a layout is set, and moves
 * certain calls to the right thread. onCreate makes this activity's notifier current, registers
 * the listener and runs initServices before the base onCreate. It then puts the previous notifier
 * back and sets the layout, which triggers onViewChanged and, through it, refreshHeader. Data
 * loading and push registration run on a background executor, while toasts, the spinner and
 * content visibility go to the UI-thread executor. The nested IntentBuilder starts this screen
 * with an app state extra.
 */
package pl.velrilia.uonetmobile.presentation.screens.homework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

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

public final class HomeworkActivity_
        extends HomeworkActivity
        implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{
    /**
     * Told of every layout change by all three setContentView overloads, and passes it on to
     * onViewChanged.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier viewInjector = new org.androidannotations.api.view.OnViewChangedNotifier();

    @Override
    protected void showToastRes(final int messageResId) {
        // Handed to the UI-thread executor so code running in the background, such as onLoadData,
        // can still show a toast.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HomeworkActivity_.super.showToastRes(messageResId);
            }
        }, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initServices registers the listener with whichever notifier is current, so it runs
        // between the two replaceNotifier calls; the previous notifier is restored afterwards.
        final org.androidannotations.api.view.OnViewChangedNotifier previous = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(this.viewInjector);
        // Runs before super.onCreate, so services, app state and pupil are set before the base
        // onCreate runs.
        this.initServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previous);
        // Setting the layout notifies viewInjector, which binds the views in onViewChanged;
        // sectionView stays null until this line.
        setContentView(R.layout.activity_homework);
    }

    @Override
    protected void onLoadData(final Object[] loadable) {
        // The base load, including the repository read, runs off the UI thread. Any Throwable is
        // passed to the default uncaught exception handler of the executing thread.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    HomeworkActivity_.super.onLoadData(loadable);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void registerPush(final PupilEntity pupil) {
        // Push registration runs as a background task with the same failure routing as onLoadData.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    HomeworkActivity_.super.registerPush(pupil);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match those read in restoreState: mAppState and mWorkSelected.
        outState.putSerializable("mAppState", this.appState);
        outState.putInt("mWorkSelected", this.selectedIndex);
    }

    @Override
    public void startSpinning() {
        // Handed to the UI-thread executor so it can be started from a background load.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HomeworkActivity_.super.startSpinning();
            }
        }, 0);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.viewInjector.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replaced intent loads its extras again, so its app state and drawer flag replace the
        // current ones and initDateFormatter runs again.
        this.loadIntentExtras();
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.viewInjector.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.viewInjector.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    /**
     * Lets the id lookups in onViewChanged resolve against this activity's window.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Order matters: intent extras are applied first and saved state then overwrites appState, so
     * after recreation the saved app state wins. loadPupil runs last, after both sources are
     * applied.
     */
    private void initServices(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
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
        this.loadIntentExtras();
        this.restoreState(savedInstanceState);
        this.loadPupil();
    }

    @SuppressWarnings("unused")
    public static HomeworkActivity_.IntentBuilder createIntent(Context context) {
        return new HomeworkActivity_.IntentBuilder(context);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews finder) {
        // Each view is looked up by id, and an id missing from the layout leaves its field null.
        // The home button and the menu image get click listeners only when they are present.
        this.schoolView = ((TextView) finder.internalFindViewById(R.id.text_actionbar_subtitle));
        this.nameView = ((TextView) finder.internalFindViewById(R.id.text_actionbar_title));
        this.noDataView = ((NoDataView) finder.internalFindViewById(R.id.view_no_data));
        this.drawerLayout = ((DrawerLayout) finder.internalFindViewById(R.id.drawer_layout));
        this.hiddenView = finder.internalFindViewById(R.id.image_actionbar_menu);
        this.iconView = ((ImageView) finder.internalFindViewById(R.id.image_bar_icon));
        this.sectionView = ((SectionView) finder.internalFindViewById(R.id.list_data));
        View homeButton = finder.internalFindViewById(R.id.image_button_actionbar_extra);
        if (homeButton != null) {
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeworkActivity_.this.launchHomeScreen();
                }
            });
        }
        if (this.hiddenView != null) {
            this.hiddenView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeworkActivity_.this.resetDrawer();
                }
            });
        }
        // refreshHeader comes last because the list screen's override uses sectionView, bound
        // above, to install an empty adapter.
        this.drawerFragment = ((DrawerFragment) findFragment(R.id.navigation_drawer));
        this.refreshHeader();
    }

    @Override
    protected void setContentVisible(final boolean visible) {
        // posted to the UI thread twice before the base call runs
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                        HomeworkActivity_.super.setContentVisible(visible);
                    }
                }, 0);
            }
        }, 0);
    }

    @Override
    protected void showToast(final String message) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HomeworkActivity_.super.showToast(message);
            }
        }, 0);
    }

    private void restoreState(Bundle savedInstanceState) {
        // A fresh start has no bundle, so the values taken from the intent extras stay.
        if (savedInstanceState == null) {
            return ;
        }
        this.appState = ((AppState) savedInstanceState.getSerializable("mAppState"));
        // Gives 0 when the key is absent, which setContentVisible treats as no remembered
        // position.
        this.selectedIndex = savedInstanceState.getInt("mWorkSelected");
    }

    private void loadIntentExtras() {
        Bundle extras = getIntent().getExtras();
        // Only keys that are present are applied; absent keys leave the current field values as
        // they are.
        if (extras!= null) {
            if (extras.containsKey("appState")) {
                this.appState = ((AppState) extras.getSerializable("appState"));
            }
            if (extras.containsKey("mDrawerVisible")) {
                this.drawerEnabled = extras.getBoolean("mDrawerVisible");
            }
        }
        this.initDateFormatter();
    }

    private Fragment findFragment(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0, used when a row opens the details screen, is handled; any other
        // code only reaches the base class.
        switch (requestCode) {
            case 0:
                Bundle bundle;
                if (data!= null) {
                    bundle = data.getExtras();
                } else {
                    bundle = null;
                }
                // A result with no data or no extras becomes an empty bundle, so getSerializable
                // returns null and restoreSelection keeps the current selection.
                if (bundle == null) {
                    bundle = new Bundle();
                }
                this.restoreSelection(bundle.getSerializable("EXTRA_SERIALIZABLE"));
                break;
        }
    }

    public static class IntentBuilder
            extends org.androidannotations.api.builder.ActivityIntentBuilder<HomeworkActivity_.IntentBuilder>
    {
        private Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, HomeworkActivity_.class);
        }

        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            // Without a fragment, an Activity context starts the screen for a result, with any
            // stored options. Any other context starts it plainly, so the request code is not
            // used.
            if (this.fragment!= null) {
                this.fragment.startActivityForResult(this.intent, requestCode);
            } else {
                if ((this.context instanceof Activity)) {
                    Activity activity = ((Activity) this.context);
                    ActivityCompat.startActivityForResult(activity, this.intent, requestCode, this.lastOptions);
                } else {
                    this.context.startActivity(this.intent);
                }
            }
            return new org.androidannotations.api.builder.PostActivityStarter(this.context);
        }

        public HomeworkActivity_.IntentBuilder withAppState(AppState appState) {
            // Stored under appState, the key loadIntentExtras reads.
            super.extra("appState", appState);
            return this;
        }
    }
}
