/*
 * Sends a device push token to the backend for one pupil and subscribes the device to a shared
 * Firebase Messaging topic. registerPushToken builds an online AppState for the pupil, sends the
 * token request through apiClient and waits for the reply, then marks the token as sent in prefs
 * only on success. subscribeToPublicTopic skips the work while the last successful subscription is
 * under an hour old. A subclass must set logger, apiClient and prefs first.
 */
package app.core;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

import org.joda.time.DateTime;

import app.api.ApiClient;

import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.managers.application.AppSettings;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.model.requests.impl.MobileApiRequest;
import pl.velrilia.uonetmobile.model.responses.SimpleResponse;

public class PushRegistrar {
    protected ErrorReporter logger;

    protected ApiClient apiClient;

    protected AppSettings prefs;

    /**
     * Returns true only when a response body arrives without the IncorrectAppVersionFormat error
     * code; an IOException is logged and gives false.
     */
    public boolean registerPushToken(Context context, PupilEntity pupil, String token) {
        boolean tokenRefreshed = false;

        try {
            AppState appState = AppState.create();
            appState.setOffline(false);
            appState.setPupil(pupil);

            SimpleResponse res = apiClient
                    .createPushApi(appState)
                    .sendPushToken(MobileApiRequest.createPushTokenRequest(context, prefs, pupil, token))
                    .execute().body();

            boolean error = false;

            // A missing body counts as a failure, and the error code is compared ignoring case;
            // any other error code counts as success.
            if (res == null || "IncorrectAppVersionFormat".equalsIgnoreCase(res.getmErrorCode()))
                error = true;

            logger.logMessage("GCM changed token and prefs on EFEB for pupil: " + pupil.getmUserLogin() + ": " + (error ? "ERROR" : " SUCCESS"));

            if (!error) {
                prefs.setTokenSent(true);
            }
            // If the request throws, this line never runs, so tokenRefreshed keeps its initial
            // false.
            tokenRefreshed = !error;
        } catch (IOException e) {
            logger.logError("Failed to complete token refresh", e);
        }
        return tokenRefreshed;
    }

    public void subscribeToPublicTopic() {
        long now = DateTime.now().getMillis();
        // 3600000 ms is one hour: with the last success at 09:30, calls are skipped until after
        // 10:30.
        if (now - prefs.getPubTop() > 3600000L) {
            FirebaseMessaging
                    .getInstance()
                    .subscribeToTopic("public-dzienniczekplus")
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // Only a success stores the time, so after a failure the next call
                            // tries again at once instead of waiting an hour.
                            if (task.isSuccessful()) {
                                prefs.setPubTop(DateTime.now().getMillis());
                                logger.logMessage("Successfully subscribed topic: public-dzienniczekplus");
                            } else {
                                logger.logMessage("Failed to subscribe to topic: public-dzienniczekplus");
                            }
                        }
                    });
        }
    }
}
