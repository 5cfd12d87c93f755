/*
 * Completes PresenceActivity by wiring collaborators, intent extras, saved state and views by
 * hand, and by moving work onto the right thread. onCreate installs its own OnViewChangedNotifier
 * while initialize registers this activity, fills the manager fields, reads extras, restores saved
 * state and loads the pupil. The setContentView call that follows fires the notifier, so
 * onViewChanged binds views and buttons and refreshes the header. onLoadData and registerPush run
 * the parent code on a background thread, while toast, spinner, empty-state and content-visibility
 * calls are posted to the UI thread. This keeps view updates reached from a background load on the
 * UI thread.
 */
package pl.velrilia.uonetmobile.presentation.screens.presence;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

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

import org.joda.time.DateTime;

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
import pl.velrilia.uonetmobile.views.sticky.SectionView;

public final class PresenceActivity_ extends PresenceActivity implements HasViews, OnViewChangedListener {
   /**
    * Listener registry used only during onCreate; firing it binds this activity's views.
    */
   private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

   /**
    * Saved values replace those taken from extras, since initialize calls this after injectExtras.
    * The keys match onSaveInstanceState, and a null bundle means a fresh start.
    */
   private void restoreState(Bundle savedInstanceState) {
      if (savedInstanceState == null) return;
      appState = (AppState) savedInstanceState.getSerializable("mAppState");
      currentDate = (DateTime) savedInstanceState.getSerializable("mContext");
   }

   private Fragment findFragmentById(int id) {
      return getSupportFragmentManager().findFragmentById(id);
   }

   /**
    * Extras overwrite only the fields whose keys are present. initDateFormatter reads
    * appState.pupil, so appState must already be set, normally from the "appState" extra. It also
    * recomputes the term range and clamps currentDate, including when setIntent delivers a new
    * intent.
    */
   private void injectExtras() {
      Bundle extras = getIntent().getExtras();

      if (extras != null) {
         if (extras.containsKey("appState")) {
            appState = (AppState) extras.getSerializable("appState");
         }

         if (extras.containsKey("mDrawerVisible")) {
            drawerEnabled = extras.getBoolean("mDrawerVisible");
         }

         if (extras.containsKey("mContext")) {
            currentDate = (DateTime) extras.getSerializable("mContext");
         }
      }

      initDateFormatter();
   }

