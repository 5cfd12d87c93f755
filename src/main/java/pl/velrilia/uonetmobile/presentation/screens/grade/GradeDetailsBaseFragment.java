/*
 * Fills a grade-detail screen's text views from one GradeEntity and hides rows that have nothing
 * to show. A subclass must bind every view field and set grade, title and database first;
 * GradeDetailsFragment does this before onViewChanged calls loadPreferences. The title string also
 * marks a missing value. With no grade, every text field shows it. With a grade, any formatted
 * value equal to it hides that row, along with its prefix label where one exists.
 */
package pl.velrilia.uonetmobile.presentation.screens.grade;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.data.factory.RepositoryFactory;

import pl.velrilia.uonetmobile.model.entities.data.GradeEntity;
import pl.velrilia.uonetmobile.model.entities.inner.GradeClickMemoryEntity;
import pl.velrilia.uonetmobile.presentation.core.fragment.BaseFragment;

/**
 * Base fragment for grades details view.
 */
public class GradeDetailsBaseFragment extends BaseFragment {
    /**
     * Wrapping element.
     */
    protected View wrapperView;

    /**
     * Grade view.
     */
    protected TextView gradeText;

    /**
     * Date view.
     */
    protected TextView dateText;

    /**
     * Subject view.
     */
    protected TextView subjectText;

    /**
     * Type view.
     */
    protected TextView typeText;

    /**
     * Entry view.
     */
    protected TextView entryText;

    /**
     * Teacher view.
     */
    protected TextView teacherText;

    /**
     * Comment view.
     */
    protected TextView commentText;

    /**
     * Description view.
     */
    protected TextView descriptionText;

    /**
     * Weight view.
     */
    protected TextView weightText;

    /**
     * Type prefix.
     */
    protected View typePrefix;

    /**
     * Entry prefix.
     */
    protected View entryPrefix;

    /**
     * Teacher prefix.
     */
    protected View teacherPrefix;

    /**
     * Comment prefix.
     */
    protected View commentPrefix;

    /**
     * Description prefix.
     */
    protected View descriptionPrefix;

    /**
     * Weight prefix.
     */
    protected View weightPrefix;

    /**
     * Grade data.
     */
    protected GradeEntity grade;

    /**
     * Runs the shared set-up, then asks RepositoryFactory for the GradeClickMemoryEntity
     * repository on database. GradeDetailsFragment.initFragment assigns database before calling
     * this.
     */
    @Override
    protected void setUp() {
        super.setUp();
        RepositoryFactory.get(database, GradeClickMemoryEntity.class);
    }

    /**
     * Writes grade values into the bound views, none of which is null-checked, so all must be
     * bound. The suppressed deprecation warnings come from setBackgroundDrawable and
     * Resources.getDrawable(int).
     */
    @Override
    @SuppressWarnings("deprecation")
    protected void loadPreferences() {
        super.loadPreferences();

        final Context context = getActivity();

        // No grade arrived through arguments or saved state. Each text view shows the title
        // placeholder, and the entry row is hidden. The wrapper keeps its layout background.
        if (grade == null) {
            dateText.setText(title);
            typeText.setText(title);
            subjectText.setText(title);
            gradeText.setText(title);
            teacherText.setText(title);
            commentText.setText(title);
            descriptionText.setText(title);
            weightText.setText(title);

            entryPrefix.setVisibility(View.GONE);
            entryText.setVisibility(View.GONE);
        } else {
            // getColor() is passed as a drawable resource id, and the wrapper gets that drawable
            // as its background.
            wrapperView.setBackgroundDrawable(context.getResources().getDrawable(grade.getColor()));
            gradeText.setText(grade.getFormattedShortGrade(context));
            typeText.setText(grade.getFormattedCategory(context));
            dateText.setText(grade.getFormattedDate(context));
            teacherText.setText(grade.getFormattedTeacher(context));
            subjectText.setText(grade.getFormattedSubject(context));
            commentText.setText(grade.getFormattedComment(context));
            descriptionText.setText(grade.getFormattedDescription(context));
            weightText.setText(grade.getFormattedWeight(context));
            // Shows the raw grade value, not a formatted one; its emptiness is checked separately
            // below.
            entryText.setText(grade.getmGrade());

            // Each check below compares a formatted value with title. For example, if the
            // formatted teacher equals title, both teacherText and teacherPrefix are set to GONE.
            // Subject and date have no prefix view, so only their text view is hidden.
            if (grade.getFormattedCategory(context).equals(title)) {
                typeText.setVisibility(View.GONE);
                typePrefix.setVisibility(View.GONE);
            }

            if (grade.getFormattedSubject(context).equals(title)) {
                subjectText.setVisibility(View.GONE);
            }

            if (grade.getFormattedDate(context).equals(title)) {
                dateText.setVisibility(View.GONE);
            }

            if (grade.getFormattedTeacher(context).equals(title)) {
                teacherText.setVisibility(View.GONE);
                teacherPrefix.setVisibility(View.GONE);
            }

            if (grade.getFormattedComment(context).equals(title)) {
                commentText.setVisibility(View.GONE);
                commentPrefix.setVisibility(View.GONE);
            }

            if (grade.getFormattedDescription(context).equals(title)) {
                descriptionText.setVisibility(View.GONE);
                descriptionPrefix.setVisibility(View.GONE);
            }

            if (grade.getFormattedWeight(context).equals(title)) {
                weightText.setVisibility(View.GONE);
                weightPrefix.setVisibility(View.GONE);
            }

            // The entry row is judged on the raw value instead of the title comparison: null or an
            // empty string hides both entry views.
            if (grade.getmGrade() == null || "".equals(grade.getmGrade())) {
                entryText.setVisibility(View.GONE);
                entryPrefix.setVisibility(View.GONE);
            }
        }
    }
}
