package pl.velrilia.uonetmobile.managers.application;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.common.eventbus.EventBus;

import app.model.entity.ErrorReport;
import pl.velrilia.uonetmobile.presentation.widgets.mail.MailWidgetProvider_;
import pl.velrilia.uonetmobile.presentation.widgets.notifications.NotificationWidgetProvider_;
import pl.velrilia.uonetmobile.presentation.widgets.schedule.ScheduleWidgetProvider_;

/**
 * The app-wide event bus and widget broadcasts. Resumed activities are registered on the bus, and
 * every event reaches its subscribers on the main thread, whichever thread posted it.
 */
public class BroadcastManager
{
	protected Context context;

	private final EventBus bus = new EventBus();
	/**
	 * Bound to the main looper, so queued events run on the UI thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void onActivityResumed(final Activity activity)
	{
		// Activities receive events only while resumed. An event posted while one is paused never
		// reaches it.
		register(activity);
	}

	public void onActivityPaused(final Activity activity)
	{
		unregister(activity);
	}

	public void register(final Object subscriber)
	{
		this.bus.register(subscriber);
	}

	public void unregister(final Object subscriber)
	{
		// The bus throws for an object that is not registered, e.g. when onResume failed before
		// registering.
		try
		{
			this.bus.unregister(subscriber);
		} catch (IllegalArgumentException e)
		{
		}
	}

	public void postEvent(final Object event)
	{
		// On the main thread subscribers run at once, before postEvent returns. From any other
		// thread the event is queued and handled later.
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			this.bus.post(event);
		}
		else
		{
			this.mainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					bus.post(event);
				}
			});
		}
	}

	public void report(final ErrorReport report)
	{
		postEvent(report);
	}

	/**
	 * Broadcasts the action to the provider with the ids of all its widgets, as the widgets only
	 * update the ids an intent carries.
	 */
	public void sendAction(final Class<?> provider, final String action)
	{
		// An explicit intent, so only that provider receives the broadcast.
		Intent intent = new Intent(this.context, provider);
		intent.setAction(action);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
				AppWidgetManager.getInstance(this.context).getAppWidgetIds(new ComponentName(this.context, provider)));
		this.context.sendBroadcast(intent);
	}

	public void sendAction(final String action)
	{
		sendAction(MailWidgetProvider_.class, action);
		sendAction(NotificationWidgetProvider_.class, action);
		sendAction(ScheduleWidgetProvider_.class, action);
	}

	public void refresh()
	{
		// Sends UPDATE to all three widget providers.
		sendAction("UPDATE");
	}
}
