/*
 * Stores and reads the app's settings in the context's default shared preferences. Most toggles
 * are kept per app state by prefixing the key with that state's prefix, while push, token, UUID,
 * widget and counter entries use fixed keys shared by all states. The protected constructor leaves
 * every field empty: a subclass must set context, connectivityManager and logger and then call
 * initPreferences before anything else, since nearly every method goes through preferences and
 * every setter logs through logger. Setters write asynchronously with apply, except the widget
 * entries, which use commit and are on disk before the call returns.
 */
package pl.velrilia.uonetmobile.managers.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import androidx.core.app.ActivityCompat;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.UUID;

import app.core.ErrorReporter;
import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;

public class AppSettings
{
	/**
	 * Set by the subclass; initPreferences opens the default preferences from it and
	 * hasGaPermission checks against it.
	 */
	protected Context context;
	protected ConnectivityManager connectivityManager;
	protected ErrorReporter logger;

	private SharedPreferences preferences;

	protected AppSettings()
	{}

	// Per-state settings keys are prefixed; without a state the "false-" prefix is used.
	private String getKeyPrefix(final AppState appState)
	{
		// For example, a null state turns connect_only_by_wifi into false-connect_only_by_wifi;
		// with a state, the key is its keyPrefix followed by the name.
		return appState == null ? "false-" : "" + appState.keyPrefix;
	}

	/**
	 * Must run after context is set; until it runs, preferences is null and any accessor that uses
	 * it throws a NullPointerException.
	 */
	protected void initPreferences()
	{
		this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
	}

	public void setConnectOnlyByWifi(final AppState appState, final boolean flag)
	{
		this.preferences.edit().putBoolean(getKeyPrefix(appState) + "connect_only_by_wifi", flag).apply();
		this.logger.logMessage("ConnectOnlyByWifi Settings Set To: " + flag);
	}

	public void setFilterMailCaretaker(final AppState appState, final boolean flag)
	{
		this.preferences.edit().putBoolean(getKeyPrefix(appState) + "filter_mail_caretaker", flag).apply();
		this.logger.logMessage("FilterMail Settings Set To: " + flag);
	}

	/**
	 * Returns true without looking at the network when wifi-only is off; otherwise the wifi info
	 * must be present and connected, so a device that reports no wifi network info is refused.
	 */
	public boolean isConnectionAllowed(final AppState appState)
	{
		NetworkInfo wifiInfo = this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		return !isConnectOnlyByWifi(appState) || (wifiInfo != null && wifiInfo.isConnected());
	}

	public void setGradesClickOverride(final AppState appState, final boolean flag)
	{
		this.preferences.edit().putBoolean(getKeyPrefix(appState) + "grades_click_override", flag).apply();
		this.logger.logMessage("GradeClickOverride Settings Set To: " + flag);
	}

	public boolean isConnectOnlyByWifi(final AppState appState)
	{
		return this.preferences.getBoolean(getKeyPrefix(appState) + "connect_only_by_wifi", false);
	}

	public boolean isFilterMailCaretaker(final AppState appState)
	{
		return this.preferences.getBoolean(getKeyPrefix(appState) + "filter_mail_caretaker", false);
	}

	public boolean isPushGrouped()
	{
		// Not per state, and true when never set, unlike most flags here.
		return this.preferences.getBoolean("push_groupped", true);
	}

	public boolean isTokenSent()
	{
		return this.preferences.getBoolean("token_send", false);
	}

	public boolean isPresenceInvisible(final AppState appState)
	{
		return this.preferences.getBoolean(getKeyPrefix(appState) + "presence_invisible", true);
	}

	/**
	 * The key holds the pupil's identifier and no state prefix, so it is shared by all states;
	 * isReceivePush reads it with default false.
	 */
	public void setReceivePush(final boolean flag, final PupilEntity pupil)
	{
		this.preferences.edit().putBoolean("push_" + pupil.getmIdentifier(), flag).apply();
		this.logger.logMessage("ReceivePush Settings Set To: " + flag);
	}

	public void setPresenceInvisible(final AppState appState, final boolean flag)
	{
		this.preferences.edit().putBoolean(getKeyPrefix(appState) + "presence_invisible", flag).apply();
		this.logger.logMessage("PresenceInvisible Settings Set To: " + flag);
	}

	public boolean hasGaPermission()
	{
		return androidx.core.content.ContextCompat.checkSelfPermission(this.context, "pl.velrilia.uonetmobile.permission.GA_PERMISSION") == PackageManager.PERMISSION_GRANTED;
	}

	public boolean isGradesAdditionalAverage(final AppState appState)
	{
		// Same key that setGradeAverageHeaderVisible writes; true when never set.
		return this.preferences.getBoolean(getKeyPrefix(appState) + "grades_additional_average", true);
	}

