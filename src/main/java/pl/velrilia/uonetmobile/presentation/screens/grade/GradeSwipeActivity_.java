/*
 * Extends the grade swipe screen with dependency wiring, intent and saved-state reading, view
 * binding and thread dispatch. onCreate makes this activity's notifier current, and initialize
 * registers the activity, fills its singleton fields, reads the extras "appState",
 * "mDrawerVisible", "data" and "context", restores the saved state and calls loadPupil. After
 * super.onCreate, setContentView with activity_swipe_grade makes the notifier call onViewChanged,
 * which binds views and click handlers and refreshes the header. Toasts are posted to the UI
 * thread, while onLoadData and registerPush run on a background executor. The Builder creates the
 * launch intent.
 */
package pl.velrilia.uonetmobile.presentation.screens.grade;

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

import app.data.database.AppDatabaseManager;
import app.core.ErrorReporterImpl;
import app.core.HotfixNotifierImpl;
import app.core.PushRegistrarImpl;
import app.sync.SharedDataLoader;
import app.model.group.CachedModelGroups;
import app.api.ApiClientProvider;

import java.io.Serializable;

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
import pl.velrilia.uonetmobile.presentation.core.fragment.DrawerFragment;
import pl.velrilia.uonetmobile.views.image.NoDataView;