   /**
    * Posted to the UI thread with no delay, so callers on any thread can show a toast.
    */
   @Override
   protected void showToastRes(final int resId) {
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            PresenceActivity_.super.showToastRes(resId);
         }
      }, 0L);
   }

   /**
    * The listener is registered only while this activity's notifier is installed. setContentView
    * runs after the previous notifier is restored and after loadPupil, so when onViewChanged calls
    * refreshHeader, monthFormatter and currentDate are ready for formatting the week.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
      initialize(savedInstanceState);
      super.onCreate(savedInstanceState);
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
      setContentView(R.layout.activity_presence);
   }

   /**
    * The date is saved under the same key as the launch extra, so restoreState and injectExtras
    * read one value.
    */
   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putSerializable("mAppState", appState);
      outState.putSerializable("mContext", currentDate);
   }

   @Override
   public void startSpinning() {
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            PresenceActivity_.super.startSpinning();
         }
      }, 0L);
   }

   /**
    * Each setContentView variant fires the notifier, so views are bound again whenever the layout
    * is replaced.
    */
   @Override
   public void setContentView(int layoutResID) {
      super.setContentView(layoutResID);
      onViewChangedNotifier.notifyViewChanged(this);
   }

   /**
    * Re-reads extras for the new intent; the week is not reloaded here.
    */
   @Override
   public void setIntent(Intent newIntent) {
      super.setIntent(newIntent);
      injectExtras();
   }

   @Override
   public void setContentView(View view, ViewGroup.LayoutParams params) {
      super.setContentView(view, params);
      onViewChangedNotifier.notifyViewChanged(this);
   }

   @Override
   public void setContentView(View view) {
      super.setContentView(view);
      onViewChangedNotifier.notifyViewChanged(this);
   }

   @Override
   @SuppressWarnings("unchecked")
   public <T extends View> T internalFindViewById(int id) {
      return (T) findViewById(id);
   }

   /**
    * injectExtras runs before restoreState, so saved values win; loadPupil comes last and sets
    * monthFormatter before onCreate sets the layout.
    */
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
      accountStore = AppDatabaseManager.getInstance(this);
      pushRegistrar = PushRegistrarImpl.getInstance(this);
      injectExtras();
      restoreState(savedInstanceState);
      loadPupil();
   }

   public static PresenceActivityBuilder createBuilder(Context context) {
      return new PresenceActivityBuilder(context);
   }

   /**
    * Buttons may be absent from the layout, so each listener is attached only when its view
    * exists. The up button moves a week forward and the down button a week back. refreshHeader
    * comes last so it sees every bound view.
    */
   @Override
   public void onViewChanged(HasViews finder) {
      schoolView = (TextView)finder.internalFindViewById(R.id.text_actionbar_subtitle);
      nameView = (TextView)finder.internalFindViewById(R.id.text_actionbar_title);
      noDataView = (NoDataView)finder.internalFindViewById(R.id.view_no_data);
      drawerLayout = (DrawerLayout)finder.internalFindViewById(R.id.drawer_layout);
      hiddenView = finder.internalFindViewById(R.id.image_actionbar_menu);
      iconView = (ImageView)finder.internalFindViewById(R.id.image_bar_icon);
      listView = (SectionView)finder.internalFindViewById(R.id.list_data);
      contextText = (TextView)finder.internalFindViewById(R.id.text_context_bar);
      View homeButton = finder.internalFindViewById(R.id.image_button_actionbar_extra);
      View nextWeekButton = finder.internalFindViewById(R.id.button_context_bar_up);
      View previousWeekButton = finder.internalFindViewById(R.id.button_context_bar_down);
      if (homeButton != null) {
         homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               PresenceActivity_.this.launchHomeScreen();
            }
         });
      }

      if (hiddenView != null) {
         hiddenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               PresenceActivity_.this.resetDrawer();
            }
         });
      }

      if (nextWeekButton != null) {
         nextWeekButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               PresenceActivity_.this.goToNextWeek();
            }
         });
      }

      if (previousWeekButton != null) {
         previousWeekButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               PresenceActivity_.this.goToPreviousWeek();
            }
         });
      }

      drawerFragment = (DrawerFragment)findFragmentById(R.id.navigation_drawer);
      refreshHeader();
   }

   /**
    * The parent binds the adapter and touches the list, which must happen on the UI thread even
    * when a background load calls it.
    */
   @Override
   protected void setContentVisible(final boolean contentVisible) {
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            PresenceActivity_.super.setContentVisible(contentVisible);
         }
      }, 0L);
   }

   @Override
   protected void showToast(final String text) {
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            PresenceActivity_.super.showToast(text);
         }
      }, 0L);
   }

   /**
    * Called from onLoadData on a background thread, so it is posted to the UI thread. It then
    * calls the parent, which sets the message and calls setContentVisible, and that call is posted
    * once more.
    */
   @Override
   protected void showEmptyState(final boolean filteredDataEmpty, final boolean rawDataEmpty) {
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            PresenceActivity_.super.showEmptyState(filteredDataEmpty, rawDataEmpty);
         }
      }, 0L);
   }

   /**
    * Runs the parent's synchronized load off the UI thread, so a load started while another runs
    * waits for it. Any error is handed to the default uncaught-exception handler rather than being
    * lost inside the executor.
    */
   @Override
   protected void onLoadData(final Object[] params) {
      BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
         @Override
         public void execute() {
            try {
               PresenceActivity_.super.onLoadData(params);
            } catch (Throwable e) {
               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }

         }
      });
   }

   /**
    * Push registration gets the same background handling and error forwarding as onLoadData.
    */
   @Override
   protected void registerPush(final PupilEntity pupil) {
      BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
         @Override
         public void execute() {
            try {
               PresenceActivity_.super.registerPush(pupil);
            } catch (Throwable e) {
               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }

         }
      });
   }

   /**
    * Builds the launch intent; withState and withDate write the "appState" and "mContext" extras
    * that injectExtras reads.
    */
   public static class PresenceActivityBuilder extends ActivityIntentBuilder<PresenceActivity_.PresenceActivityBuilder> {
      private Fragment fragment;

      public PresenceActivityBuilder(Context context) {
         super(context, PresenceActivity_.class);
      }

      public PresenceActivity_.PresenceActivityBuilder withState(AppState appState) {
         super.extra("appState", appState);
         return this;
      }

      /**
       * A fragment starts the activity for its own result, and an activity context uses
       * ActivityCompat with any stored options. Any other context starts it without a result, so
       * requestCode is ignored there.
       */
      @Override
      public PostActivityStarter startForResult(int requestCode) {
         if (this.fragment != null) {
            this.fragment.startActivityForResult(this.intent, requestCode);
         } else if (this.context instanceof Activity) {
            ActivityCompat.startActivityForResult((Activity)this.context, this.intent, requestCode, this.lastOptions);
         } else {
            this.context.startActivity(this.intent);
         }

         return new PostActivityStarter(this.context);
      }

      public PresenceActivity_.PresenceActivityBuilder withDate(DateTime currentDate) {
         super.extra("mContext", currentDate);
         return this;
      }
   }
}
