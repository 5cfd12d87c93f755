/*
 * Shows a student's grades grouped into sticky sections, and each header can show that subject's
 * average and point sum. onSync reads all grades and averages for appState, sorts, prepares and
 * groups the grades, and builds a new GradeSectionAdapter. setContentVisible then attaches the
 * adapter and, once the view has run the posted task, scrolls to a pending grade id or a
 * remembered position. While the fragment is resumed, a cell listener opens the tapped grade in a
 * swipe activity. When the click-override setting is on, it also records the grade as read in
 * clickedIds and in the click memory, which the rows use to draw their read state.
 */
package pl.velrilia.uonetmobile.presentation.screens.grade.fragments;

import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.google.common.eventbus.Subscribe;

import app.data.factory.RepositoryFactory;
import app.data.repository.EntityRepository;
import app.data.repository.GradeClickMemoryRepository;
import app.model.entity.EventAnnotation;
import app.ui.header.GradesHeaderViewImpl;
import app.ui.header.TextHeaderView;
import app.ui.row.GradeRow;
import app.ui.row.GradeRowView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.model.entities.data.GradeEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.GradeCategoryEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.SubjectEntity;
import pl.velrilia.uonetmobile.model.entities.grades.impl.AverageGradeEntity;
import pl.velrilia.uonetmobile.model.entities.inner.GradeClickMemoryEntity;
import pl.velrilia.uonetmobile.presentation.core.fragment.SyncFragment;
import pl.velrilia.uonetmobile.presentation.screens.grade.GradeSwipeActivity_;
import pl.velrilia.uonetmobile.views.sticky.Data;
import pl.velrilia.uonetmobile.views.sticky.CellListener;
import pl.velrilia.uonetmobile.views.sticky.SectionView;
import pl.velrilia.uonetmobile.views.sticky.StickySectionAdapter;

public class GradeListFragment extends SyncFragment {
	/**
	 * Replaced on each sync; loadPreferences installs an empty one so that old rows vanish until
	 * data arrives.
	 */
	protected GradeSectionAdapter adapter;
	protected SectionView sectionView;
	/**
	 * List position to select on the next setContentVisible; 0 means there is nothing to restore.
	 * It is set by restoreSelection or from saved state.
	 */
	protected int scrollPosition;
	
	/**
	 * Ids of grades already opened, loaded on each resume and looked up by every row bind.
	 */
	protected Set<Integer> clickedIds;
	protected GradeClickMemoryRepository clickMemory;
	/**
	 * Read on each resume; decides whether section headers get average text or null.
	 */
	private boolean showAverages;
	private EntityRepository<GradeEntity> gradeRepository;
	
	/**
	 * Grade id to scroll to once, 0 meaning none; it is turned into a list position and reset
	 * inside setContentVisible.
	 */
	protected int pendingGradeId = 0;
	
