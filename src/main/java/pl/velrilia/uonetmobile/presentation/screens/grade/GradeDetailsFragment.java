/*
 * Concrete grade-detail fragment that connects the base class to a layout and the fragment
 * lifecycle. onCreate obtains services, reads grade and app state from the arguments, lets saved
 * state replace them and runs setUp. onCreateView supplies the detail layout, and onViewCreated
 * fires the notifier. Its onViewChanged callback binds every view field, then calls
 * loadPreferences to fill them. onDestroyView clears those references, and a static builder packs
 * the grade and state into the arguments that readArguments unpacks.
 */
package pl.velrilia.uonetmobile.presentation.screens.grade;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import app.core.ErrorReporterImpl;
import app.data.database.AppDatabaseManager;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.managers.application.AppSettingsProvider;
import pl.velrilia.uonetmobile.managers.application.ApplicationManager_;
import pl.velrilia.uonetmobile.model.entities.data.GradeEntity;

public final class GradeDetailsFragment extends GradeDetailsBaseFragment implements HasViews, OnViewChangedListener {
    /**
     * Root view returned from onCreateView; internalFindViewById searches only inside it.
     */
    private View contentView;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    /**
     * Keeps a view the superclass provides and inflates fragment_grades_details only when that is
     * null. attachToRoot is false because the fragment manager attaches the returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);

        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_grades_details, container, false);
        }

        return contentView;
    }

    /**
     * Drops every view reference once the view is destroyed, since the fragment instance can
     * outlive its view. onViewChanged binds fresh ones on the next view creation.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        contentView = null;

        wrapperView = null;
        gradeText = null;
        dateText = null;
        subjectText = null;
        typeText = null;
        entryText = null;
        teacherText = null;
        commentText = null;
        descriptionText = null;
        weightText = null;
        typePrefix = null;
        entryPrefix = null;
        teacherPrefix = null;
        commentPrefix = null;
        descriptionPrefix = null;
        weightPrefix = null;
    }

    @Override
    public <K extends View> K internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so a lookup at those times
        // leaves fields null.
        return contentView == null ? null : (K) contentView.findViewById(id);
    }

    public static GradeDetailsFragmentBuilder builder() {
        return new GradeDetailsFragmentBuilder();
    }

    /**
     * The state and data keys written here must match the ones readArguments reads. They differ
     * from the mAppState and mData keys used for saved state.
     */
    public static class GradeDetailsFragmentBuilder extends FragmentBuilder<GradeDetailsFragmentBuilder, GradeDetailsBaseFragment> {
        @Override
        public GradeDetailsBaseFragment build() {
            GradeDetailsFragment fragment_ = new GradeDetailsFragment();
            fragment_.setArguments(args);
            return fragment_;
        }


        public GradeDetailsFragmentBuilder withAppState(AppState appState) {
            args.putSerializable("state", appState);
            return this;
        }

        public GradeDetailsFragmentBuilder withGrade(GradeEntity grade) {
            args.putSerializable("data", grade);
            return this;
        }

    }

    /**
     * title is set before anything else reads it, because loadPreferences compares every formatted
     * value with it. restoreState runs after readArguments, so values saved across recreation
     * replace the original arguments.
     */
    private void initFragment(Bundle savedInstanceState) {
        final Resources resources = getActivity().getResources();

        // The static call attaches this listener to whichever notifier is current, which onCreate
        // has just made this fragment's own.
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        this.title = resources.getString(R.string.missing_text);
        readArguments();
        this.appManager = ApplicationManager_.getInstance();
        ErrorReporterImpl.getInstance(getActivity());
        this.dataManager = AppSettingsProvider.getInstance(getActivity());
        this.database = AppDatabaseManager.getInstance(getActivity());
        restoreState(savedInstanceState);
        setUp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs while this fragment's notifier is the active one
        OnViewChangedNotifier previousContext = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        initFragment(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts the previous notifier back after super.onCreate, so later registrations elsewhere
        // do not land on this fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousContext);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on this fragment, which binds the views and fills them from
        // grade.
        onViewChangedNotifier.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves appState and grade under their own keys so restoreState can rebuild them when the
        // fragment is recreated.
        super.onSaveInstanceState(outState);
        outState.putSerializable("mAppState", appState);
        outState.putSerializable("mData", grade);
    }

    private void restoreState(Bundle savedInstanceState) {
        // A first creation has no saved bundle, so the arguments alone supply the values.
        if (savedInstanceState == null) {
            return;
        }

        this.appState = (AppState) savedInstanceState.getSerializable("mAppState");
        this.grade = (GradeEntity) savedInstanceState.getSerializable("mData");
    }

    /**
     * Missing arguments or keys leave the fields unchanged. With no data key, grade stays null and
     * loadPreferences shows placeholders.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("state")) {
                appState = (AppState) args.getSerializable("state");
            }
            if (args.containsKey("data")) {
                grade = (GradeEntity) args.getSerializable("data");
            }
        }
    }

    /**
     * Binds each view field by id from contentView, then fills them. An id absent from the layout
     * leaves its field null.
     */
    @Override
    public void onViewChanged(HasViews finder) {
        this.wrapperView = finder.internalFindViewById(R.id.wrapper_layout);
        this.gradeText = finder.internalFindViewById(R.id.text_grade);
        this.dateText = finder.internalFindViewById(R.id.text_date);
        this.subjectText = finder.internalFindViewById(R.id.text_subject);
        this.typeText = finder.internalFindViewById(R.id.text_type);
        this.entryText = finder.internalFindViewById(R.id.text_entry);
        this.teacherText = finder.internalFindViewById(R.id.text_teacher);
        this.commentText = finder.internalFindViewById(R.id.text_comment);
        this.descriptionText = finder.internalFindViewById(R.id.text_description);
        this.weightText = finder.internalFindViewById(R.id.text_weight);
        this.typePrefix = finder.internalFindViewById(R.id.text_type_prefix);
        this.entryPrefix = finder.internalFindViewById(R.id.text_entry_prefix);
        this.teacherPrefix = finder.internalFindViewById(R.id.text_teacher_prefix);
        this.commentPrefix = finder.internalFindViewById(R.id.text_comment_prefix);
        this.descriptionPrefix = finder.internalFindViewById(R.id.text_description_prefix);
        this.weightPrefix = finder.internalFindViewById(R.id.text_weight_prefix);
        loadPreferences();
    }
}
