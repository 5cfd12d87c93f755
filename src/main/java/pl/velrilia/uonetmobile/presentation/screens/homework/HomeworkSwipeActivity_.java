package pl.velrilia.uonetmobile.presentation.screens.homework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.common.core.data.Injector;
import app.common.core.data.api.ApiClientProvider;
import app.data.database.AppDatabaseManager;
import app.core.ErrorReporterImpl;
import app.core.HotfixNotifierImpl;
import app.core.PushRegistrarImpl;
import app.sync.SharedDataLoader;

import java.io.Serializable;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.managers.analytics.AnalyticsManager2;
import pl.velrilia.uonetmobile.managers.application.ApplicationManager_;
import pl.velrilia.uonetmobile.managers.application.ApplicationManagerFactory;
import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;
import pl.velrilia.uonetmobile.managers.application.BackgroundTaskManager;
import pl.velrilia.uonetmobile.managers.application.ServiceManager;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.presentation.core.fragment.DrawerFragment;
import pl.velrilia.uonetmobile.views.image.NoDataView;

/**
 * Wires services, views, extras and saved state around HomeworkSwipeActivity, like
 * HomeworkActivity_.
 */
public final class HomeworkSwipeActivity_
        extends HomeworkSwipeActivity
        implements e.a.a.d.a_2, e.a.a.d.b_2
{
    private final e.a.a.d.c_2 viewInjector = new e.a.a.d.c_2();
    @Override
    protected void showToastRes(final int messageResId) {
        e.a.a.b_2.a("", new Runnable() {
            @Override
            public void run() {
                HomeworkSwipeActivity_.super.showToastRes(messageResId);
            }
        }, 0L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Scopes this activity's view injector to the base onCreate and restores the previous one
        // afterwards.
        final e.a.a.d.c_2 previous = e.a.a.d.c_2.a(this.viewInjector);
        this.initServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        e.a.a.d.c_2.a(previous);
        // Setting the layout binds the pager and paging buttons, then calls refreshHeader.
        setContentView(R.layout.activity_swipe_homework);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mAppState", this.appState);
        // Saved under keys that restoreState reads back, keeping the shown item and its context
        // across recreation.
        outState.putSerializable("mData", this.selectedItem);
        outState.putSerializable("mDataContext", this.lastItem);
    }

    @Override
    protected void showToast(final String message) {
        e.a.a.b_2.a("", new Runnable() {
            @Override
            public void run() {
                HomeworkSwipeActivity_.super.showToast(message);
            }
        }, 0L);
    }

    @Override
    protected void onLoadData(Object[] loadable) {
        final Object[] objects = loadable;
        // Loading runs in the background; failures go to the default uncaught exception handler.
        e.a.a.a_2.a(new e.a.a.a_2.b_2("", 0L, "") {
            @Override
            public void a() {
                try {
                    HomeworkSwipeActivity_.super.onLoadData(objects);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void navigateToPupil(final PupilEntity pupil) {
        // Pupil navigation runs in the background with the same failure routing.
        e.a.a.a_2.a(new e.a.a.a_2.b_2("", 0L, "") {
            @Override
            public void a() {
                try {
                    HomeworkSwipeActivity_.super.navigateToPupil(pupil);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant rebinds views and listeners after the layout changes.
        this.viewInjector.a((e.a.a.d.a_2) this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent re-reads extras, which can replace the selected item and context.
        this.loadIntentExtras();
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.viewInjector.a((e.a.a.d.a_2) this);
    }

    @Override
    public <T extends View> T a(int id) {
        return findViewById(id);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.viewInjector.a((e.a.a.d.a_2) this);
    }

    /**
     * Extras are read before saved state, so after recreation the saved item and context override
     * the intent's.
     */
    private void initServices(Bundle savedInstanceState) {
        e.a.a.d.c_2.a((e.a.a.d.b_2) this);
        this.applicationManager = ApplicationManager_.getInstance();
        this.service = Injector.getInstance(this);
        this.certificateService = ApiClientProvider.getInstance(this);
        this.dataStore = SharedDataLoader.getInstance(this);
        this.lifecycleHandler = ApplicationManagerFactory.getInstance(this);
        this.navigator = ServiceManager.getInstance(this);
        this.taskManager = BackgroundTaskManager.getInstance(this);
        this.logger = ErrorReporterImpl.getInstance(this);
        this.preferences = AppSettingsProvider.getInstance(this);
        this.analyticsManager = AnalyticsManager2.getInstance(this);
        this.viewInitializer = HotfixNotifierImpl.getInstance(this);
        this.accountStore = AppDatabaseManager.getInstance(this);
        this.pupilRouter = PushRegistrarImpl.getInstance(this);
        this.loadIntentExtras();
        this.restoreState(savedInstanceState);
        this.loadPupil();
    }

    @SuppressWarnings("unused")
    public static HomeworkSwipeActivity_.IntentBuilder createIntent(Context context) {
        return new HomeworkSwipeActivity_.IntentBuilder(context);
    }

    /**
     * Binds views by id; the up and down context buttons page backward and forward only when
     * present in the layout.
     */
    @Override
    public void a(e.a.a.d.a_2 view) {
        this.schoolView = ((TextView) view.a(R.id.text_actionbar_subtitle));
        this.nameView = ((TextView) view.a(R.id.text_actionbar_title));
        this.noDataView = ((NoDataView) view.a(R.id.view_no_data));
        this.drawerLayout = ((DrawerLayout) view.a(R.id.drawer_layout));
        this.hiddenView = view.a(R.id.image_actionbar_menu);
        this.pager = ((ViewPager) view.a(R.id.pager));
        View view_5 = view.a(R.id.image_button_actionbar_extra);
        View view_6 = view.a(R.id.button_context_bar_down);
        View view_7 = view.a(R.id.button_context_bar_up);
        if (view_5 != null) {
            view_5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeworkSwipeActivity_.this.launchHomeScreen();
                }
            });
        }
        android.view.View view_10 = this.hiddenView;
        if (view_10!= null) {
            view_10.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeworkSwipeActivity_.this.resetDrawer();
                }
            });
        }
        if (view_6!= null) {
            view_6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeworkSwipeActivity_.this.goToPreviousPage();
                }
            });
        }
        if (view_7!= null) {
            view_7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeworkSwipeActivity_.this.goToNextPage();
                }
            });
        }
        this.drawerFragment = ((DrawerFragment) findFragment(R.id.navigation_drawer));
        this.refreshHeader();
    }

    /**
     * On first launch nothing is restored and the intent extras stand.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        this.appState = ((AppState) savedInstanceState.getSerializable("mAppState"));
        this.selectedItem = savedInstanceState.getSerializable("mData");
        this.lastItem = savedInstanceState.getSerializable("mDataContext");
    }

    /**
     * The keys here match those written by IntentBuilder.withAppState and withData.
     */
    private void loadIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras!= null) {
            if (extras.containsKey("appState")) {
                this.appState = ((AppState) extras.getSerializable("appState"));
            }
            if (extras.containsKey("mDrawerVisible")) {
                this.drawerEnabled = extras.getBoolean("mDrawerVisible");
            }
            if (extras.containsKey("data")) {
                this.selectedItem = extras.getSerializable("data");
            }
            if (extras.containsKey("context")) {
                this.lastItem = extras.getSerializable("context");
            }
        }
        // The date formatter is initialised on every extras read, including after setIntent.
        this.initDateFormatter();
    }

    private Fragment findFragment(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    public static class IntentBuilder
            extends e.a.a.c.a_2<HomeworkSwipeActivity_.IntentBuilder>
    {

        private Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, HomeworkSwipeActivity_.class);
        }

        public HomeworkSwipeActivity_.IntentBuilder withAppState(AppState appState) {
            super.a("appState", appState);
            return this;
        }

        public HomeworkSwipeActivity_.IntentBuilder withData(Serializable data) {
            super.a("data", data);
            return this;
        }

        /**
         * Fragment first, then Activity for a result; a non-Activity context starts without a
         * result, so nothing comes back to the caller.
         */
        @Override
        public e.a.a.c.f_2 b(int requestCode) {
            boolean FragmentSupport_ = (this.fragment!= null);
            if (FragmentSupport_) {
                this.fragment.startActivityForResult(this.b, requestCode);
            } else {
                if ((this.a instanceof Activity)) {
                    Activity activity = ((Activity) this.a);
                    ActivityCompat.startActivityForResult(activity, this.b, requestCode, this.c);
                } else {
                    this.a.startActivity(this.b);
                }
            }
            return new e.a.a.c.f_2(this.a);
        }
    }
}
