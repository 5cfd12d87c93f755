/*
 * Extends MailSendActivity and supplies its dependencies, its launch extras, its saved state, its
 * views and click handlers, and the threads several of its methods run on. onCreate makes this
 * instance's notifier current, fills the singletons and fields in initDependencies before the base
 * onCreate runs, then inflates the layout. Each setContentView variant then fires onViewChanged,
 * which binds views, attaches click listeners, finds the drawer fragment and refreshes the header.
 * Toast and spinner calls are posted to the UI thread, while data loading, push registration and
 * mail sending run on a background executor. IntentBuilder writes the extras that populateFields
 * reads back under the same keys.
 */
package pl.velrilia.uonetmobile.presentation.screens.mail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.HashSet;

import app.data.database.AppDatabaseManager;
import app.sync.SharedDataLoader;
import app.core.ErrorReporterImpl;
import app.core.HotfixNotifierImpl;
import app.core.PushRegistrarImpl;
import app.model.group.CachedModelGroups;
import app.api.ApiClientProvider;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.managers.analytics.AnalyticsManager_;
import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;
import pl.velrilia.uonetmobile.managers.application.BroadcastManager_;
import pl.velrilia.uonetmobile.managers.application.ApplicationManager_;
import pl.velrilia.uonetmobile.managers.application.BackgroundTaskManager;
import pl.velrilia.uonetmobile.managers.application.Navigator_;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.model.entities.mail.MailAddress;
import pl.velrilia.uonetmobile.model.entities.mail.impl.SentMailEntity;
import pl.velrilia.uonetmobile.model.entities.mail.impl.WorkingCopyMailEntity;
import pl.velrilia.uonetmobile.model.requests.impl.MobileApiRequest;
import pl.velrilia.uonetmobile.presentation.core.fragment.DrawerFragment;

