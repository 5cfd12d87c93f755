package app.model.group;

import android.content.Context;

import app.data.database.AppDatabaseManager;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CachedModelGroups extends ModelGroups {

    private static CachedModelGroups instance;
    private Context context;

    /**
     * Clears the current view notifier while building, so nothing registers with the caller's
     * context, then restores it. Keeps the application context, not the one passed in.
     */
    public static CachedModelGroups getInstance(Context context) {
        if (instance == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance = new CachedModelGroups(context.getApplicationContext());
            instance.initSource();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private CachedModelGroups(Context context) {
        this.context = context;
    }

    private void initSource() {
        source = AppDatabaseManager.getInstance(context);
    }
}
