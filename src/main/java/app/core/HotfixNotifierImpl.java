/*
 * Creates and caches one HotfixNotifier for the app and fills its settings from
 * AppSettingsProvider using the application context. ApplicationManager_.getInstance() is called
 * first and its return value is discarded. The global view notifier is cleared during setup and
 * then restored.
 */
package app.core;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;
import pl.velrilia.uonetmobile.managers.application.ApplicationManager_;

public final class HotfixNotifierImpl extends HotfixNotifier {
    private static HotfixNotifierImpl instance;
    private Context appContext;

    private HotfixNotifierImpl(Context context) {
        this.appContext = context;
    }

    public static HotfixNotifierImpl getInstance(Context context) {
        if (instance == null) {
            OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(null);
            instance = new HotfixNotifierImpl(context.getApplicationContext());
            instance.initialize();
            OnViewChangedNotifier.replaceNotifier(previous);
        }
        return instance;
    }

    private void initialize() {
        ApplicationManager_.getInstance();
        this.settings = AppSettingsProvider.getInstance(appContext);
    }
}
