package pl.velrilia.uonetmobile.presentation.screens.settings.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import app.data.database.AppDatabaseManager;
import app.core.ErrorReporterImpl;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;
import pl.velrilia.uonetmobile.managers.application.ApplicationManager_;
import pl.velrilia.uonetmobile.views.settings.SettingsTickView;

/**
 * Subclass of GeneralSettingsBaseFragment that injects dependencies, inflates the general settings
 * layout, and binds the ticks.
 */
public final class GeneralSettingsFragment extends GeneralSettingsBaseFragment implements HasViews, OnViewChangedListener {
	
	private View rootView;
	private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();
	
	/**
	 * Runs after readArguments, so a saved "mAppState" overrides the "state" argument.
	 */
	private void restoreState(final Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        appState = (AppState) savedInstanceState.getSerializable("mAppState");
    }
	
	public static GeneralSettingsFragmentBuilder builder() {
		return new GeneralSettingsFragmentBuilder();
	}
	
	/**
	 * The key "state" must match GeneralSettingsFragmentBuilder.withState.
	 */
	private void readArguments() {
        final Bundle arguments = this.getArguments();
        if (arguments != null) {
            if (arguments.containsKey("state")) {
                appState = (AppState) arguments.getSerializable("state");
            }
        }
    }
	
	@SuppressWarnings("unchecked")
	@Override
	public <T extends View> T internalFindViewById(final int id) {
		// There is no view tree outside onCreateView to onDestroyView, so lookups return null.
		if (rootView == null) {
			return null;
		}
		return (T) rootView.findViewById(id);
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// The own notifier is active only while initComponents and super.onCreate run, then the
		// previous notifier is restored.
		OnViewChangedNotifier previousContext = OnViewChangedNotifier.replaceNotifier(viewHelper);
		initComponents(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousContext);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
		final ViewGroup container, final Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null) {
		    rootView = inflater.inflate(R.layout.fragment_settings_general, container, false);
		}
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		rootView = null;
		// The view fields are cleared with the view. onResume in the base dereferences them, so
		// they must be bound again before the next resume.
		wifiTick = null;
		pushTick = null;
		pushDivider = null;
		pushGroup = null;
	}
	
	@Override
	public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mAppState", appState);
	}
	
	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		viewHelper.notifyViewChanged(this);
	}
	
	/**
	 * This needs an attached activity for resources and singletons.
	 */
	private void initComponents(final Bundle savedInstanceState) {
		Resources resources = getActivity().getResources();
		OnViewChangedNotifier.registerOnViewChangedListener(this);
        title = resources.getString(R.string.missing_text);
        readArguments();
        appManager = ApplicationManager_.getInstance();
        ErrorReporterImpl.getInstance(getActivity());
        dataManager = AppSettingsProvider.getInstance(getActivity());
        database = AppDatabaseManager.getInstance(getActivity());
        restoreState(savedInstanceState);
        setUp();
	}
    
    @Override
    public void onViewChanged(final HasViews finder) {
        wifiTick = ((SettingsTickView) finder.internalFindViewById(R.id.settings_wifi));
        pushTick = ((SettingsTickView) finder.internalFindViewById(R.id.setting_group_push));
        pushDivider = finder.internalFindViewById(R.id.setting_group_push_divider);
        if (wifiTick != null) {
            wifiTick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleWifi();
                }
            });
        }
        if (pushTick != null) {
            pushTick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePush();
                }
            });
        }
        // pushGroup and pushDivider refer to the same view, so hiding pushGroup in onResume hides
        // the divider.
        this.pushGroup = pushDivider;
        loadPreferences();
    }

    public static class GeneralSettingsFragmentBuilder extends FragmentBuilder<GeneralSettingsFragmentBuilder, GeneralSettingsBaseFragment> {

        @Override
        public GeneralSettingsBaseFragment build() {
            GeneralSettingsFragment fragment = new GeneralSettingsFragment();
            fragment.setArguments(args);
            return fragment;
        }

        public GeneralSettingsFragmentBuilder withState(AppState appState) {
            args.putSerializable("state", appState);
            return this;
        }
    }
}
