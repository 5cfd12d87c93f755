/*
 * Shows the details of one exam. The builder stores an AppState and an ExamEntity in the arguments
 * under "state" and "data". onCreate installs this fragment's own notifier, and initialize then
 * registers the fragment as a listener, reads the arguments, fetches its singletons, restores any
 * saved state and calls setUp. After the view is created, the notifier calls onViewChanged, which
 * looks up the text views and calls loadPreferences. onDestroyView drops every view reference
 * again.
 */
package pl.velrilia.uonetmobile.presentation.screens.exam;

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
import pl.velrilia.uonetmobile.model.entities.data.ExamEntity;

public final class ExamDetailsFragment extends pl.velrilia.uonetmobile.presentation.screens.exam.ExamDetailFragment  implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier binder = new OnViewChangedNotifier();

  private View rootView;

  /**
   * Runs after readArguments in initialize, so values saved under "mAppState" and "mData" replace
   * the argument values. A null bundle on first creation leaves the argument values in place.
   */
  private void restoreState(final Bundle savedInstanceState) {
    if (savedInstanceState == null)
      return;
    appState = (AppState) savedInstanceState.getSerializable("mAppState");
    exam = (ExamEntity) savedInstanceState.getSerializable("mData");
  }

  public static pl.velrilia.uonetmobile.presentation.screens.exam.ExamDetailsFragment.Builder newBuilder() {
    return new pl.velrilia.uonetmobile.presentation.screens.exam.ExamDetailsFragment.Builder();
  }

  /**
   * A missing bundle or a missing key leaves that field as it was, so a fragment built without
   * withState or withEntity keeps whatever the superclass set.
   */
  private void readArguments() {
    Bundle arguments = getArguments();
    if (arguments != null) {
      if (arguments.containsKey("state")) {
        appState = (AppState) arguments.getSerializable("state");
      }
      if (arguments.containsKey("data")) {
        exam = (ExamEntity) arguments.getSerializable("data");
      }
    }
  }

  @Override
  public <T extends View> T internalFindViewById(final int id) {
    // Returns null before onCreateView and after onDestroyView, because rootView is null then. The
    // cast is unchecked, so a wrong view type only fails where the result is assigned.
    return rootView == null ? null : (T) rootView.findViewById(id);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Listeners registered during initialization are attached to this fragment's notifier
    final OnViewChangedNotifier previousValue = OnViewChangedNotifier.replaceNotifier(this.binder);
    // initialize runs before super.onCreate, so the fields and setUp are already in place when the
    // superclass's onCreate runs.
    initialize(savedInstanceState);
    super.onCreate(savedInstanceState);
    // Puts the previous notifier back so that registrations made outside this call do not land on
    // this fragment's binder.
    OnViewChangedNotifier.replaceNotifier(previousValue);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A view from the superclass takes precedence; fragment_exam_details is inflated only when the
    // superclass returns null.
    rootView = super.onCreateView(inflater, container, savedInstanceState);
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_exam_details, container, false);
    }
    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The fragment can outlive its view, so every reference is cleared to stop the old view
    // hierarchy from being kept alive.
    rootView = null;
    dateView = null;
    splitShortView = null;
    employeeLabelView = null;
    teacherView = null;
    typeView = null;
    subjectView = null;
    descriptionLabelView = null;
    descriptionView = null;
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    savedInstanceState.putSerializable("mAppState", appState);
    savedInstanceState.putSerializable("mData", exam);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Calls onViewChanged on this fragment, which registered itself in initialize. rootView is
    // already set by onCreateView, so internalFindViewById can resolve the ids.
    binder.notifyViewChanged(this);
  }

  private void initialize(Bundle savedInstanceState) {
    // getActivity() must be non-null here, so this relies on onCreate running while the fragment
    // is attached.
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
    dateView = (TextView) finder.internalFindViewById(R.id.text_date);
    splitShortView = (TextView) finder.internalFindViewById(R.id.text_group);
    employeeLabelView = (TextView) finder.internalFindViewById(R.id.text_teacher_prefix);
    teacherView = (TextView) finder.internalFindViewById(R.id.text_teacher);
    typeView = (TextView) finder.internalFindViewById(R.id.text_type);
    subjectView = (TextView) finder.internalFindViewById(R.id.text_subject);
    descriptionLabelView = finder.internalFindViewById(R.id.text_details_prefix);
    descriptionView = (TextView) finder.internalFindViewById(R.id.text_details);
    // Called only after all the view fields are assigned, so loadPreferences can use them.
    loadPreferences();
  }

  /**
   * build returns an ExamDetailsFragment typed as ExamDetailFragment. The keys "state" and "data"
   * must match the ones readArguments looks for.
   */
  public static class Builder extends FragmentBuilder<Builder, ExamDetailFragment> {

    public ExamDetailFragment  build() {
      pl.velrilia.uonetmobile.presentation.screens.exam.ExamDetailsFragment fragment_ = new pl.velrilia.uonetmobile.presentation.screens.exam.ExamDetailsFragment();
      fragment_.setArguments(args);
      return fragment_;
    }

    public Builder withState(AppState state) {
      args.putSerializable("state", state);
      return this;
    }

    public Builder withEntity(ExamEntity entity) {
      args.putSerializable("data", entity);
      return this;
    }
  }
}
