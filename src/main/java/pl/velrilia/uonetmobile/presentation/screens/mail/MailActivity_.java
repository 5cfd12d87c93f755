/*
 * Wires the mail screen onto MailActivity. During onCreate, initState runs before the superclass:
 * it fills the inherited collaborator fields with shared instances, copies launch-intent extras,
 * overlays saved state and loads the pupil. Each setContentView then notifies viewBinder, which
 * calls onViewChanged to look up views, attach click handlers, fetch the drawer fragment and
 * refresh the header. Several inherited methods are overridden so the superclass call runs on the
 * UI thread through UiThreadExecutor or on a worker thread through BackgroundExecutor.
 * IntentBuilder creates intents aimed at this class and carries the app state under the key that
 * updateTabSelection reads.
 */
package pl.velrilia.uonetmobile.presentation.screens.mail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.model.group.CachedModelGroups;
import app.api.ApiClientProvider;
import app.data.database.AppDatabaseManager;
import app.sync.SharedDataLoader;
import app.core.ErrorReporterImpl;
import app.core.HotfixNotifierImpl;
import app.core.PushRegistrarImpl;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.velrilia.uonetmobile.R;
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

public final class MailActivity_
    extends MailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds listeners that register while it is the current notifier; this activity registers
     * itself in initState. It notifies them on every setContentView, so view fields are rebound
     * whenever the content changes.
     */
    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

    /**
     * Reads back the two values onSaveInstanceState stores under "mAppState" and "mMode". A null
     * bundle, as on first launch, keeps the intent-derived values. Because initState calls this
     * after updateTabSelection, saved values override intent extras.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        super.appState = (((AppState) savedInstanceState.getSerializable("mAppState")));
        super.folder = (((MailEnum) savedInstanceState.getSerializable("mMode")));
    }

    /**
     * Finds a fragment by container or fragment id in the support manager and returns null when
     * none matches.
     */
    private Fragment getFragment(int fragmentId) {
        return getSupportFragmentManager().findFragmentById(fragmentId);
    }

    /**
     * Copies the "appState" and "mDrawerVisible" extras from the current intent into inherited
     * fields, leaving a field unchanged when its key is absent, then calls initDateFormatter. It
     * runs from initState and again whenever setIntent replaces the intent.
     */
    private void updateTabSelection() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("appState")) {
                super.appState = (((AppState) extras_.getSerializable("appState")));
            }
            if (extras_.containsKey("mDrawerVisible")) {
                super.drawerEnabled = (extras_.getBoolean("mDrawerVisible"));
            }
        }
        super.initDateFormatter();
    }

    /**
     * Posts the superclass call to the UI thread with zero delay, so callers running on a worker
     * thread can still show a toast.
     */
    @Override
    protected void showToastRes(final int textId) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                MailActivity_.super.showToastRes(textId);
            }

        }
        , 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Route view notifications to this activity's notifier while the superclass initializes
        OnViewChangedNotifier previousViewBinder_ = OnViewChangedNotifier.replaceNotifier(viewBinder);
        // initState must run before super.onCreate so the superclass finds collaborators and
        // appState already set; because of the swap above, its listener registration lands on
        // viewBinder.
        initState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewBinder_);
        // The layout is inflated only after the notifier is restored; it still reaches
        // onViewChanged because setContentView notifies viewBinder directly.
        setContentView(R.layout.activity_mail);
    }

    /**
     * Stores appState and folder under the keys restoreState reads, so both values must be
     * Serializable.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("mAppState", super.appState);
        savedInstanceState.putSerializable("mMode", super.folder);
    }

    /**
     * Uses the same UI-thread hop as showToastRes, so callers off the main thread can start the
     * spinner.
     */
    @Override
    public void startSpinning() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                MailActivity_.super.startSpinning();
            }

        }
        , 0);
    }

    /**
     * Every setContentView overload notifies viewBinder after the superclass installs the content.
     * onViewChanged therefore repeats its lookups and listener wiring for each new view hierarchy.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewBinder.notifyViewChanged(this);
    }

    /**
     * Replacing the intent re-reads its extras, so a new appState or drawer flag takes effect
     * without recreating the activity; restoreState does not run again here.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        updateTabSelection();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewBinder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewBinder.notifyViewChanged(this);
    }

    /**
     * The cast is unchecked. If the caller expects the wrong view type, the ClassCastException
     * appears at the caller's assignment rather than here.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * The order matters. All collaborators are assigned before anything else, intent extras are
     * applied next, and saved state then overwrites them. loadPupil therefore runs with the
     * restored appState and every injected field in place.
     */
    private void initState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.applicationManager = ApplicationManager_.getInstance();
        super.service = CachedModelGroups.getInstance(this);
        super.apiClient = ApiClientProvider.getInstance(this);
        super.dataStore = SharedDataLoader.getInstance(this);
        super.lifecycleHandler = BroadcastManager_.getInstance(this);
        super.navigator = Navigator_.getInstance(this);
        super.taskManager = BackgroundTaskManager.getInstance(this);
        super.logger = ErrorReporterImpl.getInstance(this);
        super.preferences = AppSettingsProvider.getInstance(this);
        super.analyticsManager = AnalyticsManager_.getInstance(this);
        super.hotfixNotifier = HotfixNotifierImpl.getInstance(this);
        super.accountStore = AppDatabaseManager.getInstance(this);
        super.pushRegistrar = PushRegistrarImpl.getInstance(this);
        updateTabSelection();
        restoreState(savedInstanceState);
        loadPupil();
    }

    /**
     * Starting point for opening this screen. For example,
     * builder(ctx).withAppState(state).start() puts state under "appState", which
     * updateTabSelection reads on arrival.
     */
    public static MailActivity_.IntentBuilder builder(Context context) {
        return new MailActivity_.IntentBuilder(context);
    }

    /**
     * A lookup returns null when the layout lacks that id, so each listener below is attached only
     * if its view was found. Every click handler only forwards to an inherited action method.
     */
    @Override
    public void onViewChanged(HasViews finder) {
        super.schoolView = (((TextView) finder.internalFindViewById(R.id.text_actionbar_subtitle)));
        super.nameView = (((TextView) finder.internalFindViewById(R.id.text_actionbar_title)));
        super.noDataView = (((NoDataView) finder.internalFindViewById(R.id.view_no_data)));
        super.drawerLayout = (((DrawerLayout) finder.internalFindViewById(R.id.drawer_layout)));
        super.hiddenView = (finder.internalFindViewById(R.id.image_actionbar_menu));
        super.iconView = (((ImageView) finder.internalFindViewById(R.id.image_bar_icon)));
        super.receivedTab = (finder.internalFindViewById(R.id.mail_received_button_layout));
        super.sentTab = (finder.internalFindViewById(R.id.mail_sent_button_layout));
        super.removedTab = (finder.internalFindViewById(R.id.mail_removed_button_layout));
        super.listView = (((ListView) finder.internalFindViewById(R.id.list_data)));
        View viewActionbarExtra = finder.internalFindViewById(R.id.image_button_actionbar_extra);
        View viewSendNew = finder.internalFindViewById(R.id.mail_send_new_button);

        if (viewActionbarExtra!= null) {
            viewActionbarExtra.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    MailActivity_.this.launchHomeScreen();
                }

            }
            );
        }
        if (super.hiddenView!= null) {
            super.hiddenView.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    MailActivity_.this.resetDrawer();
                }

            }
            );
        }
        if (super.receivedTab!= null) {
            super.receivedTab.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    MailActivity_.this.showReceived();
                }

            }
            );
        }
        if (super.sentTab!= null) {
            super.sentTab.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    MailActivity_.this.showSent();
                }

            }
            );
        }
        if (super.removedTab!= null) {
            super.removedTab.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    MailActivity_.this.showRemoved();
                }

            }
            );
        }
        if (viewSendNew!= null) {
            viewSendNew.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    MailActivity_.this.openReceiverPicker();
                }

            }
            );
        }
        // The list adapter must hold MailEntity items, because the tapped position's item is cast
        // to MailEntity before it is passed on.
        if (super.listView!= null) {
            super.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MailActivity_.this.openSwipe(((MailEntity) parent.getAdapter().getItem(position)));
                }

            }
            );
            super.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {


                // Returning true consumes the long press, so confirmDelete runs without the
                // regular item click also firing.
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    MailActivity_.this.confirmDelete(((MailEntity) parent.getAdapter().getItem(position)));
                    return true;
                }

            }
            );
        }
        // This runs last so that refreshHeader sees every view field and the drawer fragment
        // already assigned.
        super.drawerFragment = (((DrawerFragment) getFragment(R.id.navigation_drawer)));
        super.refreshHeader();
    }

    @Override
    protected void setContentVisible(final boolean contentVisible) {
        // The outer UI task posts a second UI task that performs the update
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                UiThreadExecutor.runTask("", new Runnable() {


                    public void run() {
                        // This inner task does the actual work on the UI thread, so the superclass
                        // may touch views even when this method was called from a worker thread.
                        MailActivity_.super.setContentVisible(contentVisible);
                    }

                }
                , 0);
            }

        }
        , 0);
    }

    /**
     * Uses the same zero-delay UI-thread hop as showToastRes.
     */
    @Override
    protected void showToast(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                MailActivity_.super.showToast(message);
            }

        }
        , 0);
    }

    /**
     * Returns at once while the superclass load runs on the background executor. Any Throwable is
     * passed to the default uncaught exception handler, so failures reach the same handler as
     * other uncaught errors.
     */
    @Override
    protected void onLoadData(final Object[] args) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MailActivity_.super.onLoadData(args);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        }
        );
    }

    /**
     * Registers on a worker thread and returns before registration finishes, using the same error
     * routing as onLoadData.
     */
    @Override
    protected void registerPush(final PupilEntity pupil) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MailActivity_.super.registerPush(pupil);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        }
        );
    }

    /**
     * Sends on a worker thread and returns before the request completes, so callers cannot rely on
     * its outcome when this method returns.
     */
    @Override
    protected void sendStatusRequest(final MobileApiRequest request, final MailEntity mailEntity) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MailActivity_.super.sendStatusRequest(request, mailEntity);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        }
        );
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<IntentBuilder>
    {

        private Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, MailActivity_.class);
        }

        /**
         * Stores the value under "appState", the key updateTabSelection reads on the receiving
         * side.
         */
        public IntentBuilder withAppState(AppState value) {
            return ((IntentBuilder) super.extra("appState", value));
        }

        /**
         * Launches through the fragment when one is set, so the result returns to that fragment.
         * An Activity context launches for a result with lastOptions. Any other context starts the
         * activity plainly, so request code i receives no result.
         */
        @Override
        public PostActivityStarter startForResult(int i) {
            if (fragment!= null) {
                fragment.startActivityForResult(intent, i);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, i, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
