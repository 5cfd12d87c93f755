/*
 * Adds the wiring the debug settings screen's base class relies on: it fills the managers, intent
 * extras and saved state in onCreate, binds views and click handlers once a layout is set, and
 * moves some calls onto other threads. onCreate installs this activity's own OnViewChangedNotifier
 * and runs initialize so the registration lands on it. It then restores the previous notifier and
 * sets the layout. Each setContentView overload fires onViewChanged, which finds the header views,
 * hooks the log, database and crash buttons to base-class actions, and refreshes the header.
 * Toasts are posted to the main thread, while data loading and push registration run on the
 * background executor.
 */
package pl.velrilia.uonetmobile.presentation.screens.settings.debug;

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

import app.core.ErrorReporterImpl;
import app.core.HotfixNotifierImpl;
import app.core.PushRegistrarImpl;
import app.data.database.AppDatabaseManager;
import app.sync.SharedDataLoader;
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
import pl.velrilia.uonetmobile.managers.application.ApplicationManager_;
import pl.velrilia.uonetmobile.managers.application.BroadcastManager_;
import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;
import pl.velrilia.uonetmobile.managers.application.BackgroundTaskManager;
import pl.velrilia.uonetmobile.managers.application.Navigator_;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.presentation.core.fragment.DrawerFragment;
import pl.velrilia.uonetmobile.views.image.NoDataView;

public final class SettingsDebugActivity_ extends SettingsDebugActivity implements HasViews, OnViewChangedListener {
	/**
	 * Collects this activity as its listener during onCreate; every setContentView overload calls
	 * notifyViewChanged on it, which runs onViewChanged.
	 */
	private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

