/*
 * Draws one schedule home-screen widget and handles its today/tomorrow switch. updateWidget builds
 * views whose list is fed by ScheduleWidgetService_, plus a header date, the pupil name and
 * empty-state text. A per-widget flag in dataSource picks the day: when it is set the widget shows
 * today, and when it is clear it shows tomorrow. The day button broadcasts BUTTON_CLICKED to
 * ScheduleWidgetProvider_, which calls toggleDay to flip the flag, redraw and reload the list.
 * Deleting widgets drops their flags.
 */
package pl.velrilia.uonetmobile.presentation.widgets.schedule;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import org.androidannotations.api.builder.IntentBuilder;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.presentation.core.widget.WidgetTemplate;
import pl.velrilia.uonetmobile.presentation.screens.schedule.ScheduleSwipeActivity_;

public class ScheduleWidgetProvider extends WidgetTemplate {
    @Override
    public void updateWidget(Context context, AppWidgetManager widgetManager, int widgetId, AppState state) {
        super.updateWidget(context, widgetManager, widgetId, state);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.fragment_widget_schedule);

        //Ustawia dane do wyświetlenia
        Intent serviceIntent = new Intent(context, ScheduleWidgetService_.class);
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Setting the intent's own URI as its data makes each widget id's intent distinct under
        // Intent.filterEquals, which ignores extras. Without it, every widget could share one
        // adapter and show the same list.
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.list_data, serviceIntent);

        //Ustawia wyświetlaną datę (dzisiaj lub jutro)
        DateTimeFormatter formatter = DateTimeFormat.forPattern(context.getString(R.string.pattern_date_full));
        // With no pupil the header is blank. Otherwise the flag picks the day: set prints today's
        // date and clear prints tomorrow's.
        String dateString = state.pupil == null ? "" : formatter.print(dataSource.isWidgetFlagSet(widgetId) ? new DateTime() : new DateTime().plusDays(1));

        views.setCharSequence(R.id.text_day, "setText", dateString);

        //Ustawia imię ucznia
        views.setCharSequence(R.id.text_pupil, "setText", state.pupil != null ? state.pupil.getFormattedName(context) : "");

        //Ustawia tekst do wyświetlenia przy braku danych.
        views.setCharSequence(R.id.text_no_data, "setText", context.getString(state.pupil == null ? R.string.text_widget_no_data_pupil : R.string.text_widget_schedule_no_data));
        // The button is hidden without a pupil, because its click handling is wired only inside
        // the block below.
        views.setViewVisibility(R.id.button_day, state.pupil == null ? View.GONE : View.VISIBLE);

        if (state.pupil != null) {
            //Ustawia obsługę przysisku przełączenia z dzisiaj na jutro
            Intent clickIntent = new Intent(context, ScheduleWidgetProvider_.class);
            clickIntent.setAction("BUTTON_CLICKED");
            clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // Using widgetId as the request code keeps each widget's broadcast separate, and
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
            PendingIntent clickPI = PendingIntent.getBroadcast(context, widgetId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            views.setOnClickPendingIntent(R.id.button_day, clickPI);
            // The label names the day the button switches to, so a widget showing today carries
            // the tomorrow label.
            views.setCharSequence(R.id.button_day, "setText", context.getString(dataSource.isWidgetFlagSet(widgetId) ? R.string.text_widget_tomorrow : R.string.text_widget_today));

            //Ustawia podgląd w przypadku braku danych
            views.setEmptyView(R.id.list_data, R.id.text_no_data);

            IntentBuilder intentBuilder = ScheduleSwipeActivity_.builder(context);
            intentBuilder.flags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Intent templateIntent = ((ScheduleSwipeActivity_.IntentBuilder) intentBuilder).get();

            // Each row's fill-in intent from ScheduleWidgetService completes this template, and
            // FLAG_CANCEL_CURRENT replaces any earlier template for this widget id.
            PendingIntent templatePendingIntent = PendingIntent.getActivity(context, widgetId, templateIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            views.setPendingIntentTemplate(R.id.list_data, templatePendingIntent);
        }

        //Aktualizuje widget
        widgetManager.updateAppWidget(widgetId, views);
    }

    public void toggleDay(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        int widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        //Przełącza dzisiaj/jutro i aktualizuje dane
        if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            dataSource.setWidgetFlag(widgetId, !dataSource.isWidgetFlagSet(widgetId));

            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            AppState state = AppState.create();
            // The redraw gets a fresh online state, as the other widget updates do.
            state.setOffline(false);
            updateWidget(context, widgetManager, widgetId, state);

            // updateWidget only redraws the header and button, so this call makes the list run
            // onDataSetChanged again and follow the new day.
            widgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.list_data);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        for (int widgetId : appWidgetIds) {
            dataSource.removeFlagWidget(widgetId);
        }
    }
}
