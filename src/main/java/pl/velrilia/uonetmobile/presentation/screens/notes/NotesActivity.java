/*
 * Lists the pupil's notes in sticky sections with month headers and opens a swipeable detail
 * screen when a row is tapped. onLoadData reads every note from the repository, passes the list to
 * service and dataStore, and builds a new NotesAdapter from the grouped map. setContentVisible is
 * the step that attaches the current adapter to listView. refreshHeader installs an empty adapter
 * first, so the list has one before any data is loaded. The row click listener is present only
 * between onResume and onPause.
 */
package pl.velrilia.uonetmobile.presentation.screens.notes;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.eventbus.Subscribe;

import app.model.entity.EventAnnotation;
import app.data.factory.RepositoryFactory;
import app.ui.header.DateHeaderAltView;
import app.ui.header.DateHeaderAltViewImpl;
import app.ui.row.NoteBaseView;
import app.ui.row.NoteView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.model.entities.data.NoteEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.NoteCategoryEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.TeacherEntity;
import pl.velrilia.uonetmobile.presentation.core.activity.SynchronizationActivity;
import pl.velrilia.uonetmobile.views.sticky.CellListener;
import pl.velrilia.uonetmobile.views.sticky.SectionView;
import pl.velrilia.uonetmobile.views.sticky.StickySectionAdapter;

public class NotesActivity extends SynchronizationActivity {

	protected int selectedPosition;

	protected NotesAdapter adapter;

	protected SectionView listView;

	protected DateTimeFormatter monthFormatter;

	@Subscribe
	public void catchRefreshEvent(EventAnnotation e) {
		if (NoteCategoryEntity.class.equals(e.entityClass)
				|| TeacherEntity.class.equals(e.entityClass) || NoteEntity.class.equals(e.entityClass)) {
			loadData();
		}
	}

	@Override
	protected void loadPupil() {
		super.loadPupil();
		// getHeaderView needs monthFormatter, so it is built here from a string resource before
		// any header is bound.
		monthFormatter = DateTimeFormat.forPattern(getString(R.string.pattern_date_month));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// While the activity is paused, taps on the list do nothing; onResume installs a fresh
		// listener.
		listView.setOnCellListener(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		listView.setOnCellListener(new CellListener<NoteEntity>() {

			/**
			 * Ignore.
			 */
			@Override
			public void onHeaderClick(View view, Comparable section, int position) {
			}

			/**
			 * Open note details.
			 */
			@Override
			public void onRowClick(View view, NoteEntity noteEntity, int position) {
				// The tapped note goes in as the "data" extra next to appState, and request code 0
				// is the one onActivityResult handles to restore the selection.
				NotesSwipeActivity_.NotesSwipeActivityBuilder intentBuilder = NotesSwipeActivity_.builder(NotesActivity.this)
						.setAppState(appState).setData(noteEntity);
				intentBuilder.flags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intentBuilder.startForResult(0);
			}

		});
	}

	@Override
	protected void refreshHeader() {
		super.refreshHeader();
		// An empty map gives a list with no sections until onLoadData builds the real adapter.
		adapter = new NotesAdapter(new HashMap<>());
		listView.setAdapter(adapter);
	}

	@Override
	protected synchronized void onLoadData(Object[] data) {
		super.onLoadData(data);
		List<NoteEntity> notes = RepositoryFactory.get(this.accountStore, NoteEntity.class).getAll(appState);
		// The return value is not used, so grouping works on the same list object after service
		// has handled it.
		service.syncAndSort(appState, notes);
		dataStore.loadNotes(appState, notes, false, true);
		adapter = new NotesAdapter(service.groupByAttribute(notes));
		// The rebuilt adapter reaches listView only through setContentVisible, so this call must
		// come after the adapter is assigned.
		setContentVisible(notes.isEmpty());
	}

	@Override
	protected void setContentVisible(boolean isVisible) {
		super.setContentVisible(isVisible);
		// Uses whatever adapter the field holds at the time, which is the last one onLoadData or
		// refreshHeader built.
		listView.setAdapter(adapter);
	}

	/**
	 * Records the list position of the note sent back by the detail screen; a null result leaves
	 * the previous position unchanged. Any non-null value is cast to NoteEntity.
	 */
	protected void selectNote(Serializable data) {
		if (data != null) {
			// This gives 0 when the note is not found in the current adapter.
			this.selectedPosition = adapter.getPosition((NoteEntity) data);
		}
	}

	@Override
	protected String getScreenName() {
		return "USER_NOTES";
	}

	/**
	 * Sections come from a map of section key to notes; each key is also the date text shown in
	 * that section's header.
	 */
	class NotesAdapter extends StickySectionAdapter<NoteEntity> {

		NotesAdapter(HashMap<Comparable, List<NoteEntity>> sectionsMap) {
			super(NotesActivity.this, sectionsMap);
		}

		@Override
		public View getRowView(Comparable section, NoteEntity item, View cell, ViewGroup parent) {
			NoteBaseView noteBaseView;
			// Null means there is no view to recycle, so a new row view is created; otherwise the
			// recycled view is cast and rebound to the new note.
			if (cell == null) {
				noteBaseView = NoteView.create(NotesActivity.this);
			} else {
				noteBaseView = (NoteBaseView) cell;
			}
			noteBaseView.bindNote(item);
			return noteBaseView;
		}

		@Override
		public View getHeaderView(Comparable section, NoteEntity item, View header, ViewGroup parent) {
			DateHeaderAltView dateHeaderView;
			if (header == null) {
				dateHeaderView = DateHeaderAltViewImpl.create(NotesActivity.this);
			} else {
				dateHeaderView = (DateHeaderAltView) header;
			}
			// section.toString() must be text that DateTime.parse accepts, in ISO-8601 form, or
			// parsing throws while the header is being bound.
			dateHeaderView.bindDate(DateTime.parse(section.toString()), monthFormatter);
			return dateHeaderView;
		}

        private int getPosition(final NoteEntity note) {
            // Looks the note up in the adapter's data held by the superclass.
            return data.getItemPosition(note);
        }

	}

}
