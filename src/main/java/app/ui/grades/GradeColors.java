package app.ui.grades;

import java.util.regex.Pattern;

import pl.velrilia.uonetmobile.R;

/**
 * Resolves the drawable and row color resources for a grade-style record.
 */
public class GradeColors {

    /**
     * @param grade       the displayed grade value ({@code "6"}, {@code "5+"}, etc.)
     * @param description the grade description, if any
     * @param remark      the grade remark, if any
     * @return the state-list drawable resource id
     */
    public static int resolveGradeDrawable(String grade, String description, String remark) {
        if (grade != null) {
            // Accepts a single digit alone, with one trailing "+" or "-", or with a dot and up to
            // two decimals: "5", "5+", "4-", "3.5" and "3." match, while "10", "5++" and "" do
            // not.
            boolean simpleGrade = Pattern.compile("^\\d((\\+|-)?|(\\.\\d{0,2})?)$").matcher(grade).matches();
            if (simpleGrade) {
                // Only the leading digit picks the drawable, so "5+", "5-" and "5.75" all share
                // the grade 5 resource, and "0" or "7"-"9" fall back to complex.
                switch (grade.charAt(0)) {
                    case '1':
                        return R.drawable.selector_grade_1;
                    case '2':
                        return R.drawable.selector_grade_2;
                    case '3':
                        return R.drawable.selector_grade_3;
                    case '4':
                        return R.drawable.selector_grade_4;
                    case '5':
                        return R.drawable.selector_grade_5;
                    case '6':
                        return R.drawable.selector_grade_6;
                    default:
                        return R.drawable.selector_grade_complex;
                }
            }
            // Any non-empty grade that failed the pattern is complex, so the description and
            // remark are checked only for a null or empty grade.
            if (grade.length() > 0) {
                return R.drawable.selector_grade_complex;
            }
        }

        // The literal text "null" counts as absent, the same as a Java null; an empty string still
        // counts as present.
        boolean hasDescription = (description != null && !description.equals("null"))
                || (remark != null && !remark.equals("null"));
        return hasDescription ? R.drawable.selector_grade_description : R.drawable.selector_grade_complex;
    }

    /**
     * @return the row color resource id for the same rules as
     *         {@link #resolveGradeDrawable(String, String, String)}.
     */
    public static int resolveGradeColor(String grade, String description, String remark) {
        // The color is derived from the drawable so that both always follow the same grade rules;
        // a new drawable case needs a matching case here or it falls back to the complex color.
        switch (resolveGradeDrawable(grade, description, remark)) {
            case R.drawable.selector_grade_6:
                return R.color.bg_row_grade_6;
            case R.drawable.selector_grade_5:
                return R.color.bg_row_grade_5;
            case R.drawable.selector_grade_4:
                return R.color.bg_row_grade_4;
            case R.drawable.selector_grade_3:
                return R.color.bg_row_grade_3;
            case R.drawable.selector_grade_2:
                return R.color.bg_row_grade_2;
            case R.drawable.selector_grade_1:
                return R.color.bg_row_grade_1;
            case R.drawable.selector_grade_description:
                return R.color.bg_row_grade_description;
            default:
                return R.color.bg_row_grade_complex;
        }
    }
}
