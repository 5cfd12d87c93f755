package pl.velrilia.uonetmobile.presentation.screens.settings.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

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
import pl.velrilia.uonetmobile.model.entities.inner.AccountEntity;

/**
 * Subclass of AccountListFragment that injects dependencies, inflates the layout, and binds the
 * list view.
 */
public final class AccountsFragment extends AccountListFragment implements HasViews, OnViewChangedListener {
	
	private View rootView;
	private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();
	
	/**
	 * Runs after readArguments in initComponents, so a saved "mAppState" overrides the "state"
	 * argument.
	 */
	private void restoreState(final Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        appState = (AppState) savedInstanceState.getSerializable("mAppState");
    }
	
	public static AccountsFragmentBuilder builder() {
		return new AccountsFragmentBuilder();
	}
	
	/**
	 * The key "state" must match the key written by AccountsFragmentBuilder.withState.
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
		// Before onCreateView or after onDestroyView there is no view tree, so lookups return
		// null.
		if (rootView == null) {
			return null;
		}
		return (T) rootView.findViewById(id);
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// The own notifier is swapped in while the listener registers in initComponents, then the
		// previous notifier is restored.
		OnViewChangedNotifier previousContext = OnViewChangedNotifier.replaceNotifier(viewHelper);
		initComponents(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousContext);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
		final ViewGroup container, final Bundle savedInstanceState) {
		// The superclass view is used if it provides one; otherwise the accounts layout is
		// inflated.
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null) {
		    rootView = inflater.inflate(R.layout.fragment_settings_accounts, container, false);
		}
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// References to the destroyed view tree are cleared; listView stays null until the next
		// onViewChanged.
		rootView = null;
		listView = null;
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
		// This needs getActivity() to be non-null, so it holds only while the fragment is
		// attached, as during onCreate.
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
	    this.listView = ((ListView) finder.internalFindViewById(R.id.list_data));
	    if (listView != null) {
	        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
                    // The item comes from the adapter, so the trailing add row yields null, which
                    // openAccount handles.
                    AccountEntity account = (AccountEntity) parent.getAdapter().getItem(position);
                    openAccount(account);
                }
            });
	    }
	    loadPreferences();
	}

    public static class AccountsFragmentBuilder extends FragmentBuilder<AccountsFragmentBuilder, AccountListFragment> {

        /**
         * Returns the concrete subclass with the arguments collected by withState.
         */
        public AccountListFragment build() {
            AccountsFragment fragment = new AccountsFragment();
            fragment.setArguments(args);
            return fragment;
        }

        public AccountsFragmentBuilder withState(AppState appState) {
            args.putSerializable("state", appState);
            return this;
        }
    }
}
