/*
 * Turns Firebase Cloud Messaging callbacks into local work: a new token is registered for each
 * pupil with push enabled, and incoming messages become system notifications. A message sent to a
 * topic opens the news settings of the first stored pupil. A message whose JSON "data" field is
 * marked CDC is matched to a stored pupil, saved as a PersistedPush, and routed through one of
 * four handlers to get its tap target. The subclass fills the injected fields before onCreate, and
 * both message paths share notificationCounter and the channel id "D+_Push_Channel".
 */
package pl.velrilia.uonetmobile.presentation.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Pair;

import androidx.core.app.NotificationCompat;

import com.google.common.collect.Lists;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import app.data.repository.EntityRepository;
import app.data.factory.RepositoryFactory;
import app.core.ErrorReporter;
import app.core.PushRegistrar;
import app.data.database.DatabaseManager;
import app.sync.push.handlers.GradePushHandler;
import app.sync.push.handlers.MailPushHandler;
import app.sync.push.handlers.NotePushHandler;
import app.sync.push.handlers.PresencePushHandler;

import java.util.List;
import java.util.Map;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.auxilary.enums.CDCPushEnum;
import pl.velrilia.uonetmobile.managers.application.AppSettings;
import pl.velrilia.uonetmobile.managers.application.BroadcastManager;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.model.entities.push.BasePush;
import pl.velrilia.uonetmobile.model.entities.push.CDCPush;
import pl.velrilia.uonetmobile.model.entities.push.PersistedPush;
import pl.velrilia.uonetmobile.presentation.screens.pupils.PupilListActivity_;
import pl.velrilia.uonetmobile.presentation.screens.settings.SettingsSwipeActivity_;
import pl.velrilia.uonetmobile.presentation.screens.settings.fragments.SettingsNewsFragment;
import pl.velrilia.uonetmobile.presentation.widgets.notifications.NotificationWidgetProvider_;

public class FcmListenerServiceImpl extends FirebaseMessagingService
{
    protected AppSettings settings;

    protected DatabaseManager database;

    protected BroadcastManager widgetUpdater;

    protected ErrorReporter logger;

    protected GradePushHandler gradeIntents;

    protected PresencePushHandler attendanceIntents;

    protected NotePushHandler notesIntents;

    protected MailPushHandler mailIntents;

    protected PushRegistrar pushRegistrar;

    protected NotificationManager notificationManager;

    /**
     * Shared by both message paths: CDC notifications take it modulo 10000 for their id, and topic
     * notifications add 50000 to it for their PendingIntent request code.
     */
    private int notificationCounter = 0;

