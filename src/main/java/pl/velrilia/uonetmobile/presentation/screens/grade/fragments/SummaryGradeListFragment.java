/*
 * Lists average, end and proposed grades for the current student, grouped into sticky sections
 * with plain headers. onSync reads the three summary repositories into one list, drops entries
 * with no subject or a single empty entry, sorts and groups them, and builds a new adapter; it
 * also prepares the standard grades through dataStore. setContentVisible then attaches the adapter
 * when the list view exists. Bus events about subjects, categories or grades trigger a refresh.
 */
package pl.velrilia.uonetmobile.presentation.screens.grade.fragments;

import android.view.View;
import android.view.ViewGroup;

import com.google.common.eventbus.Subscribe;

import app.data.factory.RepositoryFactory;
import app.data.repository.EntityRepository;
import app.model.entity.EventAnnotation;
import app.ui.header.GradesHeaderViewImpl;
import app.ui.header.TextHeaderView;
import app.ui.row.GradeSummaryRow;
import app.ui.row.GradeSummaryView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import pl.velrilia.uonetmobile.model.entities.data.GradeEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.GradeCategoryEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.SubjectEntity;
import pl.velrilia.uonetmobile.model.entities.grades.SummaryGradeEntity;
import pl.velrilia.uonetmobile.model.entities.grades.impl.AverageGradeEntity;
import pl.velrilia.uonetmobile.model.entities.grades.impl.EndGradeEntity;
import pl.velrilia.uonetmobile.model.entities.grades.impl.ProposedGradeEntity;
import pl.velrilia.uonetmobile.presentation.core.fragment.SyncFragment;
import pl.velrilia.uonetmobile.views.sticky.SectionView;
import pl.velrilia.uonetmobile.views.sticky.StickySectionAdapter;

/**
 * Grade summary fragment, lists average, final and proposed grades
 */
public class SummaryGradeListFragment extends SyncFragment {
	protected SectionView sectionView;
	protected SummarySectionAdapter adapter;
	
	@Override
	protected void loadPreferences() {
		super.loadPreferences();
		// add empty adapter to force all data to disappear
		adapter = new SummarySectionAdapter(new HashMap<Comparable, List<SummaryGradeEntity>>());
		sectionView.setAdapter(adapter);	
	}
	
    @Subscribe
	public void catchRefreshEvent(final EventAnnotation e) {
    	// Other entity classes do not affect the summary and are ignored.
    	if (SubjectEntity.class.equals(e.entityClass) || GradeCategoryEntity.class.equals(e.entityClass) || GradeEntity.class.equals(e.entityClass)) {
			refresh();
		}
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	// Clears any row listener while the fragment is not in the foreground.
    	sectionView.setOnCellListener(null);
    }
    
	@Override
	protected synchronized void onSync(final Object[] params) {
		super.onSync(params);
		
		
		
		EntityRepository<GradeEntity> gradeRepository = RepositoryFactory.get(database, GradeEntity.class);
		// Standard grades are used only for the dataStore.loadGrades call below; the summary list
		// itself comes from the three repositories.
		final List<GradeEntity> grades = gradeRepository.getAll(appState);
		
		final List<SummaryGradeEntity> grs = new ArrayList<SummaryGradeEntity>();
		EntityRepository[] ents = {
			RepositoryFactory.get(database, AverageGradeEntity.class),
			RepositoryFactory.get(database, EndGradeEntity.class),
			RepositoryFactory.get(database, ProposedGradeEntity.class)
		};
		// Order of collection is average, end, then proposed, before syncAndSort reorders them.
		for (EntityRepository r : ents) {
			grs.addAll(r.getAll(appState));
		}
		
		for (Iterator<SummaryGradeEntity> iter = grs.iterator(); iter.hasNext();) {
			final SummaryGradeEntity sg = iter.next();
			// Example: an entry whose subject is "" is removed, as is one with exactly one value
			// that is ""; an entry with two values is kept even if both are empty.
			if ("".equals(sg.subject()) || (sg.length() == 1 && "".equals(sg.entry(0)))) {
				iter.remove();
			}
		}
		
		repository.syncAndSort(appState, grs);
		dataStore.loadGrades(appState, grades, false, true);
		final HashMap<Comparable, List<SummaryGradeEntity>> groupedData = repository.groupByAttribute(grs);
		
		adapter = new SummarySectionAdapter(groupedData);
		// Emptiness is judged after filtering, so a list with only blank entries counts as empty.
		setContentVisible(grs.isEmpty());
	}
	
	@Override 
	protected void setContentVisible(final boolean isEmpty) { 
		super.setContentVisible(isEmpty);	
		// Skipped when the view was destroyed or no adapter exists yet.
		final boolean gradesReady = (sectionView != null & adapter != null); 
		if( gradesReady ) {
			sectionView.setAdapter(adapter); 
		} 
	}
	
	/**
	 * Section listview adapter for grade summary, data populator.
	 */
	class SummarySectionAdapter extends StickySectionAdapter<SummaryGradeEntity> {
		
		SummarySectionAdapter(final HashMap<Comparable, List<SummaryGradeEntity>> sections) {
			super(SummaryGradeListFragment.this.context, sections);
		}
		
		@Override
		public View getRowView(final Comparable section, final SummaryGradeEntity entry, View convertView, ViewGroup parent) {
			final GradeSummaryRow rowView = convertView == null ? GradeSummaryView.create(context) : (GradeSummaryRow)convertView;
			rowView.bind(entry);
			return rowView;
		}
		
		@Override
		public View getHeaderView(Comparable section, SummaryGradeEntity entity, View convertView, ViewGroup parent) {
			final TextHeaderView headerView = convertView == null ? GradesHeaderViewImpl.create(context) : (TextHeaderView)convertView;
			// Headers show only the section name; passing null leaves out secondary text, unlike
			// the standard grade headers that can show averages.
			headerView.bind(section.toString().trim(), null);
			return headerView;
		}
	}
}
