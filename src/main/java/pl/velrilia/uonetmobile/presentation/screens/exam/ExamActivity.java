/*
 * Shows the pupil's exams as a list split into sticky sections, each headed by a date, and opens a
 * swipeable detail screen for the tapped exam. onLoadData reads every exam stored for the current
 * appState, sorts them through service, hands them to dataStore and groups them into a new
 * SectionAdapter. setContentVisible then attaches that adapter and scrolls to today's section.
 * refreshHeader installs an empty adapter so the list has one before data arrives. Refresh events
 * for exams or subjects trigger a reload, and the exam returned by the detail screen updates
 * selectedIndex.
 */
package pl.velrilia.uonetmobile.presentation.screens.exam;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.eventbus.Subscribe;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import app.data.factory.RepositoryFactory;
import app.data.repository.EntityRepository;
import app.model.entity.EventAnnotation;
import app.ui.header.DateHeaderView;
import app.ui.header.DateHeaderViewImpl;
import app.ui.row.ExamRow;
import app.ui.row.ExamRowView;
import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.model.entities.data.ExamEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.SubjectEntity;
import pl.velrilia.uonetmobile.presentation.core.activity.SynchronizationActivity;
import pl.velrilia.uonetmobile.views.sticky.CellListener;
import pl.velrilia.uonetmobile.views.sticky.SectionView;
import pl.velrilia.uonetmobile.views.sticky.StickySectionAdapter;

public class ExamActivity extends SynchronizationActivity {
    protected SectionView examList;
    /**
     * Replaced on every header refresh and every data load; setContentVisible attaches whichever
     * instance is current at that moment.
     */
    protected SectionAdapter adapter;
    /**
     * Used by every section header, so loadPupil must have run before any header is bound.
     */
    protected DateTimeFormatter monthFormatter;

    /**
     * Adapter position of the exam returned by the detail screen; keeps its old value when no exam
     * comes back.
     */
    protected int selectedIndex;

    /**
     * Reacts only when the changed class is ExamEntity or SubjectEntity; events for any other
     * entity class are ignored.
     */
    @Subscribe
    public void catchRefreshEvent(EventAnnotation event) {
        if (ExamEntity.class.equals(event.entityClass) || SubjectEntity.class.equals(event.entityClass)) {
            loadData();
        }
    }

    @Override
    protected void loadPupil() {
        super.loadPupil();
        // Created after super.loadPupil, from a string resource pattern, before any header view
        // can be bound.
        monthFormatter = DateTimeFormat.forPattern(getString(R.string.pattern_date_month));
    }

    @Override
    protected void refreshHeader() {
        super.refreshHeader();
        // An empty map gives an adapter with no sections, so examList has an adapter before
        // onLoadData first runs.
        adapter = new SectionAdapter(new HashMap<>());
        examList.setAdapter(adapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the listener while paused stops taps from opening the detail screen; onResume
        // installs a fresh one each time.
        examList.setOnCellListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        examList.setOnCellListener(new CellListener<ExamEntity>() {
            @Override
            public void onRowClick(View v, ExamEntity entity, int position) {
                // Request code 0 matches the case handled in onActivityResult, which reads the
                // returned exam into selectedIndex; FLAG_ACTIVITY_NO_HISTORY keeps the detail
                // screen off the back stack.
                ExamSwipeActivity_.createIntent(ExamActivity.this)
                        .setAppState(appState)
                        .setData(entity)
                        .flags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                        .startForResult(0);
            }

            @Override
            public void onHeaderClick(View v, Comparable header, int position) {
            }
        });
    }

    @Override
    protected synchronized void onLoadData(Object[] items) {
        super.onLoadData(items);
        EntityRepository repository = RepositoryFactory.get(accountStore, ExamEntity.class);
        List<ExamEntity> data = repository.getAll(appState);
        // Its return value is not kept, so the grouping below works on this same list object.
        service.syncAndSort(appState, data);
        dataStore.loadExams(appState, data, false, true);
        // The map keys become section headers and are later parsed back with DateTime.parse in
        // getHeaderView.
        adapter = new SectionAdapter(service.groupByAttribute(data));
        // Passes true when no exam was found.
        setContentVisible(data.isEmpty());
    }

    @Override
    protected void setContentVisible(boolean visible) {
        super.setContentVisible(visible);
        examList.setAdapter(adapter);
        // The lookup key is today's date printed with dateFormatter, so it must use the same
        // format as the section keys.
        final int position = this.adapter.findSectionFor(dateFormatter.print(DateTime.now()));
        // Posted so the selection happens after the list has taken the new adapter.
        examList.post(new Runnable() {
            @Override
            public void run() {
                examList.setSelection(position);
            }
        });
    }

    protected void selectExam(Serializable data) {
        if (data != null) {
            // The cast relies on the detail screen returning an ExamEntity under its result extra.
            this.selectedIndex = this.adapter.getPosition((ExamEntity) data);
        }
    }

    @Override
    protected String getScreenName() {
        return "USER_EXAM";
    }

    class SectionAdapter extends StickySectionAdapter<ExamEntity> {

        SectionAdapter(HashMap<Comparable, List<ExamEntity>> data) {
            super(ExamActivity.this, data);
        }

        @Override
        public View getHeaderView(Comparable key, ExamEntity data, View convertView, ViewGroup parent) {
            DateHeaderView view;
            // A recycled header is rebound in place; a new one is created only when the list has
            // none to reuse.
            if (convertView == null) {
                view = DateHeaderViewImpl.create(ExamActivity.this);
            } else {
                view = (DateHeaderView) convertView;
            }
            // Every section key must be a date string that DateTime.parse accepts, or binding
            // throws.
            view.bindDate(DateTime.parse(key.toString()), monthFormatter);
            return view;
        }

        @Override
        public View getRowView(Comparable key, ExamEntity data, View convertView, ViewGroup parent) {
            ExamRow row;
            if (convertView == null) {
                row = ExamRowView.create(ExamActivity.this);
            } else {
                row = (ExamRow) convertView;
            }
            row.bind(data);
            return row;
        }

        private int getPosition(ExamEntity exam) {
            // Looks the exam up in the adapter's inherited data to find its list position.
            return data.getItemPosition(exam);
        }
    }
}
