/*
 * Grades screen with two tabs, partial and summary. ensureFragments builds one fragment per tab,
 * once, from the current appState. updateTabs marks only the tab for currentMode as selected and
 * replaces the container with the matching fragment. onResume and the two show methods call
 * updateTabs, and the show methods also reload data. partialTab and summaryTab must be set before
 * any of these run.
 */
package pl.velrilia.uonetmobile.presentation.screens.grade;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.enums.GradeEnum;
import pl.velrilia.uonetmobile.presentation.core.activity.SynchronizationActivity;
import pl.velrilia.uonetmobile.presentation.screens.grade.fragments.GradeFragment;
import pl.velrilia.uonetmobile.presentation.screens.grade.fragments.SummaryGradeFragment;

public class GradesActivity extends SynchronizationActivity {

  protected Fragment[] fragments;

  protected FragmentManager fragmentManager;

  protected View partialTab;

  protected View summaryTab;

  protected int pageIndex;

  protected GradeEnum currentMode = GradeEnum.GRADES_PARTIAL;

  /**
   * Builds the fragments only once: index 0 is partial, index 1 is summary. The same instances are
   * reused on every switch, and a later change of appState is not passed to them.
   */
  private void ensureFragments() {
    if (fragments == null) {
      fragmentManager = getSupportFragmentManager();

      Fragment[] newFragments = new Fragment[2];
      GradeFragment.GradeFragmentBuilder partialGradesBuilder = GradeFragment.builder();
      partialGradesBuilder.withState(appState);
      newFragments[0] = partialGradesBuilder.build();

      SummaryGradeFragment.SummaryGradeFragmentBuilder summaryGradesBuilder = SummaryGradeFragment.builder();
      summaryGradesBuilder.withState(appState);
      newFragments[1] = summaryGradesBuilder.build();
      fragments = newFragments;
    }
  }

  @Override
  protected String getScreenName() {
    return "USER_GRADES";
  }

  private void updateTabs() {
    // UNDEFINED falls back to partial. Any other mode not handled below leaves both tabs
    // unselected and the container unchanged.
    if (currentMode == GradeEnum.UNDEFINED) {
      currentMode = GradeEnum.GRADES_PARTIAL;
    }

    ensureFragments();

    // Both tabs are cleared first, so exactly one ends up selected.
    partialTab.setSelected(false);
    summaryTab.setSelected(false);

    switch (currentMode) {
      case GRADES_PARTIAL:
        partialTab.setSelected(true);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragments[0]);
        // Tab switches are kept off the back stack, so the back button does not step through them.
        fragmentTransaction.disallowAddToBackStack();
        fragmentTransaction.commit();
        break;
      case GRADES_SUMMARY:
        summaryTab.setSelected(true);
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragments[1]);
        fragmentTransaction.disallowAddToBackStack();
        fragmentTransaction.commit();
        break;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reapplies the current mode so the container matches currentMode when the screen comes back.
    updateTabs();
  }

  public void showPartialGrades() {
    currentMode = GradeEnum.GRADES_PARTIAL;
    updateTabs();
    loadData();
  }

  public void showSummaryGrades() {
    currentMode = GradeEnum.GRADES_SUMMARY;
    updateTabs();
    loadData();
  }
}
