/*
 * A concrete news-settings fragment wired in the AndroidAnnotations style. onCreate injects the
 * app state, managers and database before the base onCreate runs. The view is inflated from
 * fragment_settings_news when the base supplies none. Once the view exists, the notifier calls
 * onViewChanged to bind the try-app button and load preferences. AppState arrives through the
 * "state" argument set by NewsFragmentBuilder and is kept across recreation under "mAppState"; the
 * saved copy is read after the argument, so it wins when both exist.
 */
package pl.velrilia.uonetmobile.presentation.screens.settings.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;
import pl.velrilia.uonetmobile.managers.application.ApplicationManager_;

import app.data.database.AppDatabaseManager;
import app.core.ErrorReporterImpl;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsNewsFragment extends SettingsBaseFragment implements HasViews, OnViewChangedListener {
    /**
     * Root view for lookups. It is null before onCreateView and after onDestroyView, and
     * internalFindViewById then returns null.
     */
    private View contentView;
    /**
     * A per-instance notifier: the listener registered during init is attached to it, not to
     * whichever notifier was current.
     */
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    private void restoreSavedInstanceState(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        appState = (AppState) bundle.getSerializable("mAppState");
    }

    public static NewsFragmentBuilder builder() {
        return new NewsFragmentBuilder();
    }

    private void injectFragmentArguments() {
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("state")) {
            appState = (AppState) arguments.getSerializable("state");
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView;
        return view == null ? null : view.findViewById(id);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Swaps in this fragment's notifier so that registerOnViewChangedListener in init attaches
        // here. The previous notifier is restored after the base onCreate, so other fragments keep
        // theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        init(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // Uses the base view if the base builds one; otherwise inflates fragment_settings_news
        // without attaching it, because the fragment manager adds it.
        contentView = super.onCreateView(inflater, group, bundle);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_settings_news, group, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saved under a key distinct from the "state" argument; restoreSavedInstanceState reads it
        // back on recreation.
        bundle.putSerializable("mAppState", appState);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Fires onViewChanged only now that contentView is set, so its lookups can find views.
        onViewChangedNotifier.notifyViewChanged(this);
    }

    // Injects resources, beans and arguments before the base onCreate runs.
    private void init(Bundle bundle) {
        Resources resources = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        title = resources.getString(R.string.missing_text);
        // Arguments are read first and saved state later in init, so a restored AppState replaces
        // the argument copy.
        injectFragmentArguments();
        appManager = ApplicationManager_.getInstance();
        ErrorReporterImpl.getInstance(getActivity());
        dataManager = AppSettingsProvider.getInstance(getActivity());
        database = AppDatabaseManager.getInstance(getActivity());
        restoreSavedInstanceState(bundle);
        // setUp runs last, once every field above has been set.
        setUp();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The button may be absent from the layout. In that case the click binding is skipped, but
        // preferences still load.
        View view = hasViews.internalFindViewById(R.id.button_try_app);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsNewsFragment.this.tryApp();
                }
            });
        }
        // Runs after the view lookup, once per view creation.
        loadPreferences();
    }

    /**
     * Builds the fragment with AppState in its arguments. Call appState before build, since build
     * only attaches the args collected so far.
     */
    public static class NewsFragmentBuilder extends FragmentBuilder<NewsFragmentBuilder, SettingsBaseFragment> {
        @Override
        public SettingsBaseFragment build() {
            SettingsNewsFragment fragment = new SettingsNewsFragment();
            fragment.setArguments(args);
            return fragment;
        }

        public NewsFragmentBuilder appState(AppState state) {
            args.putSerializable("state", state);
            return this;
        }
    }
}
