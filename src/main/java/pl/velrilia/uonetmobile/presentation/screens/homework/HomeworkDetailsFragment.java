/*
 * Wires the homework details screen into the fragment lifecycle: onCreate reads the homework and
 * account state, looks up the shared managers and registers the fragment as a view listener, and
 * onCreateView supplies the layout. Once onViewCreated fires, the notifier calls onViewChanged,
 * which binds the fields of BaseHomeworkDetailsFragment and fills them through loadPreferences.
 * State is saved to and restored from the instance bundle under keys that differ from the
 * builder's argument keys. onDestroyView drops every view reference, so a later lookup returns
 * null until a new view is made.
 */
package pl.velrilia.uonetmobile.presentation.screens.homework;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.database.AppDatabaseManager;
import app.core.ErrorReporterImpl;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;
import pl.velrilia.uonetmobile.managers.application.ApplicationManager_;
import pl.velrilia.uonetmobile.model.entities.data.HomeworkEntity;

/**
 * Concrete details screen. Its homework and account state come from builder arguments or from
 * saved instance state, and its views are looked up through its view-change notifier.
 */
public final class HomeworkDetailsFragment extends BaseHomeworkDetailsFragment implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {
    private View rootView;
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier = new org.androidannotations.api.view.OnViewChangedNotifier();

    /**
     * A null bundle means a first start, so the values taken from the arguments stay. Otherwise
     * both fields are overwritten from the bundle, even with null when a key is absent, since
     * getSerializable returns null for a missing key.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }

        this.appState = (AppState) savedInstanceState.getSerializable("mAppState");
        this.homework = (HomeworkEntity) savedInstanceState.getSerializable("mData");
    }

    public static HomeworkDetailsFragmentBuilder newBuilder() {
        return new HomeworkDetailsFragmentBuilder();
    }

    private void readArguments() {
        Bundle args = this.getArguments();

        if (args != null) {
            // Each key is read only when present, so a builder that skips withState or withData
            // leaves that field as it was.
            if (args.containsKey("state")) {
                this.appState = (AppState) args.getSerializable("state");
            }

            if (args.containsKey("data")) {
                this.homework = (HomeworkEntity) args.getSerializable("data");
            }
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView has run or once onDestroyView has cleared rootView.
        return this.rootView == null ? null : this.rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier while initializing, then restores the previous one
        org.androidannotations.api.view.OnViewChangedNotifier previousContext = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier);
        this.initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back the notifier that was current before this call, so nested fragment creation
        // does not leave this fragment's notifier in place.
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may supply its own view; only when it returns null is the details layout
        // inflated, with attachToRoot false because the fragment manager adds the view to the
        // container itself.
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_homework_details, container, false);
        }

        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the references lets the old view hierarchy be released while the fragment stays
        // alive, for example on the back stack; onViewChanged binds them again for the next view.
        this.rootView = null;
        this.dateView = null;
        this.teacherView = null;
        this.subjectView = null;
        this.descriptionView = null;
        this.descriptionPrefixView = null;
        this.attachmentsList = null;
        this.attachmentsLayout = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the mAppState and mData keys that restoreState reads; the builder's state and data
        // keys are only read from arguments.
        outState.putSerializable("mAppState", this.appState);
        outState.putSerializable("mData", this.homework);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // View binding waits until the layout exists. The notifier then calls back into onViewChanged(views),
        // which binds the fields and fills them in.
        this.onViewChangedNotifier.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    private void initialize(Bundle savedInstanceState) {
        Resources resources = this.getActivity().getResources();
        // Registration happens while this fragment's notifier is the current one, which onCreate
        // arranges, so later view-change notifications reach onViewChanged here.
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        this.title = resources.getString(R.string.missing_text);
        // Arguments are read before saved state is restored, so on re-creation the saved homework
        // replaces the one passed to the builder.
        this.readArguments();
        this.clipboard = (ClipboardManager) this.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        this.appManager = ApplicationManager_.getInstance();
        ErrorReporterImpl.getInstance(this.getActivity());
        this.dataManager = AppSettingsProvider.getInstance(this.getActivity());
        this.database = AppDatabaseManager.getInstance(this.getActivity());
        this.restoreState(savedInstanceState);
        // setUp runs last, after the managers, database and restored state are in place.
        this.setUp();
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews views) {
        this.dateView = (TextView) views.internalFindViewById(R.id.text_date);
        this.teacherView = (TextView) views.internalFindViewById(R.id.text_teacher);
        this.subjectView = (TextView) views.internalFindViewById(R.id.text_subject);
        this.descriptionView = (TextView) views.internalFindViewById(R.id.text_description);
        this.descriptionPrefixView = views.internalFindViewById(R.id.text_description_prefix);
        views.internalFindViewById(R.id.text_attachment_prefix);
        this.attachmentsList = (RecyclerView) views.internalFindViewById(R.id.list_attachments);
        this.attachmentsLayout = (LinearLayout) views.internalFindViewById(R.id.layout_attachments);
        // loadPreferences dereferences homework, so by this point homework must have come from the
        // builder or from saved state.
        this.loadPreferences();
    }

    public static class HomeworkDetailsFragmentBuilder extends org.androidannotations.api.builder.FragmentBuilder<HomeworkDetailsFragmentBuilder, BaseHomeworkDetailsFragment> {
        public HomeworkDetailsFragmentBuilder() {
        }

        /**
         * The fragment receives the builder's accumulated arguments bundle, which readArguments
         * reads in onCreate.
         */
        public BaseHomeworkDetailsFragment build() {
            HomeworkDetailsFragment fragment = new HomeworkDetailsFragment();
            fragment.setArguments(this.args);
            return fragment;
        }

        public HomeworkDetailsFragmentBuilder withState(AppState state) {
            this.args.putSerializable("state", state);
            return this;
        }

        public HomeworkDetailsFragmentBuilder withData(HomeworkEntity entity) {
            this.args.putSerializable("data", entity);
            return this;
        }
    }
}
