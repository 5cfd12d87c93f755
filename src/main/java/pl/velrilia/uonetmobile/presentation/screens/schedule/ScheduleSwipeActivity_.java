/*
 * Subclass of ScheduleSwipeActivity that wires the swipe schedule screen: collaborators, intent
 * extras, saved state, view bindings and thread routing. onCreate installs this instance's
 * notifier and runs init_, which assigns every collaborator from a getInstance call, injects the
 * extras, restores saved state and loads the pupil. It then runs the superclass onCreate and sets
 * the layout, which fires onViewChanged to bind the pager, header views and page buttons. Toasts
 * are posted to the main thread, while push registration and data loading run on
 * BackgroundExecutor. appState, selectedItem and lastItem are saved and restored so the pager can
 * rebuild the same week.
 */
package pl.velrilia.uonetmobile.presentation.screens.schedule;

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

import app.data.database.AppDatabaseManager;
import app.core.ErrorReporterImpl;
import app.core.HotfixNotifierImpl;
import app.core.PushRegistrarImpl;
import app.sync.SharedDataLoader;
import app.model.group.CachedModelGroups;
import app.api.ApiClientProvider;

import java.io.Serializable;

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

public final class ScheduleSwipeActivity_
    extends ScheduleSwipeActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered in init_ and fires them after each setContentView, so
     * views are looked up only once they exist.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Runs before the superclass onCreate, so all fields are set when that method executes. Saved
     * state is applied after the extras, so on recreation the saved selectedItem and lastItem
     * replace the intent's values, even when they are null.
     */
    private void init_(Bundle savedInstanceState) {
        // Registers with the notifier that onCreate has just swapped in.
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
        injectExtras();
        restoreSavedInstanceState(savedInstanceState);
        loadPupil();
    }

    /**
     * Returns at once on a first launch. Otherwise the three fields are assigned from keys that
     * must match onSaveInstanceState, and a missing key yields null.
     */
    private void restoreSavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        appState = ((AppState) savedInstanceState.getSerializable("mAppState"));
        selectedItem = savedInstanceState.getSerializable("mData");
        lastItem = savedInstanceState.getSerializable("mDataContext");
    }

    /**
     * Returns null when no fragment with this id is in the layout.
     */
    private Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * Usual start: builder(context).appState(s).data(entity).dataContext(date), then a start call.
     * dataContext should carry a DateTime, because loadItems casts lastItem to one.
     */
    public static IntentBuilder builder(Context context) {
        return new IntentBuilder(context);
    }

    /**
     * Runs after each setContentView. The casts throw if an id belongs to a different view type.
     * The clickable views are null-checked, so a layout without one of them just gets no handler.
     */
    @Override
    public void onViewChanged(HasViews holder) {
        schoolView = ((TextView) holder.internalFindViewById(R.id.text_actionbar_subtitle));
        nameView = ((TextView) holder.internalFindViewById(R.id.text_actionbar_title));
        noDataView = ((NoDataView) holder.internalFindViewById(R.id.view_no_data));
        drawerLayout = ((DrawerLayout) holder.internalFindViewById(R.id.drawer_layout));
        hiddenView = holder.internalFindViewById(R.id.image_actionbar_menu);
        pager = ((ViewPager) holder.internalFindViewById(R.id.pager));
        View homeButton = holder.internalFindViewById(R.id.image_button_actionbar_extra);
        View previousPageButton = holder.internalFindViewById(R.id.button_context_bar_down);
        View nextPageButton = holder.internalFindViewById(R.id.button_context_bar_up);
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
        // The "down" context-bar button moves the pager back one page and the "up" button moves it
        // forward, matching the week buttons on the weekly screen.
        if (previousPageButton!= null) {
            previousPageButton.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    goToPreviousPage();
                }

            }
            );
        }
        if (nextPageButton!= null) {
            nextPageButton.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    goToNextPage();
                }

            }
            );
        }
        // The header is refreshed last, after its views and the drawer fragment are bound.
        drawerFragment = ((DrawerFragment) findSupportFragmentById(R.id.navigation_drawer));
        refreshHeader();
    }

    /**
     * A replacing intent re-runs injectExtras, so any of the four keys it carries overwrite the
     * current fields, and absent keys keep their old values.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras();
    }

    /**
     * Registers push off the main thread. A Throwable goes to the default uncaught exception
     * handler, which on Android normally ends the process.
     */
    @Override
    protected void registerPush(final PupilEntity pupil) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    ScheduleSwipeActivity_.super.registerPush(pupil);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        }
        );
    }

    /**
     * Loads data on a background thread, with failures handled as in registerPush.
     */
    @Override
    protected void onLoadData(final Object[] data) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    ScheduleSwipeActivity_.super.onLoadData(data);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        }
        );
    }

    /**
     * Posts the toast to the main thread so that background tasks such as onLoadData can call it.
     */
    @Override
    protected void showToastRes(final int resId) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ScheduleSwipeActivity_.super.showToastRes(resId);
            }

        }
        , 0);
    }

    @Override
    protected void showToast(final String text) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ScheduleSwipeActivity_.super.showToast(text);
            }

        }
        , 0);
    }

    /**
     * Reads up to four keys, and each field changes only if its key is present. "data" fills
     * selectedItem and "context" fills lastItem, which loadItems turns into the week start.
     * initDateFormatter then runs on every call.
     */
    private void injectExtras() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras!= null) {
            if (extras.containsKey("appState")) {
                appState = (AppState) extras.getSerializable("appState");
            }
            if (extras.containsKey("mDrawerVisible")) {
                drawerEnabled = extras.getBoolean("mDrawerVisible");
            }
            if (extras.containsKey("data")) {
                selectedItem = extras.getSerializable("data");
            }
            if (extras.containsKey("context")) {
                lastItem = extras.getSerializable("context");
            }
        }
        initDateFormatter();
    }

    /**
     * The previous global notifier is put back after the superclass onCreate. Only this instance's
     * registrations go to onViewChangedNotifier_, and setContentView then triggers the first
     * binding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_swipe_schedule);
    }

    /**
     * Every overload notifies, so the bindings happen whichever form of setContentView is used.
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
     * T is taken from the caller's target type, so a mismatched view fails at the caller's
     * assignment.
     */
    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * Writes the keys read by restoreSavedInstanceState. selectedItem and lastItem are stored as
     * Serializable, so whatever was passed through data or dataContext must serialize.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mAppState", appState);
        outState.putSerializable("mData", selectedItem);
        outState.putSerializable("mDataContext", lastItem);
    }

    /**
     * Builds the launching intent. Each setter writes the extra key that injectExtras reads back.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<IntentBuilder>
    {

        private Fragment fragment_;

        public IntentBuilder(Context context) {
            super(context, ScheduleSwipeActivity_.class);
        }

        public IntentBuilder appState(AppState appState) {
            return super.extra("appState", appState);
        }

        /**
         * If fragment_ is set, the start goes through the fragment. Otherwise an Activity context
         * starts for a result with lastOptions, and any other context uses a plain startActivity,
         * so no result comes back.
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

        /**
         * Stored under "mDrawerVisible", the same key injectExtras reads into drawerEnabled.
         */
        public IntentBuilder drawerEnabled(boolean drawerEnabled) {
            return super.extra("mDrawerVisible", drawerEnabled);
        }

        public IntentBuilder data(Serializable data) {
            return super.extra("data", data);
        }

        /**
         * Stored under "context" and read into lastItem, which loadItems casts to DateTime to find
         * the Monday of the week.
         */
        public IntentBuilder dataContext(Serializable dataContext) {
            return super.extra("context", dataContext);
        }

    }

}
