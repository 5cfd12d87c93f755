/*
 * Keeps the subclasses' home-screen widgets in step with stored pupil data. A framework update and
 * an explicit intent both lead to updateWidget for each widget id. Each call gets a new online
 * AppState and is followed by a data-changed notice for the widget's list view. updateWidget finds
 * the pupil id stored for the widget in dataSource and loads that pupil through the repository
 * over databaseManager. onDeleted removes that stored id when widgets are deleted.
 */
package pl.velrilia.uonetmobile.presentation.core.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.data.database.DatabaseManager;
import app.data.factory.RepositoryFactory;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.managers.application.AppSettings;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;

public abstract class WidgetTemplate extends AppWidgetProvider {

    protected AppSettings dataSource;
    protected DatabaseManager databaseManager;

    /**
     * Entry point for refresh intents that carry widget ids as extras; the intent must have
     * extras, since getExtras is used without a null check.
     */
    public void updateWidgetsFromIntent(final Context context, final Intent intent) {
        Bundle extras = intent.getExtras();
        int widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        int[] widgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);

        // Falls back to the single id. For example, with no EXTRA_APPWIDGET_IDS and an
        // EXTRA_APPWIDGET_ID of 5 the array is {5}; with neither extra it is {0}, which the loop
        // below skips.
        if (widgetIds == null || widgetIds.length == 0) {
            widgetIds = new int[]{widgetId};
        }

        for (int appWidgetId : widgetIds) {
            if (appWidgetId != 0) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

                // Each widget gets a fresh online state, so the pupil looked up for one
                // widget does not leak into the next.
                AppState appState = AppState.create();
                appState.setOffline(false);

                updateWidget(context, appWidgetManager, appWidgetId, appState);
                // Makes the collection bound to R.id.list_data reload its items once the pupil has
                // been set.
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.list_data);
            }
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        for (int appWidgetId : appWidgetIds) {
            // Drops the pupil id stored for this widget id.
            dataSource.removePupilWidget(appWidgetId);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            AppState appState = AppState.create();
            appState.setOffline(false);

            updateWidget(context, appWidgetManager, appWidgetId, appState);

            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.list_data);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, AppState appState) {
        // The base version only loads the pupil stored for this widget id and puts it on appState;
        // subclasses can override it.
        appState.pupil = (PupilEntity) RepositoryFactory.get(databaseManager, PupilEntity.class).getById(appState, dataSource.getPupilWidget(appWidgetId));
    }
}
