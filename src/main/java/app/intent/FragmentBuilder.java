/*
 * Fragment builder base, giving each instance its own extras Bundle.
 */
package app.intent;

import android.os.Bundle;

public abstract class FragmentBuilder<I extends FragmentBuilder<I, F>, F> extends BaseBuilder {
    protected Bundle extras = new Bundle();
}
