/*
 * Wires FirstHelpActivity into Android. onCreate assigns the injected collaborators and appState
 * before the parent onCreate runs, then inflates activity_first_help. Each setContentView variant
 * fires onViewChanged, which binds the header views, hooks button_send to openHelp and redraws the
 * header. appState arrives through the intent extra appState and survives recreation under the
 * saved-state key mAppState. Toasts are posted to the main thread, while data loading and push
 * registration run on a background executor. IntentBuilder_ builds the intent that opens this
 * screen.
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
 * Concrete class that FirstHelpActivity_.builder targets, so screens started through it get this
 * wiring rather than the bare parent.
 */
public final class FirstHelpActivity_
    extends FirstHelpActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier: onViewChanged is registered on it during onCreate, and it fires each
     * time a content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this notifier current before init_ is what lets
        // registerOnViewChangedListener(this) attach to it; the notifier it replaces is kept to be
        // put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The parent onCreate runs only after the collaborators and appState are assigned, so it
        // can rely on them.
        super.onCreate(savedInstanceState);
        // Putting the previous notifier back keeps listeners registered later by other code out of
        // this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating after the swap-back still reaches onViewChanged, because setContentView below
        // notifies onViewChangedNotifier_ directly.
        setContentView(R.layout.activity_first_help);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each collaborator comes from a getInstance lookup and goes into a field inherited from
        // TemplateActivity; every lookup except the application manager is keyed on this context.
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
        // Order matters: intent extras are read first, a saved bundle then overwrites appState
        // when present, and only then does loadPupil run with the final state.
        restoreFromIntent();
        restoreAppState(savedInstanceState);
        loadPupil();
    }

    public static FirstHelpActivity_.IntentBuilder_ builder(Context context) {
        return new FirstHelpActivity_.IntentBuilder_(context);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under mAppState, a key distinct from the intent extra appState; restoreAppState
        // reads it back.
        outState.putSerializable("mAppState", appState);
    }

    private void restoreFromIntent() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras, or no appState key, appState keeps the value it already had.
        if (extras_!= null) {
            if (extras_.containsKey("appState")) {
                appState = ((AppState) extras_.getSerializable("appState"));
            }
        }
        // Runs on every intent read, including from setIntent, even when no extras were present.
        initDateFormatter();
    }

    private void restoreAppState(Bundle savedInstanceState_) {
        // A fresh launch has no bundle, so the value from the intent stands.
        if (savedInstanceState_ == null) {
            return ;
        }
        // On recreation this overrides the intent; if the key is missing, getSerializable returns
        // null and appState becomes null.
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
        // Re-reading extras lets a replacement intent's appState overwrite the field.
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
        // Lookups return null for ids the layout lacks; only the button below is checked for null
        // before use.
        schoolView = hasViews.internalFindViewById(R.id.text_actionbar_subtitle);
        nameView = hasViews.internalFindViewById(R.id.text_actionbar_title);
        noDataView = hasViews.internalFindViewById(R.id.view_no_data);
        {
            // Example: a tap on button_send calls openHelp, which starts MethodActivity_ with the
            // current appState.
            View view = hasViews.internalFindViewById(R.id.button_send);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        openHelp();
                    }

                });
            }
        }
        // The header redraw comes last, so nameView and schoolView are already assigned when it
        // runs.
        refreshHeader();
    }

    @Override
    protected void showToast(final String message) {
        // Posting to the main thread lets code on background threads, such as onLoadData, show a
        // toast.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FirstHelpActivity_.super.showToast(message);
            }

        }, 0);
    }

    @Override
    protected void onLoadData(final Object[] parameters) {
        // The parent's loading work runs on a background executor thread, so anything it shows
        // must go through main-thread wrappers such as showToast.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FirstHelpActivity_.super.onLoadData(parameters);
                } catch (Throwable exception) {
                    // Throwables go to the default uncaught-exception handler, so a failure
                    // surfaces like a crash instead of being lost inside the executor.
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
                FirstHelpActivity_.super.showToastRes(resourceId);
            }

        }, 0);
    }

    @Override
    protected void registerPush(final PupilEntity pupil) {
        // Push registration runs on a background thread, with the same error forwarding as
        // onLoadData.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FirstHelpActivity_.super.registerPush(pupil);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        });
    }

    /**
     * Fluent builder for intents that open FirstHelpActivity_; the extras it sets are the ones
     * restoreFromIntent reads.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<FirstHelpActivity_.IntentBuilder_>
    {

        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, FirstHelpActivity_.class);
        }

        public FirstHelpActivity_.IntentBuilder_ withAppState(AppState appState) {
            // Uses the key appState, which restoreFromIntent looks up.
            return super.extra("appState", appState);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Three cases: a set fragment starts for a result itself; an Activity context starts
            // for a result with any stored options; any other context can only start plainly, so
            // requestCode is never delivered.
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // The returned PostActivityStarter wraps the context for calls made after the start.
            return new PostActivityStarter(context);
        }

    }

}
