/*
 * Builds the teachers screen. loadData reads teacher-subject, teacher-school and school-data
 * entities for the current appState, filters them, and groups them into sections keyed 0 (subject
 * teachers) and 1 (school staff). It hands those sections to TeacherSectionAdapter, which renders
 * a sticky header and rows for each one. The adapter is stored in a field and attached to
 * sectionView only inside setContentVisible, so loadData must build it before making that call.
 * catchRefreshEvent reruns loadData whenever an event names one of the three entity classes.
 */
package pl.velrilia.uonetmobile.presentation.screens.teachers;

import android.view.View;
import android.view.ViewGroup;

import com.google.common.eventbus.Subscribe;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import app.data.factory.RepositoryFactory;
import app.data.repository.EntityRepository;

import app.model.entity.EventAnnotation;

import app.ui.header.HeaderView;
import app.ui.header.TeacherHeader;
import app.ui.row.TeacherRow;
import app.ui.row.TeacherRowView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.model.entities.data.SchoolDataEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.EmployeeEntity;
import pl.velrilia.uonetmobile.model.entities.teachers.TeacherRelationEntity;
import pl.velrilia.uonetmobile.model.entities.teachers.TeacherSchoolEntity;
import pl.velrilia.uonetmobile.model.entities.teachers.TeacherSubjectEntity;
import pl.velrilia.uonetmobile.presentation.core.activity.SynchronizationActivity;
import pl.velrilia.uonetmobile.views.sticky.SectionView;
import pl.velrilia.uonetmobile.views.sticky.StickySectionAdapter;

public class TeachersActivity extends SynchronizationActivity {

    /**
     * Rebuilt on every loadData; setContentVisible attaches whichever instance is current at that
     * moment.
     */
    private TeacherSectionAdapter adapter;

    protected SectionView sectionView;

    @Override
    protected void setContentVisible(boolean visible) {
        super.setContentVisible(visible);
        // Attaches the adapter after the base class has updated visibility; the field is still
        // null until loadData has run once.
        sectionView.setAdapter(adapter);
    }

    @Subscribe
    public void catchRefreshEvent(EventAnnotation eventAnnotation) {
        // Only refreshes of the three entity classes this screen reads cause a reload; events for
        // other classes are ignored.
        if (TeacherSubjectEntity.class.equals(eventAnnotation.entityClass) || TeacherSchoolEntity.class.equals(eventAnnotation.entityClass)
                || SchoolDataEntity.class.equals(eventAnnotation.entityClass)) {
            loadData();
        }
    }

    @Override
    protected void loadData() {
        super.loadData();

        EntityRepository<TeacherSubjectEntity> subjectRepo = RepositoryFactory.get(accountStore, TeacherSubjectEntity.class);
        EntityRepository<TeacherSchoolEntity> schoolRepo = RepositoryFactory.get(accountStore, TeacherSchoolEntity.class);
        EntityRepository<SchoolDataEntity> schoolDataRepo = RepositoryFactory.get(accountStore, SchoolDataEntity.class);

        // Keys are the boxed Integers 0 and 1; getHeaderView relies on their toString being "0" or
        // "1" to choose the section title.
        HashMap<Comparable, List<TeacherRelationEntity>> groups = new HashMap<>();
        List<TeacherRelationEntity> subjectRelations = Lists.newArrayList();
        List<TeacherRelationEntity> schoolRelations = Lists.newArrayList();

        subjectRelations.addAll(subjectRepo.getAll(appState));
        schoolRelations.addAll(schoolRepo.getAll(appState));

        service.syncAndSort(appState, subjectRelations);
        service.syncAndSort(appState, schoolRelations);

        List<SchoolDataEntity> schoolData = schoolDataRepo.getAll(appState);
        // Only the first school-data record is used; with no records there is no headmaster.
        SchoolDataEntity entity = schoolData.size() > 0 ? schoolData.get(0) : null;

        // A null or empty headmaster name means no headmaster entry is added.
        boolean includeHeadmaster = (entity != null && entity.getmHeadmaster() != null && !entity.getmHeadmaster().equals(""));

        if (!subjectRelations.isEmpty()) {
            groups.put(0, subjectRelations);
        }

        if (!schoolRelations.isEmpty()) {
            groups.put(1, schoolRelations);
        }

        // Drop relations without an active teacher and the headmaster's own entries
        for (Comparable key : groups.keySet()) {
            Iterator<TeacherRelationEntity> iterator = groups.get(key).iterator();
            while (iterator.hasNext()) {
                TeacherRelationEntity item = iterator.next();

                EmployeeEntity employee = item.getmTeacher();
                // getmRole is dereferenced without a null check, so every relation with an active
                // teacher must carry a role. A relation is removed if its employee is inactive or
                // if its role matches the string ignoring case, for example when written in upper
                // case.
                if (employee == null || !employee.ismActive() || item.getmRole().equalsIgnoreCase("dyrektor")) {
                    iterator.remove();
                }
            }
        }

        if (includeHeadmaster) {
            // The headmaster entry is appended after the filter, so the role check never removes
            // it; it reaches the screen only through key 1, which exists only if it was put above.
            schoolRelations.add(new TeacherSchoolEntity(TeacherRow.headmasterRole));
        }

        // A section that the filter emptied, and that got no headmaster, has no header either.
        Iterables.removeIf(groups.values(), List::isEmpty);

        // Asks the shared loader for teacher subjects and school data; catchRefreshEvent reloads
        // this screen when events for those classes arrive.
        dataStore.loadTeacherSubjects(appState, false, true);
        dataStore.loadSchoolData(appState, false, true);

        // The adapter gets the headmaster name only when includeHeadmaster holds, which guarantees
        // entity is non-null here.
        adapter = new TeacherSectionAdapter(groups, (includeHeadmaster ? entity.getmHeadmaster() : null));
        setContentVisible(groups.isEmpty());
    }

    @Override
    protected String getScreenName() {
        return "USER_TEACHERS";
    }

    class TeacherSectionAdapter extends StickySectionAdapter<TeacherRelationEntity> {

        private String headmaster;

        TeacherSectionAdapter(HashMap<Comparable, List<TeacherRelationEntity>> groups, String headmaster) {
            super(TeachersActivity.this, groups);
            this.headmaster = headmaster;
        }

        @Override
        public View getRowView(Comparable group, TeacherRelationEntity item, View view, ViewGroup parent) {
            TeacherRow row = (view == null ? TeacherRowView.create(TeachersActivity.this) : (TeacherRow) view);
            // Each row receives its section key as a string ("0" or "1") and the headmaster name,
            // which is null when none was found.
            row.bind(group.toString(), item, headmaster);
            return row;
        }

        @Override
        public View getHeaderView(Comparable group, TeacherRelationEntity firstItem, View view, ViewGroup parent) {
            HeaderView header = (view == null ? TeacherHeader.create(TeachersActivity.this) : (HeaderView) view);
            // Key "0" gets the pupil-teachers title; any other key, in practice 1, gets the school
            // title.
            header.setTitle(group.toString().equals("0") ? R.string.const_teachers_pupil : R.string.const_teachers_school);
            return header;
        }
    }
}
