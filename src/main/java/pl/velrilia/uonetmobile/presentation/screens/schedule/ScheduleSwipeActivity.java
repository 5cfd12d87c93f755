/*
 * Swipe screen with one page per lesson of the week that contains lastItem. Each page is a details
 * fragment built from appState and that page's entity. loadItems fetches the week from the
 * schedule repository and passes the list through service.syncAndSort before returning the same
 * list.
 */
package pl.velrilia.uonetmobile.presentation.screens.schedule;

import androidx.fragment.app.Fragment;

import app.data.repository.ScheduleRepository;
import app.data.factory.RepositoryFactory;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

import pl.velrilia.uonetmobile.model.entities.data.ScheduleEntity;
import pl.velrilia.uonetmobile.presentation.core.activity.SwipeActivity;

public class ScheduleSwipeActivity
    extends SwipeActivity<ScheduleEntity>
{


    @Override
    protected Fragment createFragment(int position, ScheduleEntity entity) {
        ScheduleDetailsFragment.ScheduleDetailsFragmentBuilder fragmentData = ScheduleDetailsFragment.builder();
        fragmentData.withAppState(appState);
        fragmentData.withData(entity);
        return fragmentData.build();
    }

    /**
     * A null lastItem yields an empty list without touching the repository. Otherwise lastItem
     * must be a DateTime, or the cast throws.
     */
    @Override
    protected List<ScheduleEntity> loadItems() {
        if (lastItem == null) {
            return new ArrayList<>();
        }
        ScheduleRepository scheduleLoader = RepositoryFactory.getScheduleRepository(accountStore);
        // The schedule is loaded for the whole week starting on Monday
        List<ScheduleEntity> entities = scheduleLoader.getScheduleForWeek(appState, ((DateTime) lastItem).withDayOfWeek(DateTimeConstants.MONDAY).withTimeAtStartOfDay(), dateFormatter, preferences.isPupilPlan(appState));
        service.syncAndSort(appState, entities);
        return entities;
    }

    @Override
    protected String getScreenName() {
        return "USER_SCHEDULE_DETAILS";
    }

}
