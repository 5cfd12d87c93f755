/*
 * Concrete receiver for the mail widget: every broadcast first binds the provider's settings and
 * database singletons, then goes through the base handling, and an "UPDATE" action, which the
 * widget's sync button sends, also refreshes the widgets named in the intent.
 */
package pl.velrilia.uonetmobile.presentation.widgets.mail;

import android.content.Context;
import android.content.Intent;

import app.data.database.AppDatabaseManager;

import pl.velrilia.uonetmobile.managers.application.BroadcastManager_;
import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;

public final class MailWidgetProvider_
    extends MailWidgetProvider {


    private void initDependencies(final Context context) {
        dataSource = AppSettingsProvider.getInstance(context);
        databaseManager = AppDatabaseManager.getInstance(context);
        BroadcastManager_.getInstance(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Dependencies must be assigned before super.onReceive, because the base handling may call
        // updateWidget, which reads dataSource.
        initDependencies(context);
        super.onReceive(context, intent);
        // Only the exact action string "UPDATE" triggers this extra refresh; other actions get
        // just the base handling.
        if ("UPDATE".equals(intent.getAction())) {
            updateWidgetsFromIntent(context, intent);
        }
    }

}
