/*
 * Runs NotesSwipeActivity inside the AndroidAnnotations view and injection API. onCreate makes
 * this instance's notifier current, injects service singletons, reads the "appState",
 * "mDrawerVisible", "data" and "context" extras, restores saved state, and loads the pupil.
 * Setting the swipe layout then fires onViewChanged, which binds the pager and header views and
 * wires the previous and next buttons. Toasts are posted to the UI thread, while onLoadData and
 * registerPush run on a background executor that passes failures to the default uncaught-exception
 * handler. The nested builder sets the note and app state as extras.
 */
package pl.velrilia.uonetmobile.presentation.screens.notes;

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

import org.androidannotations.api.view.OnViewChangedNotifier;

import app.model.group.CachedModelGroups;
import app.api.ApiClientProvider;
import app.data.database.AppDatabaseManager;
import app.sync.SharedDataLoader;
import app.core.ErrorReporterImpl;
import app.core.HotfixNotifierImpl;
import app.core.PushRegistrarImpl;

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

public final class NotesSwipeActivity_ extends NotesSwipeActivity
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

    /**
     * The notifier is owned by this instance and is current only while onCreate injects
     * dependencies.
     */
    private final OnViewChangedNotifier injectionContext = new OnViewChangedNotifier();

    private void restoreState(Bundle savedInstanceState) {
        // A first launch has no saved bundle, so values from intent extras remain.
        if (savedInstanceState == null) {
            return;
        }
        this.appState = ((AppState) savedInstanceState.getSerializable("mAppState"));
        // The selected and last items come back from the keys onSaveInstanceState wrote and
        // replace the ones taken from the intent.
        this.selectedItem = savedInstanceState.getSerializable("mData");
        this.lastItem = savedInstanceState.getSerializable("mDataContext");
    }

    private Fragment findFragment(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * The key names match the builder's extras, for example "data" from setData, and a missing key
     * leaves its field unchanged; initDateFormatter runs in every case.
     */
    private void readIntentExtras() {
        final Bundle bundle_ = getIntent().getExtras();
        if (bundle_ != null) {
            if ((bundle_.containsKey("appState"))) {
                this.appState = ((AppState) bundle_.getSerializable("appState"));
            }
            if ((bundle_.containsKey("mDrawerVisible"))) {
                this.drawerEnabled = bundle_.getBoolean("mDrawerVisible");
            }
            if ((bundle_.containsKey("data"))) {
                this.selectedItem = bundle_.getSerializable("data");
            }
            if ((bundle_.containsKey("context"))) {
                this.lastItem = bundle_.getSerializable("context");
            }
        }
        initDateFormatter();
    }

    @Override
    protected void showToastRes(final int msgRes) {
        // Posted to the UI thread so that background work can show a toast.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                NotesSwipeActivity_.super.showToastRes(msgRes);
            }

        }
        , 0L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The returned notifier is restored after super.onCreate; the listener registered in
        // injectDependencies is tied to this instance's notifier.
        OnViewChangedNotifier previousContext_ = OnViewChangedNotifier.replaceNotifier(injectionContext);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousContext_);
        // Setting the layout triggers onViewChanged, so pager and the other view fields are null
        // before this call.
        setContentView(R.layout.activity_swipe_notes);
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The three keys must match those read in restoreState.
        savedInstanceState.putSerializable("mAppState", this.appState);
        savedInstanceState.putSerializable("mData", this.selectedItem);
        savedInstanceState.putSerializable("mDataContext", this.lastItem);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Passes this activity as the finder so onViewChanged looks up views in the new layout.
        injectionContext.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setIntent(final Intent newIntent) {
        // A new intent's note, context item, appState and drawer flag replace the current values.
        super.setIntent(newIntent);
        readIntentExtras();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injectionContext.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public <T extends View> T internalFindViewById(int resId) {
        // onViewChanged uses this lookup for each id.
        return findViewById(resId);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injectionContext.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    private void injectDependencies(Bundle savedInstanceState) {
        // The listener must be registered before the layout is set, or onViewChanged would not
        // run.
        OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        this.applicationManager = ApplicationManager_.getInstance();
        this.service = CachedModelGroups.getInstance(this);
        this.apiClient = ApiClientProvider.getInstance(this);
        this.dataStore = SharedDataLoader.getInstance(this);
        this.lifecycleHandler = BroadcastManager_.getInstance(this);
        this.navigator = Navigator_.getInstance(this);
        this.preferences = AppSettingsProvider.getInstance(this);
        this.logger = ErrorReporterImpl.getInstance(this);
        this.taskManager = BackgroundTaskManager.getInstance(this);
        this.analyticsManager = AnalyticsManager_.getInstance(this);
        this.hotfixNotifier = HotfixNotifierImpl.getInstance(this);
        this.accountStore = AppDatabaseManager.getInstance(this);
        this.pushRegistrar = PushRegistrarImpl.getInstance(this);
        // The order sets intent values first and lets saved state override them; loadPupil then
        // runs with the final appState.
        readIntentExtras();
        restoreState(savedInstanceState);
        loadPupil();
    }

    /**
     * Entry point used by NotesActivity's row click to build the intent for this screen.
     */
    public static NotesSwipeActivity_.NotesSwipeActivityBuilder builder(Context context) {
        return new NotesSwipeActivity_.NotesSwipeActivityBuilder(context);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews finder) {
        // Any id absent from the layout gives null, and listeners are set only on views that
        // exist.
        this.schoolView = ((TextView) finder.internalFindViewById(R.id.text_actionbar_subtitle));
        this.nameView = ((TextView) finder.internalFindViewById(R.id.text_actionbar_title));
        this.noDataView = ((NoDataView) finder.internalFindViewById(R.id.view_no_data));
        this.drawerLayout = ((DrawerLayout) finder.internalFindViewById(R.id.drawer_layout));
        this.hiddenView = finder.internalFindViewById(R.id.image_actionbar_menu);
        this.pager = ((ViewPager) finder.internalFindViewById(R.id.pager));
        View view_image_button_actionbar_extra = finder.internalFindViewById(R.id.image_button_actionbar_extra);
        // The down button goes to the previous page and the up button to the next page.
        View view_button_context_bar_down = finder.internalFindViewById(R.id.button_context_bar_down);
        View view_button_context_bar_up = finder.internalFindViewById(R.id.button_context_bar_up);
        if (view_image_button_actionbar_extra!= null) {
            view_image_button_actionbar_extra.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View view) {
                    NotesSwipeActivity_.this.launchHomeScreen();
                }

            });
        }
        if (hiddenView!= null) {
            hiddenView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View view) {
                    NotesSwipeActivity_.this.resetDrawer();
                }

            });
        }
        if (view_button_context_bar_down!= null) {
            view_button_context_bar_down.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View view) {
                    NotesSwipeActivity_.this.goToPreviousPage();
                }

            });
        }
        if (view_button_context_bar_up!= null) {
            view_button_context_bar_up.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View view) {
                    NotesSwipeActivity_.this.goToNextPage();
                }

            });
        }
        // The drawer fragment is looked up after the layout exists, and refreshHeader runs once
        // every view field is bound.
        drawerFragment = ((DrawerFragment) findFragment(R.id.navigation_drawer));
        this.refreshHeader();
    }

    @Override
    protected void showToast(final String message) {
        // Posted so calls from the background executor reach the UI thread.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                NotesSwipeActivity_.super.showToast(message);
            }

        }
        , 0L);
    }

    @Override
    protected void onLoadData(final Object[] params) {
        // Item loading runs off the UI thread; an exception goes to the default handler instead of
        // ending the executor's task unseen.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    NotesSwipeActivity_.super.onLoadData(params);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void registerPush(final PupilEntity pupil) {
        // Push registration is sent to the background with the same error forwarding.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    NotesSwipeActivity_.super.registerPush(pupil);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds intents that start NotesSwipeActivity_ carrying the selected note and appState.
     */
    public static class NotesSwipeActivityBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<NotesSwipeActivity_.NotesSwipeActivityBuilder> {

        private Fragment fragment;

        public NotesSwipeActivityBuilder(Context context) {
            super(context, NotesSwipeActivity_.class);
        }

        /**
         * The value is stored under "data", which readIntentExtras copies into selectedItem.
         */
        public NotesSwipeActivity_.NotesSwipeActivityBuilder setData(Serializable data) {
            super.extra("data", data);
            return this;
        }

        public NotesSwipeActivity_.NotesSwipeActivityBuilder setAppState(AppState appState) {
            super.extra("appState", appState);
            return this;
        }

        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            // Only an Activity context can receive the result, which NotesActivity reads under
            // request code 0; any other context starts the screen with no result.
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new org.androidannotations.api.builder.PostActivityStarter(context);
        }

    }

}
