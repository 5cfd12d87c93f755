/*
 * Pages through the pupil's homework with one details fragment per entry. loadItems reads all
 * homework for the current app state and sorts it with the same repository and syncAndSort calls
 * as the list screen. createFragment builds the details fragment for one entry and passes it the
 * app state and that entry.
 */
package pl.velrilia.uonetmobile.presentation.screens.homework;

import androidx.fragment.app.Fragment;

import java.util.List;

import app.data.factory.RepositoryFactory;
import app.data.repository.EntityRepository;

import pl.velrilia.uonetmobile.model.entities.data.HomeworkEntity;
import pl.velrilia.uonetmobile.presentation.core.activity.SwipeActivity;

public class HomeworkSwipeActivity extends SwipeActivity<HomeworkEntity> {

    @Override
    protected Fragment createFragment(int position, HomeworkEntity homework) {
        HomeworkDetailsFragment.HomeworkDetailsFragmentBuilder builder = HomeworkDetailsFragment.newBuilder();
        builder.withState(appState);
        builder.withData(homework);
        return builder.build();
    }

    @Override
    protected List<HomeworkEntity> loadItems() {
        EntityRepository repository = RepositoryFactory.get(accountStore, HomeworkEntity.class);
        List<HomeworkEntity> items = repository.getAll(appState);
        service.syncAndSort(appState, items);

        return items;
    }

    @Override
    protected String getScreenName() {
        return "USER_HOMEWORK_DETAILS";
    }
}
