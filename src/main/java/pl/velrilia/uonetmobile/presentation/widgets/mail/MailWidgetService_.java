/*
 * Fills the mail widget service's dependencies from application singletons in onCreate, before the
 * base service starts, so they are set before any list factory reads them.
 */
package pl.velrilia.uonetmobile.presentation.widgets.mail;

import app.model.group.CachedModelGroups;
import app.data.database.AppDatabaseManager;
import app.sync.SharedDataLoader;

import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;

public final class MailWidgetService_
    extends MailWidgetService {


    private void injectFields() {
        settings = AppSettingsProvider.getInstance(this);
        database = AppDatabaseManager.getInstance(this);
        mailSyncer = SharedDataLoader.getInstance(this);
        modelGroups = CachedModelGroups.getInstance(this);
    }

    @Override
    public void onCreate() {
        injectFields();
        super.onCreate();
    }

}
