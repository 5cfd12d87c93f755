/*
 * Drives the app's push service inside Robolectric the way Firebase would. begin() must run first:
 * it logs in pupil 1001 and sets the fields that the other helpers read. Each test then hands
 * bundles to onMessageReceived, or a token to onNewToken, and waits for the work to settle.
 * Results are read back from three places: the shadow NotificationManager (one notification per
 * CDC kind, keyed by the enum ordinal), the PersistedPush repository, and the push API's token
 * flag on the server the app talks to.
 */
package pl.velrilia.uonetmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.messaging.RemoteMessage;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import app.api.ApiClientProvider;
import app.data.database.AppDatabaseManager;
import app.data.factory.RepositoryFactory;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.auxilary.enums.CDCPushEnum;
import pl.velrilia.uonetmobile.managers.application.AppSettings;
import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;
import pl.velrilia.uonetmobile.model.entities.data.GradeEntity;
import pl.velrilia.uonetmobile.model.entities.data.NoteEntity;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.model.entities.mail.MailEntity;
import pl.velrilia.uonetmobile.model.entities.push.PersistedPush;
import pl.velrilia.uonetmobile.model.requests.impl.ByIdRequest;
import pl.velrilia.uonetmobile.presentation.screens.grade.GradeSwipeActivity_;
import pl.velrilia.uonetmobile.presentation.screens.grade.GradesActivity_;
import pl.velrilia.uonetmobile.presentation.screens.mail.MailSwipeActivity_;
import pl.velrilia.uonetmobile.presentation.screens.notes.NotesSwipeActivity_;
import pl.velrilia.uonetmobile.presentation.screens.presence.PresenceActivity_;
import pl.velrilia.uonetmobile.presentation.screens.settings.SettingsSwipeActivity_;
import pl.velrilia.uonetmobile.presentation.screens.settings.fragments.SettingsNewsFragment;
import pl.velrilia.uonetmobile.presentation.services.FcmListenerServiceImpl_;

/** Push messages and push tokens, handed to the app as the push service does. */
public class PushTest extends AppTest {
    /**
     * Built by begin(); the tests call its callbacks directly instead of going through Firebase.
     */
    private FcmListenerServiceImpl_ service;
    /**
     * Singleton settings object; the push switches written through it are kept per pupil, so each
     * call names the pupil.
     */
    private AppSettings settings;
    private AppState state;

    /** Logs in (pupils 1001 and 1002 stored), takes pupil 1001 and creates the push service. */
    private void begin() throws Exception {
        state = loggedIn(1001);
        settings = AppSettingsProvider.getInstance(context);
        // create() runs only onCreate, which is enough for onMessageReceived and onNewToken to be
        // called directly.
        service = Robolectric.buildService(FcmListenerServiceImpl_.class).create().get();
    }

    /**
     * The "from" value selects the kind of push: the topic test passes a "/topics/" path, while
     * CDC pushes pass a plain sender id with a JSON "data" payload.
     */
    private void receive(String from, String data) {
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        bundle.putString("title", "Dziennik");
        bundle.putString("message", "Nowe dane");
        bundle.putString("data", data);
        service.onMessageReceived(new RemoteMessage(bundle));
        // Without waiting here, notification() and stored() could read state before the service's
        // background handling has written it.
        settle();
    }

    /** A data-change push for pupil 1001 about a row of the given table. */
    private void receiveCdc(String table, int entityId) {
        // IdUczen must match the pupil chosen in begin(); the table name and entity id come from
        // the caller. Attendance pushes pass entity id 0 because their target is the Dzien day,
        // not a row.
        receive("1234567890", "{\"Typ\":\"CDC\",\"IdUczen\":1001,\"IdJednostkaSprawozdawcza\":11,\"UzytkownikLoginId\":501,"
                + "\"Tabela\":\"" + table + "\",\"IdEncja\":" + entityId + ",\"Dzien\":\"2026-12-08\"}");
    }

    private Notification notification(int id) {
        // The shadow returns null when nothing was posted under that id, which
        // switchedOffPushesAreNotShown relies on.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private Intent tapTarget(CDCPushEnum kind, Class<?> screen) {
        // Notifications are posted under the kind's ordinal, so a second push of the same kind
        // replaces the first; the saved intent is the activity intent wrapped in the
        // notification's PendingIntent.
        Intent intent = shadowOf(notification(kind.ordinal()).contentIntent).getSavedIntent();
        // Returns the intent so that callers can read the extras the screen will receive.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private List<PersistedPush> stored() {
        // Reads every push persisted for the state's pupil, whether or not it was shown.
        return RepositoryFactory.get(AppDatabaseManager.getInstance(context), PersistedPush.class).getAll(state);
    }

    private boolean tokenAtServer(PupilEntity pupil) throws Exception {
        // A fresh state holding only the given pupil, so the push settings request is made for
        // that pupil rather than for the test's current one.
        AppState pupilState = AppState.create();
        pupilState.setPupil(pupil);
        return ApiClientProvider.create(context).createPushApi(pupilState)
                .getPushSettings(ByIdRequest.createRequest(context, pupil.getmID())).execute().body().getTokenPresent();
    }

