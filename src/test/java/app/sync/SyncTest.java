/*
 * Checks SharedDataLoader's grade and homework sync against the local school server that AppTest
 * starts, after a login through the token form. The first test records refreshed entity classes
 * from the broadcast bus and loads two pupils' grades. It checks per-pupil row counts, that a
 * non-forced load keeps a deleted row deleted, and that forced loads with a bad certificate or an
 * unreachable address keep stored rows until the real account reloads them. The second test serves
 * data with broken summary and attachment fields and checks that grades and homework are still
 * stored.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.eventbus.Subscribe;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import app.data.database.AppDatabaseManager;
import app.data.factory.RepositoryFactory;
import app.data.repository.EntityRepository;
import app.model.entity.EventAnnotation;
import pl.velrilia.uonetmobile.AppTest;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.managers.application.BroadcastManager_;
import pl.velrilia.uonetmobile.model.entities.data.GradeEntity;
import pl.velrilia.uonetmobile.model.entities.data.HomeworkEntity;
import pl.velrilia.uonetmobile.model.entities.grades.impl.ProposedGradeEntity;
import pl.velrilia.uonetmobile.model.entities.inner.AccountEntity;

/** The loaders' sync against the stand-in school server. */
public class SyncTest extends AppTest {

    /**
     * Entity class of every refresh event received once the test registers on the bus.
     */
    private final List<Class> refreshed = new ArrayList<>();

    @Subscribe
    public void catchRefreshEvent(EventAnnotation event) {
        refreshed.add(event.entityClass);
    }

    /**
     * Passes an empty list and the given force flag; settle then waits until background tasks and
     * network calls end, so counts read afterwards are final.
     */
    private void loadGrades(AppState state, boolean force) {
        SharedDataLoader.getInstance(context).loadGrades(state, new ArrayList<>(), force, true);
        settle();
    }

    /** An account as the login answer gives it, with the given certificate and address. */
    private static AccountEntity account(String key, String base) {
        JsonObject json = new JsonObject();
        json.addProperty(AccountEntity.Columns.CERTIFICATE_KEY, key);
        json.addProperty(AccountEntity.Columns.BASE_REST, base);
        return new Gson().fromJson(json, AccountEntity.class);
    }

    @Test
    public void gradesSyncStoresPupilsRowsOnceAndKeepsThemWhenTheAnswerFails() throws Exception {
        startServer();
        login("3S1A2B3C", "gminadolna", "123456");
        startNext();
        AppState first = pupilState(1001);
        AppState second = pupilState(1002);
        EntityRepository<GradeEntity> grades = RepositoryFactory.get(AppDatabaseManager.getInstance(context), GradeEntity.class);
        BroadcastManager_.getInstance(context).register(this);

        loadGrades(first, false);
        // Pupil 1001 has three grades in the served data; pupil 1002, not loaded yet, has none.
        assertEquals(3, grades.getAll(first).size());
        for (ProposedGradeEntity proposed : RepositoryFactory.get(AppDatabaseManager.getInstance(context), ProposedGradeEntity.class).getAll(first))
            assertTrue(proposed.consistencyCheck());
        assertEquals(0, grades.getAll(second).size());
        assertTrue(refreshed.contains(GradeEntity.class));
        loadGrades(second, false);
        assertEquals(1, grades.getAll(second).size());
        // Loading 1002 adds its single row and leaves 1001's three, so rows are kept per pupil.
        assertEquals(3, grades.getAll(first).size());

        // Inside the validity time nothing is asked, so a removed row stays removed.
        grades.deleteAll(first, grades.getAll(first).subList(0, 1));
        loadGrades(first, false);
        assertEquals(2, grades.getAll(first).size());

        // An unknown certificate (401) and a server that is down leave the stored rows.
        AccountEntity account = first.pupil.getmAccount();
        first.pupil.setmAccount(account("unknown", account.getmBaseRest()));
        loadGrades(first, true);
        assertEquals(2, grades.getAll(first).size());
        // Binding port 0 and then closing the socket yields a port nothing listens on, so the load
        // fails to connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        first.pupil.setmAccount(account(account.getmCertificateKey(), "http://127.0.0.1:" + closed.getLocalPort() + "/"));
        loadGrades(first, true);
        assertEquals(2, grades.getAll(first).size());
        // The account's own certificate, sent as the header, is what the server answers.
        first.pupil.setmAccount(account);
        loadGrades(first, true);
        // Back to three: the forced load with the real account restores the row deleted earlier.
        assertEquals(3, grades.getAll(first).size());
    }

    @Test
    public void failedSummaryOrAttachmentAnswerStillSyncsGradesAndHomework() throws Exception {
        // The server fails (400) to answer pupil 1001's grade summary and homework attachments.
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/school-data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        // The first pupil of the first login in the data file.
        JsonObject pupil = data.getAsJsonArray("Logins").get(0).getAsJsonObject().getAsJsonArray("Pupils").get(0).getAsJsonObject();
        pupil.addProperty("ProposedGrades", "unreadable");
        pupil.addProperty("HomeworkAttachment", "unreadable");
        // The edited data goes to a temporary file that startServer serves instead of the default
        // one.
        Path file = Files.createTempFile("school-data", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        startServer(file.toString());
        login("3S1A2B3C", "gminadolna", "123456");
        startNext();
        AppState first = pupilState(1001);

        SharedDataLoader.getInstance(context).loadGrades(first, new ArrayList<>(), true, false);
        SharedDataLoader.getInstance(context).loadHomework(first, new ArrayList<>(), true, false);
        // Three grades and two homework entries are stored despite the failed parts.
        assertEquals(3, RepositoryFactory.get(AppDatabaseManager.getInstance(context), GradeEntity.class).getAll(first).size());
        assertEquals(2, RepositoryFactory.get(AppDatabaseManager.getInstance(context), HomeworkEntity.class).getAll(first).size());
    }
}
