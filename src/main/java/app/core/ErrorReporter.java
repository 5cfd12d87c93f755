/*
 * Sends errors to the local Timber log and, for reportable ones, also to remoteLogger as an
 * ErrorReport; a subclass must set remoteLogger before logErrorAndReport is called.
 */
package app.core;

import app.model.entity.ErrorReport;

import pl.velrilia.uonetmobile.managers.application.BroadcastManager;

import timber.log.Timber;

public class ErrorReporter {
    protected BroadcastManager remoteLogger;

    public void logError(String msg, Throwable e) {
        Timber.e(e, msg);
    }

    public void logErrorAndReport(String msg, Throwable e) {
        // The message goes only into the remote report, and the local log line gets just the
        // throwable.
        remoteLogger.report(new ErrorReport(msg));
        Timber.e(e);
    }

    public void logMessage(String msg) {
        // No-op.
    }
}
