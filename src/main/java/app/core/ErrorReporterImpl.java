/*
 * Provides a single ErrorReporter for the process, built on first request from the application
 * context. initialize fills remoteLogger from the BroadcastManager_ instance before getInstance
 * returns, so logErrorAndReport can be used straight away. The global view notifier is cleared
 * while the object is built and then restored.
 */
package app.core;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.velrilia.uonetmobile.managers.application.BroadcastManager_;

public final class ErrorReporterImpl extends ErrorReporter {
    private static ErrorReporterImpl instance;
    private Context appContext;

    private ErrorReporterImpl(Context context) {
        this.appContext = context;
    }

    public static ErrorReporterImpl getInstance(Context context) {
        if (instance == null) {
            OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(null);
            instance = new ErrorReporterImpl(context.getApplicationContext());
            instance.initialize();
            OnViewChangedNotifier.replaceNotifier(previous);
        }
        return instance;
    }

    private void initialize() {
        this.remoteLogger = BroadcastManager_.getInstance(appContext);
    }
}
