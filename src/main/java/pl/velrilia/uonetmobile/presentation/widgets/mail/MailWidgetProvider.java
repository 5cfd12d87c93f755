package pl.velrilia.uonetmobile.presentation.widgets.mail;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import java.util.HashSet;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.auxilary.enums.CDCPushEnum;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.model.entities.mail.MailAddress;
import pl.velrilia.uonetmobile.model.entities.mail.impl.WorkingCopyMailEntity;
import pl.velrilia.uonetmobile.presentation.core.widget.WidgetTemplate;
import pl.velrilia.uonetmobile.presentation.screens.mail.MailReceiversActivity_;
import pl.velrilia.uonetmobile.presentation.screens.mail.MailSwipeActivity_;

public class MailWidgetProvider extends WidgetTemplate {

	@Override
	public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
	        AppState appState) {
        super.updateWidget(context, appWidgetManager, appWidgetId, appState);

        PupilEntity pupil = appState.pupil;

		// Get the layout for the App Widget and attach an on-click listener to
		// the button
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.fragment_widget_mail);

        // Set up the intent that starts the MailWidgetService, which will
		// provide the views for this collection.
        Intent intent = new Intent(context, MailWidgetService_.class);
		// Add the app widget ID to the intent extras.
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Setting the data URI to the intent's own URI form makes intents for different widget IDs
        // compare as unequal, so each widget gets its own remote adapter instead of sharing one
        // cached factory.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
		// Set up the RemoteViews object to use a RemoteViews adapter.
		// This adapter connects
		// to a RemoteViewsFactory that is used to populate the list view.
		views.setRemoteAdapter(R.id.list_data, intent);
		// With no pupil assigned the pupil label is cleared rather than left showing a previous
		// pupil's name.
		views.setCharSequence(R.id.text_pupil, "setText", pupil == null ? "" : pupil.getFormattedName(context));
		// The sync button is hidden when there is no pupil, or when mail push is both registered
		// and enabled for the pupil, since new mail then arrives without a manual refresh.
		views.setViewVisibility(
		        R.id.button_sync,
		        pupil == null || (dataSource.isReceivePush(appState.pupil)
		                && dataSource.isReceivePushForGroup(CDCPushEnum.MAIL.getValue(), appState.pupil)) ? View.INVISIBLE
		                : View.VISIBLE);
		views.setViewVisibility(R.id.button_send, pupil == null ? View.INVISIBLE : View.VISIBLE);
		// The empty-list text differs between having no pupil and having a pupil with no mail.
		views.setCharSequence(R.id.text_no_data, "setText",
		        context.getString(pupil == null ? R.string.text_widget_no_data_pupil : R.string.text_widget_mail_no_data));

        // Click handlers and the empty view are wired only when a pupil exists; without one, the
        // send button is invisible and nothing is attached.
        if (pupil != null) {
			MailReceiversActivity_.IntentBuilder writeMailBuilder = MailReceiversActivity_.intentBuilder(context);
			// A fresh online state carrying only this pupil is handed to the compose screen, so
			// it does not depend on the app's current state.
			AppState writeMailState = AppState.create();
			writeMailState.setOffline(false);
			writeMailState.setPupil(pupil);
			// The compose screen starts with an empty working-copy mail and an empty receiver set,
			// editable, in a new cleared task.
			Intent writeMailIntent = writeMailBuilder
			        .withAppState(writeMailState).withMail(
			        new WorkingCopyMailEntity()).withReceivers(new HashSet<MailAddress>()).withReadOnly(false)
                    .flags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK).get();
			// The widget ID is the request code, so each widget keeps its own pending intent;
			// FLAG_CANCEL_CURRENT replaces any earlier one with the same ID.
			views.setOnClickPendingIntent(R.id.button_send, PendingIntent.getActivity(context, appWidgetId,
			        writeMailIntent, PendingIntent.FLAG_CANCEL_CURRENT));

			// The empty view is displayed when the collection has no items. It
			// should be a sibling
			// of the collection view.
			views.setEmptyView(R.id.list_data, R.id.text_no_data);

			// The sync button sends an update broadcast for this widget.
            Intent updateMailIntent = new Intent(context, MailWidgetProvider_.class);
			// The UPDATE action is matched in MailWidgetProvider_.onReceive, so both strings must
			// stay identical.
			updateMailIntent.setAction("UPDATE");
			updateMailIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The unique data URI keeps the sync broadcasts of different widgets from being merged
            // into one pending intent.
            updateMailIntent.setData(Uri.parse(updateMailIntent.toUri(Intent.URI_INTENT_SCHEME)));
			views.setOnClickPendingIntent(R.id.button_sync,
			        PendingIntent.getBroadcast(context, appWidgetId, updateMailIntent, PendingIntent.FLAG_UPDATE_CURRENT));

			// Individual items of the collection cannot set up their own pending intents;
			// the collection sets up a template and each item sets a fill-in intent.
            Intent toastIntent = MailSwipeActivity_.newBuilder(context)
                    .flags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK).get();
			// The template is completed by the fill-in intent set on each row in
			// MailWidgetService, which adds the state, mail and mode.
			views.setPendingIntentTemplate(R.id.list_data, PendingIntent.getActivity(context, appWidgetId, toastIntent,
			        PendingIntent.FLAG_CANCEL_CURRENT));
		}

		// Instruct the widget manager to update the widget
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}
}
