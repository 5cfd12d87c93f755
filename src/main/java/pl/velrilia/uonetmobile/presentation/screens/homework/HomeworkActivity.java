/*
 * Shows a pupil's homework as a sticky-section list grouped by an attribute of each entry, with a
 * date header above each section. onLoadData reads all homework for the current app state, sorts
 * it, passes it to the data store and builds a new adapter. setContentVisible then installs that
 * adapter and scrolls either to a remembered position or to the section for today's date. Tapping
 * a row opens the swipe details screen for a result, and that result sets selectedIndex, which the
 * next setContentVisible uses once and then resets to 0. A refresh event for homework runs the
 * load again.
 */
package pl.velrilia.uonetmobile.presentation.screens.homework;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.eventbus.Subscribe;

import app.data.factory.RepositoryFactory;
import app.data.repository.EntityRepository;
import app.model.entity.EventAnnotation;

import app.ui.header.DateHeaderCompactView;
import app.ui.header.DateHeaderCompactViewImpl;
import app.ui.row.HomeworkRow;
import app.ui.row.HomeworkRowView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.model.entities.data.HomeworkEntity;
import pl.velrilia.uonetmobile.presentation.core.activity.SynchronizationActivity;
import pl.velrilia.uonetmobile.views.sticky.CellListener;
import pl.velrilia.uonetmobile.views.sticky.StickySectionAdapter;
import pl.velrilia.uonetmobile.views.sticky.SectionView;

public class HomeworkActivity extends SynchronizationActivity {

    /**
     * Built in loadPupil from a string resource; each section header uses it to show its month.
     */
    protected DateTimeFormatter monthFormatter;

    /**
     * List position to scroll to on the next setContentVisible. 0 means none, so a remembered
     * position of 0 falls through to the scroll to today.
     */
    protected int selectedIndex;

    protected SectionView sectionView;

    protected HomeworkAdapter adapter;

    /**
     * Section keys come from groupByAttribute, and getHeaderView parses each key's toString() with
     * DateTime.parse, so every key must print as a date string that DateTime.parse accepts.
     */
    class HomeworkAdapter extends StickySectionAdapter<HomeworkEntity> {
        HomeworkAdapter(HashMap<Comparable, List<HomeworkEntity>> homework) {
            super(HomeworkActivity.this, homework);
        }

        /**
         * Returns 0 when the entity is not found in sections.
         */
        private int getPosition(HomeworkEntity homework) {
            return data.getItemPosition(homework);
        }

        @Override
        public View getHeaderView(Comparable periodDate, HomeworkEntity homework, View convertView, ViewGroup parent) {
            // A recycled header view is reused and only rebound; a new one is created only when
            // the list passes no convertView.
            DateHeaderCompactView dateHeaderView = convertView == null? DateHeaderCompactViewImpl.create(HomeworkActivity.this): (DateHeaderCompactView) convertView;
            dateHeaderView.bindDate(DateTime.parse(periodDate.toString()), monthFormatter);

            return dateHeaderView;
        }

        @Override
        public View getRowView(Comparable periodDate, HomeworkEntity homework, View convertView, ViewGroup parent) {
            HomeworkRow homeworkRowView = convertView == null? HomeworkRowView.create(HomeworkActivity.this): (HomeworkRow) convertView;
            homeworkRowView.bind(homework);

            return homeworkRowView;
        }
    }

    @Subscribe
    public void catchRefreshEvent(EventAnnotation event) {
        // Events for other entity classes are ignored, so only homework refreshes reload this
        // screen.
        if (HomeworkEntity.class.equals(event.entityClass)) {
            loadData();
        }
    }

    @Override
    protected void loadPupil() {
        super.loadPupil();

        monthFormatter = DateTimeFormat.forPattern(getString(R.string.pattern_date_month));
    }

    @Override
    protected void refreshHeader() {
        super.refreshHeader();

        // The list gets an empty adapter as soon as its views are bound, so it has an adapter
        // before the first load finishes.
        adapter = new HomeworkAdapter(new HashMap<Comparable, List<HomeworkEntity>>());
        sectionView.setAdapter(adapter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The listener is removed while paused and a fresh one is attached in onResume, so taps
        // are handled only while the screen is in front.
        sectionView.setOnCellListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        sectionView.setOnCellListener(new CellListener<HomeworkEntity>() {
            @Override
            public void onRowClick(View view, HomeworkEntity homework, int position) {
                // Request code 0 is the code onActivityResult handles to restore the selection.
                // The no-history flag keeps the details screen out of the back stack once the user
                // leaves it.
                HomeworkSwipeActivity_.createIntent(HomeworkActivity.this).withAppState(appState).withData(homework)
                        .flags(Intent.FLAG_ACTIVITY_NO_HISTORY).startForResult(0);
            }

            @Override
            public void onHeaderClick(View view, Comparable section, int position) {

            }
        });
    }

    @Override
    protected synchronized void onLoadData(Object... loadable) {
        super.onLoadData(loadable);
        
        EntityRepository repository = RepositoryFactory.get(accountStore, HomeworkEntity.class);
        List<HomeworkEntity> homework = repository.getAll(appState);
        service.syncAndSort(appState, homework);

        dataStore.loadHomework(appState, homework, false, true);
        // The new adapter is only stored here; setContentVisible attaches it to the list.
        adapter = new HomeworkAdapter(service.groupByAttribute(homework));

        setContentVisible(homework.isEmpty());
    }

    @Override
    protected void setContentVisible(boolean visible) {
        super.setContentVisible(visible);

        sectionView.setAdapter(adapter);

        // Example: the details screen returns an entry at position 4, so selectedIndex is 4. The
        // posted task scrolls there and resets the field to 0, so later loads scroll to today
        // again.
        if (selectedIndex > 0) {
            // Posted so the selection is applied after the list has taken the new adapter.
            sectionView.post(new Runnable() {
                @Override
                public void run() {
                    sectionView.setSelection(selectedIndex);
                    selectedIndex = 0;
                }
            });
        } else {
            // The position is computed now, from today's date printed with dateFormatter. It
            // matches a section only when the section keys use the same format.
            final int position = adapter.findSectionFor(dateFormatter.print(DateTime.now()));
            sectionView.post(new Runnable() {
                @Override
                public void run() {
                    sectionView.setSelection(position);
                }
            });
        }
    }

    /**
     * A null result leaves the previous selection untouched; a missing entity gives 0, which is
     * then ignored as no selection.
     */
    protected void restoreSelection(Serializable selectedObject) {
        if (selectedObject != null) {
            selectedIndex = adapter.getPosition((HomeworkEntity) selectedObject);
        }
    }

    @Override
    protected String getScreenName() {
        return "USER_HOMEWORK";
    }
}
