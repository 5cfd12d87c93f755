/*
 * Shows a pupil's attendance one week at a time, kept within the term dates. initDateFormatter
 * fixes the allowed range and the starting week, and loadData passes currentDate to onLoadData.
 * onLoadData fetches the week's entries twice, once with the stored visibility preference and once
 * without, groups the first list into sections and hands both emptiness flags to showEmptyState.
 * setContentVisible then binds the adapter and scrolls to today's section. The week buttons shift
 * currentDate by seven days within the range and reload.
 */
package pl.velrilia.uonetmobile.presentation.screens.presence;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.model.entity.EventAnnotation;
import app.data.factory.RepositoryFactory;
import app.data.repository.PresenceRepository;
import app.ui.header.DateHeaderSecondaryView;
import app.ui.header.DateHeaderSecondaryViewImpl;
import app.ui.row.PresenceBaseView;
import app.ui.row.PresenceView;

import com.google.common.eventbus.Subscribe;

import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.model.entities.data.PresenceEntity;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.PresenceCategoryEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.SubjectEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.TimeEntity;
import pl.velrilia.uonetmobile.presentation.core.activity.SynchronizationActivity;
import pl.velrilia.uonetmobile.views.sticky.SectionView;
import pl.velrilia.uonetmobile.views.sticky.StickySectionAdapter;

public class PresenceActivity extends SynchronizationActivity
{
    /**
     * Formats the week range in the context bar and the section headers; it is set in loadPupil,
     * so it must exist before updateContextText runs.
     */
    protected DateTimeFormatter monthFormatter;
    protected PresenceAdapter adapter;
    /**
     * Any day inside the shown week; only its week matters, since loading normalises it to Monday.
     */
    protected DateTime currentDate;
    protected TextView contextText;
    protected SectionView listView;

    /**
     * Range that the starting date and week navigation are kept within; both are set in
     * initDateFormatter.
     */
    protected DateTime minDate;
    protected DateTime maxDate;

    /**
     * Shows the Monday to Sunday span of currentDate's week; for a Wednesday, the ends are the
     * Monday two days back and the Sunday four days ahead.
     */
    private void updateContextText() {
        contextText.setText(monthFormatter.print(currentDate.withDayOfWeek(DateTimeConstants.MONDAY)) + "-" + monthFormatter.print(currentDate.withDayOfWeek(DateTimeConstants.SUNDAY)));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected synchronized void onLoadData(Object[] params)
    {
        super.onLoadData(params);

        // Without a date only the parent's loading runs.
        if (params.length == 0)
            return;

        // Any day maps to its week's Monday at midnight, so the query covers a whole week whatever
        // day currentDate holds.
        DateTime dateTime = ((DateTime)params[0]).withDayOfWeek(DateTimeConstants.MONDAY).withTimeAtStartOfDay();
        PresenceRepository repository = RepositoryFactory.getPresenceRepository(accountStore);

        // The first list follows the preference passed as the last argument and is what the screen
        // shows. The second passes false and is used for caching in dataStore and for telling an
        // empty week apart from one whose entries were all filtered out.
        List<PresenceEntity> presence = repository.getForDate(appState, dateTime, dateFormatter, preferences.isPresenceInvisible(appState));
        List<PresenceEntity> rawPresence = repository.getForDate(appState, dateTime, dateFormatter, false);

        service.syncAndSort(appState, presence);
        dataStore.loadPresence(appState, dateTime, rawPresence, false, true);

        // The adapter must be set before showEmptyState, because setContentVisible binds it and
        // searches it for today's section.
        adapter = new PresenceAdapter(service.groupByAttribute(presence));
        showEmptyState(presence.isEmpty(), rawPresence.isEmpty());
    }

    // Reloads the shown week when data used by this screen has been refreshed.
    @Subscribe
    public void catchRefreshEvent(EventAnnotation event) {
        if (PresenceCategoryEntity.class.equals(event.entityClass) || TimeEntity.class.equals(event.entityClass)
                || SubjectEntity.class.equals(event.entityClass) || PresenceEntity.class.equals(event.entityClass)) {
            loadData();
        }
    }

    @Override
    protected void initDateFormatter() {
        super.initDateFormatter();

        PupilEntity pupil = this.appState.pupil;

        // A missing term start or end falls back to one month before or after now; otherwise the
        // term text is parsed with dateFormatter.
        minDate = pupil.getmTermFromText() == null ? DateTime.now().minusMonths(1) : dateFormatter.parseDateTime(pupil.getmTermFromText());
        maxDate = pupil.getmTermToText() == null ? DateTime.now().plusMonths(1) : dateFormatter.parseDateTime(pupil.getmTermToText());

        // A date that already came from extras or saved state is kept. Otherwise demo accounts
        // start on the Monday of a fixed demo date from resources and others on this week's
        // Monday.
        if (appState.demo) {
            DateTimeFormatter formatter = DateTimeFormat.forPattern(getString(R.string.pattern_date_full));
            currentDate = currentDate == null ? formatter.parseDateTime(getString(R.string.value_demo_date)).withDayOfWeek(DateTimeConstants.MONDAY) : currentDate;
        } else {
            currentDate = currentDate == null ? DateTime.now().withDayOfWeek(DateTimeConstants.MONDAY) : currentDate;
        }

        // Clamping sets the exact bound, which may fall mid-week; a term starting on a Wednesday
        // gives that Wednesday, and onLoadData still loads from its Monday.
        if (currentDate.isBefore(minDate))
        {
            currentDate = minDate;
        }

        if (currentDate.isAfter(maxDate))
        {
            currentDate = maxDate;
        }
    }

    @Override
    protected void loadPupil() {
        super.loadPupil();

        // Created here so headers and the context bar can format dates once the pupil is loaded.
        monthFormatter = DateTimeFormat.forPattern(getString(R.string.pattern_date_month));
    }


    @Override
    protected void refreshHeader() {
        super.refreshHeader();

        updateContextText();
    }

    @Override
    protected void loadData() {
        onLoadData(new Object[]{currentDate});
    }

    public void goToPreviousWeek() {
        // Moves back only while this week's Monday at midnight is after minDate; if minDate falls
        // on that Monday or later in the same week, the earlier week lies outside the term and
        // nothing happens.
        if (currentDate.withDayOfWeek(DateTimeConstants.MONDAY).withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0).isAfter(minDate))
        {
            currentDate = currentDate.minusWeeks(1);
            // Hiding the empty view at once avoids showing the old week's message while the new
            // week loads.
            noDataView.setVisibility(View.INVISIBLE);

            updateContextText();

            loadData();
        }
    }

