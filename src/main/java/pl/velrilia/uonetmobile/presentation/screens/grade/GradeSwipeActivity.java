/*
 * Swipeable screen of grade details, one page per grade. loadPupil builds the grade and
 * click-memory repositories from accountStore, and loadItems then reads every grade for appState
 * and passes the list through service.syncAndSort. createFragment wraps each grade in a
 * GradeDetailsFragment. When the grades click-override preference is on, selecting a page saves a
 * GradeClickMemoryEntity.
 */
package pl.velrilia.uonetmobile.presentation.screens.grade;

import androidx.fragment.app.Fragment;

import app.data.factory.RepositoryFactory;
import app.data.repository.EntityRepository;

import java.util.List;

import pl.velrilia.uonetmobile.model.entities.data.GradeEntity;
import pl.velrilia.uonetmobile.model.entities.inner.GradeClickMemoryEntity;
import pl.velrilia.uonetmobile.presentation.core.activity.SwipeActivity;

public class GradeSwipeActivity extends SwipeActivity<GradeEntity> {

  private EntityRepository<GradeEntity> gradesStore;

  private EntityRepository<GradeClickMemoryEntity> clickMemoryStore;

  @Override
  protected String getScreenName() {
    return "USER_GRADES_DETAILS";
  }

  @Override
  protected List<GradeEntity> loadItems() {
    // The same list is returned after syncAndSort, so any reordering it does must happen in that
    // list.
    List<GradeEntity> grades = gradesStore.getAll(appState);
    service.syncAndSort(appState, grades);
    return grades;
  }

  @Override
  protected Fragment createFragment(final int position, final GradeEntity item) {
    final GradeDetailsFragment.GradeDetailsFragmentBuilder builder = GradeDetailsFragment.builder();
    builder.withAppState(appState);
    builder.withGrade(item);
    return builder.build();
  }

  @Override
  protected void loadPupil() {
    super.loadPupil();
    // Both repositories stay null until loadPupil runs, and loadItems and onItemSelected use them
    // without a null check.
    gradesStore = RepositoryFactory.get(accountStore, GradeEntity.class);
    clickMemoryStore = RepositoryFactory.get(accountStore, GradeClickMemoryEntity.class);
  }

  @Override
  protected void onItemSelected(int position, GradeEntity item) {
    super.onItemSelected(position, item);
    if (preferences.isGradesClickOverride(appState)) {
      // The record holds the grade's id and its pupil.
      clickMemoryStore.save(appState, new GradeClickMemoryEntity(item.getmID(), item.getmPupil()));
    }
  }
}