	@Subscribe
	public void catchRefreshEvent(final EventAnnotation e) {
		// Only changes to subjects, categories or grades refresh this list; events for other
		// entity classes are ignored.
		if (SubjectEntity.class.equals(e.entityClass) || GradeCategoryEntity.class.equals(e.entityClass) || GradeEntity.class.equals(e.entityClass)) {
			refresh();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Detaching the listener keeps taps from launching the detail screen while the fragment is
		// paused.
		sectionView.setOnCellListener(null);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Read again on each resume, so a changed setting takes effect when headers are next
		// bound.
		showAverages = dataManager.isGradesAdditionalAverage(appState);
		sectionView.setOnCellListener(new CellListener<GradeEntity>() {
			@Override
			public void onHeaderClick(final View view, final Comparable section, final int position) {
				
			}
			
			/**
			 * Grade click handler
			 * @param view Selected view
			 * @param grade Selected grade object
			 */
			@Override
			public void onRowClick(View view, GradeEntity grade, int position) {
				// A grade is recorded only once: repeated taps skip both the set update and the
				// save.
				if (dataManager.isGradesClickOverride(appState) && !clickedIds.contains(grade.getmID())) {
					clickedIds.add(grade.getmID());
					clickMemory.save(appState, new GradeClickMemoryEntity(grade.getmID(), grade.getmPupil()));
				}

				GradeSwipeActivity_.Builder builder = GradeSwipeActivity_
						.newBuilder(context).withState(appState).withData(grade);
				builder.flags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				// Request code 0 is what onActivityResult in the subclass checks before restoring
				// the selection.
				startActivityForResult(builder.get(), 0);
			}
		});
		
		// getting grades click memory data (marking grades as read based on entry click)
		clickedIds = clickMemory.getClickedGradeIds(appState);
	}
	
	@Override
	protected synchronized void onSync(final Object[] params) {
		super.onSync(params);
		// database repositories
		final EntityRepository<GradeEntity> gradeRepository = RepositoryFactory.get(database, GradeEntity.class);
		final EntityRepository<AverageGradeEntity> averageRepository = RepositoryFactory.get(database, AverageGradeEntity.class);

		// Standard grades
		final List<GradeEntity> grades = gradeRepository.getAll(appState);
		// Average grades
		final List<AverageGradeEntity> averageGrades = averageRepository.getAll(appState);
		// Quick access map of averages
		final SparseArray<AverageGradeEntity> averageGradeList = new SparseArray<AverageGradeEntity>();	
		// Keyed by subject id for lookup when headers are bound; if two averages share a subject,
		// the later one wins.
		for (final AverageGradeEntity averageGrade : averageGrades) {
			averageGradeList.put(averageGrade.getmSubjectId(), averageGrade);
		}
		
		// grouping retrieved grades
		repository.syncAndSort(appState, grades);		
		// Grades must be prepared before grouping, because groupByAttribute() relies on that preparation.
		dataStore.loadGrades(appState, grades, false, true);
		final HashMap<Comparable, List<GradeEntity>> groupedData = repository.groupByAttribute(grades);
		
		// updating internal section list view adapter
		adapter = new GradeSectionAdapter(groupedData, averageGradeList);
		// The flag is true when there are no grades at all, for example an empty repository
		// result.
		setContentVisible(grades.isEmpty());
	}
	
	@Override 
	protected void setUp() {
		super.setUp();
		clickMemory = RepositoryFactory.getGradeClickMemoryRepository(database);
		gradeRepository = RepositoryFactory.get(database, GradeEntity.class);
	}
	
	@Override
	protected void loadPreferences() {
		super.loadPreferences();
		// add empty adapter to force all data to disappear
		adapter = new GradeSectionAdapter(new HashMap<Comparable, List<GradeEntity>>(), new SparseArray<AverageGradeEntity>());
		sectionView.setAdapter(adapter);	
	}
	
	@Override 
	protected void setContentVisible(final boolean isEmpty) { 
		super.setContentVisible(isEmpty);	
		// sectionView is null after onDestroyView, and adapter is null before the first
		// loadPreferences; either case skips attaching.
		final boolean gradesReady = (sectionView != null & adapter != null); 
		if( gradesReady ) {
			sectionView.setAdapter(adapter); 
			// Scroll to previously selected grade and flush
			if (scrollPosition > 0 || pendingGradeId > 0) {
				sectionView.post(new Runnable() {
					@Override
					public void run() {
						// A pending grade id takes precedence over the remembered position; the
						// grade is looked up by the pupil identifier and id, then mapped to its
						// list position.
						if (pendingGradeId > 0) {
							scrollPosition = adapter.positionOf(gradeRepository.getByIds(appState, appState.pupil.getmIdentifier(), pendingGradeId));
							pendingGradeId = 0;
						}
						
						final ListView sv = sectionView;
						// The view may have been destroyed between posting and running, which sets
						// sectionView to null.
						if (sv != null)
							sv.setSelection(scrollPosition);

						// Reset so the restore happens once; later syncs leave the user's scroll
						// alone.
						scrollPosition = 0;
					}
				});
			} 
		} 

	}
	
	/**
	 * Section listview adapter for grades, specifies how the listview is being
	 * filled with data. Defines labels, entity-populated cell views and header section labels
	 */
	class GradeSectionAdapter extends StickySectionAdapter<GradeEntity> {
		private SparseArray<AverageGradeEntity> averages;
		
		GradeSectionAdapter(final HashMap<Comparable, List<GradeEntity>> sections, final SparseArray<AverageGradeEntity> averages) {
			super(GradeListFragment.this.context, sections);
			// A null map is replaced by an empty one, so findAverage never hits a null array.
			if (averages == null) {
				this.averages = new SparseArray<AverageGradeEntity>();
			} else {
				this.averages = averages;
			}
		}
		
		private AverageGradeEntity findAverage(final int subjectId) {
			return averages.get(subjectId);
		}
		
		@Override
		public View getHeaderView(Comparable section, GradeEntity entity, View convertView, ViewGroup parent) {
			final TextHeaderView headerView = convertView == null ? GradesHeaderViewImpl.create(context) : (TextHeaderView)convertView;
			// Three outcomes: averages off gives null, no entity gives "", and otherwise the built
			// text, which is "" when the subject has no average.
			final String secondaryText = (showAverages ? (entity == null ? "" : buildAverageText(findAverage(entity.getmSubjectId()))) : null);
			headerView.bind(section.toString().trim(), secondaryText);
			return headerView;
		}
		
		/**
		 * Example: average "4.5" with sum "12" gives "(śr. 4.5, sum. 12)", average "4.5" with an
		 * empty sum gives "(śr. 4.5)", and a missing entity or both fields empty gives "", because
		 * the trimmed text must be longer than one character to be wrapped.
		 */
		private String buildAverageText(final AverageGradeEntity averageEntity) {
			final StringBuilder avgBuilder = new StringBuilder("");
			if (averageEntity != null) {
				if (!"".equals(averageEntity.getmAverageGrade())) {
					// The comma is added only when a sum part will follow.
					avgBuilder.append("śr. ").append(averageEntity.getmAverageGrade()).append(("".equals(averageEntity.getmSumPoints()) ? "" : ", "));
				}
				if (!"".equals(averageEntity.getmSumPoints())) {
					avgBuilder.append("sum. ").append(averageEntity.getmSumPoints());
				}
			}
			return avgBuilder.toString().trim().length() > 1 ? "(" + avgBuilder.toString() + ")" : "";
		}
		
		@Override
		public GridView createGrid(ViewGroup parent) {
			return (GridView)inflater.inflate(R.layout.row_grades, parent, false);
		}
		
		private int positionOf(final GradeEntity entity) {
			// Position in the adapter's flattened data, in the form that setSelection expects.
			return ((Data)data).getItemPosition(entity);
		}

		@Override
		public View getRowView(final Comparable section, final GradeEntity entry, View convertView, ViewGroup parent) {
			final GradeRow rowView = convertView == null ? GradeRowView.create(context) : (GradeRow)convertView;
			// Row shows the new-grade indicator setting, the click-override flag and whether this
			// grade id was already opened.
			rowView.bind(entry, dataManager.getGradesNewIndicator(appState), dataManager.isGradesClickOverride(appState), clickedIds.contains(entry.getmID()));
			
			return rowView;
		}

	}

	/**
	 * Turns the grade returned from the detail screen into a list position; it takes effect the
	 * next time setContentVisible runs with a non-zero position, and a null grade leaves
	 * scrollPosition as it was.
	 */
	protected void restoreSelection(final int resultCode, Serializable ser) {
		if (ser != null) {
			final GradeEntity entity = (GradeEntity)ser;
			scrollPosition = adapter.positionOf(entity);
		}
	}
}
