/*
 * Keeps one AesStringDecryptor for the process, created on first request. Its errorHandler and
 * context are set before initCipher runs, because initCipher's error paths use both. The global
 * view notifier is set to null during construction and put back afterwards.
 */
package app.core;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AesStringDecryptorImpl extends AesStringDecryptor {
    private static AesStringDecryptorImpl instance;
    private Context appContext;

    private AesStringDecryptorImpl(Context context) {
        this.appContext = context;
    }

    public static AesStringDecryptorImpl getInstance(Context context) {
        if (instance == null) {
            OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(null);
            // Only the application context is kept, so an Activity passed in is not held by the
            // singleton.
            instance = new AesStringDecryptorImpl(context.getApplicationContext());
            instance.initialize();
            OnViewChangedNotifier.replaceNotifier(previous);
        }
        return instance;
    }

    private void initialize() {
        this.errorHandler = ErrorReporterImpl.getInstance(appContext);
        this.context = appContext;
        initCipher();
    }
}
