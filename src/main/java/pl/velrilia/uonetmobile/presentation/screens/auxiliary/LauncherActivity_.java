/*
 * Makes LauncherActivity runnable. onCreate swaps in its own view notifier, assigns the injected
 * collaborators and appState, runs the parent onCreate, then inflates the splash layout. Inflating
 * fires onViewChanged, which binds the header views and the action-bar menu image. appState enters
 * through the appState intent extra and is saved and restored under mAppState. Toast helpers post
 * to the UI thread, and loading and push registration run on a background executor. Unlike the
 * other screens shown, it has no intent builder and binds no click handlers.
 */
package pl.velrilia.uonetmobile.presentation.screens.auxiliary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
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

public final class LauncherActivity_
    extends LauncherActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds this activity's onViewChanged registration and fires it whenever a content view is
     * set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registration inside init_ binds to the current notifier, so this one is
        // made current first.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The splash layout is set after the old notifier is restored; setContentView notifies
        // onViewChangedNotifier_ directly, so binding still happens.
        setContentView(R.layout.splash);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Collaborators land in fields inherited from TemplateActivity; navigateNext later uses
        // accountStore, dataStore, apiClient, navigator and preferences.
        applicationManager = ApplicationManager_.getInstance();
        service = CachedModelGroups.getInstance(this);
        apiClient = ApiClientProvider.getInstance(this);
        dataStore = SharedDataLoader.getInstance(this);
        lifecycleHandler = BroadcastManager_.getInstance(this);
        navigator = Navigator_.getInstance(this);
        taskManager = BackgroundTaskManager.getInstance(this);
        // instance is not kept
        ErrorReporterImpl.getInstance(this);
        preferences = AppSettingsProvider.getInstance(this);
        analyticsManager = AnalyticsManager_.getInstance(this);
        hotfixNotifier = HotfixNotifierImpl.getInstance(this);
        accountStore = AppDatabaseManager.getInstance(this);
        pushRegistrar = PushRegistrarImpl.getInstance(this);
        ErrorReporterImpl.getInstance(this);
        // A saved bundle overrides the intent's appState; the initDateFormatter and loadPupil
        // calls reached from here are empty in LauncherActivity.
        restoreFromIntent();
        restoreAppState(savedInstanceState);
        loadPupil();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved as mAppState so restoreAppState can read it back after recreation.
        outState.putSerializable("mAppState", appState);
    }

    private void restoreFromIntent() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("appState")) {
                appState = ((AppState) extras_.getSerializable("appState"));
            }
        }
        initDateFormatter();
    }

    private void restoreAppState(Bundle savedInstanceState_) {
        if (savedInstanceState_ == null) {
            return ;
        }
        // On recreation a missing key leaves appState null.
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
        // A replacement intent's appState extra overwrites the field.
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
        schoolView = hasViews.internalFindViewById(R.id.text_actionbar_subtitle);
        nameView = hasViews.internalFindViewById(R.id.text_actionbar_title);
        noDataView = hasViews.internalFindViewById(R.id.view_no_data);
        // LauncherActivity.onDestroy calls setImageDrawable on this field without a null check, so
        // the splash layout needs image_actionbar_menu.
        actionbarMenu = hasViews.internalFindViewById(R.id.image_actionbar_menu);
        // refreshHeader is an empty override in LauncherActivity, so nothing is drawn here.
        refreshHeader();
    }

    @Override
    protected void showToast(final String message) {
        // Queued to the UI thread so callers on any thread can show a toast.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LauncherActivity_.super.showToast(message);
            }

        }, 0);
    }

    @Override
    protected void onLoadData(final Object[] parameters) {
        // Loading runs on the background executor, off the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LauncherActivity_.super.onLoadData(parameters);
                } catch (Throwable exception) {
                    // Failures are passed to the default uncaught-exception handler instead of
                    // being lost in the executor.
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
                LauncherActivity_.super.showToastRes(resourceId);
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
                    LauncherActivity_.super.registerPush(pupil);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        });
    }

}
