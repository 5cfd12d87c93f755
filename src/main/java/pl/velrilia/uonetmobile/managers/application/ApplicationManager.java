package pl.velrilia.uonetmobile.managers.application;

import android.app.Application;
import android.content.pm.PackageManager;

import com.google.firebase.FirebaseApp;

import app.logging.FileLogAppender;

import timber.log.Timber;

/**
 * The app's Application class; the manifest names its subclass ApplicationManager_.
 */
public class ApplicationManager extends Application
{
	@Override
	public void onCreate()
	{
		// The subclass has already set its instance before this runs.
		super.onCreate();

		// Every Timber line, including the error reporter's, goes to the log file the logs
		// screen reads.
		Timber.plant(new FileLogAppender(this));
		FirebaseApp.initializeApp(this);
	}

	public String getVersionName()
	{
		try
		{
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
			Timber.e(e);
			// Null when the package cannot be found, so callers must allow for it.
			return null;
		}
	}
}
