package app.view;

public interface Injectable {
    /**
     * Called by InjectionContext.injectViews with the finder to resolve views from.
     */
    void inject(ViewFinder finder);
}
