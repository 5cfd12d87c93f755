/*
 * Wires the log viewer screen: onCreate fills the managers, intent extras and saved state, then
 * sets the log layout, and onViewChanged binds the header and log text view before starting a
 * reload. Loading moves between threads. reloadLogs is posted to the main thread to clear the
 * text, and the base reloadLogs then calls loadLogs, which this class sends to the background
 * executor to read the log file. The result returns through showText, which is posted again to the
 * main thread. Toasts run on the main thread, and data loading and push registration run in the
 * background.
 */
package pl.velrilia.uonetmobile.presentation.screens.settings.debug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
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

public final class SettingsLogsActivity_ extends SettingsLogsActivity implements HasViews, OnViewChangedListener {
	/**
	 * Collects this activity as listener during onCreate; each setContentView overload fires it to
	 * run onViewChanged.
	 */
	private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

	@Override
	protected void showToastRes(final int resId) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				SettingsLogsActivity_.super.showToastRes(resId);
			}
		}, 0);
	}

	public static class SettingsLogsIntentBuilder extends ActivityIntentBuilder<SettingsLogsIntentBuilder> {
		private Fragment fragment;

		public SettingsLogsIntentBuilder(Context context) {
			super(context, SettingsLogsActivity_.class);
		}

		public SettingsLogsIntentBuilder withAppState(AppState appState) {
			// Stored under "appState", the key readIntentExtras reads in the started activity.
			super.extra("appState", appState);
			return this;
		}

		@Override
		public PostActivityStarter startForResult(int requestCode) {
			// A set fragment receives the result; otherwise an Activity context does, and any
			// other context just starts the activity without a result.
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
		if (savedInstanceState == null) {
			return;
		}

		// Runs after readIntentExtras, so a saved value replaces the intent's; a bundle without
		// "mAppState" sets appState to null.
		appState = ((AppState) savedInstanceState.getSerializable("mAppState"));

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Route view-change notifications to this activity while it initializes
		OnViewChangedNotifier previousContext = OnViewChangedNotifier.replaceNotifier(viewBinder);
		// initialize must run between the two replaceNotifier calls so its listener registration
		// reaches viewBinder.
		initialize(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousContext);
		// Setting the layout fires onViewChanged, which binds logsText and starts the first
		// reload; logAppender already exists because initialize ran loadPupil.
		setContentView(R.layout.activity_settings_logs);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("mAppState", this.appState);
	}

	@Override
	protected void loadLogs() {
		// The log file is read here, off the main thread, and showText posts the result back.
		// Failures go to the default uncaught-exception handler.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0,"") {
			@Override
			public void execute() {
				try {
					SettingsLogsActivity_.super.loadLogs();
				} catch (Throwable exception) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
				}
			}
		});
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		viewBinder.notifyViewChanged(this);
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		// A new Intent updates appState and drawerEnabled and re-runs initDateFormatter.
		readIntentExtras();
	}

	@Override
	protected void reloadLogs() {
		// Posted to the main thread because the base method clears logsText before calling
		// loadLogs, which this class in turn moves to the background.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				SettingsLogsActivity_.super.reloadLogs();
			}
		}, 0);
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

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// Unchecked cast chosen by the caller's target type; an unknown id gives null.
		return (T) findViewById(id);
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
		accountStore = AppDatabaseManager.getInstance(this);
		pushRegistrar = PushRegistrarImpl.getInstance(this);
		// Extras are read first, then saved state overrides appState, then loadPupil creates the
		// log appender that loadLogs reads from.
		readIntentExtras();
		restoreAppState(savedInstanceState);
		loadPupil();
		loadPupil();
	}

	public static SettingsLogsIntentBuilder createBuilder(Context context) {
		return new SettingsLogsIntentBuilder(context);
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
			if (extras.containsKey("mDrawerVisible")) {
				// Drawer visibility comes only from the intent and is not saved with instance
				// state.
				drawerEnabled = extras.getBoolean("mDrawerVisible");
			}
		}
		// Called even when the intent has no extras.
		initDateFormatter();
	}

	@Override
	public void onViewChanged(HasViews finder) {
		// A lookup gives null when the layout lacks the id; click handlers are attached only to
		// views that exist.
		schoolView = ((TextView) finder.internalFindViewById(R.id.text_actionbar_subtitle));
		nameView = ((TextView) finder.internalFindViewById(R.id.text_actionbar_title));
		noDataView = ((NoDataView) finder.internalFindViewById(R.id.view_no_data));
		drawerLayout = ((DrawerLayout) finder.internalFindViewById(R.id.drawer_layout));
		hiddenView = finder.internalFindViewById(R.id.image_actionbar_menu);
		logsText = ((TextView) finder.internalFindViewById(R.id.text_logs));
		View view1 = finder.internalFindViewById(R.id.image_button_actionbar_extra);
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
		drawerFragment = ((DrawerFragment) findFragment(R.id.navigation_drawer));
		refreshHeader();
		// The reload comes last, after logsText is bound, and repeats on every setContentView.
		reloadLogs();
	}

	@Override
	protected void showToast(final String message) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				SettingsLogsActivity_.super.showToast(message);
			}
		}, 0);
	}

	@Override
	protected void showText(final Spanned text) {
		// Posted to the main thread because loadLogs calls this from a background worker, and
		// Android views may only be changed on the main thread.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				SettingsLogsActivity_.super.showText(text);
			}
		}, 0);
	}

	@Override
	protected void onLoadData(final Object[] args) {
		// Runs on the background executor, with any Throwable forwarded to the default
		// uncaught-exception handler.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0,"") {
			@Override
			public void execute() {
				try {
					SettingsLogsActivity_.super.onLoadData(args);
				} catch (Throwable exception) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
				}
			}
		});
	}

	@Override
	protected void registerPush(final PupilEntity pupil) {
		// Push registration runs in the background, with exceptions forwarded to the default
		// uncaught-exception handler.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0,"") {
			@Override
			public void execute() {
				try {
					SettingsLogsActivity_.super.registerPush(pupil);
				} catch (Throwable exception) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
				}
			}
		});
	}
}