    @Test
    public void pupilPushesAreStoredAndOpenTheirItem() throws Exception {
        begin();
        // Both the pupil switch and each group switch are set; switchedOffPushesAreNotShown shows
        // that a group left off gets no notification.
        settings.setReceivePush(true, state.pupil);
        for (CDCPushEnum kind : new CDCPushEnum[]{CDCPushEnum.GRADE, CDCPushEnum.ATTENDANCE, CDCPushEnum.MAIL, CDCPushEnum.NOTES})
            settings.setReceivePushForGroup(kind.getValue(), true, state.pupil);

        receiveCdc("Oceny", 9003);
        // The grade push opens the swipe screen with the pushed GradeEntity as its "data" extra.
        // The count of exactly one shows the handler fetched row 9003 and stored it once.
        assertEquals(9003, ((GradeEntity) tapTarget(CDCPushEnum.GRADE, GradeSwipeActivity_.class).getSerializableExtra("data")).getmID());
        assertEquals(1, RepositoryFactory.get(AppDatabaseManager.getInstance(context), GradeEntity.class)
                .count(state, Pair.create("Id", (Object) 9003)));
        receiveCdc("Uwagi", 8001);
        assertEquals(8001, ((NoteEntity) tapTarget(CDCPushEnum.NOTES, NotesSwipeActivity_.class).getSerializableExtra("data")).getmID());
        receiveCdc("Wiadomosci", 301);
        assertEquals(301, ((MailEntity) tapTarget(CDCPushEnum.MAIL, MailSwipeActivity_.class).getSerializableExtra("data")).getmID());
        // With entity id 0, the attendance target is PresenceActivity_, given the push's Dzien day
        // at midnight as "mContext".
        receiveCdc("Frekwencja", 0);
        assertEquals(new DateTime(2026, 12, 8, 0, 0), tapTarget(CDCPushEnum.ATTENDANCE, PresenceActivity_.class).getSerializableExtra("mContext"));

        List<PersistedPush> pushes = stored();
        // One stored push per receiveCdc call above. Each message is the pupil's first name, a
        // colon and the bundle's "message"; only grade pushes are checked for content.
        assertEquals(4, pushes.size());
        for (PersistedPush push : pushes) {
            assertEquals("Jan: Nowe dane", push.getmMessage());
            if (push.getmEvent() == CDCPushEnum.GRADE)
                assertEquals("3", push.getmContent());
        }
    }

    @Test
    public void switchedOffPushesAreNotShown() throws Exception {
        begin();
        // Pushes on for the pupil, grades off: stored for the widget, no notification.
        settings.setReceivePush(true, state.pupil);
        receiveCdc("Oceny", 9003);
        assertEquals(1, stored().size());
        assertNull(notification(CDCPushEnum.GRADE.ordinal()));
        // Pushes off for the pupil: neither stored nor shown.
        settings.setReceivePush(false, state.pupil);
        // The group switch is turned on while the pupil switch is off, showing that the pupil
        // switch overrides the group switch.
        settings.setReceivePushForGroup(CDCPushEnum.GRADE.getValue(), true, state.pupil);
        receiveCdc("Oceny", 9003);
        // Still one, so the second push was not persisted.
        assertEquals(1, stored().size());
        assertNull(notification(CDCPushEnum.GRADE.ordinal()));
    }

    @Test
    public void topicPushOpensTheNewsPage() throws Exception {
        begin();
        // A topic push carries no data payload and names no pupil.
        receive("/topics/public", null);
        // Topic notifications are posted under id -2, apart from the ordinals used by CDC kinds.
        Intent intent = shadowOf(notification(-2).contentIntent).getSavedIntent();
        assertEquals(SettingsSwipeActivity_.class.getName(), intent.getComponent().getClassName());
        // The "clazz" extra tells the settings swipe screen which fragment to show.
        assertEquals(SettingsNewsFragment.class, intent.getSerializableExtra("clazz"));
        // Topic pushes are not persisted for the pupil.
        assertTrue(stored().isEmpty());
        // Posting the notification must also have created the app's push channel;
        // getNotificationChannel returns null for an unknown id.
        assertTrue(((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("D+_Push_Channel") != null);
    }

    @Test
    public void tokensAreRegisteredWithTheServer() throws Exception {
        begin();
        // The second pupil stored at login.
        PupilEntity other = pupilState(1002).pupil;
        // No screen has run yet, so the server has no token for pupil 1001.
        assertFalse(tokenAtServer(state.pupil));
        // A screen of a pupil sends the token not yet sent.
        start(GradesActivity_.class, GradesActivity_.intentBuilder(context).withAppState(state).get());
        // Polls until the flag flips; the upload runs in the background after the screen starts.
        settleUntil(() -> settings.isTokenSent());
        assertTrue(tokenAtServer(state.pupil));
        // A new token goes to the server for the pupils that receive pushes, and is stored.
        settings.setReceivePush(true, other);
        service.onNewToken("push-token-2");
        settle();
        // The new token replaces the stored one and is marked as sent again.
        assertEquals("push-token-2", settings.getFcmToken());
        assertTrue(settings.isTokenSent());
        assertTrue(tokenAtServer(other));
    }
}
