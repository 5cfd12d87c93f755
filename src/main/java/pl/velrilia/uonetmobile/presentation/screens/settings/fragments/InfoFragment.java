package pl.velrilia.uonetmobile.presentation.screens.settings.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

/**
 * Subclass of InfoBaseFragment that injects dependencies, inflates the info layout, and binds the
 * version text and contact click.
 */
public final class InfoFragment extends InfoBaseFragment implements HasViews, OnViewChangedListener {
	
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
	
	public static InfoFragmentBuilder builder() {
		return new InfoFragmentBuilder();
	}
	
	/**
	 * The key "state" must match InfoFragmentBuilder.withState.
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
		// The notifier is swapped in only while the listener registers, then restored.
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
		    rootView = inflater.inflate(R.layout.fragment_settings_info, container, false);
		}
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		rootView = null;
		// This is cleared with the view and must be bound again before onResume uses it.
		versionText = null;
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
	
	private void initComponents(final Bundle savedInstanceState) {
		Resources resources = getActivity().getResources();
		OnViewChangedNotifier.registerOnViewChangedListener(this);
        title = resources.getString(R.string.missing_text);
        // appName must be set here, before onResume builds the version string from it.
        appName = resources.getString(R.string.app_name);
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
        this.versionText = ((TextView) finder.internalFindViewById(R.id.text_version));
        // Contact is clickable only if the view exists in the layout.
        View contactView = finder.internalFindViewById(R.id.text_contact);
        if (contactView != null) {
            contactView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendEmail();
                }
            });
        }
        loadPreferences();
    }

    public static class InfoFragmentBuilder extends FragmentBuilder<InfoFragmentBuilder, InfoBaseFragment> {

        @Override
        public InfoBaseFragment build() {
            InfoFragment fragment = new InfoFragment();
            fragment.setArguments(args);
            return fragment;
        }

        public InfoFragmentBuilder withState(AppState appState) {
            args.putSerializable("state", appState);
            return this;
        }
    }
}
