/*
 * Subclass of AccountActivity that connects it to the running app: it fills the inherited services
 * and fields, binds the layout's views, and moves long work and UI work onto the right thread.
 * onCreate first installs this instance's OnViewChangedNotifier, so initComponents registers the
 * listener on it. The later setContentView then fires onViewChanged, which binds the views, hooks
 * up the remove button and calls refreshHeader. State arrives in the intent extras "appState" and
 * "account", and saved state under "mAppState" overrides the first. deleteAccount, onLoadData and
 * registerPush run on a background executor, while toast and progress calls are posted to the UI
 * thread.
 */
package pl.velrilia.uonetmobile.presentation.screens.accounts;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import pl.velrilia.uonetmobile.model.entities.inner.AccountEntity;
import pl.velrilia.uonetmobile.views.image.NoDataView;

public final class AccountActivity_ extends AccountActivity implements HasViews, OnViewChangedListener {

    /**
     * Notifier owned by this activity; listeners registered while it is installed are told when
     * the content view is set.
     */
    private final OnViewChangedNotifier lifecycleScope = new OnViewChangedNotifier();

    /**
     * Reads each extra only when its key is present, so a missing key leaves that field as it was.
     */
    private void readIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("appState")) {
                appState = (pl.velrilia.uonetmobile.auxilary.collections.AppState) extras_.getSerializable("appState");
            }
            if (extras_.containsKey("account")) {
                accountEntity = (pl.velrilia.uonetmobile.model.entities.inner.AccountEntity) extras_.getSerializable("account");
            }
        }
        // Runs whether or not the intent had extras.
        initDateFormatter();
    }

    @Override
    protected void showToastRes(final int id) {
        // Posted to the UI thread with no delay, so background tasks such as deleteAccount can ask
        // for a toast.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                AccountActivity_.super.showToastRes(id);
            }
        }, 0L);
    }

    @Override
    protected void dismissProgress() {
        // Posted like the other dialog calls, so a background caller moves on before the dialog
        // actually closes.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                AccountActivity_.super.dismissProgress();
            }
        }, 0L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier during setup so initComponents registers onViewChanged
        // on it; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousScope = OnViewChangedNotifier.replaceNotifier(lifecycleScope);
        initComponents(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousScope);
        // Setting the layout after super.onCreate triggers onViewChanged, so views are bound and
        // refreshHeader runs only once the layout exists.
        setContentView(R.layout.activity_account);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one restoreState reads; only appState is saved, and the account
        // is read again from the intent.
        outState.putSerializable("mAppState", appState);
    }

    @Override
    protected void deleteAccount() {
        // Runs the whole deletion off the main thread; its showProgress and dismissProgress calls
        // reach the UI thread through the posted overrides.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    AccountActivity_.super.deleteAccount();
                } catch (Throwable e) {
                    // Any failure goes to the default uncaught-exception handler, as if this
                    // thread had died of it, so the executor does not swallow it.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        lifecycleScope.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        // A replacement intent re-reads the extras, so appState and accountEntity follow the
        // newest intent.
        readIntentExtras();
    }

    public static AccountActivity_.AccountFragmentIntentBuilder builderFor(Fragment fragment) {
        // The builder's intent targets this class and uses the fragment's activity as its context.
        return new AccountActivity_.AccountFragmentIntentBuilder(fragment);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        lifecycleScope.notifyViewChanged(this);
    }

    private void restoreState(Bundle savedInstanceState_) {
        if (savedInstanceState_ == null) {
            return;
        }
        // Saved state wins over the intent's appState, because initComponents calls this after
        // readIntentExtras.
        appState = (pl.velrilia.uonetmobile.auxilary.collections.AppState) savedInstanceState_.getSerializable("mAppState");
    }

    @Override
    protected void showProgress(final String text) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                AccountActivity_.super.showProgress(text);
            }
        }, 0L);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        lifecycleScope.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of the wrong type fails only where the caller casts the result.
        return ((T) findViewById(id));
    }

    private void initComponents(Bundle savedInstanceState) {
        Resources resources_ = getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Loaded before the layout is bound, so refreshHeader can already use it when
        // accountEntity is null.
        missingText = resources_.getString(R.string.missing_text);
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
        restoreState(savedInstanceState);
        // Runs after both sources of appState have been read, so it sees the final state.
        loadPupil();
    }

    @Override
    public void onViewChanged(HasViews finder_) {
        schoolView = (TextView) finder_.internalFindViewById(R.id.text_actionbar_subtitle);
        nameView = (TextView) finder_.internalFindViewById(R.id.text_actionbar_title);
        noDataView = (NoDataView) finder_.internalFindViewById(R.id.view_no_data);
        textDate = (TextView) finder_.internalFindViewById(R.id.text_date);
        textLogin = (TextView) finder_.internalFindViewById(R.id.text_login);
        textSymbol = (TextView) finder_.internalFindViewById(R.id.text_symbol);
        textCertificate = (TextView) finder_.internalFindViewById(R.id.text_certificate);
        View view_button_remove = finder_.internalFindViewById(R.id.button_remove);
        // A layout without the remove button simply gets no click handler.
        if (view_button_remove != null) {
            view_button_remove.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    showDeleteConfirmation();
                }
            });
        }
        // The detail fields are filled only now, once all views are bound.
        refreshHeader();
    }

    @Override
    protected void showToast(final String text) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                AccountActivity_.super.showToast(text);
            }
        }, 0L);
    }

    @Override
    protected void onLoadData(final Object[] params) {
        // Wrapped for the background the same way as deleteAccount, with failures sent to the
        // default handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    AccountActivity_.super.onLoadData(params);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void registerPush(final PupilEntity pupilEntity) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    AccountActivity_.super.registerPush(pupilEntity);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Intent builder for starting this screen from a fragment; its setters write the same extra
     * keys that readIntentExtras reads.
     */
    public static class AccountFragmentIntentBuilder extends ActivityIntentBuilder<AccountActivity_.AccountFragmentIntentBuilder> {

        private Fragment fragment;

        public AccountFragmentIntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), AccountActivity_.class);
            this.fragment = fragment;
        }

        public AccountActivity_.AccountFragmentIntentBuilder withAppState(AppState appState) {
            super.extra("appState", appState);
            return (this);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment gets the result in its own onActivityResult. Otherwise an Activity
            // context starts for a result with lastOptions, and any other context starts plainly
            // with no result.
            if (fragment != null) {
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

        public AccountActivity_.AccountFragmentIntentBuilder withAccountEntity(AccountEntity accountEntity) {
            super.extra("account", accountEntity);
            return (this);
        }
    }
}
