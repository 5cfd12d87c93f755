package pl.velrilia.uonetmobile.presentation.screens.accounts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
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

public final class MethodActivity_
    extends MethodActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only for the duration of init_ and the superclass onCreate,
        // so listeners registered there attach to this activity's notifier. The previous one is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // setContentView is overridden below to fire onViewChanged, which binds the views.
        setContentView(R.layout.activity_method);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        tintColor = ContextCompat.getColor(this, R.color.color_main_base);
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
        // Intent extras are read first and saved state second, so a saved appState from
        // recreation overrides the one in the intent.
        restoreFromIntent();
        restoreAppState(savedInstanceState);
        loadPupil();
    }

    public static MethodActivity_.IntentBuilder builder(Context context) {
        return new MethodActivity_.IntentBuilder(context);
    }

    public static MethodActivity_.IntentBuilder builder(Fragment fragment) {
        return new MethodActivity_.IntentBuilder(fragment);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "mAppState", which differs from the intent extra key "appState".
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
        // On a fresh start there is no saved state, so the intent's appState is kept.
        if (savedInstanceState_ == null) {
            return ;
        }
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
        // A new intent re-reads the extras, so appState follows the latest intent.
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
        tokenMethodIcon = ((ImageView) hasViews.internalFindViewById(R.id.image_method_token));
        scannerMethodIcon = ((ImageView) hasViews.internalFindViewById(R.id.image_method_scanner));
        View tokenView = hasViews.internalFindViewById(R.id.layout_method_token);
        View scannerView = hasViews.internalFindViewById(R.id.layout_method_scanner);
        // A view missing from the layout gets no listener.
        if (tokenView!= null) {
            tokenView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    openTokenForm();
                }

            });
        }
        if (scannerView!= null) {
            scannerView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    openScanner();
                }

            });
        }
        // Runs after the icons are looked up, since it tints them.
        refreshHeader();
    }

    @Override
    protected void showToast(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MethodActivity_.super.showToast(message);
            }

        }, 0);
    }

    @Override
    protected void onLoadData(final Object[] parameters) {
        // Loading runs off the UI thread. Any throwable is forwarded to the default uncaught
        // handler, which would otherwise be lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MethodActivity_.super.onLoadData(parameters);
                } catch (Throwable exception) {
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
                MethodActivity_.super.showToastRes(resourceId);
            }

        }, 0);
    }

    @Override
    protected void registerPush(final PupilEntity pupil) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MethodActivity_.super.registerPush(pupil);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        });
    }

    /**
     * Started from a screen or from a settings page; from a fragment the result goes back to the
     * fragment.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<MethodActivity_.IntentBuilder>
    {

        private Fragment fragment_;

        public IntentBuilder(Context context) {
            super(context, MethodActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), MethodActivity_.class);
            fragment_ = fragment;
        }

        public MethodActivity_.IntentBuilder withAppState(AppState appState) {
            return super.extra("appState", appState);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment start takes precedence. Without an Activity context, the start falls back
            // to a plain startActivity and no result is delivered.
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
