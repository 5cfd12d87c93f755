/*
 * Sets up the summary grade fragment the same way the standard grade screen is set up, but with no
 * scroll or result handling. onCreate makes this instance's view notifier current while initialize
 * reads the "state" argument, fetches the singletons, restores the saved appState and calls setUp.
 * After onViewCreated, onViewChanged finds the list and no-data views and installs an empty
 * adapter. onSync runs the inherited loading on a background thread, and setContentVisible is
 * posted back to the UI thread so the adapter is attached there.
 */
package pl.velrilia.uonetmobile.presentation.screens.grade.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.model.group.CachedModelGroups;
import app.data.database.AppDatabaseManager;
import app.sync.SharedDataLoader;
import app.core.ErrorReporterImpl;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.managers.application.ApplicationManager_;
import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;
import pl.velrilia.uonetmobile.managers.application.BroadcastManager_;
import pl.velrilia.uonetmobile.managers.application.BackgroundTaskManager;
import pl.velrilia.uonetmobile.views.image.NoDataView;
import pl.velrilia.uonetmobile.views.sticky.SectionView;

/**
 * Grade summary list view fragment, builds and manages list view used to display summary grade entries
 */
public final class SummaryGradeFragment extends SummaryGradeListFragment implements HasViews, OnViewChangedListener {
	/**
	 * Root of the inflated layout and the only place internalFindViewById searches; it is null
	 * outside the view's lifetime.
	 */
	private View rootView;
	
	/**
	 * Receives this fragment's registration in initialize and calls it back from onViewCreated.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();
	
	/**
	 * Restores fragment state from saved
	 * @param bundle Fragment bundle object
	 */
	private void restoreState(final Bundle bundle) {
		// No saved state on a first creation, so the argument value is kept.
		if (bundle == null) {
			return;
		}
		
		// Only appState is saved for this screen, and it overrides the argument because it is read
		// afterwards.
		this.appState = (AppState) bundle.getSerializable("mAppState");
	}

	public static SummaryGradeFragmentBuilder builder() {
		return new SummaryGradeFragmentBuilder();
	}
	
	/**
	 * Only "state" is read; without arguments appState keeps whatever the base class holds.
	 */
	private void readArguments() {
		final Bundle args = getArguments();
		if(args != null) {
			if( args.containsKey("state")) {
				appState = (AppState) args.getSerializable("state");
			}
		}
	}
	
	/**
	 * Sends the base sync request through the UI thread queue.
	 */
	@Override 
	protected void requestSync() { 
		UiThreadExecutor.runTask("", new Runnable() { 
			public void run() {
				SummaryGradeFragment.super.requestSync(); 
			} 
		}, 0L); 
	} 
	
	@Override
	public void onCreate(final Bundle bundle) {
		// Registration in initialize targets the current notifier, so this instance's is made
		// current and the previous one is restored once creation ends.
		OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
		// Dependencies and setUp must be ready before the base onCreate runs.
		initialize(bundle);
		super.onCreate(bundle);
		OnViewChangedNotifier.replaceNotifier(previous);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle bundle) {
		rootView = super.onCreateView(inflater, container, bundle);
		
		// Uses the same partial grades layout as a fallback when the base class returns no view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_grades_partial, container, false);
		}
		
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Clearing the views makes setContentVisible skip attaching an adapter after the view is
		// gone.
		rootView = null;
		this.noDataView = null;
		this.sectionView = null;
	}
	
	@Override
	public void onSaveInstanceState(final Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putSerializable("mAppState", this.appState);
	}

	@Override
	public void onViewCreated(final View view, final Bundle bundle) {
		super.onViewCreated(view, bundle);
		// Fires onViewChanged on this fragment, which binds the views.
		onViewChangedNotifier.notifyViewChanged((HasViews)this);
	}
	
	@Override 
	public <T extends View> T internalFindViewById(final int id) { 
		return (T) (rootView == null ? null : rootView.findViewById(id)); 
	} 
	
	private void initialize(final Bundle bundle) {
		final Resources res = getActivity().getResources();
		OnViewChangedNotifier.registerOnViewChangedListener(this);

		// Placeholder title from resources; getActivity must be non-null here, so this runs only
		// once the fragment is attached.
		title = res.getString(R.string.missing_text);

		readArguments();	
		appManager = ApplicationManager_.getInstance();

		ErrorReporterImpl.getInstance(getActivity());
		dataManager = AppSettingsProvider.getInstance(getActivity());
		database = AppDatabaseManager.getInstance(getActivity());
		eventBus = BroadcastManager_.getInstance(getActivity());
		repository = CachedModelGroups.getInstance(getActivity());
		dataStore = SharedDataLoader.getInstance(getActivity());
		BackgroundTaskManager.getInstance(getActivity());
		// Runs after readArguments so that saved state takes precedence.
		restoreState(bundle);
		setUp();
	}

	@Override
	public void onViewChanged(final HasViews hasViews) {
		this.noDataView = (NoDataView) hasViews.internalFindViewById(R.id.view_no_data);
		this.sectionView = (SectionView) hasViews.internalFindViewById(R.id.list_data);
		// Must follow the view lookup, because loadPreferences uses sectionView.
		loadPreferences();
	}

	public static class SummaryGradeFragmentBuilder extends FragmentBuilder<SummaryGradeFragmentBuilder, SummaryGradeListFragment> {	
		@Override
		public SummaryGradeListFragment build() {
			// The concrete fragment is built so that the threading overrides here apply; arguments
			// carry the state set by withState.
			SummaryGradeListFragment fragment = new SummaryGradeFragment();
			fragment.setArguments(args);
			return fragment;
		}
		
		/**
		 * Sets appstate
		 * @param appState Specifies current application state (ie. selected student)
		 * @return Builder
		 */
		public SummaryGradeFragmentBuilder withState(final AppState appState) {
			args.putSerializable("state", appState);
			return this;
		}
	}
	
	/**
	 * Database loading in the inherited onSync runs on a background task.
	 */
	@Override 
	protected void onSync(final Object[] params) { 
		// Start grade loading in background context
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") { 
			public void execute() { 
				try {
					SummaryGradeFragment.super.onSync(params); 
				} catch(Throwable e) {
					// Errors are sent to the default uncaught-exception handler.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			} 
		} 
				); 
	} 
	
	/**
	 * Needed because the inherited onSync calls this from the background thread, and the adapter
	 * must be attached on the UI thread.
	 */
	@Override 
	protected void setContentVisible(final boolean visible) { 
		UiThreadExecutor.runTask("", new Runnable() { 
			public void run() {
				SummaryGradeFragment.super.setContentVisible(visible); 
			} 
		}, 0L); 
	} 
}