	@Override
	protected void showToastRes(final int resId) {
		// Posted to the main thread with no delay, so a toast can be requested from background
		// work such as onLoadData.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				SettingsDebugActivity_.super.showToastRes(resId);
			}
		}, 0);
	}

	public static class SettingsDebugIntentBuilder extends ActivityIntentBuilder<SettingsDebugIntentBuilder> {
		private Fragment fragment;

		public SettingsDebugIntentBuilder(Context context) {
			super(context, SettingsDebugActivity_.class);
		}

		/**
		 * Stored under "appState", the key readIntentExtras reads back in the started activity.
		 */
		public SettingsDebugIntentBuilder withAppState(AppState appState) {
			super.extra("appState", appState);
			return this;
		}

		@Override
		public PostActivityStarter startForResult(int requestCode) {
			// A set fragment starts the activity so the result returns to it. Otherwise an
			// Activity context receives the result, and any other context just starts the activity
			// with no result delivered. A PostActivityStarter is returned in every case.
			if (fragment != null) {
				fragment.startActivityForResult(intent, requestCode);
			} else {
				if (context instanceof Activity) {
					ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
				} else {
					context.startActivity(intent);
				}
			}
			return new PostActivityStarter(context);
		}

	}

	private void restoreAppState(Bundle savedInstanceState) {
		// On a fresh start there is no saved state, so appState keeps whatever readIntentExtras
		// set.
		if (savedInstanceState == null) {
			return;
		}

		// Runs after readIntentExtras, so a saved value replaces the intent's. The key differs
		// from the intent extra key "appState", and a bundle without "mAppState" sets appState to
		// null.
		appState = ((AppState) savedInstanceState.getSerializable("mAppState"));

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Route view-change notifications to this activity while it initializes
		OnViewChangedNotifier previousContext = OnViewChangedNotifier.replaceNotifier(viewBinder);
		// registerOnViewChangedListener adds to whichever notifier is current, which is why
		// initialize runs between the two replaceNotifier calls; it also fills the managers before
		// the base onCreate runs.
		initialize(savedInstanceState);
		super.onCreate(savedInstanceState);
		// The previous notifier is put back before the layout is set; setContentView then fires
		// onViewChanged through viewBinder.
		OnViewChangedNotifier.replaceNotifier(previousContext);
		setContentView(R.layout.activity_settings_debug);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under "mAppState", the key restoreAppState reads when the activity is recreated.
		outState.putSerializable("mAppState", this.appState);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Each layout change looks up all views again and reattaches the click handlers through
		// onViewChanged.
		viewBinder.notifyViewChanged(this);
	}


	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		// Re-reads the extras so a new Intent updates appState and drawerEnabled and re-runs
		// initDateFormatter.
		readIntentExtras();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		viewBinder.notifyViewChanged(this);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// Unchecked cast: the caller's target type decides it, so a view of another class fails
		// with ClassCastException at the assignment, and an unknown id gives null.
		return ((T) findViewById(id));
	}


	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		viewBinder.notifyViewChanged(this);
	}

	private void initialize(Bundle savedInstanceState) {
		// Registers with the notifier that onCreate installed, which is viewBinder.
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
		// Order matters: intent extras first, then saved state overriding appState, and loadPupil
		// last, after all managers and appState are set.
		readIntentExtras();
		restoreAppState(savedInstanceState);
		loadPupil();
	}

	public static SettingsDebugIntentBuilder createBuilder(Context context) {
		return new SettingsDebugIntentBuilder(context);
	}

	private Fragment findFragment(int id) {
		return getSupportFragmentManager().findFragmentById(id);
	}

	private void readIntentExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("appState")) {
				appState = ((AppState) extras.getSerializable("appState"));
			}
			// Drawer visibility comes only from the intent; onSaveInstanceState does not store it.
			if (extras.containsKey("mDrawerVisible")) {
				drawerEnabled = extras.getBoolean("mDrawerVisible");
			}
		}
		// Called even when the intent carries no extras.
		initDateFormatter();
	}

	@Override
	public void onViewChanged(HasViews finder) {
		// A lookup returns null when the current layout lacks the id. The header fields are
		// assigned either way, while click handlers are attached only to views that exist.
		schoolView = (TextView) finder.internalFindViewById(R.id.text_actionbar_subtitle);
		nameView = (TextView) finder.internalFindViewById(R.id.text_actionbar_title);
		noDataView = (NoDataView) finder.internalFindViewById(R.id.view_no_data);
		drawerLayout = (DrawerLayout) finder.internalFindViewById(R.id.drawer_layout);
		hiddenView = finder.internalFindViewById(R.id.image_actionbar_menu);
		View view1 = finder.internalFindViewById(R.id.image_button_actionbar_extra);
		View view2 = finder.internalFindViewById(R.id.settings_logs_see);
		View view3 = finder.internalFindViewById(R.id.settings_logs_send);
		View view4 = finder.internalFindViewById(R.id.settings_db_send);
		View view5 = finder.internalFindViewById(R.id.settings_crash);

		if (view1 != null) {
			view1.setOnClickListener(new View.OnClickListener() {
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
		if (view2 != null) {
			view2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showLogs();
				}
			});
		}
		if (view3 != null) {
			view3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					sendLogs();
				}
			});
		}
		if (view4 != null) {
			view4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					sendDatabase();
				}
			});
		}
		if (view5 != null) {
			view5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					triggerCrash();
				}
			});
		}

		// The drawer fragment and header are refreshed last, after every view is bound, and again
		// on each later setContentView.
		drawerFragment = (DrawerFragment) findFragment(R.id.navigation_drawer);
		refreshHeader();
	}

	@Override
	protected void showToast(final String message) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				SettingsDebugActivity_.super.showToast(message);
			}
		}, 0);
	}

	@Override
	protected void onLoadData(final Object[] args) {
		// Runs on the background executor; any Throwable is handed to the default
		// uncaught-exception handler for the worker thread instead of ending inside the task.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0,"") {
			@Override
			public void execute() {
				try {
					SettingsDebugActivity_.super.onLoadData(args);
				} catch (Throwable exception) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
				}
			}
		});
	}

	@Override
	protected void registerPush(final PupilEntity pupil) {
		// Push registration runs off the UI thread, with failures routed to the default
		// uncaught-exception handler, the same as onLoadData.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0,"") {
			@Override
			public void execute() {
				try {
					SettingsDebugActivity_.super.registerPush(pupil);
				} catch (Throwable exception) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
				}
			}
		});
	}
}
