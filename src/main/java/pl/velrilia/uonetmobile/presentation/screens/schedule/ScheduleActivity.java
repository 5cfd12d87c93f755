/*
 * Shows one week of the pupil's lessons, grouped into day sections of a sticky list. selectedDate
 * holds the week: initDateFormatter starts it on a Monday, and the week moves subtract or add one
 * week. loadData passes it to onLoadData, which reads the week from the schedule repository, hands
 * the unfiltered week to the shared loader and groups the shown lessons into a new adapter.
 * setContentVisible then binds that adapter, rewrites the title and scrolls to today. A refresh
 * event for lessons, lesson times or subjects reloads the week, and the row listener exists only
 * between onResume and onPause.
 */
package pl.velrilia.uonetmobile.presentation.screens.schedule;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.eventbus.Subscribe;

import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import app.data.factory.RepositoryFactory;
import app.data.repository.ScheduleRepository;
import app.model.entity.EventAnnotation;
import app.ui.header.DateHeader;
import app.ui.header.DateHeaderDualView;
import app.ui.row.ScheduleBaseView;
import app.ui.row.ScheduleView;
import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.model.entities.data.ScheduleEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.SubjectEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.TimeEntity;
import pl.velrilia.uonetmobile.presentation.core.activity.SynchronizationActivity;
import pl.velrilia.uonetmobile.views.sticky.CellListener;
import pl.velrilia.uonetmobile.views.sticky.SectionView;
import pl.velrilia.uonetmobile.views.sticky.StickySectionAdapter;

/**
 * The pupil's lessons of one Monday-to-Sunday week in sections by day; up and down move a week
 * forward and back, and a lesson opens the swipeable details of that week.
 */
public class ScheduleActivity extends SynchronizationActivity {
    protected SectionView sectionView;
    protected TextView titleView;
    /**
     * Any day in the shown week; code that needs the week start snaps it to Monday itself.
     */
    protected DateTime selectedDate;
    protected DateTimeFormatter monthFormatter;
    /**
     * Replaced by each load; setContentVisible puts the current one on the list.
     */
    protected ScheduleAdapter adapter;

    /**
     * Shows the week as Monday-to-Sunday of selectedDate printed with the month pattern.
     */
    private void updateWeekText() {
        // Any day of a week gives the same Monday and Sunday, so the title is identical for all
        // seven days.
        titleView.setText(monthFormatter.print(selectedDate.withDayOfWeek(DateTimeConstants.MONDAY)) + "-" + monthFormatter.print(selectedDate.withDayOfWeek(DateTimeConstants.SUNDAY)));
    }

    // Reloads the shown week when data used by this screen has been refreshed.
    @Subscribe
    public void catchRefreshEvent(EventAnnotation event) {
        if (ScheduleEntity.class.equals(event.entityClass) || TimeEntity.class.equals(event.entityClass)
                || SubjectEntity.class.equals(event.entityClass)) {
            loadData();
        }
    }

    @Override
    protected void initDateFormatter() {
        super.initDateFormatter();

        // Demo mode starts at the fixed demo week; a date from saved state replaces either.
        if (appState.demo) {
            DateTimeFormatter formatter = DateTimeFormat.forPattern(getString(R.string.pattern_date_full));
            selectedDate = selectedDate == null ? formatter.parseDateTime(getString(R.string.value_demo_date)).withDayOfWeek(DateTimeConstants.MONDAY) : selectedDate;
        } else {
            // Only a null date is replaced, so repeated calls keep the week already chosen.
            selectedDate = selectedDate == null ? DateTime.now().withDayOfWeek(DateTimeConstants.MONDAY) : selectedDate;
        }
    }

    @Override
    protected void loadPupil() {
        super.loadPupil();

        // Must be set before refreshHeader prints the week with it.
        monthFormatter = DateTimeFormat.forPattern(getString(R.string.pattern_date_month));
    }

