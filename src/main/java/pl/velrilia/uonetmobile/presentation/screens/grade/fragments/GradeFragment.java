/*
 * Wires the grade list fragment to its shared services and moves its work onto the right threads.
 * onCreate makes this instance's view notifier current, and initialize reads the arguments,
 * fetches the singletons, restores saved state and calls setUp. After onViewCreated the notifier
 * calls onViewChanged, which finds the list and no-data views and installs an empty adapter. A
 * sync runs the inherited onSync on a background thread, and its call to setContentVisible is sent
 * back to the UI thread by the override here. A grade returned from the detail screen arrives in
 * onActivityResult and is handed to restoreSelection, so the list can scroll back to it.
 */
package pl.velrilia.uonetmobile.presentation.screens.grade.fragments;

import android.content.Intent;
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
 * Grades list view fragment, builds and manages list view used to display grade entries
 */
public final class GradeFragment extends GradeListFragment implements HasViews, OnViewChangedListener {
	/**
	 * View returned by onCreateView; internalFindViewById searches only inside it, so lookups give
	 * null before onCreateView and after onDestroyView.
	 */
	private View rootView;	
	
	/**
	 * Notifier owned by this instance; initialize registers the fragment on it, and onViewCreated
	 * fires it.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();
	
	/**
	 * Restores fragment state from saved
	 * @param b Fragment bundle object
	 */
	private void restoreState(final Bundle b) {
		// Null on a first creation, so the values from the arguments stay in place.
		if (b == null) {
			return;
		}
		
		// Runs after readArguments in initialize, so a saved appState replaces the one passed as
		// an argument.
		this.appState = (AppState) b.getSerializable("mAppState");
		this.scrollPosition = b.getInt("mGradeSelected");
	}

	public static GradeFragmentBuilder builder() {
		return new GradeFragmentBuilder();
	}

	/**
	 * Reads the builder's "state" and an optional "gradeId"; keys that are absent leave the fields
	 * unchanged, so pendingGradeId stays 0.
	 */
	private void readArguments() {
		final Bundle args = getArguments();
		if(args != null) {
			if( args.containsKey("state")) {
				appState = (AppState) args.getSerializable("state");
			}
			if( args.containsKey("gradeId")) {
				pendingGradeId = args.getInt("gradeId");
			}
		}
	}
	/**
	 * Posts the inherited request to the UI thread, so callers on any thread can trigger a sync.
	 */
	@Override 
	protected void requestSync() { 
		UiThreadExecutor.runTask("", new Runnable() { 
			public void run() {
				GradeFragment.super.requestSync(); 
			} 
		}, 0L); 
	} 
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the one used when a grade row opens the swipe activity.
		if (requestCode == 0) {
			// With no result intent or no extras, an empty bundle yields a null grade, and
			// restoreSelection then does nothing.
			Bundle bdl = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
			restoreSelection(resultCode, bdl.getSerializable("EXTRA_SERIALIZABLE"));
		}
	}
	
	@Override
	public void onCreate(final Bundle bundle) {
		// registerOnViewChangedListener in initialize goes to whichever notifier is current, so
		// this instance's notifier is made current first and the previous one is put back
		// afterwards.
		OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
		initialize(bundle);
		// initialize runs first, so dependencies, arguments and setUp are in place before the base
		// onCreate.
		super.onCreate(bundle);
		OnViewChangedNotifier.replaceNotifier(previous);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle bundle) {
		rootView = super.onCreateView(inflater, container, bundle);
		
		// Falls back to the partial grades layout when the base class supplies no view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_grades_partial, container, false);
		}
		
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();		
		// Views are dropped so that later callbacks find null instead of a detached view;
		// setContentVisible in the base class checks sectionView for this.
		rootView = null;
		this.noDataView = null;
		this.sectionView = null;
	}
	
	@Override
	public void onSaveInstanceState(final Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putSerializable("mAppState", this.appState);
		bundle.putInt("mGradeSelected", this.scrollPosition);
	}

	@Override
	public void onViewCreated(final View view, final Bundle bundle) {
		super.onViewCreated(view, bundle);
		// Triggers onViewChanged on this fragment now that rootView can be searched.
		onViewChangedNotifier.notifyViewChanged((HasViews)this);
	}
	
	@Override 
	public <T extends View> T internalFindViewById(final int id) { 
		return (T) (rootView == null ? null : rootView.findViewById(id)); 
	} 
	
	private void initialize(final Bundle bundle) {
		final Resources res = getActivity().getResources();
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		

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
		// Saved state is read after the arguments, so it wins on recreation.
		restoreState(bundle);
		// Must come after the database has been assigned, because setUp builds its repositories
		// from it.
		setUp();
	}

	@Override
	public void onViewChanged(final HasViews hasViews) {
		this.noDataView = (NoDataView) hasViews.internalFindViewById(R.id.view_no_data);
		this.sectionView = (SectionView) hasViews.internalFindViewById(R.id.list_data);
		// Views must be found first, since loadPreferences sets an adapter on sectionView.
		loadPreferences();
	}

	public static class GradeFragmentBuilder extends FragmentBuilder<GradeFragmentBuilder, GradeListFragment> {	
		@Override
		public GradeListFragment build() {
			// Arguments collected by withState travel with the fragment through setArguments and
			// are read back in readArguments.
			GradeListFragment fragment = new GradeFragment();
			fragment.setArguments(args);
			return fragment;
		}
				
		/**
		 * Sets appstate
		 * @param appState Specifies current application state (ie. selected student)
		 * @return Builder
		 */
		public GradeFragmentBuilder withState(final AppState appState) {
			args.putSerializable("state", appState);
			return this;
		}
		
	}

	
	/**
	 * The inherited onSync, which queries the database, runs off the UI thread.
	 */
	@Override 
	protected void onSync(final Object[] params) { 
		// Start grade loading in background context
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") { 
			public void execute() { 
				try {
					GradeFragment.super.onSync(params); 
				} catch(Throwable e) {
					// Any failure in the background task is passed to the default
					// uncaught-exception handler instead of being lost on the executor thread.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			} 
		} 
				); 
	} 
	
	/**
	 * The inherited onSync calls setContentVisible from the background thread; this override posts
	 * that work to the UI thread, where touching sectionView is allowed.
	 */
	@Override 
	protected void setContentVisible(final boolean visible) { 
		UiThreadExecutor.runTask("", new Runnable() { 
			public void run() {
				GradeFragment.super.setContentVisible(visible); 
			} 
		}, 0L); 
	} 

}
