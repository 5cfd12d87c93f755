/*
 * Concrete receiver for the notification widget: each broadcast first binds the provider's
 * settings and database singletons, then goes through the base handling, and an "UPDATE" action
 * additionally refreshes the widgets the intent names.
 */
package pl.velrilia.uonetmobile.presentation.widgets.notifications;

import android.content.Context;
import android.content.Intent;

import app.data.database.AppDatabaseManager;

import pl.velrilia.uonetmobile.managers.application.BroadcastManager_;
import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;

public final class NotificationWidgetProvider_
    extends NotificationWidgetProvider {


    private void initDependencies(final Context context) {
        dataSource = AppSettingsProvider.getInstance(context);
        databaseManager = AppDatabaseManager.getInstance(context);
        BroadcastManager_.getInstance(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must run before super.onReceive, which can reach updateWidget and its use of the data
        // sources.
        initDependencies(context);
        super.onReceive(context, intent);
        // Only the exact action string "UPDATE" triggers this extra refresh; other actions get
        // just the base handling.
        if ("UPDATE".equals(intent.getAction())) {
            updateWidgetsFromIntent(context, intent);
        }
    }

}
