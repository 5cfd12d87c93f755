/*
 * Checks the database layer directly: how repositories save, read back and scope queries, what the
 * schema upgrade keeps, what deleting one account removes, and the demo database that the
 * first-start screen opens. The helpers build a small graph of account, pupil, subject 1, and a
 * grade with its click-memory row. Each entity goes through save, which picks the repository from
 * the entity's runtime class and saves under the shared state field. That state starts without a
 * pupil, so queries see every pupil's rows until a test sets one. JUnit creates a new instance for
 * each test, so a pupil set on it does not carry over to another test.
 */
package pl.velrilia.uonetmobile.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.util.Pair;
import android.widget.ListView;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.data.database.AppDatabaseManager;
import app.data.database.DatabaseManager;
import app.data.factory.RepositoryFactory;
import app.data.repository.EntityRepository;
import pl.velrilia.uonetmobile.AppTest;
import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.IModel;
import pl.velrilia.uonetmobile.model.entities.data.GradeEntity;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.SubjectEntity;
import pl.velrilia.uonetmobile.model.entities.inner.AccountEntity;
import pl.velrilia.uonetmobile.model.entities.inner.GradeClickMemoryEntity;
import pl.velrilia.uonetmobile.presentation.screens.auxiliary.FirstStartActivity_;
import pl.velrilia.uonetmobile.presentation.screens.pupils.PupilListActivity_;

/** The database and repository rules the jobs rest on, and the demo database. */
public class DataLayerTest extends AppTest {
    /**
     * Used for every save and query. Only getAll and the click-memory lookup narrow their results
     * to its pupil, once one is set.
     */
    private final AppState state = AppState.create();

    private DatabaseManager db() {
        return AppDatabaseManager.getInstance(context);
    }

    private <T extends IModel> EntityRepository<T> repo(Class<T> type) {
        return RepositoryFactory.get(db(), type);
    }

    @SuppressWarnings("unchecked")
    private <T extends IModel> T save(T entity) {
        repo((Class<T>) entity.getClass()).save(state, entity);
        return entity;
    }

    private AccountEntity account(String login) {
        AccountEntity account = new AccountEntity();
        account.setmUserLogin(login);
        account.setmBaseRest("http://127.0.0.1/");
        return save(account);
    }

    private PupilEntity pupil(AccountEntity account, int id, String name) {
        PupilEntity pupil = new PupilEntity();
        pupil.setmID(id);
        pupil.setmPupilName(name);
        pupil.setmAccount(account);
        return save(pupil);
    }

    /** A grade of the pupil in subject 1, its subject looked up as a sync does. */
    private GradeEntity grade(PupilEntity pupil, int id, String entry) {
        GradeEntity grade = new GradeEntity();
        grade.setmID(id);
        grade.setmGrade(entry);
        // Matches the subject id that subject saves, so the lookup below finds "Matematyka" when
        // that subject was saved first.
        grade.setmSubjectId(1);
        grade.setmPupil(pupil.getmIdentifier());
        // Fills in fields from other tables before saving, so the subject has to be stored by
        // then.
        grade.syncFieldsWithSource(state, db());
        // Every grade is marked as clicked, which gives the click-memory and upgrade checks a row
        // for each grade.
        save(new GradeClickMemoryEntity(id, pupil.getmIdentifier()));
        return save(grade);
    }

    private void subject(PupilEntity pupil) {
        SubjectEntity subject = new SubjectEntity();
        subject.setmID(1);
        subject.setmName("Matematyka");
        subject.setmCode("MAT");
        subject.setmPupil(pupil.getmIdentifier());
        save(subject);
    }

    private static List<Integer> ids(List<? extends IModel> rows) {
        List<Integer> ids = new ArrayList<>();
        for (IModel row : rows)
            ids.add(row instanceof GradeEntity ? ((GradeEntity) row).getmID() : ((PupilEntity) row).getmID());
        return ids;
    }

    @Test
    public void demoAccountButtonShowsTheDemoPupilFromTheCopiedDemoFile() {
        FirstStartActivity_ first = start(FirstStartActivity_.class,
                new Intent(context, FirstStartActivity_.class).putExtra("appState", AppState.create()));
        first.findViewById(R.id.button_demo_account).performClick();
        Activity next = startNext();
        assertTrue(String.valueOf(next), next instanceof PupilListActivity_);
        ListView list = next.findViewById(R.id.list_data);
        // The list loads on the annotations' background executor, which settle() does not watch.
        for (int i = 0; i < 40 && list.getAdapter() == null; i++)
            settle();
        assertEquals(1, list.getAdapter().getCount());
        PupilEntity pupil = (PupilEntity) list.getAdapter().getItem(0);
        // A term id other than 0 shows that the demo pupil was read from the copied demo file.
        assertTrue(pupil.getmTermId() != 0);

        // The demo pupil's data sits in the demo week; the real database stays empty.
        AppState demo = AppState.create();
        // The demo flag sends these queries to the demo database rather than the real one.
        demo.setDemo(true);
        demo.setPupil(pupil);
        DateTime monday = DateTimeFormat.forPattern(context.getString(R.string.pattern_date_full))
                .parseDateTime(context.getString(R.string.value_demo_date));
        // The demo week, starting on the Monday set in value_demo_date, holds 15 lessons.
        assertEquals(15, RepositoryFactory.getScheduleRepository(db())
                .getScheduleForWeek(demo, monday, DateTimeFormat.forPattern(context.getString(R.string.pattern_date_sql)), true).size());
        assertEquals(4, repo(GradeEntity.class).getAll(demo).size());
        // No pupil was copied into the real database.
        assertTrue(repo(PupilEntity.class).query(state).isEmpty());
    }

