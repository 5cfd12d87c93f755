package pl.velrilia.uonetmobile.presentation.screens.settings.debug;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

import app.logging.FileLogAppender;
import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.presentation.core.activity.DrawerActivity;

/**
 * Diagnostics: shows the log, shares the log file or the database file, or crashes the app on
 * purpose.
 */
public class SettingsDebugActivity extends DrawerActivity {

	@Override
	protected String getScreenName() {
		return "SETTINGS_DEBUG";
	}

	public void showLogs() {
		SettingsLogsActivity_.createBuilder(this).withAppState(appState).start();
	}

	public void sendLogs() {
		// The shared file is the newest log, named from the appender's base plus "-latest.html".
		File logFile = new File(new FileLogAppender(this).getLogFileBase() + "-latest.html");
		shareFile(logFile, "text/html", R.string.label_logs_send);
	}

	/**
	 * The database of the current state (demo or not) is copied to the cache first, as only the
	 * log and cache folders are shared.
	 */
	public void sendDatabase() {
		File database = getDatabasePath(appState.demo ? "DEMO_DB" : "DB");
		// Each send overwrites the previous copy of the same name.
		File copy = new File(getCacheDir(), database.getName());
		try {
			FileUtils.copyFile(database, copy);
			shareFile(copy, "application/octet-stream", R.string.label_db_send);
		} catch (IOException e) {
			// On a failed copy nothing is shared. The error is only logged.
			logger.logError("Error during copying of the database", e);
		}
	}

	public void triggerCrash() {
		throw new RuntimeException("Crash triggered from the debug settings");
	}

	private void shareFile(File file, String type, int titleResId) {
		// The authority must equal the provider's declared one. A file outside its configured
		// folders makes getUriForFile throw.
		Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(type);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		// Lets the chosen app read the URI without any other permission.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(intent, getString(titleResId)));
	}
}
