/*
 * Extends ExamSwipeActivity and wires it to the org.androidannotations runtime in the same way as
 * the list screen. Injection fills the shared services, then reads appState, the drawer flag,
 * selectedItem and lastItem from intent extras, and saved state overrides them on recreation.
 * Setting the content view binds the pager, action bar views and previous and next page buttons
 * through onViewChanged, which ends with refreshHeader. onLoadData and registerPush run on
 * BackgroundExecutor and toasts run on the UI thread. The nested builder creates intents carrying
 * appState and the exam to show.
 */
package pl.velrilia.uonetmobile.presentation.screens.exam;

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

import app.model.group.CachedModelGroups;
import app.api.ApiClientProvider;
import app.core.ErrorReporterImpl;
import app.core.HotfixNotifierImpl;
import app.core.PushRegistrarImpl;
import app.data.database.AppDatabaseManager;
import app.sync.SharedDataLoader;

import java.io.Serializable;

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

public final class ExamSwipeActivity_
    extends ExamSwipeActivity
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Holds the listeners registered while it is the current notifier; its notifyViewChanged calls
     * onViewChanged once a layout is set.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier injector = new org.androidannotations.api.view.OnViewChangedNotifier();

    /**
     * Runs after readIntentExtras, so on recreation the saved appState, selectedItem and lastItem
     * replace the intent's values.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            appState = ((AppState) savedInstanceState.getSerializable("mAppState"));
            // Saved state with no entry under a key sets that field to null.
            selectedItem = ((Serializable) savedInstanceState.getSerializable("mData"));
            lastItem = ((Serializable) savedInstanceState.getSerializable("mDataContext"));
        }
    }

    private Fragment findFragment(int id_) {
        return getSupportFragmentManager().findFragmentById(id_);
    }

    /**
     * Called during injection and again from setIntent; any key absent from the extras leaves its
     * field unchanged.
     */
    private void readIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("appState")) {
                appState = ((AppState) extras_.getSerializable("appState"));
            }
            if (extras_.containsKey("mDrawerVisible")) {
                drawerEnabled = extras_.getBoolean("mDrawerVisible");
            }
            if (extras_.containsKey("data")) {
                // The "data" key is the one the builder's setData fills, holding the exam that was
                // tapped.
                selectedItem = ((Serializable) extras_.getSerializable("data"));
            }
            if (extras_.containsKey("context")) {
                // Read under "context", separate from the selected item.
                lastItem = ((Serializable) extras_.getSerializable("context"));
            }
        }
        // initDateFormatter runs whether or not the intent has extras.
        initDateFormatter();
    }

    @Override
    protected void showToastRes(final int resId) {
        // Posts to the UI thread, so callers on background threads can show a toast.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ExamSwipeActivity_.super.showToastRes(resId);
            }
        }, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Made the current notifier before injectDependencies, so this activity's listener
        // registration goes to injector; the previous notifier comes back after super.onCreate.
        org.androidannotations.api.view.OnViewChangedNotifier previousContext_ = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(injector);
        // Services, extras and saved state are set before super.onCreate runs.
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousContext_);
        // Goes through the overridden setContentView, which triggers onViewChanged to bind the
        // pager and buttons.
        setContentView(pl.velrilia.uonetmobile.R.layout.activity_swipe_exam);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match what restoreState reads back.
        outState.putSerializable("mAppState", appState);
        outState.putSerializable("mData", selectedItem);
        outState.putSerializable("mDataContext", lastItem);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Triggers onViewChanged for this activity through injector.
        injector.notifyViewChanged(((org.androidannotations.api.view.HasViews) this));
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Reads the new intent's extras so its appState, selected item and context replace the old
        // ones.
        readIntentExtras();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged(((org.androidannotations.api.view.HasViews) this));
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; the view in the layout must have the type the caller expects.
        return ((T) findViewById(id));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged(((org.androidannotations.api.view.HasViews) this));
    }

    private void injectDependencies(Bundle savedInstanceState_) {
        // Registers with whichever notifier is current, which is injector during onCreate.
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(((org.androidannotations.api.view.OnViewChangedListener) this));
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
        // Order: services, then intent extras, then saved state overriding them, and loadPupil
        // last.
        readIntentExtras();
        restoreState(savedInstanceState_);
        loadPupil();
    }

    public static ExamSwipeActivity_.ExamSwipeActivityBuilder createIntent(Context context) {
        return new ExamSwipeActivity_.ExamSwipeActivityBuilder(context);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews finder) {
        // findViewById gives null for ids not in the layout; only the click targets below are
        // checked for null.
        schoolView = ((TextView) finder.internalFindViewById(pl.velrilia.uonetmobile.R.id.text_actionbar_subtitle));
        nameView = ((TextView) finder.internalFindViewById(pl.velrilia.uonetmobile.R.id.text_actionbar_title));
        noDataView = ((NoDataView) finder.internalFindViewById(pl.velrilia.uonetmobile.R.id.view_no_data));
        drawerLayout = ((DrawerLayout) finder.internalFindViewById(pl.velrilia.uonetmobile.R.id.drawer_layout));
        hiddenView = finder.internalFindViewById(pl.velrilia.uonetmobile.R.id.image_actionbar_menu);
        // The pager must be found here, before refreshHeader runs at the end of this method.
        pager = ((ViewPager) finder.internalFindViewById(pl.velrilia.uonetmobile.R.id.pager));
        View view_button_extra = finder.internalFindViewById(pl.velrilia.uonetmobile.R.id.image_button_actionbar_extra);
        View view_button_context_bar_down = finder.internalFindViewById(pl.velrilia.uonetmobile.R.id.button_context_bar_down);
        View view_button_context_bar_up = finder.internalFindViewById(pl.velrilia.uonetmobile.R.id.button_context_bar_up);
        if (view_button_extra != null) {
            view_button_extra.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    launchHomeScreen();
                }
            });
        }
        if (hiddenView != null) {
            hiddenView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    resetDrawer();
                }
            });
        }
        // The "down" context bar button moves to the previous page.
        if (view_button_context_bar_down != null) {
            view_button_context_bar_down.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    goToPreviousPage();
                }
            });
        }
        // The "up" context bar button moves to the next page.
        if (view_button_context_bar_up != null) {
            view_button_context_bar_up.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    goToNextPage();
                }
            });
        }
        // Drawer fragment looked up by id in the support fragment manager.
        drawerFragment = ((DrawerFragment) findFragment(pl.velrilia.uonetmobile.R.id.navigation_drawer));
        // Runs once all view fields are assigned.
        refreshHeader();
    }

    @Override
    protected void showToast(final String message) {
        // Posts to the UI thread so background work can report through a toast.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ExamSwipeActivity_.super.showToast(message);
            }
        }, 0);
    }

    @Override
    protected void onLoadData(final Object[] items) {
        // Runs the superclass load on a background thread, keeping the UI thread free.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ExamSwipeActivity_.super.onLoadData(items);
                } catch (Throwable e) {
                    // Failures go to the default uncaught exception handler instead of staying
                    // inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void registerPush(final PupilEntity pupil) {
        // Push registration runs in the background with the same error handling.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ExamSwipeActivity_.super.registerPush(pupil);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class ExamSwipeActivityBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<ExamSwipeActivity_.ExamSwipeActivityBuilder>
    {

        /**
         * When set, startForResult launches through this fragment so the result goes back to it.
         */
        private Fragment fragment;

        public ExamSwipeActivityBuilder(Context context) {
            super(context, ExamSwipeActivity_.class);
        }

        public ExamSwipeActivity_.ExamSwipeActivityBuilder setAppState(AppState value) {
            // Stored under "appState", the key readIntentExtras reads.
            return super.extra("appState", value);
        }

        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                // Only an Activity can get a result back; other contexts fall back to
                // startActivity and the request code is not used.
                if (((context) instanceof Activity)) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new org.androidannotations.api.builder.PostActivityStarter(context);
        }

        public ExamSwipeActivity_.ExamSwipeActivityBuilder setData(Serializable value) {
            // Stored under "data", which readIntentExtras reads into selectedItem.
            return super.extra("data", value);
        }

    }

}