    @Test
    public void repositoryReadsBackSavesCreateOrUpdateAndScopesOnlyGetAllToThePupil() {
        AccountEntity account = account("anna");
        PupilEntity jan = pupil(account, 1001, "Jan");
        PupilEntity ola = pupil(account, 1002, "Ola");
        subject(jan);
        grade(jan, 11, "5");
        grade(ola, 12, "3");

        // Read back through the schema, references included.
        PupilEntity stored = repo(PupilEntity.class).getById(state, ola.getmIdentifier());
        assertEquals("Ola", stored.getmPupilName());
        assertEquals("anna", stored.getmAccount().getmUserLogin());
        GradeEntity grade = repo(GradeEntity.class).getByIds(state, jan.getmIdentifier(), 11);
        assertEquals("5", grade.getmGrade());
        assertEquals("Matematyka", grade.getFormattedSubject(context));
        // Both ids must match: grade 12 belongs to Ola, so looking it up under Jan's identifier
        // finds nothing.
        assertNull(repo(GradeEntity.class).getByIds(state, jan.getmIdentifier(), 12));

        // save: without an identifier it created each row; with one preset it updates that row.
        PupilEntity renamed = new PupilEntity();
        renamed.setmID(1001);
        renamed.setmPupilName("Janek");
        renamed.setmAccount(account);
        // Presetting Jan's identifier makes save update his row instead of adding a third pupil.
        renamed.setmIdentifier(jan.getmIdentifier());
        save(renamed);
        assertEquals(2, repo(PupilEntity.class).query(state).size());
        assertEquals("Janek", repo(PupilEntity.class).getById(state, jan.getmIdentifier()).getmPupilName());
        assertEquals(2, repo(PupilEntity.class).getAllForAccount(state, account).size());

        // getAll sees the state's pupil only; query and count see every pupil's rows.
        state.setPupil(jan);
        assertEquals(Arrays.asList(11), ids(repo(GradeEntity.class).getAll(state)));
        assertEquals(2, repo(GradeEntity.class).query(state).size());
        // "Id" and "Wpis" are column names; filtering by "Wpis" = "3" finds only Ola's grade.
        assertEquals(Arrays.asList(12), ids(repo(GradeEntity.class).query(state, Pair.create("Id", (Object) 12))));
        assertEquals(1, repo(GradeEntity.class).count(state, Pair.create("Wpis", (Object) "3")));
        assertEquals(Collections.singleton(11), RepositoryFactory.getGradeClickMemoryRepository(db()).getClickedGradeIds(state));
    }

    @Test
    public void upgradeKeepsAccountsPupilsAndClickMemoryAndEmptiesTheOtherTables() throws Exception {
        PupilEntity jan = pupil(account("anna"), 1001, "Jan");
        subject(jan);
        grade(jan, 11, "5");
        // Marking the file as version 39 and closing it makes the next open run the upgrade to 40.
        db().getDatabase(state).getWritableDatabase().setVersion(39);
        db().getDatabase(state).close();

        resetApp(); // a new process opens the file of the older version
        state.setPupil(jan);
        assertEquals(1, repo(AccountEntity.class).query(state).size());
        assertEquals(1, repo(PupilEntity.class).query(state).size());
        assertEquals(1, repo(GradeClickMemoryEntity.class).query(state).size());
        assertEquals(0, repo(GradeEntity.class).query(state).size());
        assertEquals(0, repo(SubjectEntity.class).query(state).size());
        // The version read back is 40, so the upgrade ran and was recorded.
        assertEquals(40, db().getDatabase(state).getReadableDatabase().getVersion());
    }

    @Test
    public void clearAccountDataRemovesTheAccountItsPupilsAndTheirRowsOnly() {
        AccountEntity anna = account("anna");
        AccountEntity jerzy = account("jerzy");
        PupilEntity jan = pupil(anna, 1001, "Jan");
        PupilEntity ola = pupil(anna, 1002, "Ola");
        PupilEntity ewa = pupil(jerzy, 2001, "Ewa");
        grade(jan, 11, "5");
        grade(ola, 12, "4");
        grade(ewa, 21, "3");

        // Anna's account, her two pupils, their grades and their click memory go, while Jerzy's
        // rows stay.
        db().clearAccountData(state, anna);
        assertEquals(1, repo(AccountEntity.class).query(state).size());
        assertEquals(Arrays.asList(2001), ids(repo(PupilEntity.class).query(state)));
        assertEquals(Arrays.asList(21), ids(repo(GradeEntity.class).query(state)));
        // The one click-memory row left is Ewa's, for grade 21.
        assertEquals(1, repo(GradeClickMemoryEntity.class).query(state).size());
    }
}
