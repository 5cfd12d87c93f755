/*
 * Extends ExamActivity and wires it to the org.androidannotations runtime. Before super.onCreate
 * it fills the shared services, then reads intent extras and saved state. Each setContentView
 * overload fires onViewChanged, which looks up the views, attaches click listeners and ends with
 * refreshHeader. Some calls are moved to another thread: onLoadData and registerPush run on
 * BackgroundExecutor, while toasts, the spinner and setContentVisible run on the UI thread. The
 * nested builder makes intents for this screen that carry appState.
 */
package pl.velrilia.uonetmobile.presentation.screens.exam;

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

import app.model.group.CachedModelGroups;
import app.api.ApiClientProvider;
import app.core.ErrorReporterImpl;
import app.core.HotfixNotifierImpl;
import app.core.PushRegistrarImpl;
import app.data.database.AppDatabaseManager;
import app.sync.SharedDataLoader;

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

public final class ExamActivity_
    extends ExamActivity
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Holds the listeners registered while it is the current notifier; notifyViewChanged on it
     * calls onViewChanged once a layout is set.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier injector = new org.androidannotations.api.view.OnViewChangedNotifier();

    /**
     * Runs after readIntentExtras, so on recreation the saved appState and selectedIndex replace
     * the values from the intent.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            appState = ((AppState) savedInstanceState.getSerializable("mAppState"));
            selectedIndex = savedInstanceState.getInt("mExamSelected");
        }
    }

    private Fragment findFragment(int id_) {
        return getSupportFragmentManager().findFragmentById(id_);
    }

    /**
     * Called during injection and again from setIntent; keys missing from the extras leave their
     * fields unchanged.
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
        }
        // initDateFormatter runs whether or not the intent has extras.
        initDateFormatter();
    }

    @Override
    protected void showToastRes(final int resId) {
        // Posts to the UI thread, so code running on a background thread can show a toast.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ExamActivity_.super.showToastRes(resId);
            }
        }, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 0 is the one ExamActivity uses when it opens the detail screen.
            case  0 :
                // A missing result intent or missing extras becomes an empty Bundle, so
                // getSerializable returns null and selectExam leaves selectedIndex as it was.
                Bundle _extras = ((data == null)||(data.getExtras() == null))? new Bundle(): data.getExtras();
                selectExam(_extras.getSerializable("EXTRA_SERIALIZABLE"));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap has to happen before injectDependencies, so the listener registration lands on
        // injector; the previous notifier is put back right after super.onCreate.
        org.androidannotations.api.view.OnViewChangedNotifier previousContext_ = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(injector);
        // Services, extras and saved state are all in place before super.onCreate runs.
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousContext_);
        // Goes through the setContentView override below, which calls onViewChanged to bind the
        // views.
        setContentView(pl.velrilia.uonetmobile.R.layout.activity_exam);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones restoreState reads.
        outState.putSerializable("mAppState", appState);
        outState.putInt("mExamSelected", selectedIndex);
    }

    @Override
    public void startSpinning() {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ExamActivity_.super.startSpinning();
            }
        }, 0);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binds views for this layout through onViewChanged, since this activity registered itself
        // on injector.
        injector.notifyViewChanged(((org.androidannotations.api.view.HasViews) this));
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Reads the extras again, so the new intent's appState and drawer flag replace the old
        // ones.
        readIntentExtras();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged(((org.androidannotations.api.view.HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged(((org.androidannotations.api.view.HasViews) this));
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected type must match the view in the layout, or the
        // caller's cast fails.
        return ((T) findViewById(id));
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
        // Order matters: services first, then intent extras, then saved state overriding them, and
        // loadPupil last, so appState is already set when it runs.
        readIntentExtras();
        restoreState(savedInstanceState_);
        loadPupil();
    }

    public static ExamActivity_.ExamActivityBuilder createIntent(Context context) {
        return new ExamActivity_.ExamActivityBuilder(context);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews finder) {
        // findViewById returns null for ids missing from the layout; only the two click targets
        // below are checked for null.
        schoolView = ((TextView) finder.internalFindViewById(pl.velrilia.uonetmobile.R.id.text_actionbar_subtitle));
        nameView = ((TextView) finder.internalFindViewById(pl.velrilia.uonetmobile.R.id.text_actionbar_title));
        noDataView = ((NoDataView) finder.internalFindViewById(pl.velrilia.uonetmobile.R.id.view_no_data));
        drawerLayout = ((DrawerLayout) finder.internalFindViewById(pl.velrilia.uonetmobile.R.id.drawer_layout));
        hiddenView = finder.internalFindViewById(pl.velrilia.uonetmobile.R.id.image_actionbar_menu);
        iconView = ((ImageView) finder.internalFindViewById(pl.velrilia.uonetmobile.R.id.image_bar_icon));
        // examList has to be found before refreshHeader at the end sets an adapter on it.
        examList = ((SectionView) finder.internalFindViewById(pl.velrilia.uonetmobile.R.id.list_data));
        View view_button_extra = finder.internalFindViewById(pl.velrilia.uonetmobile.R.id.image_button_actionbar_extra);
        if (view_button_extra != null) {
            view_button_extra.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The extra action bar button opens the home screen.
                    launchHomeScreen();
                }
            });
        }
        if (hiddenView != null) {
            hiddenView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The action bar menu image resets the drawer.
                    resetDrawer();
                }
            });
        }
        // The drawer fragment is looked up by id in the support fragment manager.
        drawerFragment = ((DrawerFragment) findFragment(pl.velrilia.uonetmobile.R.id.navigation_drawer));
        // Runs last, once every view field is set, and gives examList its empty adapter.
        refreshHeader();
    }

    @Override
    protected void setContentVisible(final boolean visible) {
        // onLoadData calls this from a background thread, so it is posted to the UI thread; the
        // inner task queues the superclass call on the UI thread again.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                        ExamActivity_.super.setContentVisible(visible);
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
                ExamActivity_.super.showToast(message);
            }
        }, 0);
    }

    @Override
    protected void onLoadData(final Object[] items) {
        // Moves the repository read, sorting and grouping off the UI thread; the superclass
        // method's synchronized lock keeps overlapping loads in sequence.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ExamActivity_.super.onLoadData(items);
                } catch (Throwable e) {
                    // Any failure is passed to the default uncaught exception handler rather than
                    // left inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void registerPush(final PupilEntity pupil) {
        // Push registration also runs on a background thread, with the same error handling as
        // onLoadData.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ExamActivity_.super.registerPush(pupil);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class ExamActivityBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<ExamActivity_.ExamActivityBuilder>
    {

        /**
         * When set, startForResult launches through this fragment so the result goes back to it.
         */
        private Fragment fragment;

        public ExamActivityBuilder(Context context) {
            super(context, ExamActivity_.class);
        }

        public ExamActivity_.ExamActivityBuilder setAppState(AppState value) {
            // Stored under the same key that readIntentExtras looks for.
            return super.extra("appState", value);
        }

        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                // Only an Activity can receive a result; any other context gets a plain
                // startActivity and the request code is not used.
                if (((context) instanceof Activity)) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new org.androidannotations.api.builder.PostActivityStarter(context);
        }

    }

}
