package app.view;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class InjectionContext {

    private static InjectionContext current;
    /**
     * Keeps registration order and ignores duplicate registrations.
     */
    private final Set<Injectable> listeners = new LinkedHashSet<>();

    /**
     * Returns the previous context so the caller can restore it. Passing null turns registration
     * off.
     */
    public static InjectionContext replaceCurrent(InjectionContext injectionContext) {
        InjectionContext previous = current;
        current = injectionContext;
        return previous;
    }

    /**
     * If no context is current, the injectable is silently dropped.
     */
    public static void register(Injectable injectable) {
        InjectionContext injectionContext = current;
        if (injectionContext != null) {
            injectionContext.listeners.add(injectable);
        }
    }

    public void injectViews(ViewFinder viewFinder) {
        Iterator<Injectable> it = listeners.iterator();
        while (it.hasNext()) {
            it.next().inject(viewFinder);
        }
    }
}
