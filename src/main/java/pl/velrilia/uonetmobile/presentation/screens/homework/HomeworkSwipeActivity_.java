/*
 * Adds to the homework details pager the wiring it relies on: singleton services, intent extras,
 * saved state, view binding and thread routing. onCreate makes this activity's notifier current
 * and runs initServices before the base onCreate, then restores the previous notifier and sets the
 * swipe layout. Setting that layout triggers onViewChanged, which binds the pager, hooks up the
 * page buttons and refreshes the header. The entry to show comes in as the data extra, stored in
 * selectedItem, with lastItem taken from the context extra. Both values survive recreation through
 * the saved bundle.
 */
package pl.velrilia.uonetmobile.presentation.screens.homework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.model.group.CachedModelGroups;
import app.api.ApiClientProvider;
import app.data.database.AppDatabaseManager;
import app.core.ErrorReporterImpl;
import app.core.HotfixNotifierImpl;
import app.core.PushRegistrarImpl;
import app.sync.SharedDataLoader;

import java.io.Serializable;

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

public final class HomeworkSwipeActivity_
        extends HomeworkSwipeActivity
        implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{
    /**
     * Told of every layout change by all three setContentView overloads, and passes it on to
     * onViewChanged.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier viewInjector = new org.androidannotations.api.view.OnViewChangedNotifier();
    @Override
    protected void showToastRes(final int messageResId) {
        // Handed to the UI-thread executor so code running in the background can show a toast.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HomeworkSwipeActivity_.super.showToastRes(messageResId);
            }
        }, 0L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initServices registers the listener with the notifier made current here, so it must run
        // before the previous notifier is restored.
        final org.androidannotations.api.view.OnViewChangedNotifier previous = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(this.viewInjector);
        this.initServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previous);
        // Setting the layout triggers onViewChanged, so pager and the action bar views are null
        // until this line.
        setContentView(R.layout.activity_swipe_homework);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under mAppState, mData and mDataContext. restoreState reads these keys after the
        // intent extras are applied, so a recreated screen keeps the entry saved here rather than
        // the one in the launch intent.
        outState.putSerializable("mAppState", this.appState);
        outState.putSerializable("mData", this.selectedItem);
        outState.putSerializable("mDataContext", this.lastItem);
    }

    @Override
    protected void showToast(final String message) {
        // Handed to the UI-thread executor so it can be called from a background load.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HomeworkSwipeActivity_.super.showToast(message);
            }
        }, 0L);
    }

    @Override
    protected void onLoadData(final Object[] loadable) {
        // The base load runs off the UI thread, and any Throwable is passed to the default
        // uncaught exception handler of the executing thread.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    HomeworkSwipeActivity_.super.onLoadData(loadable);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void registerPush(final PupilEntity pupil) {
        // Push registration runs in the background with the same failure routing.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    HomeworkSwipeActivity_.super.registerPush(pupil);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.viewInjector.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replaced intent loads its extras again, so a new data or context extra replaces the
        // current entry, and initDateFormatter runs again.
        this.loadIntentExtras();
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.viewInjector.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets the id lookups in onViewChanged resolve against this activity's window.
        return findViewById(id);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.viewInjector.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    /**
     * Order matters: intent extras are applied first, then saved state overwrites appState,
     * selectedItem and lastItem, and loadPupil runs last, after both.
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
    public static HomeworkSwipeActivity_.IntentBuilder createIntent(Context context) {
        return new HomeworkSwipeActivity_.IntentBuilder(context);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews finder) {
        this.schoolView = ((TextView) finder.internalFindViewById(R.id.text_actionbar_subtitle));
        this.nameView = ((TextView) finder.internalFindViewById(R.id.text_actionbar_title));
        this.noDataView = ((NoDataView) finder.internalFindViewById(R.id.view_no_data));
        this.drawerLayout = ((DrawerLayout) finder.internalFindViewById(R.id.drawer_layout));
        this.hiddenView = finder.internalFindViewById(R.id.image_actionbar_menu);
        // The pager is bound by id; a layout without it leaves the field null.
        this.pager = ((ViewPager) finder.internalFindViewById(R.id.pager));
        View homeButton = finder.internalFindViewById(R.id.image_button_actionbar_extra);
        // The down button steps to the previous page and the up button to the next.
        View previousPageButton = finder.internalFindViewById(R.id.button_context_bar_down);
        View nextPageButton = finder.internalFindViewById(R.id.button_context_bar_up);
        // The home, menu and page buttons each get a click listener only when the layout contains
        // them.
        if (homeButton != null) {
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeworkSwipeActivity_.this.launchHomeScreen();
                }
            });
        }
        if (this.hiddenView!= null) {
            this.hiddenView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeworkSwipeActivity_.this.resetDrawer();
                }
            });
        }
        if (previousPageButton!= null) {
            previousPageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeworkSwipeActivity_.this.goToPreviousPage();
                }
            });
        }
        if (nextPageButton!= null) {
            nextPageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeworkSwipeActivity_.this.goToNextPage();
                }
            });
        }
        this.drawerFragment = ((DrawerFragment) findFragment(R.id.navigation_drawer));
        // refreshHeader runs after every view above is bound.
        this.refreshHeader();
    }

    private void restoreState(Bundle savedInstanceState) {
        // A fresh start has no bundle, so the values from the intent extras stay.
        if (savedInstanceState == null) {
            return ;
        }
        this.appState = ((AppState) savedInstanceState.getSerializable("mAppState"));
        this.selectedItem = savedInstanceState.getSerializable("mData");
        this.lastItem = savedInstanceState.getSerializable("mDataContext");
    }

    private void loadIntentExtras() {
        Bundle extras = getIntent().getExtras();
        // Only keys that are present are applied; absent keys leave the current field values.
        if (extras!= null) {
            if (extras.containsKey("appState")) {
                this.appState = ((AppState) extras.getSerializable("appState"));
            }
            if (extras.containsKey("mDrawerVisible")) {
                this.drawerEnabled = extras.getBoolean("mDrawerVisible");
            }
            // Holds the entry passed by withData; the list screen fills it with the tapped
            // homework.
            if (extras.containsKey("data")) {
                this.selectedItem = extras.getSerializable("data");
            }
            if (extras.containsKey("context")) {
                this.lastItem = extras.getSerializable("context");
            }
        }
        this.initDateFormatter();
    }

    private Fragment findFragment(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    public static class IntentBuilder
            extends org.androidannotations.api.builder.ActivityIntentBuilder<HomeworkSwipeActivity_.IntentBuilder>
    {

        private Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, HomeworkSwipeActivity_.class);
        }

        public HomeworkSwipeActivity_.IntentBuilder withAppState(AppState appState) {
            super.extra("appState", appState);
            return this;
        }

        /**
         * Stored under data, the key loadIntentExtras reads into selectedItem.
         */
        public HomeworkSwipeActivity_.IntentBuilder withData(Serializable data) {
            super.extra("data", data);
            return this;
        }

        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            // Without a fragment, an Activity context starts the screen for a result, with any
            // stored options. Any other context starts it plainly, so no result comes back.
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
    }
}
