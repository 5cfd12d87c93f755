/*
 * Fills the service's collaborators from shared instances when the service is created, before
 * FirebaseMessagingService's own onCreate runs, so the token and message callbacks find every
 * field set.
 */
package pl.velrilia.uonetmobile.presentation.services;

import android.app.NotificationManager;
import android.content.Context;

import app.core.ErrorReporterImpl;
import app.core.PushRegistrarImpl;
import app.data.database.AppDatabaseManager;
import app.sync.SharedDataLoader;
import app.sync.push.handlers.GradePushHandlerFactory;
import app.sync.push.handlers.MailPushHandlerFactory;
import app.sync.push.handlers.NotePushHandlerFactory;
import app.sync.push.handlers.PresencePushHandlerFactory;

import pl.velrilia.uonetmobile.managers.analytics.AnalyticsManager_;
import pl.velrilia.uonetmobile.managers.application.BroadcastManager_;
import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;

public final class FcmListenerServiceImpl_ extends FcmListenerServiceImpl
{

    @Override
    public void onCreate()
    {
        injectFields();
        super.onCreate();
    }

    private void injectFields()
    {
        // Set here so handleCdcPush can create the channel through this field before
        // postNotification has ever fetched it.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        settings = AppSettingsProvider.getInstance(this);
        widgetUpdater = BroadcastManager_.getInstance(this);
        database = AppDatabaseManager.getInstance(this);
        logger = ErrorReporterImpl.getInstance(this);
        // Instances not kept by this service
        SharedDataLoader.getInstance(this);
        AnalyticsManager_.getInstance(this);
        attendanceIntents = PresencePushHandlerFactory.create(this);
        gradeIntents = GradePushHandlerFactory.create(this);
        mailIntents = MailPushHandlerFactory.create(this);
        notesIntents = NotePushHandlerFactory.create(this);
        pushRegistrar = PushRegistrarImpl.getInstance(this);
    }

}
