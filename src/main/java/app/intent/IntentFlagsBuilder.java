/*
 * Fluent builder around one Android Intent: each setter writes to that intent and returns this
 * cast to the self type I, so chained calls keep the subclass type.
 */
package app.intent;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class IntentFlagsBuilder<I extends IntentFlagsBuilder<I>> extends BaseBuilder {

    protected final Context context;
    protected final Intent intent;

    public Intent getIntent() {
        return this.intent;
    }

    public IntentFlagsBuilder(Context context, Class<?> cls) {
        // Makes an explicit intent that targets the given class.
        this(context, new Intent(context, cls));
    }

    public IntentFlagsBuilder(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    public I setFlags(int n) {
        // Intent.setFlags replaces any flags already set rather than combining with them.
        intent.setFlags(n);
        return (I) this;
    }

    public I putBooleanExtra(String name, boolean o) {
        intent.putExtra(name, o);
        return (I) this;
    }

    public I putStringExtra(String name, String o) {
        intent.putExtra(name, o);
        return (I) this;
    }

    public I putSerializableExtra(String name, Serializable o) {
        intent.putExtra(name, o);
        return (I) this;
    }
}
