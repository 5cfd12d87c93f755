/*
 * Binds seven settings rows to the toggle and picker actions of its base class and loads the
 * stored preferences into them. onCreate installs the fragment's own notifier and runs initialize,
 * which registers the fragment, reads the app state from arguments and saved state, fetches
 * resources and managers, and calls setUp. It then restores the previous notifier. Once
 * onViewCreated fires the notifier, onViewChanged finds the rows in the created view, attaches
 * click handlers and calls loadPreferences. onDestroyView clears the root and every row reference.
 */
package pl.velrilia.uonetmobile.presentation.screens.settings.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.core.ErrorReporterImpl;
import app.data.database.AppDatabaseManager;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.managers.application.ApplicationManager_;
import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;
import pl.velrilia.uonetmobile.views.settings.SettingsSubtitleView;
import pl.velrilia.uonetmobile.views.settings.SettingsTickView;

public final class SettingsFragment extends SettingsAppFragment implements HasViews, OnViewChangedListener  {
	/**
	 * Receives this fragment as listener during onCreate; onViewCreated fires it.
	 */
	private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();
	/**
	 * Root of the current view tree: null before onCreateView and after onDestroyView, and the
	 * only place internalFindViewById searches.
	 */
	private View rootView;

	@Override
	public void onViewChanged(HasViews finder) {
		defaultViewSubtitle = (SettingsSubtitleView) finder.internalFindViewById(R.id.settings_default_view);
		presenceInvisibleTick = (SettingsTickView) finder.internalFindViewById(R.id.settings_attendance_presence);
		pupilPlanTick = (SettingsTickView) finder.internalFindViewById(R.id.settings_schedule_class);
		gradesClickTick = (SettingsTickView) finder.internalFindViewById(R.id.settings_grades_click);
		daysSubtitle = (SettingsSubtitleView) finder.internalFindViewById(R.id.settings_grades_new_days);
		gradesAverageTick = (SettingsTickView) finder.internalFindViewById(R.id.settings_grades_average);
		filterMailTick = (SettingsTickView) finder.internalFindViewById(R.id.setting_filter_mail);

		// Handlers are attached only to rows found in the current layout.
		if (defaultViewSubtitle != null) {
			defaultViewSubtitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showDefaultViewPicker();
				}
			});
		}
		if (presenceInvisibleTick != null) {
			presenceInvisibleTick.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					togglePresenceInvisible();
				}
			});
		}
		if (pupilPlanTick != null) {
			pupilPlanTick.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					togglePupilPlan();
				}
			});
		}
		if (gradesClickTick != null) {
			gradesClickTick.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					toggleGradesClick();
				}
			});
		}
		if (gradesAverageTick != null) {
			gradesAverageTick.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					toggleGradesAverage();
				}
			});
		}
		if (filterMailTick != null) {
			filterMailTick.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					toggleFilterMail();
				}
			});
		}
		if (daysSubtitle != null) {
			daysSubtitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showDaysPicker();
				}
			});
		}

		// Runs after every row is bound and has its handler.
		loadPreferences();
	}

	public static class SettingsFragmentBuilder extends FragmentBuilder<SettingsFragmentBuilder, SettingsAppFragment> {
		public SettingsAppFragment build() {
			SettingsFragment settingsFragment = new SettingsFragment();
			settingsFragment.setArguments(args);
			return settingsFragment;
		}

		public SettingsFragmentBuilder withAppState(AppState appState) {
			// Stored under "state", the key readArguments reads; saved instance state uses
			// "mAppState" instead.
			args.putSerializable("state", appState);
			return this;
		}
	}

	private void restoreAppState(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			return;
		}

		// Runs after readArguments, so a saved value replaces the one from arguments; a bundle
		// without the key sets appState to null.
		appState = ((AppState) savedInstanceState.getSerializable("mAppState"));

	}

	public static SettingsFragmentBuilder builder() {
		return new SettingsFragmentBuilder();
	}

	private void readArguments() {
		Bundle args = getArguments();
		if (args != null) {
			if (args.containsKey("state")) {
				appState = ((AppState) args.getSerializable("state"));
			}
		}
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// Gives null outside the window between onCreateView and onDestroyView.
		return (rootView == null ? null : (T) rootView.findViewById(id));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Route view-change notifications to this fragment while it initializes
		OnViewChangedNotifier previousContext = OnViewChangedNotifier.replaceNotifier(viewBinder);
		// initialize must run between the replaceNotifier calls to register with viewBinder; it
		// reads resources and services through getActivity, so the fragment must already be
		// attached.
		initialize(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view from the base class is kept; the fragment's layout is inflated only when it
		// returns null, with attachToRoot false because the fragment manager adds the view to the
		// container.
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_settings_views, container, false);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the root and row references keeps the destroyed view tree from being used or
		// held; the next onCreateView and onViewCreated bind fresh ones.
		rootView = null;

		defaultViewSubtitle = null;
		presenceInvisibleTick = null;
		pupilPlanTick = null;
		gradesClickTick = null;
		daysSubtitle = null;
		gradesAverageTick = null;
		filterMailTick = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("mAppState", this.appState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Fires onViewChanged only once rootView exists, so the row lookups can succeed.
		viewBinder.notifyViewChanged(this);
	}

	private void initialize(Bundle savedInstanceState) {
		Resources resources = getActivity().getResources();
		OnViewChangedNotifier.registerOnViewChangedListener(this);

		title = resources.getString(R.string.missing_text);
		resources.getStringArray(R.array.array_default_view);
		// Arguments are read before saved state is restored, so a saved appState takes precedence.
		readArguments();
		inflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));

		appManager = ApplicationManager_.getInstance();
		ErrorReporterImpl.getInstance(getActivity());
		dataManager = AppSettingsProvider.getInstance(getActivity());
		database = AppDatabaseManager.getInstance(getActivity());

		restoreAppState(savedInstanceState);

		// setUp runs last, after the managers, the inflater and appState are set.
		setUp();
	}

}