public final class GradeSwipeActivity_ extends GradeSwipeActivity  implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier binder = new OnViewChangedNotifier();

  /**
   * Runs after readIntentExtras, so saved values under "mAppState", "mData" and "mDataContext"
   * override the intent extras. A null bundle keeps the extras.
   */
  private void restoreState(final Bundle savedInstanceState) {
    if (savedInstanceState == null)
      return;
    appState = (AppState) savedInstanceState.getSerializable("mAppState");
    selectedItem = (Serializable) savedInstanceState.getSerializable("mData");
    lastItem = (Serializable) savedInstanceState.getSerializable("mDataContext");
  }

  /**
   * Returns the fragment hosted in the container with this id, or null if there is none.
   */
  private Fragment findFragment(int id) {
    return getSupportFragmentManager().findFragmentById(id);
  }

  /**
   * Called from initialize and again from setIntent. Absent keys leave their fields unchanged, and
   * initDateFormatter runs even when there are no extras.
   */
  private void readIntentExtras() {
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      if (extras.containsKey("appState")) {
        appState = (AppState) extras.getSerializable("appState");
      }
      if (extras.containsKey("mDrawerVisible")) {
        drawerEnabled = extras.getBoolean("mDrawerVisible");
      }
      if (extras.containsKey("data")) {
        selectedItem = (Serializable) extras.getSerializable("data");
      }
      if (extras.containsKey("context")) {
        lastItem = (Serializable) extras.getSerializable("context");
      }
    }
    initDateFormatter();
  }

  @Override
  protected void showToastRes(final int resId) {
    // Posts to the UI thread with zero delay, so this can be called from the background task in
    // onLoadData.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        GradeSwipeActivity_.super.showToastRes(resId);
      }
    }, 0);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Listeners registered during initialization are attached to this activity's notifier
    final OnViewChangedNotifier previousValue = OnViewChangedNotifier.replaceNotifier(this.binder);
    // Everything, including loadPupil, is ready before super.onCreate runs.
    initialize(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousValue);
    // The listener was registered while binder was current, so binder still notifies this activity
    // even though the previous notifier has been restored.
    setContentView(R.layout.activity_swipe_grade);
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    savedInstanceState.putSerializable("mAppState", appState);
    savedInstanceState.putSerializable("mData", selectedItem);
    savedInstanceState.putSerializable("mDataContext", lastItem);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Every setContentView overload notifies binder, so views are rebound whenever the content is
    // replaced.
    binder.notifyViewChanged(this);
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // Only the extras are re-read. restoreState and loadPupil do not run again, so repositories
    // built for the old appState stay in use.
    readIntentExtras();
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    binder.notifyViewChanged(this);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Unchecked cast; a wrong view type fails at the caller's assignment.
    return (T) findViewById(id);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    binder.notifyViewChanged(this);
  }

  private void initialize(Bundle savedInstanceState) {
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
    // accountStore must be set before loadPupil at the end of initialize, which builds the
    // repositories from it.
    accountStore = AppDatabaseManager.getInstance(this);
    pushRegistrar = PushRegistrarImpl.getInstance(this);
    readIntentExtras();
    restoreState(savedInstanceState);
    // Runs last, after both extras and saved state have decided appState.
    loadPupil();
  }

  public static GradeSwipeActivity_.Builder newBuilder(Context context) {
    return new GradeSwipeActivity_.Builder(context);
  }

  @Override
  public void onViewChanged(HasViews finder) {
    schoolView = (TextView) finder.internalFindViewById(R.id.text_actionbar_subtitle);
    nameView = (TextView) finder.internalFindViewById(R.id.text_actionbar_title);
    noDataView = (NoDataView) finder.internalFindViewById(R.id.view_no_data);
    drawerLayout = (DrawerLayout) finder.internalFindViewById(R.id.drawer_layout);
    hiddenView = finder.internalFindViewById(R.id.image_actionbar_menu);
    pager = (ViewPager) finder.internalFindViewById(R.id.pager);
    View imageButtonActionbarExtra = finder.internalFindViewById(R.id.image_button_actionbar_extra);
    View buttonContextBarDown = finder.internalFindViewById(R.id.button_context_bar_down);
    View buttonContextBarUp = finder.internalFindViewById(R.id.button_context_bar_up);
    if (imageButtonActionbarExtra != null) {
      imageButtonActionbarExtra.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          launchHomeScreen();
        }
      });
    }
    if (hiddenView != null) {
      hiddenView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          resetDrawer();
        }
      });
    }
    if (buttonContextBarDown != null) {
      buttonContextBarDown.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The "down" button goes to the previous page and the "up" button to the next page.
          goToPreviousPage();
        }
      });
    }
    if (buttonContextBarUp != null) {
      buttonContextBarUp.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          goToNextPage();
        }
      });
    }
    // The drawer fragment is looked up only now that the layout containing navigation_drawer is
    // set. refreshHeader comes after all views are bound.
    drawerFragment = (pl.velrilia.uonetmobile.presentation.core.fragment.DrawerFragment) findFragment(R.id.navigation_drawer);
    refreshHeader();
  }

  @Override
  protected void showToast(final String message) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        GradeSwipeActivity_.super.showToast(message);
      }
    }, 0);
  }

  @Override
  protected void onLoadData(final Object[] params) {
    // Runs the superclass load off the UI thread. Any throwable is forwarded to the default
    // uncaught exception handler instead of being swallowed by the executor.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          GradeSwipeActivity_.super.onLoadData(params);
        } catch (Throwable throwable) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
        }
      }
    });
  }

  @Override
  protected void registerPush(final PupilEntity pupil) {
    // Same background dispatch and error forwarding as onLoadData.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          GradeSwipeActivity_.super.registerPush(pupil);
        } catch (Throwable throwable) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
        }
      }
    });
  }

  public static class Builder extends ActivityIntentBuilder<Builder> {

    private Fragment fragment;

    public Builder(Context context) {
      super(context, GradeSwipeActivity_.class);
    }

    /**
     * The key "appState" matches the one readIntentExtras reads.
     */
    public Builder withState(AppState state) {
      return super.extra("appState", state);
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // With a fragment set, the result goes back to that fragment; with an Activity context,
      // ActivityCompat passes lastOptions. Any other context is started with plain startActivity,
      // which returns no result.
      if (fragment != null) {
        fragment.startActivityForResult(intent, requestCode);
      } else {
        if (context instanceof Activity) {
          Activity activity = (Activity) context;
          ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
        } else {
          context.startActivity(intent);
        }
      }
      return new PostActivityStarter(context);
    }

    /**
     * Stored under "data", which readIntentExtras puts into selectedItem.
     */
    public Builder withData(Serializable data) {
      return super.extra("data", data);
    }
  }
}
