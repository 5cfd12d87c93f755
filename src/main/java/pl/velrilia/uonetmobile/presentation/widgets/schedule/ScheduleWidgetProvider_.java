/*
 * Concrete receiver that fills in the provider's dependencies and dispatches its custom actions:
 * UPDATE refreshes widgets from the intent, and BUTTON_CLICKED switches one widget between today
 * and tomorrow.
 */
package pl.velrilia.uonetmobile.presentation.widgets.schedule;

import android.content.Context;
import android.content.Intent;

import app.data.database.AppDatabaseManager;

import pl.velrilia.uonetmobile.managers.application.BroadcastManager_;
import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;

public final class ScheduleWidgetProvider_ extends ScheduleWidgetProvider {
    private void injectDependencies(Context context_) {
        this.dataSource = AppSettingsProvider.getInstance(context_);
        this.databaseManager = AppDatabaseManager.getInstance(context_);
        BroadcastManager_.getInstance(context_);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Injection runs first, so dataSource is set before the branches below read it.
        this.injectDependencies(context);
        super.onReceive(context, intent);
        String action = intent.getAction();
        if ("UPDATE".equals(action)) {
            updateWidgetsFromIntent(context, intent);
        } else if ("BUTTON_CLICKED".equals(action)) {
            toggleDay(context, intent);
        }
    }
}
