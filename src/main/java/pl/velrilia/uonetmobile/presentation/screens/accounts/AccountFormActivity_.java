/*
 * Subclass of AccountFormActivity that connects the form to the app. initComponents fills the
 * inherited services, onViewChanged binds the token, symbol and PIN fields and the send button,
 * and the thread-switching overrides decide where each form step runs. sendLoginRequest,
 * validateAndRequestRules, onLoadData and registerPush each run as a background task. Toasts, the
 * progress dialog and showMessage are posted to the UI thread, so the rules download and the
 * certificate request can report back from any thread. appState comes from the "appState" extra,
 * and saved state under "mAppState" then overrides it.
 */
package pl.velrilia.uonetmobile.presentation.screens.accounts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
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

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.managers.analytics.AnalyticsManager_;
import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;
import pl.velrilia.uonetmobile.managers.application.ApplicationManager_;
import pl.velrilia.uonetmobile.managers.application.BackgroundTaskManager;
import pl.velrilia.uonetmobile.managers.application.BroadcastManager_;
import pl.velrilia.uonetmobile.managers.application.Navigator_;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.views.image.NoDataView;

public final class AccountFormActivity_ extends AccountFormActivity implements HasViews, OnViewChangedListener {

    /**
     * Notifier owned by this activity; onViewChanged is registered on it during onCreate and fired
     * by every setContentView.
     */
    private final OnViewChangedNotifier lifecycleScope = new OnViewChangedNotifier();

    /**
     * Only appState is read here; the form takes no account extra.
     */
    private void readIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("appState")) {
                appState = ((AppState) extras_.getSerializable("appState"));
            }
        }
        initDateFormatter();
    }

    @Override
    public void sendLoginRequest(final String... params) {
        // The login request runs off the main thread, and any Throwable from it is passed to the
        // default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    AccountFormActivity_.super.sendLoginRequest(params);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void showToastRes(final int id) {
        // Toasts may be requested from background tasks, so they are posted to the UI thread with
        // no delay.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                AccountFormActivity_.super.showToastRes(id);
            }
        }, 0L);
    }

    @Override
    protected void dismissProgress() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                AccountFormActivity_.super.dismissProgress();
            }
        }, 0L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While initComponents runs, this activity's notifier is the current one, so the listener
        // registers on it; the previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousScope = OnViewChangedNotifier.replaceNotifier(lifecycleScope);
        initComponents(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousScope);
        // Setting the layout last makes onViewChanged bind the form fields and then run
        // refreshHeader, which fills the symbol dropdown.
        setContentView(R.layout.activity_account_form);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key that restoreState reads.
        outState.putSerializable("mAppState", appState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        lifecycleScope.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        // A new intent replaces appState with its extra when that extra is present.
        readIntentExtras();
    }

    private void restoreState(Bundle savedInstanceState_) {
        if (savedInstanceState_ == null) {
            return;
        }
        // Applied after readIntentExtras, so a saved appState replaces the one from the intent.
        appState = (AppState) savedInstanceState_.getSerializable("mAppState");
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        lifecycleScope.notifyViewChanged(this);
    }

    @Override
    protected void showProgress(final String text) {
        // Dialog requests from the rules download arrive off the main thread and are queued to the
        // UI thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                AccountFormActivity_.super.showProgress(text);
            }
        }, 0L);
    }

    @Override
    public void validateAndRequestRules(final String token, final String symbol) {
        // Runs the token check on a background task; onLoadData, called from it, is queued as a
        // further background task instead of running inline.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    AccountFormActivity_.super.validateAndRequestRules(token, symbol);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        lifecycleScope.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of the wrong type fails only where the caller casts it.
        return ((T) findViewById(id));
    }

    private void initComponents(Bundle savedInstanceState) {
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
        // Extras first, then saved state, then loadPupil, so loadPupil sees the final appState.
        readIntentExtras();
        restoreState(savedInstanceState);
        loadPupil();
    }

    /**
     * Builds an intent for this screen from any context; MethodActivity uses it and passes the
     * current appState.
     */
    public static AccountFormActivity_.FormFragmentIntentBuilder builderFor(Context context) {
        return new AccountFormActivity_.FormFragmentIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews finder_) {
        schoolView = (TextView) finder_.internalFindViewById(R.id.text_actionbar_subtitle);
        nameView = (TextView) finder_.internalFindViewById(R.id.text_actionbar_title);
        noDataView = (NoDataView) finder_.internalFindViewById(R.id.view_no_data);
        tokenField = (EditText) finder_.internalFindViewById(R.id.edit_token);
        clientGroupField = (AutoCompleteTextView) finder_.internalFindViewById(R.id.edit_client_group);
        pinField = (EditText) finder_.internalFindViewById(R.id.edit_client_pin);
        View view_button_send = finder_.internalFindViewById(R.id.button_send);
        // A layout without a send button leaves the form with no submit handler.
        if (view_button_send!= null) {
            view_button_send.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    submitForm();
                }
            });
        }
        // Runs after the symbol field is bound, because refreshHeader attaches its adapter to that
        // field.
        refreshHeader();
    }

    @Override
    protected void showToast(final String text) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                AccountFormActivity_.super.showToast(text);
            }
        }, 0L);
    }

    @Override
    public void showMessage(final String title, final String message) {
        // showMessage can be reached from background work, so the parent's symbol-error check and
        // its dialog both run on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                AccountFormActivity_.super.showMessage(title, message);
            }
        }, 0L);
    }

    @Override
    protected void onLoadData(final Object[] params) {
        // The rules download runs here off the main thread, and its errors go to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    AccountFormActivity_.super.onLoadData(params);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void registerPush(final PupilEntity pupilEntity) {
        // Push registration runs in the background like the other network calls.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    AccountFormActivity_.super.registerPush(pupilEntity);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Intent builder whose withAppState writes the extra key that readIntentExtras reads.
     */
    public static class FormFragmentIntentBuilder extends ActivityIntentBuilder<AccountFormActivity_.FormFragmentIntentBuilder> {

        private Fragment fragment;

        public FormFragmentIntentBuilder(Context context) {
            super(context, AccountFormActivity_.class);
        }

        public AccountFormActivity_.FormFragmentIntentBuilder withAppState(AppState appState) {
            super.extra("appState", appState);
            return (this);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // With a fragment, the result goes to it. Otherwise an Activity context starts for a
            // result with lastOptions, and any other context starts plainly without one.
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return (new PostActivityStarter(context));
        }
    }
}
