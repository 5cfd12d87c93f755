/*
 * Builds a note detail screen on top of NoteDetailFragment by filling its fields and views by
 * hand. During onCreate a private OnViewChangedNotifier is swapped in so that initialize can
 * register the fragment with it. initialize then reads the builder's arguments, fetches shared
 * managers, lets saved state override the arguments and calls setUp. Once the view exists,
 * onViewCreated fires the notifier, which calls onViewChanged to look up the text views and then
 * loadPreferences. The builder writes the same argument keys that readArguments reads.
 */
package pl.velrilia.uonetmobile.presentation.screens.notes;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.data.database.AppDatabaseManager;
import app.core.ErrorReporterImpl;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;
import pl.velrilia.uonetmobile.managers.application.ApplicationManager_;
import pl.velrilia.uonetmobile.model.entities.data.NoteEntity;

public final class NoteDetailsFragment extends NoteDetailFragment implements HasViews, OnViewChangedListener {
    private View rootView;
    /**
     * Only this fragment's listener is registered here, during onCreate, and it is fired once per
     * created view.
     */
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    /**
     * Runs after readArguments, so values saved across recreation win over the original arguments;
     * a null bundle means a first creation and leaves the arguments in place. The keys must match
     * those in onSaveInstanceState.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) return;
        appState = (AppState) savedInstanceState.getSerializable("mAppState");
        note = (NoteEntity) savedInstanceState.getSerializable("mData");
    }

    public static NoteDetailsFragment.NoteDetailsFragmentBuilder createBuilder() {
        return new NoteDetailsFragment.NoteDetailsFragmentBuilder();
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("state")) {
                appState = (AppState) args.getSerializable("state");
            }

            if (args.containsKey("data")) {
                note = (NoteEntity) args.getSerializable("data");
            }

        }
    }

    /**
     * Before onCreateView or after onDestroyView there is no root, so lookups yield null and
     * onViewChanged would bind null views.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        if (rootView == null) {
            return null;
        }

        return (T) rootView.findViewById(id);
    }

    /**
     * initialize must run while this fragment's notifier is installed, because
     * registerOnViewChangedListener adds the listener to whichever notifier is current; the
     * previous notifier is put back afterwards so other components keep their own.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is kept if it supplies one; otherwise the note layout is inflated
        // without attaching, since the fragment manager attaches the returned view.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_notes_details, container, false);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Dropping the view references lets the old views be released; they are bound again
        // through onViewChanged when a new view is created.
        super.onDestroyView();
        rootView = null;
        dateView = null;
        teacherView = null;
        categoryView = null;
        descriptionView = null;
        descriptionPrefixView = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mAppState", appState);
        outState.putSerializable("mData", note);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Triggers onViewChanged with this fragment as the finder, after rootView has been set in
        // onCreateView.
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier.notifyViewChanged(this);
    }

    /**
     * getActivity must be non-null here, which holds inside onCreate. setUp comes last so it sees
     * the arguments, the managers and any restored state.
     */
    private void initialize(Bundle savedInstanceState) {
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
    public void onViewChanged(HasViews finder) {
        dateView = (TextView)finder.internalFindViewById(R.id.text_date);
        teacherView = (TextView)finder.internalFindViewById(R.id.text_teacher);
        categoryView = (TextView)finder.internalFindViewById(R.id.text_category);
        descriptionView = (TextView)finder.internalFindViewById(R.id.text_description);
        // No cast is written; the target view type is inferred from the field.
        descriptionPrefixView = finder.internalFindViewById(R.id.text_description_prefix);
        loadPreferences();
    }

    public static class NoteDetailsFragmentBuilder extends FragmentBuilder<NoteDetailsFragment.NoteDetailsFragmentBuilder, NoteDetailFragment> {
        public NoteDetailsFragmentBuilder() {
        }

        /**
         * Arguments are kept when the system recreates a fragment, so a rebuilt fragment reads the
         * same note and state back in readArguments.
         */
        public NoteDetailFragment build() {
            NoteDetailsFragment fragment = new NoteDetailsFragment();
            fragment.setArguments(this.args);
            return fragment;
        }

        public NoteDetailsFragment.NoteDetailsFragmentBuilder withState(AppState appState) {
            this.args.putSerializable("state", appState);
            return this;
        }

        public NoteDetailsFragment.NoteDetailsFragmentBuilder withData(NoteEntity note) {
            this.args.putSerializable("data", note);
            return this;
        }
    }
}
