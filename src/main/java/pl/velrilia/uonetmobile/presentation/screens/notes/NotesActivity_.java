/*
 * Runs NotesActivity inside the AndroidAnnotations view and injection API. onCreate makes this
 * instance's notifier current, injects service singletons, reads intent extras and saved state,
 * and loads the pupil. Setting the layout then fires onViewChanged, which binds views and click
 * handlers and refreshes the header. Toasts, the spinner and content visibility are posted to the
 * UI thread, while onLoadData and registerPush run on a background executor that passes failures
 * to the default uncaught-exception handler. A result with request code 0 hands the returned note
 * to selectNote.
 */
package pl.velrilia.uonetmobile.presentation.screens.notes;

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
import pl.velrilia.uonetmobile.views.sticky.SectionView;

public final class NotesActivity_ extends NotesActivity
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

    /**
     * The notifier is owned by this instance; onCreate makes it current only while injecting, so
     * the listener registered there is tied to it.
     */
    private final OnViewChangedNotifier injectionContext = new OnViewChangedNotifier();

    private void restoreState(Bundle savedInstanceState) {
        // A first launch has no saved bundle, so values read from the intent extras stay as they
        // are.
        if (savedInstanceState == null) {
            return;
        }
        // This runs after readIntentExtras, so a saved appState replaces the one from the intent
        // when the activity is recreated.
        this.appState = ((AppState) savedInstanceState.getSerializable("mAppState"));
        this.selectedPosition = savedInstanceState.getInt("mNoteSelected");
    }

    private Fragment findFragment(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * A missing key leaves that field unchanged. The date formatter is set up even when there are
     * no extras, and the method runs again from setIntent.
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
        }
        initDateFormatter();
    }

    @Override
    protected void showToastRes(final int msgRes) {
        // Posting to the UI thread lets any thread ask for a toast, including the background load.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                NotesActivity_.super.showToastRes(msgRes);
            }

        }
        , 0L);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the code the row click in NotesActivity uses to start the swipe
        // screen; other codes are ignored.
        switch (requestCode) {
            case (0):
                // With no result intent or no extras an empty bundle is used, so getSerializable
                // returns null and selectNote keeps the current position.
                Bundle data_ = ((data!= null)&&(data.getExtras()!= null))?data.getExtras():new Bundle();
                this.selectNote(data_.getSerializable("EXTRA_SERIALIZABLE"));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the previous notifier so it can be put back after injection. The
        // swap must enclose injectDependencies because the listener is registered on the notifier
        // that is current at that moment.
        OnViewChangedNotifier previousContext_ = OnViewChangedNotifier.replaceNotifier(injectionContext);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousContext_);
        // Setting the layout triggers view binding through onViewChanged(finder), which also calls
        // refreshHeader; listView is only non-null after this point.
        setContentView(R.layout.activity_notes);
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These keys must match the ones restoreState reads when the activity is recreated.
        savedInstanceState.putSerializable("mAppState", this.appState);
        savedInstanceState.putInt("mNoteSelected", this.selectedPosition);
    }

    @Override
    public void startSpinning() {
        // Posted to the UI thread, as the toasts are, so the spinner can be started from any
        // thread.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                NotesActivity_.super.startSpinning();
            }

        }
        , 0L);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // notifyViewChanged passes this activity as the finder, which leads to onViewChanged and
        // rebinds every view field for the new layout.
        injectionContext.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setIntent(final Intent newIntent) {
        // Re-reading extras lets a new intent's appState and drawer flag take effect on the
        // running activity.
        super.setIntent(newIntent);
        readIntentExtras();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injectionContext.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injectionContext.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public <T extends View> T internalFindViewById(int resId) {
        // This is the lookup onViewChanged uses for each view id.
        return findViewById(resId);
    }

    private void injectDependencies(Bundle savedInstanceState) {
        // Registration comes first so that this activity receives the view change once the layout
        // is set.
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
        // Intent extras are read first and saved state second, so saved values win; loadPupil runs
        // last and builds monthFormatter before any header exists.
        readIntentExtras();
        restoreState(savedInstanceState);
        loadPupil();
    }

    /**
     * Starting point for building an intent that opens this activity.
     */
    public static NotesActivity_.NotesActivityBuilder builder(Context context) {
        return new NotesActivity_.NotesActivityBuilder(context);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews finder) {
        // Any id missing from the layout gives null; click handlers are attached only to views
        // that were found.
        this.schoolView = ((TextView) finder.internalFindViewById(R.id.text_actionbar_subtitle));
        this.nameView = ((TextView) finder.internalFindViewById(R.id.text_actionbar_title));
        this.noDataView = ((NoDataView) finder.internalFindViewById(R.id.view_no_data));
        this.drawerLayout = ((DrawerLayout) finder.internalFindViewById(R.id.drawer_layout));
        this.hiddenView = finder.internalFindViewById(R.id.image_actionbar_menu);
        this.iconView = ((ImageView) finder.internalFindViewById(R.id.image_bar_icon));
        this.listView = ((SectionView) finder.internalFindViewById(R.id.list_data));
        View view_image_button_actionbar_extra = finder.internalFindViewById(R.id.image_button_actionbar_extra);
        if (view_image_button_actionbar_extra!= null) {
            view_image_button_actionbar_extra.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View view) {
                    NotesActivity_.this.launchHomeScreen();
                }

            });
        }
        if (hiddenView!= null) {
            hiddenView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View view) {
                    NotesActivity_.this.resetDrawer();
                }

            });
        }
        // The drawer fragment can be looked up only after the layout holding it has been set.
        drawerFragment = ((DrawerFragment) findFragment(R.id.navigation_drawer));
        // Called last because NotesActivity.refreshHeader installs the empty adapter on listView,
        // which is bound just above.
        this.refreshHeader();
    }

    @Override
    protected void setContentVisible(final boolean visible) {
        // Posted to the UI thread twice before the base implementation runs
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {

                    @Override
                    public void run() {
                        NotesActivity_.super.setContentVisible(visible);
                    }

                }
                , 0L);
            }

        }
        , 0L);
    }

    @Override
    protected void showToast(final String message) {
        // Posted so that a background load can show messages safely through the UI thread.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                NotesActivity_.super.showToast(message);
            }

        }
        , 0L);
    }

    @Override
    protected void onLoadData(final Object[] params) {
        // The data load runs off the UI thread. The setContentVisible call it makes is posted back
        // to the UI thread before listView is touched.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    NotesActivity_.super.onLoadData(params);
                } catch (Throwable e) {
                    // An exception here is handed to the default handler so that a failed load is
                    // not lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void registerPush(final PupilEntity pupil) {
        // Push registration runs through the same background path with the same error forwarding as
        // onLoadData.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    NotesActivity_.super.registerPush(pupil);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds intents that start NotesActivity_ with appState as an extra.
     */
    public static class NotesActivityBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<NotesActivity_.NotesActivityBuilder> {

        private Fragment fragment;

        public NotesActivityBuilder(Context context) {
            super(context, NotesActivity_.class);
        }

        public NotesActivity_.NotesActivityBuilder setAppState(AppState appState) {
            super.extra("appState", appState);
            return this;
        }

        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            // An Activity context starts the screen for a result with the builder's options; any
            // other context falls back to startActivity, and no result then comes back.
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