    public void goToNextWeek() {
        // Moving forward needs the week's last millisecond, Sunday 23:59:59.999, to be before
        // maxDate, so a term ending mid-week stops navigation at that week.
        if (currentDate.withDayOfWeek(DateTimeConstants.SUNDAY).withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59).withMillisOfSecond(999).isBefore(maxDate))
        {
            currentDate = currentDate.plusWeeks(1);
            noDataView.setVisibility(View.INVISIBLE);

            updateContextText();

            loadData();
        }
    }

    protected void showEmptyState(boolean filteredDataEmpty, boolean rawDataEmpty) {
        // Both lists empty means the week has no entries at all; only the filtered list empty
        // means entries exist but the preference hides them. When the filtered list has entries
        // the message is left as it was.
        if (this.noDataView != null && filteredDataEmpty && rawDataEmpty) {
            this.noDataView.setMessage(R.string.text_no_data_presence);
        }

        if (this.noDataView != null && filteredDataEmpty && !rawDataEmpty) {
            this.noDataView.setMessage(R.string.text_no_data_presence_filtered);
        }

        setContentVisible(filteredDataEmpty);
    }

    @Override
    protected void setContentVisible(final boolean contentVisible) {
        super.setContentVisible(contentVisible);

        updateContextText();

        listView.setAdapter(this.adapter);

        // Looks up the section whose key matches today's date printed with dateFormatter; the
        // selection is posted so it runs after the list has taken the new adapter.
        final int position = adapter.findSectionFor(dateFormatter.print(DateTime.now()));

        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(position);
            }
        });
    }

    @Override
    protected String getScreenName() {
        return "USER_PRESENCE";
    }

    /**
     * Lists entries under sticky date headers, using the grouping built in onLoadData.
     */
    class PresenceAdapter extends StickySectionAdapter<PresenceEntity>
    {
        PresenceAdapter(HashMap<Comparable, List<PresenceEntity>> items) {
            super(PresenceActivity.this, items);
        }

        @Override
        public View getRowView(Comparable sectionName, PresenceEntity item, View convertView, ViewGroup viewGroup)
        {
            PresenceBaseView result;

            // A recycled view is reused by casting, so it must be one that this method created.
            if (convertView == null)
                result = PresenceView.create(PresenceActivity.this);
            else 
                result = (PresenceBaseView) convertView;

            result.bindPresence(item);

            return result;
        }

        @Override
        public View getHeaderView(Comparable sectionName, PresenceEntity item, View convertView, ViewGroup viewGroup)
        {
            DateHeaderSecondaryView result;

            if (convertView == null)
                result = DateHeaderSecondaryViewImpl.create(PresenceActivity.this);
            else 
                result = (DateHeaderSecondaryView) convertView;

            // Section keys are parsed with DateTime.parse, so the grouping must produce keys in a
            // form it accepts.
            DateTime date = DateTime.parse(sectionName.toString());

            result.bindDate(date, monthFormatter);

            return result;
        }

        @Override
        public boolean isEnabled(int i) {
            return false;
        }
    }
}