    @Override
    public void onNewToken(final String token)
    {
        super.onNewToken(token);

        logger.logMessage("Invoke onTokenRefresh!");

        EntityRepository<PupilEntity> pupilQuery = RepositoryFactory.get(database, PupilEntity.class);
        AppState appState = AppState.create();
        appState.setOffline(false);

        List<PupilEntity> pupilEntityList = pupilQuery.query(appState);

        // Registration runs only when the token differs from the stored one, so a repeated
        // callback with the same token does nothing beyond logging.
        if (!token.equals(settings.getFcmToken()))
        {
            // Marks the new token as not yet delivered before any registration is attempted.
            settings.setTokenSent(false);

            for (PupilEntity pupilEntity : pupilEntityList)
            {
                // Pupils with push turned off get no registration for this token.
                if (settings.isReceivePush(pupilEntity))
                    pushRegistrar.registerPushToken(this, pupilEntity, token);
            }

            // Stored only after the loop, so the comparison above keeps seeing the old token until
            // every registration has been started.
            settings.setFcmToken(token);
            // Widgets are refreshed only on a real token change.
            widgetUpdater.refresh();
        }
    }

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);

        Map<String, String> pushMessage = remoteMessage.getData();
        RemoteMessage.Notification pushNotification = remoteMessage.getNotification();
        logger.logMessage("Push Received: " + pushMessage);
        Gson gson = new Gson();

        // Gson returns null for the empty string used when "data" is absent, which is why basePush
        // is null-checked before the CDC branch.
        BasePush basePush = gson.fromJson(pushMessage.containsKey("data") ? pushMessage.get("data") : "", BasePush.class);
        PersistedPush persistedPush = new PersistedPush();
        // The title comes from the data key "title" first, then the notification payload, then the
        // empty string when neither exists; the message on the next line follows the same order
        // with "message".
        persistedPush.setmTitle(pushMessage.containsKey("title") ? pushMessage.get("title") : (pushNotification == null ? "" : pushNotification.getTitle()));
        persistedPush.setmMessage(pushMessage.containsKey("message") ? pushMessage.get("message") : (pushNotification == null ? "" : pushNotification.getBody()));

        // Messages whose getFrom() value starts with "/topics/" always take the topic path. All others
        // need a data payload marked CDC, and anything else is logged and dropped.
        if (remoteMessage.getFrom().startsWith("/topics/"))
            showTopicPush(persistedPush);
        else if (basePush != null && basePush.isCDC())
            handleCdcPush(persistedPush, gson.fromJson(pushMessage.containsKey("data") ? pushMessage.get("data") : "", CDCPush.class));
    }

    /**
     * Builds the common notification: push icon, title and text from the PersistedPush, default
     * notification sound, and dismissal on tap. Its channel id must match the channel the callers
     * create on Android O and later. No tap target is set here; each caller adds its own.
     */
    private NotificationCompat.Builder buildNotification(PersistedPush persistedPush)
    {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "D+_Push_Channel");
        notificationBuilder.setSmallIcon(R.drawable.ic_push);
        notificationBuilder.setContentTitle(persistedPush.getmTitle());
        notificationBuilder.setContentText(persistedPush.getmMessage());
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);

        return notificationBuilder;
    }

    private void showTopicPush(PersistedPush persistedPush)
    {
        NotificationCompat.Builder notificationBuilder = buildNotification(persistedPush);

        AppState appState = AppState.create();
        appState.setOffline(false);

        // Only the first pupil is taken
        for (PupilEntity elementPupil : RepositoryFactory.get(database, PupilEntity.class).query(appState))
        {
            // appState carries the chosen pupil into the settings screen intent.
            appState.pupil = elementPupil;
            break;
        }

        // With no stored pupil the notification is posted without a content intent, so tapping it
        // only dismisses it.
        if (appState.pupil != null)
        {
            // Opens the settings screen on its news fragment for that pupil.
            org.androidannotations.api.builder.IntentBuilder intentFlagsBuilder = SettingsSwipeActivity_.builder(this).withAppState(appState)
                                                                         .withFragmentClass(SettingsNewsFragment.class);
            // FLAG_ACTIVITY_NO_HISTORY keeps the settings screen out of the back stack once the
            // user leaves it.
            intentFlagsBuilder.flags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // flags() returns the base builder type, so it is cast back to reach get().
            Intent intent = ((SettingsSwipeActivity_.IntentBuilder) intentFlagsBuilder).get();

            // The request code is the pre-incremented counter plus 50000, so a counter of 3 gives
            // 50004. FLAG_UPDATE_CURRENT rewrites the extras of an existing PendingIntent that has
            // the same code.
            notificationBuilder.setContentIntent(PendingIntent.getActivity(this, ++notificationCounter + 50000, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        // A topic push may come before any pupil push has made the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("D+_Push_Channel", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));

        // The fixed id -2 means each new topic push replaces the previous one instead of stacking.
        postNotification(notificationBuilder, -2);
    }

    /**
     * Fetches the NotificationManager from the system and stores it in the field before posting;
     * notify with an id that is already showing replaces that notification.
     */
    private void postNotification(NotificationCompat.Builder notificationBuilder, int notificationId)
    {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * The instance lock stops two CDC pushes handled at once from interleaving the pupil deletion,
     * the save and the counter update inside this method.
     */
    private synchronized void handleCdcPush(PersistedPush persistedPush, CDCPush cdcPush)
    {
        AppState appState = AppState.create();
        appState.setOffline(false);
        EntityRepository<PupilEntity> pupilQuery = RepositoryFactory.get(database, PupilEntity.class);
        // A positive pupil id selects by Id together with the unit id. Zero or a negative id falls
        // back to every pupil of the login, so pupil id 0 with login 7 returns all pupils stored
        // for login 7.
        List<PupilEntity> pupilEntityList = cdcPush.getmPupilId() > 0
                ? pupilQuery.query(appState, Pair.create("Id", (Object) cdcPush.getmPupilId()),
                                              Pair.create("IdJednostkaSprawozdawcza", (Object) cdcPush.getmUnitId()))
                : pupilQuery.query(appState, Pair.create("UzytkownikLoginId", (Object) cdcPush.getmLoginId()));

        // Pupils without an account are removed
        for (PupilEntity elementPupil : pupilEntityList)
        {
            // When several matching pupils have an account, the last one in the list is used.
            if (elementPupil.getmAccount() != null)
                appState.pupil = elementPupil;
            else
                pupilQuery.deleteAll(appState, Lists.newArrayList(new PupilEntity[]{elementPupil}));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel("D+_Push_Channel", "Dzienniczek+", NotificationManager.IMPORTANCE_DEFAULT);
            // Uses the field filled when the service was created, not the lookup in
            // postNotification.
            notificationManager.createNotificationChannel(channel);
        }

        // If no matching pupil has an account, nothing is saved or shown and only a log line is
        // written.
        if (appState.pupil != null)
        {
            logger.logMessage("Entering the CDC: " + cdcPush);
            EntityRepository<PersistedPush> persisted = RepositoryFactory.get(database, PersistedPush.class);
            AppState pupilListState = AppState.create();
            pupilListState.setOffline(false);
            // The tap target defaults to the pupil list; the switch below replaces it for the four
            // known tables.
            Intent targetIntent = PupilListActivity_.builder(this).withAppState(pupilListState).get();
            CDCPushEnum cdcPushEnum = CDCPushEnum.fromTable(cdcPush.getmTable());

            // The pupil's name is prefixed to the text, so "<message>" becomes "<pupil name>:
            // <message>".
            persistedPush.setmMessage(String.format("%s: %s", appState.pupil.getmPupilName(), persistedPush.getmMessage()));
            persistedPush.init(appState.pupil, cdcPush.getmLoginId());
            persistedPush.setmEvent(cdcPushEnum);

            // Built after the prefix so the notification shows the pupil's name.
            NotificationCompat.Builder notificationBuilder = buildNotification(persistedPush);
            // Each branch asks its handler for the tap intent and, in grouped mode, swaps in an
            // icon for that type. Any other enum value keeps the pupil list and the generic icon.
            // Only the grade handler receives the PersistedPush; the others get null.
            switch (cdcPushEnum)
            {
                case GRADE:
                    targetIntent = gradeIntents.createIntent(this, appState, cdcPush, persistedPush);
                    if (settings.isPushGrouped())
                        notificationBuilder.setSmallIcon(R.drawable.ic_push_grades);

                    break;
                case ATTENDANCE:
                    targetIntent = attendanceIntents.createIntent(this, appState, cdcPush, null);
                    if (settings.isPushGrouped())
                        notificationBuilder.setSmallIcon(R.drawable.ic_push_presence);

                    break;
                case MAIL:
                    targetIntent = mailIntents.createIntent(this, appState, cdcPush, null);
                    if (settings.isPushGrouped())
                        notificationBuilder.setSmallIcon(R.drawable.ic_push_mail);

                    break;
                case NOTES:
                    targetIntent = notesIntents.createIntent(this, appState, cdcPush, null);
                    if (settings.isPushGrouped())
                        notificationBuilder.setSmallIcon(R.drawable.ic_push_notes);

                    break;
            }

            // The push is stored and the notification widget is told to update whenever push is
            // enabled for the pupil, even if its group is muted below.
            if (settings.isReceivePush(appState.pupil))
            {
                persisted.saveAll(appState, Lists.newArrayList(new PersistedPush[]{persistedPush}));
                widgetUpdater.sendAction(NotificationWidgetProvider_.class, "UPDATE");
            }

            // Showing the notification also needs the switch for this event group, so a muted type
            // is saved but not posted.
            if (settings.isReceivePushForGroup(persistedPush.getmEvent().getValue(), appState.pupil)
                    && settings.isReceivePush(appState.pupil))
            {
                // Pre-increment, then modulo, keeps the counter in 0..9999: 41 becomes 42, and
                // 9999 becomes 0.
                notificationCounter = ++notificationCounter % 10000;

                // Grouped mode uses the event's ordinal as the id, so a new push of the same type
                // replaces the old one. Otherwise ids run from 10 to 10009, and each push stays
                // separate until the counter wraps.
                int currentNotification = settings.isPushGrouped() ? persistedPush.getmEvent().ordinal()
                                                               : notificationCounter + 10;

                // The id is also the request code, so with FLAG_UPDATE_CURRENT a grouped
                // notification's PendingIntent is rewritten with the latest target.
                notificationBuilder.setContentIntent(
                        PendingIntent.getActivity(this, currentNotification, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                postNotification(notificationBuilder, currentNotification);
            }
        }
        else
        {
            logger.logMessage("Pupil not found while processing the push notification: CDC");
        }
    }
}
