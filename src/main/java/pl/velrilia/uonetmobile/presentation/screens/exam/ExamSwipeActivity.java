/*
 * Swipe screen with one detail page per exam. loadItems uses the same repository read and
 * syncAndSort call as ExamActivity, so the pages follow the list's order.
 */
package pl.velrilia.uonetmobile.presentation.screens.exam;

import androidx.fragment.app.Fragment;

import java.util.List;

import app.data.factory.RepositoryFactory;
import app.data.repository.EntityRepository;
import pl.velrilia.uonetmobile.model.entities.data.ExamEntity;
import pl.velrilia.uonetmobile.presentation.core.activity.SwipeActivity;

public class ExamSwipeActivity extends SwipeActivity<ExamEntity> {
    @Override
    protected String getScreenName() {
        return "USER_EXAM_DETAILS";
    }

    @Override
    protected Fragment createFragment(int position, ExamEntity model) {
        // Each page gets the shared appState and its own exam.
        return ExamDetailsFragment.newBuilder()
                .withState(appState)
                .withEntity(model)
                .build();
    }

    @Override
    protected List<ExamEntity> loadItems() {
        EntityRepository repository = RepositoryFactory.get(accountStore, ExamEntity.class);
        List<ExamEntity> data = repository.getAll(appState);
        service.syncAndSort(appState, data);
        return data;
    }
}
