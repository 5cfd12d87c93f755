/*
 * Wires FirstStartActivity for launch. onCreate installs its own view notifier, assigns the
 * injected collaborators and state, runs the parent onCreate and then inflates activity_start.
 * Inflating triggers onViewChanged, which binds the header views, connects button_create_account
 * to openHelp and button_demo_account to startDemoAccount, and refreshes the header. The intent
 * extras appState and kill are read on creation and on setIntent, and appState is saved across
 * recreation as mAppState. Toasts are posted to the main thread, while loading and push
 * registration run in the background.
 */
package pl.velrilia.uonetmobile.presentation.screens.auxiliary;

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

/**
 * Concrete class that LauncherActivity starts through IntentBuilder_, which is how the start
 * screen gets this wiring.
 */
public final class FirstStartActivity_
    extends FirstStartActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Receives this activity's onViewChanged registration and fires it on every content-view
     * change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registration inside init_ attaches to whichever notifier is current, so
        // this one is swapped in first and the old one is kept.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Collaborators and appState are already set when the parent onCreate runs.
        super.onCreate(savedInstanceState);
        // Restoring the earlier notifier stops later registrations by other components from
        // landing here.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // setContentView notifies onViewChangedNotifier_ itself, so the layout is bound even
        // though the global notifier has been swapped back.
        setContentView(R.layout.activity_start);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each dependency is fetched by getInstance, all but the application manager keyed on this
        // context, into fields declared in TemplateActivity.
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
        // The intent is read first and a saved bundle overrides its appState; loadPupil then sees
        // the final value.
        restoreFromIntent();
        restoreAppState(savedInstanceState);
        loadPupil();
    }

    public static FirstStartActivity_.IntentBuilder_ builder(Context context) {
        return new FirstStartActivity_.IntentBuilder_(context);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mAppState is the saved-state key, separate from the appState intent extra.
        outState.putSerializable("mAppState", appState);
    }

    private void restoreFromIntent() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("appState")) {
                // A missing appState key leaves the field as it was.
                appState = ((AppState) extras_.getSerializable("appState"));
            }
            if (extras_.containsKey("kill")) {
                // A kill extra sets finishRequested; if the key is absent the field keeps its
                // previous value, false on first creation.
                finishRequested = extras_.getBoolean("kill");
            }
        }
        // This call follows the kill read, so FirstStartActivity's initDateFormatter override sees
        // finishRequested; for example, withKill(true) makes the screen call finish from inside
        // onCreate.
        initDateFormatter();
    }

    private void restoreAppState(Bundle savedInstanceState_) {
        // No bundle on a fresh launch, so the intent's appState stands.
        if (savedInstanceState_ == null) {
            return ;
        }
        // On recreation this replaces the intent value, becoming null if the key is missing.
        appState = ((AppState) savedInstanceState_.getSerializable("mAppState"));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacement intent re-runs the extra reading, so both appState and a kill request take
        // effect on it.
        restoreFromIntent();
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

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Ids absent from the layout yield null; only the two buttons are null-checked.
        schoolView = hasViews.internalFindViewById(R.id.text_actionbar_subtitle);
        nameView = hasViews.internalFindViewById(R.id.text_actionbar_title);
        noDataView = hasViews.internalFindViewById(R.id.view_no_data);
        View view_ = hasViews.internalFindViewById(R.id.button_create_account);
        View view__ = hasViews.internalFindViewById(R.id.button_demo_account);
        // Create-account taps open the help screen with the current appState.
        if (view_!= null) {
            view_.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    openHelp();
                }

            });
        }
        // Demo taps sync pupils and open the pupil list with a demo state.
        if (view__!= null) {
            view__.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    startDemoAccount();
                }

            });
        }
        // Runs after the header fields are set, so the redraw can use them.
        refreshHeader();
    }

    @Override
    protected void showToast(final String message) {
        // Queued onto the main thread so background work can show a toast.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FirstStartActivity_.super.showToast(message);
            }

        }, 0);
    }

    @Override
    protected void onLoadData(final Object[] parameters) {
        // Loading runs on the background executor and never on the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FirstStartActivity_.super.onLoadData(parameters);
                } catch (Throwable exception) {
                    // Forwarding to the default uncaught-exception handler keeps failures from
                    // disappearing inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        });
    }

    @Override
    protected void showToastRes(final int resourceId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FirstStartActivity_.super.showToastRes(resourceId);
            }

        }, 0);
    }

    @Override
    protected void registerPush(final PupilEntity pupil) {
        // Background push registration with the same error forwarding as onLoadData.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FirstStartActivity_.super.registerPush(pupil);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        });
    }

    /**
     * Builds intents for FirstStartActivity_; its appState and kill extras match the keys
     * restoreFromIntent reads.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<FirstStartActivity_.IntentBuilder_>
    {

        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, FirstStartActivity_.class);
        }

        public FirstStartActivity_.IntentBuilder_ withAppState(AppState appState) {
            return super.extra("appState", appState);
        }

        public FirstStartActivity_.IntentBuilder_ withKill(boolean kill) {
            // The kill flag is stored under the key kill, which restoreFromIntent turns into
            // finishRequested.
            return super.extra("kill", kill);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A set fragment starts for a result; otherwise an Activity context starts for a
            // result with lastOptions; any other context starts plainly and no result comes back.
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // Returns a PostActivityStarter for follow-up calls on the same context.
            return new PostActivityStarter(context);
        }

    }

}
