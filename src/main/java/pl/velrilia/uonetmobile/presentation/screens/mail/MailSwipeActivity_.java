/*
 * Concrete mail swipe screen built on MailSwipeActivity using AndroidAnnotations helpers. onCreate
 * first runs init_, which obtains the singleton services, reads intent extras, restores saved
 * state and loads the pupil. After the parent onCreate, it sets the layout. Every setContentView
 * variant notifies listeners, so onViewChanged binds the view fields and click handlers, finds the
 * drawer fragment and refreshes the header. The toast overrides run on the UI thread. Data
 * loading, push registration and both request senders run on a background executor, with any
 * Throwable passed to the default uncaught handler. The nested builder writes the "data", "mode"
 * and "appState" extras that readIntentExtras reads.
 */
package pl.velrilia.uonetmobile.presentation.screens.mail;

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

import app.model.group.CachedModelGroups;
import app.api.ApiClientProvider;
import app.data.database.AppDatabaseManager;
import app.sync.SharedDataLoader;
import app.core.ErrorReporterImpl;
import app.core.HotfixNotifierImpl;
import app.core.PushRegistrarImpl;

import java.io.Serializable;

import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.auxilary.enums.MailEnum;
import pl.velrilia.uonetmobile.managers.analytics.AnalyticsManager_;
import pl.velrilia.uonetmobile.managers.application.BroadcastManager_;
import pl.velrilia.uonetmobile.managers.application.ApplicationManager_;
import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;
import pl.velrilia.uonetmobile.managers.application.BackgroundTaskManager;
import pl.velrilia.uonetmobile.managers.application.Navigator_;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.model.entities.mail.MailEntity;
import pl.velrilia.uonetmobile.model.requests.impl.MobileApiRequest;
import pl.velrilia.uonetmobile.presentation.core.fragment.DrawerFragment;
import pl.velrilia.uonetmobile.views.image.NoDataView;

