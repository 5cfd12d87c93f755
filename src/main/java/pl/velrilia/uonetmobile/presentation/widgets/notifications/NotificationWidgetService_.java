/*
 * Fills the notification widget service's fields in onCreate, before the base service starts: the
 * missing-text marker from resources, plus the settings and database singletons. They are
 * therefore set before any list factory reads them.
 */
package pl.velrilia.uonetmobile.presentation.widgets.notifications;

import app.data.database.AppDatabaseManager;
import app.sync.SharedDataLoader;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;

public final class NotificationWidgetService_
    extends NotificationWidgetService {


    private void injectFields() {
        missingText = getResources().getString(R.string.missing_text);
        settings = AppSettingsProvider.getInstance(this);
        database = AppDatabaseManager.getInstance(this);
        SharedDataLoader.getInstance(this);
    }

    @Override
    public void onCreate() {
        injectFields();
        super.onCreate();
    }

}