    @Override
    protected void refreshHeader() {
        super.refreshHeader();

        updateWeekText();
        // The list gets an empty adapter right away and stays empty until a load supplies the
        // filled one.
        adapter = new ScheduleAdapter(new HashMap<Comparable, List<ScheduleEntity>>());
        sectionView.setAdapter(adapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared here and set again in onResume, so lesson rows react only while the screen is in
        // front.
        sectionView.setOnCellListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sectionView.setOnCellListener(new CellListener<ScheduleEntity>() {
            @Override
            public void onRowClick(View v, ScheduleEntity lesson, int position) {
                // The week's date lets the details page through the lessons of this week.
                ScheduleSwipeActivity_.builder(ScheduleActivity.this)
                        .appState(appState)
                        .data(lesson)
                        .dataContext(selectedDate)
                        .start();
            }

            // Day headers do nothing on click.
            @Override
            public void onHeaderClick(View v, Comparable header, int position) {
            }
        });
    }

    @Override
    protected void loadData() {
        onLoadData(new Object[]{selectedDate});
    }

    @Override
    protected synchronized void onLoadData(Object[] params) {
        super.onLoadData(params);

        // Without a date only the base work runs, and the shown list is left as it is.
        if (params.length == 0)
            return;

        // Any day and time becomes that week's Monday at midnight; for example, a Thursday
        // afternoon gives the Monday three days earlier at 00:00.
        DateTime monday = ((DateTime) params[0]).withDayOfWeek(DateTimeConstants.MONDAY).withTimeAtStartOfDay();
        ScheduleRepository repository = RepositoryFactory.getScheduleRepository(accountStore);

        // The shown lessons follow the pupil-plan setting; the loader gets the whole week.
        List<ScheduleEntity> lessons = repository.getScheduleForWeek(appState, monday, dateFormatter, preferences.isPupilPlan(appState));
        List<ScheduleEntity> rawLessons = repository.getScheduleForWeek(appState, monday, dateFormatter, false);

        service.syncAndSort(appState, lessons);
        dataStore.loadSchedule(appState, monday, rawLessons, false, true);

        // The filled adapter is attached to the list only in setContentVisible, which runs next.
        adapter = new ScheduleAdapter(service.groupByAttribute(lessons));
        setContentVisible(lessons.isEmpty());
    }

    @Override
    protected void setContentVisible(boolean visible) {
        super.setContentVisible(visible);

        updateWeekText();
        sectionView.setAdapter(adapter);

        // Scrolls to today's section if it is in the shown week.
        final int position = adapter.findSectionFor(dateFormatter.print(DateTime.now()));
        // Posted so the selection is applied after the list has taken the new adapter.
        sectionView.post(new Runnable() {
            @Override
            public void run() {
                sectionView.setSelection(position);
            }
        });
    }

    public void moveToPreviousWeek() {
        selectedDate = selectedDate.minusWeeks(1);
        // Hidden at once so the old week's no-data view does not show while the new week loads.
        noDataView.setVisibility(View.INVISIBLE);
        updateWeekText();
        loadData();
    }

    public void moveToNextWeek() {
        // Same steps as moveToPreviousWeek, one week later.
        selectedDate = selectedDate.plusWeeks(1);
        noDataView.setVisibility(View.INVISIBLE);
        updateWeekText();
        loadData();
    }

    @Override
    protected String getScreenName() {
        return "USER_SCHEDULE";
    }

    class ScheduleAdapter extends StickySectionAdapter<ScheduleEntity> {

        /**
         * Sections are keyed by the lessons' date text, which DateTime.parse reads back.
         */
        ScheduleAdapter(HashMap<Comparable, List<ScheduleEntity>> data) {
            super(ScheduleActivity.this, data);
        }

        @Override
        public View getHeaderView(Comparable key, ScheduleEntity lesson, View convertView, ViewGroup parent) {
            DateHeaderDualView view;
            // Recycled header views are reused as they are; the cast relies on the list handing
            // back a view this method created.
            if (convertView == null) {
                view = DateHeader.create(ScheduleActivity.this);
            } else {
                view = (DateHeaderDualView) convertView;
            }
            // Each header shows its day, printed with the month pattern set in loadPupil.
            view.bindDate(DateTime.parse(key.toString()), monthFormatter);
            return view;
        }

        @Override
        public View getRowView(Comparable key, ScheduleEntity lesson, View convertView, ViewGroup parent) {
            ScheduleBaseView row;
            // Same reuse as the headers: a new lesson view is created only when none is recycled.
            if (convertView == null) {
                row = ScheduleView.create(ScheduleActivity.this);
            } else {
                row = (ScheduleBaseView) convertView;
            }
            row.bindSchedule(lesson);
            return row;
        }
    }
}
