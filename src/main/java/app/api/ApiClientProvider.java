/*
 * Supplies ApiClient either as one lazily built shared instance or as a new instance per call, and
 * fills the inherited errorReporter during construction so every service gets one.
 */
package app.api;

import android.content.Context;

import app.core.ErrorReporterImpl;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ApiClientProvider extends ApiClient {

    private static ApiClientProvider instance;
    private Context context;

    /**
     * Returns a new, unshared instance holding the given context as passed.
     */
    public static ApiClientProvider create(Context context) {
        return new ApiClientProvider(context);
    }

    public static ApiClientProvider getInstance(Context context) {
        if (instance == null) {
            // Clears the current view-change notifier while building and restores it after; the
            // shared instance keeps the application context, not the caller's.
            OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(null);
            instance = new ApiClientProvider(context.getApplicationContext());
            OnViewChangedNotifier.replaceNotifier(previous);
        }
        return instance;
    }

    /**
     * Sets errorReporter in the constructor, so it exists before any service is created.
     */
    private ApiClientProvider(Context context) {
        this.context = context;
        initErrorReporter();
    }

    private void initErrorReporter() {
        errorReporter = ErrorReporterImpl.getInstance(context);
    }
}