public final class MailSendActivity_
        extends MailSendActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Collects the listeners registered during initDependencies. onCreate makes it the current
     * notifier only around that registration, and each setContentView notifies it so that
     * onViewChanged runs against the new layout.
     */
    private final OnViewChangedNotifier injectionContext = new OnViewChangedNotifier();

    /**
     * Callers chain extras onto the returned builder and then start, as openReply in the swipe
     * screen does with withAppState, withMail and withReceivers.
     */
    public static IntentBuilder intentBuilder(Context context) {
        return new IntentBuilder(context);
    }

    /**
     * Runs after populateFields, so on recreation the saved values replace what the launch Intent
     * carried. With a null bundle on first launch the extras stand. The keys must match those
     * written in onSaveInstanceState.
     */
    private void restoreState(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        appState = (AppState) bundle.getSerializable("mAppState");
        receivers = (java.util.HashSet<MailAddress>) bundle.getSerializable("mReceivers");
        mail = (WorkingCopyMailEntity) bundle.getSerializable("mMail");
    }

    private Fragment findFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * Each extra is copied only when its key is present, so a missing key leaves the field at its
     * earlier value instead of setting it to null. This runs during initial setup and again
     * whenever setIntent delivers a new Intent. No builder method here sets mDrawerVisible.
     */
    private void populateFields() {
        Bundle intentBundle_ = getIntent().getExtras();
        if (intentBundle_ != null) {
            if (intentBundle_.containsKey("appState")) {
                appState = (AppState) intentBundle_.getSerializable("appState");
            }
            if (intentBundle_.containsKey("mDrawerVisible")) {
                drawerEnabled = intentBundle_.getBoolean("mDrawerVisible");
            }
            if (intentBundle_.containsKey("receivers")) {
                receivers = (java.util.HashSet<MailAddress>) intentBundle_.getSerializable("receivers");
            }
            if (intentBundle_.containsKey("mail")) {
                mail = (WorkingCopyMailEntity) intentBundle_.getSerializable("mail");
            }
        }
        // Runs even when the Intent carries no extras at all.
        initDateFormatter();
    }

    @Override
    protected void showToastRes(final int textId) {
        // Posts to the main thread with zero delay, so this may be called from the background
        // tasks below.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MailSendActivity_.super.showToastRes(textId);
            }
        }, 0L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Dependencies and fields must be set before the base onCreate so they already hold values
        // when it runs. The previous notifier is restored afterwards so that later registrations
        // do not land in this activity's context.
        OnViewChangedNotifier previousContext_ = OnViewChangedNotifier.replaceNotifier(injectionContext);
        initDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousContext_);
        // Inflating after the base onCreate goes through the overridden setContentView, which
        // triggers onViewChanged and binds the views.
        setContentView(R.layout.activity_mail_send);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys are the ones restoreState reads back. drawerEnabled is not saved, so on
        // recreation it comes only from the Intent.
        super.onSaveInstanceState(outState);
        outState.putSerializable("mAppState", appState);
        outState.putSerializable("mReceivers", receivers);
        outState.putSerializable("mMail", mail);
    }

    @Override
    public void startSpinning() {
        // Posted to the main thread so that background work can start the spinner.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MailSendActivity_.super.startSpinning();
            }
        }, 0L);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Without this notification the view fields would stay unbound and the click listeners
        // would never be set.
        injectionContext.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        // Re-reads the extras so that a new Intent updates appState, receivers and mail;
        // initDateFormatter runs again as well.
        populateFields();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams lp) {
        super.setContentView(view, lp);
        injectionContext.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injectionContext.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // This is an unchecked cast: the caller's target type decides T, so a view of the wrong
        // type fails with ClassCastException at the assignment.
        return (T) findViewById(id);
    }

    /**
     * Registers this activity with whichever notifier is current at that moment, which onCreate
     * has just set to injectionContext. Because populateFields runs, then restoreState, then
     * loadPupil, loadPupil sees the saved appState whenever one exists.
     */
    private void initDependencies(Bundle bundle) {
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
        populateFields();
        restoreState(bundle);
        loadPupil();
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        // Runs once for each setContentView call. Any id missing from the layout yields null, and
        // only the four click targets are null-checked before use.
        schoolView = viewFinder.internalFindViewById(R.id.text_actionbar_subtitle);
        nameView = viewFinder.internalFindViewById(R.id.text_actionbar_title);
        noDataView = viewFinder.internalFindViewById(R.id.view_no_data);
        drawerLayout = viewFinder.internalFindViewById(R.id.drawer_layout);
        hiddenView = viewFinder.internalFindViewById(R.id.image_actionbar_menu);
        iconView = viewFinder.internalFindViewById(R.id.image_bar_icon);
        userNameView = viewFinder.internalFindViewById(R.id.text_sender);
        sectionTitleView = viewFinder.internalFindViewById(R.id.text_title_bar);
        receiversView = viewFinder.internalFindViewById(R.id.text_receivers);
        subjectField = viewFinder.internalFindViewById(R.id.text_subject);
        contentField = viewFinder.internalFindViewById(R.id.text_content);
        View imageHome = viewFinder.internalFindViewById(R.id.image_button_actionbar_extra);
        View add = viewFinder.internalFindViewById(R.id.button_add);
        // This local shadows the receiversView field: the field holds the receivers text view,
        // while this clickable layout row opens the receiver picker.
        View receiversView = viewFinder.internalFindViewById(R.id.layout_receivers);
        if (imageHome != null) {
            imageHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MailSendActivity_.this.launchHomeScreen();
                }
            });
        }
        if (hiddenView != null) {
            hiddenView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MailSendActivity_.this.resetDrawer();
                }
            });
        }
        if (add != null) {
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MailSendActivity_.this.submitMail();
                }
            });
        }
        if (receiversView != null) {
            receiversView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MailSendActivity_.this.openReceiverPicker();
                }
            });
        }
        // The drawer fragment is looked up only after the layout holding its container is set.
        // refreshHeader then runs with every view already bound.
        drawerFragment = (DrawerFragment) findFragmentById(R.id.navigation_drawer);
        refreshHeader();
    }

    @Override
    protected void showToast(final String text) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MailSendActivity_.super.showToast(text);
            }
        }, 0L);
    }

    @Override
    protected void onLoadData(final Object[] response) {
        // Runs the base method on a background thread. Any Throwable goes to the default
        // uncaught-exception handler instead of being swallowed inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MailSendActivity_.super.onLoadData(response);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void registerPush(final PupilEntity entity) {
        // Push registration runs off the main thread, and its failures are routed to the same
        // default handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MailSendActivity_.super.registerPush(entity);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void sendRequest(final MobileApiRequest request, final SentMailEntity mail) {
        // The request and the sent-mail entity are captured as finals for the task. The base send
        // therefore runs off the main thread, and any UI feedback from it has to use the posted
        // toast methods.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MailSendActivity_.super.sendRequest(request, mail);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the Intent that targets this activity. Its three extra keys match the ones
     * populateFields checks.
     */
    public static class IntentBuilder
            extends ActivityIntentBuilder<IntentBuilder> {

        private Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, pl.velrilia.uonetmobile.presentation.screens.mail.MailSendActivity_.class);
        }

        public IntentBuilder withAppState(AppState appState) {
            return super.extra("appState", appState);
        }

        public IntentBuilder withReceivers(java.util.HashSet<MailAddress> receivers) {
            return super.extra("receivers", receivers);
        }

        public IntentBuilder withMail(WorkingCopyMailEntity mail) {
            return super.extra("mail", mail);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent);
            }
            return new PostActivityStarter(context);
        }

    }

}
