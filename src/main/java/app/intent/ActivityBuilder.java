/*
 * Base for activity intent builders, adding an extras bundle and a build step that subclasses
 * complete.
 */
package app.intent;

import android.content.Context;
import android.os.Bundle;

public abstract class ActivityBuilder<I extends ActivityBuilder<I>> extends IntentFlagsBuilder<I> implements Startable {

    protected Bundle bundle;

    public ActivityBuilder(Context context, Class<?> cls) {
        super(context, cls);
    }

    public abstract ActivityStarter buildWithFlags(int i);

    public final ActivityStarter build() {
        // The result of the subclass call is not used; -1 is passed as its flags argument.
        buildWithFlags(-1);
        return new ActivityStarter(this.context);
    }
}
