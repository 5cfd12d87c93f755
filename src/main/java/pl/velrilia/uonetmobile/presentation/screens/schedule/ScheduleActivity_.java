/*
 * Subclass of ScheduleActivity that wires the weekly schedule screen: collaborators, intent
 * extras, saved state, view bindings and thread routing. onCreate installs this instance's
 * notifier and runs init_, which assigns every collaborator from a getInstance call, reads the
 * extras, restores saved state and loads the pupil. It then runs the superclass onCreate and sets
 * the layout, which fires onViewChanged to bind views and click handlers and refresh the header.
 * Toast, visibility and spinner calls are posted to the main thread, while push registration and
 * data loading run on BackgroundExecutor. appState and selectedDate are saved and restored under
 * fixed keys.
 */
package pl.velrilia.uonetmobile.presentation.screens.schedule;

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

import app.data.database.AppDatabaseManager;
import app.core.ErrorReporterImpl;
import app.core.HotfixNotifierImpl;
import app.core.PushRegistrarImpl;
import app.sync.SharedDataLoader;
import app.model.group.CachedModelGroups;
import app.api.ApiClientProvider;

import org.joda.time.DateTime;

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
import pl.velrilia.uonetmobile.views.sticky.SectionView;

public final class ScheduleActivity_
    extends ScheduleActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered in init_ and fires them after each setContentView, so
     * onViewChanged runs only once the layout's views exist.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Runs before the superclass onCreate, so every field below is already set when that method
     * executes. Saved state is restored after the extras, so on recreation the saved appState
     * replaces the intent's value, even when the saved value is null.
     */
    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is currently installed, which onCreate has just
        // swapped to onViewChangedNotifier_.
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
        readIntentExtras();
        restoreSavedInstanceState(savedInstanceState);
        loadPupil();
    }

    /**
     * The bundle is null on a first launch, so only recreation changes anything here. The keys
     * must match those written in onSaveInstanceState. A missing key assigns null.
     */
    private void restoreSavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        appState = ((AppState) savedInstanceState.getSerializable("mAppState"));
        selectedDate = ((DateTime) savedInstanceState.getSerializable("mContext"));
    }

    /**
     * Returns null when the layout holds no fragment with this id.
     */
    private Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * Typical start is builder(context).appState(state) followed by a start call, which puts the
     * state under the "appState" key read by readIntentExtras.
     */
    public static IntentBuilder builder(Context context) {
        return new IntentBuilder(context);
    }

    /**
     * Runs after each setContentView. The casts throw ClassCastException if an id belongs to a
     * view of another type. The clickable views are null-checked, so a layout without one of them
     * just gets no handler.
     */
    @Override
    public void onViewChanged(HasViews holder) {
        schoolView = ((TextView) holder.internalFindViewById(R.id.text_actionbar_subtitle));
        nameView = ((TextView) holder.internalFindViewById(R.id.text_actionbar_title));
        noDataView = ((NoDataView) holder.internalFindViewById(R.id.view_no_data));
        drawerLayout = ((DrawerLayout) holder.internalFindViewById(R.id.drawer_layout));
        hiddenView = holder.internalFindViewById(R.id.image_actionbar_menu);
        iconView = ((ImageView) holder.internalFindViewById(R.id.image_bar_icon));
        sectionView = ((SectionView) holder.internalFindViewById(R.id.list_data));
        titleView = ((TextView) holder.internalFindViewById(R.id.text_context_bar));
        View homeButton = holder.internalFindViewById(R.id.image_button_actionbar_extra);
        View nextWeekButton = holder.internalFindViewById(R.id.button_context_bar_up);
        View previousWeekButton = holder.internalFindViewById(R.id.button_context_bar_down);
        if (homeButton!= null) {
            homeButton.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    launchHomeScreen();
                }

            }
            );
        }
        if (hiddenView!= null) {
            hiddenView.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    resetDrawer();
                }

            }
            );
        }
        // The "up" context-bar button advances one week, and the "down" button goes back one week.
        if (nextWeekButton!= null) {
            nextWeekButton.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    moveToNextWeek();
                }

            }
            );
        }
        if (previousWeekButton!= null) {
            previousWeekButton.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    moveToPreviousWeek();
                }

            }
            );
        }
        // refreshHeader comes last so that the header views assigned above are already in place.
        drawerFragment = ((DrawerFragment) findSupportFragmentById(R.id.navigation_drawer));
        refreshHeader();
    }

    /**
     * Re-reads the extras so that a replacing intent can update appState and drawerEnabled. Keys
     * absent from the new intent keep their previous values.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readIntentExtras();
    }

    /**
     * Posts the superclass call to the main thread with no delay, so it can safely be called from
     * background work such as onLoadData.
     */
    @Override
    protected void setContentVisible(final boolean visible) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ScheduleActivity_.super.setContentVisible(visible);
            }

        }
        , 0);
    }

    @Override
    protected void showToastRes(final int resId) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ScheduleActivity_.super.showToastRes(resId);
            }

        }
        , 0);
    }

    /**
     * Runs the superclass registration off the main thread. Any Throwable is passed to the default
     * uncaught exception handler rather than swallowed, which on Android normally ends the
     * process.
     */
    @Override
    protected void registerPush(final PupilEntity pupil) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    ScheduleActivity_.super.registerPush(pupil);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        }
        );
    }

    /**
     * Loads data on a background thread, with failures routed to the default uncaught exception
     * handler as in registerPush.
     */
    @Override
    protected void onLoadData(final Object[] data) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    ScheduleActivity_.super.onLoadData(data);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        }
        );
    }

    @Override
    protected void showToast(final String text) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ScheduleActivity_.super.showToast(text);
            }

        }
        , 0);
    }

    /**
     * Overwrites a field only when its key is present, so absent keys leave the current value.
     * initDateFormatter runs on every call, including the ones made after setIntent.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras!= null) {
            if (extras.containsKey("appState")) {
                appState = (AppState) extras.getSerializable("appState");
            }
            if (extras.containsKey("mDrawerVisible")) {
                drawerEnabled = extras.getBoolean("mDrawerVisible");
            }
        }
        initDateFormatter();
    }

    /**
     * The previous global notifier is restored after the superclass onCreate, so only
     * registrations made during init_ land in this instance's notifier. setContentView comes
     * afterwards and triggers the first onViewChanged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_schedule);
    }

    /**
     * All three overloads notify, so views are bound whichever form of setContentView is used.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * T is inferred from the caller's target type. A view of another type therefore fails with
     * ClassCastException at the caller's assignment, not here.
     */
    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * These keys are read back by restoreSavedInstanceState. Both values go in as Serializable,
     * which AppState and DateTime must support.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mAppState", appState);
        outState.putSerializable("mContext", selectedDate);
    }

    /**
     * Posts the spinner start to the main thread so that background tasks can call it.
     */
    @Override
    public void startSpinning() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ScheduleActivity_.super.startSpinning();
            }

        }
        , 0);
    }

    /**
     * Builds the launching intent for this screen. appState is stored under the "appState" extra
     * key.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<IntentBuilder>
    {

        private Fragment fragment_;

        public IntentBuilder(Context context) {
            super(context, ScheduleActivity_.class);
        }

        public IntentBuilder appState(AppState appState) {
            return super.extra("appState", appState);
        }

        /**
         * If fragment_ is set, the start goes through the fragment. Otherwise an Activity context
         * starts for a result with lastOptions, and any other context falls back to a plain
         * startActivity, so no result is delivered.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
