/*
 * Sets up the mail receivers picker screen around its parent class by filling the parent's fields,
 * binding its views and moving some parent calls onto other threads. In onCreate, initialize runs
 * before the parent's onCreate, so the parent already sees its injected singletons, intent extras
 * and restored state. Each setContentView call triggers onViewChanged, which looks up views,
 * attaches click handlers and ends with refreshHeader. startSpinning, showToast, showToastRes and
 * setContentVisible are posted to the UI thread, while registerPush and onLoadData run on a
 * background executor. IntentBuilder writes extras under the same keys that readIntentExtras
 * reads.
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
import app.core.ErrorReporterImpl;
import app.core.HotfixNotifierImpl;
import app.core.PushRegistrarImpl;
import app.data.database.AppDatabaseManager;
import app.sync.SharedDataLoader;

import java.util.HashSet;

import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.managers.analytics.AnalyticsManager_;
import pl.velrilia.uonetmobile.managers.application.BroadcastManager_;
import pl.velrilia.uonetmobile.managers.application.ApplicationManager_;
import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;
import pl.velrilia.uonetmobile.managers.application.BackgroundTaskManager;
import pl.velrilia.uonetmobile.managers.application.Navigator_;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.model.entities.mail.MailAddress;
import pl.velrilia.uonetmobile.model.entities.mail.impl.WorkingCopyMailEntity;
import pl.velrilia.uonetmobile.presentation.core.fragment.DrawerFragment;
import pl.velrilia.uonetmobile.views.image.NoDataView;

public final class MailReceiversActivity_ extends MailReceiversActivity implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{


    /**
     * Collects the listeners registered while it is the current notifier, and is notified after
     * every setContentView overload so views are bound again.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier viewBinder = new org.androidannotations.api.view.OnViewChangedNotifier();

    /**
     * Order matters: the listener registers first, then collaborators are injected before anything
     * reads them. Intent extras are read before saved state, so on recreation the saved values
     * overwrite the extras. The pupil loads only after both have been applied.
     */
    private void initialize(Bundle savedInstanceState)
    {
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
        restoreState(savedInstanceState);
        loadPupil();
    }

    /**
     * Only keys present in the extras overwrite parent fields, so a missing key keeps the previous
     * value. initDateFormatter runs even when there are no extras.
     */
    private void readIntentExtras()
    {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("appState")) {
                super.appState = ((AppState) extras_.getSerializable("appState"));
            }
            if (extras_.containsKey("mDrawerVisible")) {
                super.drawerEnabled = extras_.getBoolean("mDrawerVisible");
            }
            if (extras_.containsKey("receivers")) {
                // Raw cast of the serialized set; nothing checks its element type here.
                super.selectedAddresses = ((HashSet) extras_.getSerializable("receivers"));
            }
            if (extras_.containsKey("mail")) {
                super.workingCopy = ((WorkingCopyMailEntity) extras_.getSerializable("mail"));
            }
            if (extras_.containsKey("read-only")) {
                super.readOnly = extras_.getBoolean("read-only");
            }
        }
        initDateFormatter();
    }

    private Fragment findFragment(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making viewBinder the current notifier means the registerOnViewChangedListener call
        // inside initialize attaches this activity to viewBinder. The previous notifier is put
        // back once the parent's onCreate has finished.
        org.androidannotations.api.view.OnViewChangedNotifier previousContext = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(viewBinder);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousContext);
        // Set after the parent's onCreate, so onViewChanged runs with all injected and restored
        // fields already in place.
        setContentView(pl.velrilia.uonetmobile.R.layout.activity_mail_receivers);
    }

    /**
     * Uses different keys than the intent extras ("mAppState" versus "appState"). drawerEnabled is
     * not saved, so after recreation it comes only from the intent.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("mAppState", super.appState);
        savedInstanceState.putSerializable("mSelected", super.selectedAddresses);
        savedInstanceState.putSerializable("mMail", super.workingCopy);
        savedInstanceState.putBoolean("mReadOnly", super.readOnly);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewBinder.notifyViewChanged(this);
    }

    /**
     * A replaced intent is parsed again right away, so its extras overwrite the current fields.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readIntentExtras();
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
     * A null bundle means a fresh start. Otherwise all four fields are overwritten without key
     * checks, so an absent key gives null, or false for readOnly.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        super.appState = ((AppState) savedInstanceState.getSerializable("mAppState"));
        super.selectedAddresses = ((HashSet) savedInstanceState.getSerializable("mSelected"));
        super.workingCopy = ((WorkingCopyMailEntity) savedInstanceState.getSerializable("mMail"));
        super.readOnly = savedInstanceState.getBoolean("mReadOnly");
    }

    @Override
    public void startSpinning() {
        // The parent call is queued on the UI thread with no delay, so callers on any thread can
        // use it.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MailReceiversActivity_.super.startSpinning();
            }

        }
                , 0);
    }

    @Override
    protected void registerPush(final PupilEntity pupil) {
        // The parent runs on a background executor task. Any Throwable is passed to the default
        // uncaught-exception handler rather than thrown back to the caller, which has already
        // returned.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    MailReceiversActivity_.super.registerPush(pupil);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        }
        );
    }

    /**
     * Same error routing as registerPush: failures from the parent load reach the default
     * uncaught-exception handler.
     */
    @Override
    protected void onLoadData(final Object[] params) {
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MailReceiversActivity_.super.onLoadData(params);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        }
        );
    }

    @Override
    protected void showToast(final String message) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MailReceiversActivity_.super.showToast(message);
            }

        }
                , 0);
    }

    @Override
    protected void setContentVisible(final boolean visible) {
        // The outer UI task only queues a second UI task, so the parent call happens after two
        // passes through the UI queue rather than one.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


                    @Override
                    public void run() {
                        MailReceiversActivity_.super.setContentVisible(visible);
                    }

                }
                        , 0);
            }

        }
                , 0);
    }

    /**
     * Any view id missing from the layout leaves its field null, and handlers are attached only to
     * views that were found. refreshHeader runs last so it sees every bound field, including the
     * drawer fragment.
     */
    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews finder) {
        schoolView = ((TextView) finder.internalFindViewById(pl.velrilia.uonetmobile.R.id.text_actionbar_subtitle));
        nameView = ((TextView) finder.internalFindViewById(pl.velrilia.uonetmobile.R.id.text_actionbar_title));
        noDataView = ((NoDataView) finder.internalFindViewById(pl.velrilia.uonetmobile.R.id.view_no_data));
        drawerLayout = ((DrawerLayout) finder.internalFindViewById(pl.velrilia.uonetmobile.R.id.drawer_layout));
        hiddenView = finder.internalFindViewById(pl.velrilia.uonetmobile.R.id.image_actionbar_menu);
        iconView = ((ImageView) finder.internalFindViewById(pl.velrilia.uonetmobile.R.id.image_bar_icon));
        listView = ((ListView) finder.internalFindViewById(pl.velrilia.uonetmobile.R.id.list_data));
        footerView = finder.internalFindViewById(pl.velrilia.uonetmobile.R.id.button_add);
        View view_image_button_actionbar_extra = finder.internalFindViewById(pl.velrilia.uonetmobile.R.id.image_button_actionbar_extra);
        if (view_image_button_actionbar_extra!= null) {
            view_image_button_actionbar_extra.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    launchHomeScreen();
                }

            });
        }
        if (hiddenView!= null) {
            hiddenView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    resetDrawer();
                }

            });
        }
        if (footerView!= null) {
            footerView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    confirmReceivers();
                }

            });
        }
        if (listView!= null) {
            // The adapter position of the tapped row goes straight to toggleReceiver, so positions
            // must match the receiver order the adapter uses.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    toggleReceiver(position);
                }

            });
        }
        drawerFragment = ((DrawerFragment) findFragment(pl.velrilia.uonetmobile.R.id.navigation_drawer));
        refreshHeader();
    }

    /**
     * Lets the view binder resolve ids through the activity's own view hierarchy.
     */
    @Override
    public <T extends View>  T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    protected void showToastRes(final int resourceId) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MailReceiversActivity_.super.showToastRes(resourceId);
            }

        }
                , 0);
    }

    public static IntentBuilder intentBuilder(Context context) {
        return new IntentBuilder(context);
    }

    /**
     * Builds the launch intent. The extra keys here must match those checked in readIntentExtras,
     * or the values are silently ignored.
     */
    public static class IntentBuilder
            extends org.androidannotations.api.builder.ActivityIntentBuilder<IntentBuilder>
    {

        private Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, MailReceiversActivity_.class);
        }

        public IntentBuilder withAppState(AppState appState) {
            super.extra("appState", appState);
            return this;
        }

        /**
         * Launches through the fragment if one is set, otherwise through the Activity with
         * lastOptions. A non-Activity context starts the screen normally, so requestCode is
         * dropped and no result comes back.
         */
        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                Context context = this.context;
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new org.androidannotations.api.builder.PostActivityStarter(context);
        }

        /**
         * Stored as "receivers", which readIntentExtras puts into selectedAddresses.
         */
        public IntentBuilder withReceivers(HashSet<MailAddress> receivers) {
            super.extra("receivers", receivers);
            return this;
        }

        public IntentBuilder withMail(WorkingCopyMailEntity mail) {
            super.extra("mail", mail);
            return this;
        }

        /**
         * The key "read-only" differs from the saved-state key "mReadOnly" and must stay in step
         * with readIntentExtras.
         */
        public IntentBuilder withReadOnly(boolean readOnly) {
            super.extra("read-only", readOnly);
            return this;
        }

    }

}
