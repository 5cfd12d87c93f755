/*
 * Shows the latest application log as formatted text on a drawer screen, using a file log appender
 * created where pupil data would otherwise be loaded.
 */
package pl.velrilia.uonetmobile.presentation.screens.settings.debug;

import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import app.logging.FileLogAppender;
import pl.velrilia.uonetmobile.presentation.core.activity.DrawerActivity;

public class SettingsLogsActivity extends DrawerActivity {
	protected TextView logsText;
	private FileLogAppender logAppender;

	protected void showText(Spanned text) {
		logsText.setText(text);
	}

	@Override
	protected void loadPupil() {
		logAppender = new FileLogAppender(this);
	}

	protected void loadLogs() {
		// The log HTML becomes a Spanned and goes through showText, which subclasses may move to
		// another thread; logsText must already be bound.
		showText(Html.fromHtml(logAppender.getLatestLogHtml(true)));
	}

	protected void reloadLogs() {
		logsText.setText("");
		loadLogs();
	}

	@Override
	protected String getScreenName() {
		return null;
	}
}
