/*
 * Base for a per-subject summary grade: subclasses supply the entry text, subject name and
 * description resource. This class derives the colour, the grouping key and the sort order from
 * those values.
 */
package pl.velrilia.uonetmobile.model.entities.grades;

import app.ui.grades.GradeColors;

import pl.velrilia.uonetmobile.model.entities.BaseEntity;

public abstract class SummaryGradeEntity extends BaseEntity<SummaryGradeEntity> {

    public abstract String entry(int index);

    public abstract String subject();

    public abstract int descriptionRes(int index);

    public int length() {
        // One entry by default, so callers pass index 0 to entry, colorRes and descriptionRes.
        return 1;
    }

    public int colorRes(int index) {
        return GradeColors.resolveGradeDrawable(entry(index), null, null);
    }

    @Override
    public Comparable getGroupAttribute(int groupType) {
        // A null subject groups under "---", so the key is never null.
        return subject() == null ? "---" : subject();
    }

    @Override
    public int compareTo(SummaryGradeEntity another) {
        // A null subject sorts before a named one and ties with another null. Otherwise the
        // subject names are compared in plain string order.
        return subject() == null ? ((another == null || another.subject() == null) ? 0 : -1) : subject().compareTo(another.subject());
    }

}