	public boolean isGradesClickOverride(final AppState appState)
	{
		return this.preferences.getBoolean(getKeyPrefix(appState) + "grades_click_override", false);
	}

	/**
	 * Stores the fixed value 57 under VC; getVersionCode returns 0 until this has run once.
	 */
	public void setVersionCode()
	{
		this.preferences.edit().putInt("VC", 57).apply();

		this.logger.logMessage("VC Settings Set To: " + 57);
	}

	public void setTokenSent(final boolean flag)
	{
		this.preferences.edit().putBoolean("token_send", flag).apply();

		this.logger.logMessage("TokenSent Settings Set To: " + flag);
	}

	public int getTitleResId(final AppState appState)
	{
		// Maps the stored default view 0 to 6 to a section title; an unset value reads as 0, and
		// any out-of-range number such as 9 also gives the schedule title.
		switch (getDefaultView(appState))
		{
			case 0:
				return R.string.title_section_schedule;
			case 1:
				return R.string.title_section_grades;
			case 2:
				return R.string.title_section_absence;
			case 3:
				return R.string.title_section_notes;
			case 4:
				return R.string.title_section_exams;
			case 5:
				return R.string.title_section_homework;
			case 6:
				return R.string.title_section_mail;

			default:
				return R.string.title_section_schedule;
		}
	}

	public void setGradeAverageHeaderVisible(final AppState appState, final boolean flag)
	{
		this.preferences.edit().putBoolean(getKeyPrefix(appState) + "grades_additional_average", flag).apply();
		this.logger.logMessage("GradeAverageHeaderVisible Settings Set To: " + flag);
	}

	public boolean isPupilPlan(final AppState appState)
	{
		return this.preferences.getBoolean(getKeyPrefix(appState) + "pupil_plan", false);
	}

	public boolean isReceivePush(final PupilEntity pupil)
	{
		return this.preferences.getBoolean("push_" + pupil.getmIdentifier(), false);
	}

	public void removeFlagWidget(final int widgetId)
	{
		this.logger.logMessage("Flag entry for Widget " + widgetId + " was removed");

		// commit writes synchronously, so the removal is on disk before return; afterwards
		// isWidgetFlagSet reads its default of true again.
		this.preferences.edit().remove("flag_widget-" + widgetId).commit();
	}

	/**
	 * An empty stored string counts as missing, so a random UUID is made and saved once and later
	 * calls return the same value; the UUID is logged on every call.
	 */
	public String getOrCreateUuid()
	{
		String uuid = this.preferences.getString("UUID", "");
		if ("".equals(uuid))
		{
			uuid = UUID.randomUUID().toString();
			this.preferences.edit().putString("UUID", uuid).apply();
		}

		this.logger.logMessage("UUID " + uuid + " was set");

		return uuid;
	}

	public int getVersionCode()
	{
		return this.preferences.getInt("VC", 0);
	}

	/**
	 * An empty group name falls back to the pupil-wide key; otherwise the group is lowercased into
	 * the key, so for pupil 12 both Grades and GRADES map to push_12-grades.
	 */
	public void setReceivePushForGroup(final String groupName, final boolean flag, final PupilEntity pupil)
	{
		if ("".equals(groupName))
			setReceivePush(flag, pupil);
		else
			this.preferences.edit().putBoolean("push_" + pupil.getmIdentifier() + "-" + groupName.toLowerCase(), flag).apply();
		this.logger.logMessage("ReceivePush-" + groupName + " Settings Set To: " + flag);
	}

	public void setGradesNewIndicator(final AppState appState, final int data)
	{
		this.preferences.edit().putInt(getKeyPrefix(appState) + "grades_new_indicator", data).apply();
		this.logger.logMessage("GradesDaysIndicator Settings Set To: " + data);
	}

	/**
	 * A stored token wins; when none is stored, Firebase is asked on each call and its answer is
	 * returned without being saved, since only setFcmToken stores it.
	 */
	public String getFcmToken()
	{
		String token = this.preferences.getString("current_fcm_token", "");
		if ("".equals(token))
		{
			token = FirebaseInstanceId.getInstance().getToken();
		}

		return token;
	}

	public long getPubTop()
	{
		return this.preferences.getLong("PubTop", 0);
	}

	/**
	 * The address of the routing rules the login form fetches; a run or test may store another.
	 */
	public String getRoutingRulesUrl()
	{
		return this.preferences.getString("routing_rules_url", "https://routing.example/mobile/RoutingRules.txt");
	}

	public int getGradesNewIndicator(final AppState appState)
	{
		// 7 when no value is stored for the state.
		return this.preferences.getInt(getKeyPrefix(appState) + "grades_new_indicator", 7);
	}

	public int getPupilWidget(final int widgetId)
	{
		return this.preferences.getInt("pupil_widget-" + widgetId, 0);
	}

