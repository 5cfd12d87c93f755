package pl.velrilia.uonetmobile.presentation.widgets.notifications;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.presentation.core.widget.WidgetTemplate;

public class NotificationWidgetProvider extends WidgetTemplate {

	@Override
	public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
	        AppState appState) {
        super.updateWidget(context, appWidgetManager, appWidgetId, appState);

		// Get the layout for the App Widget
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.fragment_widget_notification);

        // Set up the intent that starts the NotificationWidgetService, which will
		// provide the views for this collection.
        Intent intent = new Intent(context, NotificationWidgetService_.class);
		// Add the app widget ID to the intent extras.
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // A unique data URI per widget ID keeps each widget's adapter, and so its factory,
        // separate.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
		// Set up the RemoteViews object to use a RemoteViews adapter.
		// This adapter connects
		// to a RemoteViewsFactory that is used to populate the list view.
		views.setRemoteAdapter(R.id.list_data, intent);
		// Without a pupil the label is blank and the empty text asks for a pupil instead of saying
		// there are no notifications.
		views.setCharSequence(R.id.text_pupil, "setText",
		        appState.pupil == null ? "" : appState.pupil.getFormattedName(context));
		views.setCharSequence(
		        R.id.text_no_data,
		        "setText",
		        context.getString(appState.pupil == null ? R.string.text_widget_no_data_pupil
		                : R.string.text_widget_schedule_no_notifications));
		// The empty view is displayed when the collection has no items. It
		// should be a sibling
		// of the collection view.
		views.setEmptyView(R.id.list_data, R.id.text_no_data);

		// Instruct the widget manager to update the widget
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}
}
