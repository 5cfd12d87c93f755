package pl.velrilia.uonetmobile.presentation.widgets.mail;

import app.model.group.CachedModelGroups;
import app.data.database.AppDatabaseManager;
import app.sync.SharedDataLoader;

import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;

public final class MailWidgetService_
    extends MailWidgetService {


    /**
     * Runs before super.onCreate so the fields are ready before any factory is created.
     */
    private void injectFields() {
        pupilManager = AppSettingsProvider.getInstance(this);
        dataStore = AppDatabaseManager.getInstance(this);
        mailSyncer = SharedDataLoader.getInstance(this);
        pupilSyncer = CachedModelGroups.getInstance(this);
    }

    @Override
    public void onCreate() {
        injectFields();
        super.onCreate();
    }

}