public final class MailSwipeActivity_ extends MailSwipeActivity
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Collects the listener registered in init_ and drives onViewChanged on each content change.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier active while init_ registers the listener, then restores
        // the previous one so later registrations go elsewhere.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Content is set after the parent onCreate, so every field assigned in init_ already
        // exists when the view callback onViewChanged(hasViews) runs and calls refreshHeader.
        setContentView(pl.velrilia.uonetmobile.R.layout.activity_swipe_mail);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the parent sets content, so the view fields are rebound
        // whenever content is replaced, not only at creation.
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

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads extras so a newly set intent updates appState, selection, mode and drawer flag.
        // Keys absent from the new extras keep their earlier values.
        super.setIntent(newIntent);
        readIntentExtras();
    }

    /**
     * Order matters: services first, then intent extras, then saved state so that it overrides
     * them, then loadPupil once appState is known.
     */
    private void init_(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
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
        restoreSavedState(savedInstanceState);
        loadPupil();
    }

    private void restoreSavedState(Bundle savedInstanceState) {
        // On a fresh start the values from the intent extras stay in place.
        if (savedInstanceState == null) {
            return ;
        }
        appState = ((AppState) savedInstanceState.getSerializable("mAppState"));
        // Whenever a bundle exists, all four fields are overwritten, with null for any key it
        // lacks.
        selectedItem = ((Serializable) savedInstanceState.getSerializable("mData"));
        lastItem = ((Serializable) savedInstanceState.getSerializable("mDataContext"));
        mailType = ((MailEnum) savedInstanceState.getSerializable("mMode"));
    }

    private void readIntentExtras() {
        // Every extra is optional and replaces a field only when present. drawerEnabled is not
        // saved, so after recreation it again comes only from the intent.
        Bundle extras = getIntent().getExtras();
        if (extras!= null) {
            if (extras.containsKey("appState")) {
                appState = ((AppState) extras.getSerializable("appState"));
            }
            if (extras.containsKey("mDrawerVisible")) {
                drawerEnabled = extras.getBoolean("mDrawerVisible");
            }
            if (extras.containsKey("data")) {
                selectedItem = ((Serializable) extras.getSerializable("data"));
            }
            if (extras.containsKey("context")) {
                lastItem = ((Serializable) extras.getSerializable("context"));
            }
            if (extras.containsKey("mode")) {
                mailType = ((MailEnum) extras.getSerializable("mode"));
            }
        }
        // Runs even when there are no extras, so the date formatter is always initialised after
        // extras are read.
        initDateFormatter();
    }

    private Fragment getFragment(int id) {
        // Returns null when no fragment with that id is attached to the support fragment manager.
        return getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * Posted through UiThreadExecutor with zero delay, so callers on other threads can request a toast.
     */
    @Override
    protected void showToast(final String text) {
        // Posted with no delay; the parent toast runs on the main thread.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MailSwipeActivity_.super.showToast(text);
            }
        }, 0L);
    }

    @Override
    protected void showToastRes(final int textId) {
        // Same UI-thread posting as showToast, for a string resource id.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MailSwipeActivity_.super.showToastRes(textId);
            }
        }, 0L);
    }

    /**
     * The parent work runs as a task through BackgroundExecutor. Any Throwable is passed to the default
     * uncaught handler, so failures surface the way a crash on that thread would rather than being
     * dropped by the task runner.
     */
    @Override
    protected void onLoadData(final Object[] args) {
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MailSwipeActivity_.super.onLoadData(args);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Keys "mAppState", "mData", "mDataContext" and "mMode" differ from the intent keys;
        // restoreSavedState reads exactly these four.
        savedInstanceState.putSerializable("mAppState", appState);
        savedInstanceState.putSerializable("mData", selectedItem);
        savedInstanceState.putSerializable("mDataContext", lastItem);
        savedInstanceState.putSerializable("mMode", mailType);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Searches the whole activity hierarchy, so any id in the current content view can be
        // found.
        return ((T) findViewById(id));
    }

    @Override
    protected void registerPush(final PupilEntity pupil) {
        // Same background wrapping as onLoadData. The pupil is captured as a final parameter, so
        // the task uses the value passed at call time.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MailSwipeActivity_.super.registerPush(pupil);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    protected void sendRequest(final MobileApiRequest request) {
        // The parent request send runs off the main thread; failures go to the default uncaught
        // handler.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MailSwipeActivity_.super.sendRequest(request);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    protected void sendRemoveRequest(final MobileApiRequest request, final MailEntity mail) {
        // Both the request and the affected mail are captured for the background task.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MailSwipeActivity_.super.sendRemoveRequest(request, mail);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // A view absent from the layout leaves its field null. The listener blocks below check for
        // null before attaching handlers.
        schoolView = ((TextView) hasViews.internalFindViewById(pl.velrilia.uonetmobile.R.id.text_actionbar_subtitle));
        nameView = ((TextView) hasViews.internalFindViewById(pl.velrilia.uonetmobile.R.id.text_actionbar_title));
        noDataView = ((NoDataView) hasViews.internalFindViewById(pl.velrilia.uonetmobile.R.id.view_no_data));
        drawerLayout = ((DrawerLayout) hasViews.internalFindViewById(pl.velrilia.uonetmobile.R.id.drawer_layout));
        hiddenView = hasViews.internalFindViewById(pl.velrilia.uonetmobile.R.id.image_actionbar_menu);
        pager = ((ViewPager) hasViews.internalFindViewById(pl.velrilia.uonetmobile.R.id.pager));
        sectionTitleView = ((TextView) hasViews.internalFindViewById(pl.velrilia.uonetmobile.R.id.text_title_bar));
        sortControl = hasViews.internalFindViewById(pl.velrilia.uonetmobile.R.id.view_strut);
        replyControl = hasViews.internalFindViewById(pl.velrilia.uonetmobile.R.id.button_reply);
        forwardControl = hasViews.internalFindViewById(pl.velrilia.uonetmobile.R.id.button_remove);
        prevButton = hasViews.internalFindViewById(pl.velrilia.uonetmobile.R.id.layout_buttons);
        nextButton = hasViews.internalFindViewById(pl.velrilia.uonetmobile.R.id.button_context_bar_down);
        lastButton = hasViews.internalFindViewById(pl.velrilia.uonetmobile.R.id.button_context_bar_up);
        {
            // This button is not kept in a field; it only gets a handler that calls
            // launchHomeScreen.
            View view = hasViews.internalFindViewById(pl.velrilia.uonetmobile.R.id.image_button_actionbar_extra);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MailSwipeActivity_.this.launchHomeScreen();
                    }
                });
            }
        }
        if (hiddenView!= null) {
            hiddenView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MailSwipeActivity_.this.resetDrawer();
                }
            });
        }
        // The field named nextButton is the view button_context_bar_down, and its handler calls
        // goToPreviousPage.
        if (nextButton!= null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MailSwipeActivity_.this.goToPreviousPage();
                }
            });
        }
        // The field named lastButton is the view button_context_bar_up, and its handler calls
        // goToNextPage.
        if (lastButton!= null) {
            lastButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MailSwipeActivity_.this.goToNextPage();
                }
            });
        }
        if (replyControl!= null) {
            replyControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MailSwipeActivity_.this.openReply();
                }
            });
        }
        // The field named forwardControl is the view button_remove, and its handler calls
        // confirmDelete.
        if (forwardControl!= null) {
            forwardControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MailSwipeActivity_.this.confirmDelete();
                }
            });
        }
        // Looked up by container id in the support fragment manager; it is null if no drawer
        // fragment is attached there.
        drawerFragment = ((DrawerFragment) getFragment(pl.velrilia.uonetmobile.R.id.navigation_drawer));
        // Runs last, after every header view field above is assigned.
        refreshHeader();
    }

    public static MailSwipeActivityBuilder newBuilder(Context context) {
        return new MailSwipeActivityBuilder(context);
    }

    public static class MailSwipeActivityBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<MailSwipeActivityBuilder>
    {

        /**
         * startForResult uses it as the result host when it is non-null.
         */
        private Fragment fragment;

        public MailSwipeActivityBuilder(Context context) {
            super(context, MailSwipeActivity_.class);
        }

        /**
         * Starts the screen. A fragment host gets the result callback; an Activity context also
         * gets a result together with the options bundle lastOptions; any other context just starts it with
         * no result.
         */
        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // Returned in every branch, wrapping the builder's context.
            return new org.androidannotations.api.builder.PostActivityStarter(context);
        }

        public MailSwipeActivityBuilder withData(Serializable data) {
            // Uses the same key that readIntentExtras checks, so the value becomes selectedItem.
            super.extra("data", data);
            return this;
        }

        public MailSwipeActivityBuilder withMode(MailEnum mode) {
            // Read back as a MailEnum into mailType.
            super.extra("mode", mode);
            return this;
        }

        public MailSwipeActivityBuilder withAppState(AppState appState) {
            // Read back into appState before restoreSavedState can override it.
            super.extra("appState", appState);
            return this;
        }

    }

}