	public void removePupilWidget(final int widgetId)
	{
		this.logger.logMessage("Entry for Widget " + widgetId + " was removed");

		// After removal, getPupilWidget returns 0 for this widget.
		this.preferences.edit().remove("pupil_widget-" + widgetId).commit();
	}

	/**
	 * Follows the same key rule as setReceivePushForGroup; missing entries read as false.
	 */
	public boolean isReceivePushForGroup(final String groupName, final PupilEntity pupil)
	{
		if ("".equals(groupName))
			return isReceivePush(pupil);
		else
			return this.preferences.getBoolean("push_" + pupil.getmIdentifier() + "-" + groupName.toLowerCase(), false);
	}

	public void setPubTop(final long pubTop)
	{
		this.preferences.edit().putLong("PubTop", pubTop).apply();
		this.logger.logMessage("PubTop Settings Set To: " + pubTop);
	}

	public long getHotfixShow()
	{
		return this.preferences.getLong("hotfix_show", 0);
	}

	public void setPushGrouped(final boolean flag)
	{
		this.preferences.edit().putBoolean("push_groupped", flag).apply();

		this.logger.logMessage("GroupPush Settings Set To: " + flag);
	}

	/**
	 * Asks at most once while permission_asked_ga stays stored: the flag is written before the
	 * grant check, so it is set even when the permission is already granted, and later calls do
	 * nothing.
	 */
	public void requestGaPermission(final Activity activity)
	{
		boolean permissionAsk = this.preferences.getBoolean("permission_asked_ga", false);
		if (!permissionAsk)
		{
			this.preferences.edit().putBoolean("permission_asked_ga", true).apply();
			if (androidx.core.content.ContextCompat.checkSelfPermission(activity, "pl.velrilia.uonetmobile.permission.GA_PERMISSION") != PackageManager.PERMISSION_GRANTED)
			{
				// When a rationale is due, a dialog shows it first; otherwise the request goes out
				// directly. Both paths pass request code 25.
				if (ActivityCompat.shouldShowRequestPermissionRationale(activity, "pl.velrilia.uonetmobile.permission.GA_PERMISSION"))
				{
					final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(R.string.info_permission_message_ga)
							.setTitle(R.string.info_permission_title_ga)
							.setPositiveButton(R.string.settings_confirm, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
										int id)
								{
									// Only dismisses; the dismiss listener set below then sends
									// the request.
									dialog.dismiss();
								}
							});
					AlertDialog dialog = builder.create();
					// The permission is requested once the rationale dialog is closed.
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							ActivityCompat.requestPermissions(activity, new String[] { "pl.velrilia.uonetmobile.permission.GA_PERMISSION" }, 25);
						}
					});
					dialog.show();
				}
				else
				{
					ActivityCompat.requestPermissions(activity, new String[] { "pl.velrilia.uonetmobile.permission.GA_PERMISSION" }, 25);
				}
			}
		}
	}

	public void setDefaultView(final AppState appState, final int data)
	{
		this.preferences.edit().putInt(getKeyPrefix(appState) + "default_view", data).apply();
		this.logger.logMessage("DefaultView Settings Set To: " + data);
	}

	/**
	 * The stored number that getTitleResId maps to a title; 0 when unset.
	 */
	public int getDefaultView(final AppState appState)
	{
		return this.preferences.getInt(getKeyPrefix(appState) + "default_view", 0);
	}

	public void setFcmToken(final String token)
	{
		this.preferences.edit().putString("current_fcm_token", token).apply();

		this.logger.logMessage("Token Setting Set To: " + token);
	}

	public void setPupilPlan(final AppState appState, final boolean flag)
	{
		this.logger.logMessage("Pupil plan Settings Set To: " + flag);
		this.preferences.edit().putBoolean(getKeyPrefix(appState) + "pupil_plan", flag).apply();
	}

	public void setPupilWidget(final int widgetId, final int pupilId)
	{
		this.logger.logMessage("For Widget " + widgetId + " the pupil " + pupilId + " was set");

		// commit, like the other widget entries, so the pupil id is stored before the call
		// returns.
		this.preferences.edit().putInt("pupil_widget-" + widgetId, pupilId).commit();
	}

	public boolean isWidgetFlagSet(final int widgetId)
	{
		// A widget with no stored flag reads as true.
		return this.preferences.getBoolean("flag_widget-" + widgetId, true);
	}

	public void setWidgetFlag(final int widgetId, final boolean flag)
	{
		this.logger.logMessage("For Widget " + widgetId + " the flag " + flag + " was set");

		this.preferences.edit().putBoolean("flag_widget-" + widgetId, flag).commit();
	}

	public void setHotfixShow(final long hotfix)
	{
		this.preferences.edit().putLong("hotfix_show", hotfix).apply();

		this.logger.logMessage("Hotfix Settings Set To: " + hotfix);
	}
}
