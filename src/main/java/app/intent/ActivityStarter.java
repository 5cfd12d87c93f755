/*
 * Object returned by ActivityBuilder.build; its constructor takes a context.
 */
package app.intent;

import android.content.Context;

public final class ActivityStarter {

    public ActivityStarter(Context context) {
    }
}
