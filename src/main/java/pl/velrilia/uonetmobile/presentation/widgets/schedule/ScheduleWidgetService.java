/*
 * Supplies the rows of the schedule widget's list. The service gives each widget a
 * ScheduleRemoteViewsFactory, which reads that widget's pupil and today/tomorrow flag from
 * settings. The factory loads that day's lessons, asks the data loader to sync the surrounding
 * week, and passes the lessons to modelGroups.syncAndSort. Each row shows time, subject, changes
 * and group/room, and carries a fill-in intent that opens ScheduleSwipeActivity_ on that lesson.
 * The four protected dependencies are set by ScheduleWidgetService_ in onCreate.
 */
package pl.velrilia.uonetmobile.presentation.widgets.schedule;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import app.data.database.DatabaseManager;
import app.sync.DataLoader;
import app.model.group.ModelGroups;
import app.data.repository.EntityRepository;
import app.data.factory.RepositoryFactory;
import app.data.repository.ScheduleRepository;

import org.androidannotations.api.builder.IntentBuilder;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.managers.application.AppSettings;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.model.entities.data.ScheduleEntity;
import pl.velrilia.uonetmobile.presentation.screens.schedule.ScheduleSwipeActivity_;

public class ScheduleWidgetService extends RemoteViewsService {
    /**
     * These fields are injected by ScheduleWidgetService_.onCreate. The factory reads them through
     * the outer instance, so they must be set before onGetViewFactory runs.
     */
    protected ModelGroups modelGroups;
    protected AppSettings settings;
    protected DatabaseManager database;
    protected DataLoader dataLoader;
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ScheduleRemoteViewsFactory(getApplicationContext(), intent);
    }

    class ScheduleRemoteViewsFactory implements RemoteViewsFactory {
        private Context context;
        /**
         * This list is filled only by onDataSetChanged and read by getCount and getViewAt. It
         * stays empty without a pupil, which lets the provider's empty view show.
         */
        private List<ScheduleEntity> entities = new ArrayList<>();
        private ScheduleRepository scheduleRepository;
        private EntityRepository<PupilEntity> pupilRepository;
        private DateTime date;
        private DateTimeFormatter formatter;
        private AppState state;
        private int appWidgetId;

        public ScheduleRemoteViewsFactory(Context context, Intent intent) {
            this.context = context;

            appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

            formatter = DateTimeFormat.forPattern(getString(R.string.pattern_date_sql));

            // A set flag adds 0 days (today) and a clear flag adds 1 (tomorrow), matching the
            // provider's header. onDataSetChanged recomputes it, so a toggle takes effect on
            // reload.
            date = DateTime.now().plusDays(settings.isWidgetFlagSet(appWidgetId) ? 0 : 1);
        }

        @Override
        public void onCreate() {
            scheduleRepository = RepositoryFactory.getScheduleRepository(database);
            pupilRepository = RepositoryFactory.get(database, PupilEntity.class);

            state = AppState.create();
            state.setOffline(false);
            // This state object is reused by every later call and is passed into each row's
            // activity intent.
            state.pupil = pupilRepository.getById(state, settings.getPupilWidget(appWidgetId));
        }

        @Override
        public void onDataSetChanged() {
            // The list is cleared first, so a missing pupil leaves it empty rather than showing
            // the previous lessons.
            entities.clear();

            state.pupil = pupilRepository.getById(state, settings.getPupilWidget(appWidgetId));
            if (state.pupil != null) {
                date = DateTime.now().plusDays(settings.isWidgetFlagSet(appWidgetId) ? 0 : 1);
                // Lessons are looked up from midnight of the chosen day, with dates written in the
                // pattern_date_sql format.
                entities.addAll(scheduleRepository.getScheduleForDate(state, date.withTimeAtStartOfDay(), formatter, settings.isPupilPlan(state)));

                // Syncs the whole week starting Monday that contains the shown
                // day, then syncs and sorts the day's lessons.
                dataLoader.loadSchedule(state, date.withDayOfWeek(DateTimeConstants.MONDAY).withTimeAtStartOfDay(), scheduleRepository.getScheduleForWeek(state, date.withDayOfWeek(DateTimeConstants.MONDAY).withTimeAtStartOfDay(), formatter, true), false, true);
                // The week sync above starts from withDayOfWeek(MONDAY) in the same week: for a
                // Sunday it steps back six days, and for a Monday it stays put. The day's entities
                // then go through modelGroups before rows are built from them.
                modelGroups.syncAndSort(state, entities);
            }
        }

        @Override
        public void onDestroy() {
            entities.clear();
        }

        @Override
        public int getCount() {
            return entities.size();
        }

        @Override
        public RemoteViews getViewAt(int i) {
            RemoteViews rowView = new RemoteViews(context.getPackageName(), R.layout.row_widget_schedule);

            // An index past the current list yields a blank row rather than an exception.
            if (!entities.isEmpty() && i < entities.size()) {
                ScheduleEntity entity = entities.get(i);
                if (entity != null) {
                    rowView.setTextViewText(R.id.text_time, entity.getFormattedTime(context));
                    rowView.setTextViewText(R.id.text_subject, entity.getFormattedSubject(context));
                    rowView.setTextViewText(R.id.text_adnotacja_zmian, entity.getmScheduleChanges());
                    rowView.setTextViewText(R.id.text_group_and_room, entity.getCombinedSplit(context));

                    // The changes line is hidden only when the text is exactly the empty string.
                    rowView.setViewVisibility(R.id.text_adnotacja_zmian, "".equals(entity.getmScheduleChanges()) ? View.GONE : View.VISIBLE);

                    IntentBuilder intentBuilder = ScheduleSwipeActivity_.builder(context)
                            .appState(state)
                            .data(entity)
                            .dataContext(date)
                            .drawerEnabled(false);
                    intentBuilder.flags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intentBuilder.flags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // The host merges this intent into the provider's template, so a tap opens
                    // ScheduleSwipeActivity_ on this lesson and date with the drawer off.
                    Intent fillInIntent = ((ScheduleSwipeActivity_.IntentBuilder) intentBuilder).get();

                    rowView.setOnClickFillInIntent(R.id.layout_schedule, fillInIntent);
                }
            }

            return rowView;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the widget host use its default loading row.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public long getItemId(int i) {
            // Row ids are simply the row positions.
            return i;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
