/*
 * Tests how events, error reports and the file log carry work from background threads to the
 * screens. The test object registers itself on the broadcast manager, and its two subscriber
 * methods record the delivering thread and the report names in fields that the tests assert on.
 * Each background post goes through inBackground, which starts a plain thread and joins it, so the
 * post has happened before the test waits on the main looper with until or settle. The tests check
 * three things: the notes screen reloads only while resumed, a reported error becomes both a toast
 * and a log line, and the decryptor returns either plaintext or an empty string plus one report.
 */
package pl.velrilia.uonetmobile.managers.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.common.eventbus.Subscribe;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.core.AesStringDecryptorImpl;
import app.core.ErrorReporterImpl;
import app.data.database.AppDatabaseManager;
import app.data.factory.RepositoryFactory;
import app.data.repository.EntityRepository;
import app.model.entity.ErrorReport;
import app.model.entity.EventAnnotation;
import pl.velrilia.uonetmobile.AppTest;
import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.data.NoteEntity;
import pl.velrilia.uonetmobile.presentation.screens.accounts.AccountFormActivity_;
import pl.velrilia.uonetmobile.presentation.screens.notes.NotesActivity_;
import pl.velrilia.uonetmobile.presentation.screens.settings.debug.SettingsLogsActivity_;

/** The app's event bus, error reports and file log, as the screens use them. */
public class WiringTest extends AppTest {

    /**
     * The threads that delivered EventAnnotation events to this object. It is a set, so repeated
     * deliveries on one thread count once, and the assert can compare it with a singleton holding
     * the main thread.
     */
    private final Set<Thread> handledOn = new HashSet<>();

    /** Notes the thread the bus hands events on, beside the screen. */
    @Subscribe
    public void catchRefreshEvent(EventAnnotation event) {
        handledOn.add(Thread.currentThread());
    }

    /**
     * The names of ErrorReport events in arrival order. A list rather than a set, so a duplicate
     * report would fail the single-element comparison.
     */
    private final List<String> reports = new java.util.ArrayList<>();

    /** Notes the errors reported to the user. */
    @Subscribe
    public void catchReport(ErrorReport report) {
        reports.add(report.getName());
    }

    /** Runs the work on a thread of its own and waits for it. */
    private static void inBackground(Runnable work) throws InterruptedException {
        Thread thread = new Thread(work);
        thread.start();
        // The join waits at most 10000 ms, so hung work lets the test go on after ten seconds
        // instead of blocking. An exception thrown inside the thread is not passed on to the
        // caller.
        thread.join(10000);
    }

    private static int shown(ListView list) {
        // A list with no adapter yet counts as empty, so polling can start before the screen has
        // loaded any data.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void eventFromBackgroundReloadsResumedScreenOnMainThreadOnly() throws Exception {
        startServer();
        login("3S1A2B3C", "gminadolna", "123456");
        startNext();
        EntityRepository<NoteEntity> notes = RepositoryFactory.get(AppDatabaseManager.getInstance(context), NoteEntity.class);
        AppState state = pupilState(1001);
        ActivityController<NotesActivity_> screen = Robolectric.buildActivity(NotesActivity_.class,
                new Intent(context, NotesActivity_.class).putExtra("appState", state)).setup();
        ListView list = screen.get().findViewById(R.id.list_data);
        until(() -> shown(list) == 2); // the date header and the pupil's one note

        // The test registers only after the first load, so handledOn holds just the thread that
        // delivers the post made below.
        BroadcastManager_.getInstance(context).register(this);
        List<NoteEntity> stored = notes.getAll(state);
        // The notes are removed from storage directly, so the screen hears of the change only
        // through the event posted next.
        notes.deleteAll(state, stored);
        inBackground(() -> BroadcastManager_.getInstance(context).postEvent(EventAnnotation.of(NoteEntity.class)));
        until(() -> shown(list) == 0);
        // The event was posted from a background thread, yet every delivery ran on the main
        // looper's thread.
        assertEquals(Collections.singleton(Looper.getMainLooper().getThread()), handledOn);

        // While paused, the screen must ignore the repost below. Four settle passes give any
        // queued reload time to run before the assert checks that the list stayed at zero.
        screen.pause();
        notes.saveAll(state, stored);
        inBackground(() -> BroadcastManager_.getInstance(context).postEvent(EventAnnotation.of(NoteEntity.class)));
        for (int i = 0; i < 4; i++)
            settle();
        assertEquals(0, shown(list));
        // On resume the screen catches up on the change it missed, so the header and the restored
        // note return.
        screen.resume();
        until(() -> shown(list) == 2);
    }

    @Test
    public void reportedErrorIsToastedAndLogged() throws Exception {
        start(AccountFormActivity_.class, new Intent(context, AccountFormActivity_.class).putExtra("appState", AppState.create()));
        // The report is made off the main thread, and the toast must still appear once the main
        // looper settles.
        inBackground(() -> ErrorReporterImpl.getInstance(context).logErrorAndReport("Database unavailable", new IllegalStateException("disk full")));
        settle();
        assertEquals("Database unavailable", lastToast());

        SettingsLogsActivity_ logs = start(SettingsLogsActivity_.class,
                new Intent(context, SettingsLogsActivity_.class).putExtra("appState", AppState.create()));
        until(() -> text(logs, R.id.text_logs).contains("IllegalStateException: disk full"));
        // The log line carries the level and the reporting thread's name. That name starts with
        // "Thread-" because inBackground creates an unnamed Thread.
        assertTrue(text(logs, R.id.text_logs).contains("ERROR [Thread-"));
    }

    @Test
    public void decryptorReadsItsKeysCiphertextAndReportsAnythingElse() throws Exception {
        byte[] key = "klucz".getBytes("UTF-8");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // Arrays.copyOf pads the 5-byte key with zero bytes to 16, giving an AES-128 key. The
        // decryptor receives only the unpadded 5 bytes, so it must pad them the same way to
        // decrypt.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
        byte[] data = Base64.getEncoder().encode(cipher.doFinal("Sprawdzian z fizyki".getBytes("UTF-8")));
        AesStringDecryptorImpl decryptor = AesStringDecryptorImpl.getInstance(context);
        assertEquals("Sprawdzian z fizyki", decryptor.decrypt(data, key));

        BroadcastManager_.getInstance(context).register(this);
        // The Base64 of 13 plain bytes is not a whole 16-byte cipher block, so decryption fails.
        // The decryptor then returns an empty string and posts an ErrorReport instead of throwing.
        assertEquals("", decryptor.decrypt(Base64.getEncoder().encode("no ciphertext".getBytes("UTF-8")), key));
        settle();
        // Exactly one report arrives, named with the cipher-process error string.
        assertEquals(Collections.singletonList(context.getString(R.string.exception_cipher_process)), reports);
    }
}
