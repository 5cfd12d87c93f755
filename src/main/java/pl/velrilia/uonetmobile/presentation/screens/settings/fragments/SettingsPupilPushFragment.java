/*
 * A concrete push-settings fragment. During onCreate it injects the API client, push registrar,
 * settings and database; once the view exists it binds the pupil row and five ticks, routing each
 * tick to its toggle. It also decides which threads the base logic runs on. Token registration and
 * the server settings request run on a background executor, while togglePush, refreshViews and
 * showToast are posted to the UI thread, so a toggle goes from the UI thread to the background and
 * back. View fields are cleared in onDestroyView, which makes a late refreshViews skip painting.
 * AppState comes from the "state" argument or from saved state under "mAppState".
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
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;

import app.api.ApiClientProvider;
import app.data.database.AppDatabaseManager;
import app.core.ErrorReporterImpl;
import app.core.PushRegistrarImpl;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsPupilPushFragment extends SettingsPupilPushBaseFragment implements HasViews, OnViewChangedListener {
    /**
     * Null before onCreateView and after onDestroyView.
     */
    private View contentView;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    private void restoreSavedInstanceState(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        appState = (AppState) bundle.getSerializable("mAppState");
    }

    public static PushFragmentBuilder builder() {
        return new PushFragmentBuilder();
    }

    private void injectFragmentArguments() {
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("state")) {
            appState = (AppState) arguments.getSerializable("state");
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Makes init register this fragment with its own notifier, then restores the previous
        // notifier after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        init(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // Falls back to fragment_settings_push when the base builds no view.
        contentView = super.onCreateView(inflater, group, bundle);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_settings_push, group, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
        // Clearing the views makes the base refreshViews return early if a posted refresh or a
        // server reply arrives after the view is gone.
        pupilView = null;
        receiveTick = null;
        gradesTick = null;
        mailTick = null;
        notesTick = null;
        attendanceTick = null;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Read back by restoreSavedInstanceState on recreation. That happens after the arguments
        // are read, so the saved copy takes precedence.
        bundle.putSerializable("mAppState", appState);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Triggers onViewChanged, which binds the views and loads preferences.
        onViewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView;
        return view == null ? null : view.findViewById(id);
    }

    // Injects resources, beans and arguments before the base onCreate runs.
    private void init(Bundle bundle) {
        Resources resources = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        title = resources.getString(R.string.missing_text);
        injectFragmentArguments();
        appManager = ApplicationManager_.getInstance();
        ErrorReporterImpl.getInstance(getActivity());
        dataManager = AppSettingsProvider.getInstance(getActivity());
        database = AppDatabaseManager.getInstance(getActivity());
        // Both must be set before any toggle or onResume, which use them for token registration
        // and the settings request.
        pushService = ApiClientProvider.getInstance(getActivity());
        pushAvailability = PushRegistrarImpl.getInstance(getActivity());
        restoreSavedInstanceState(bundle);
        setUp();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups return null for ids absent from the layout, and each listener is bound only when
        // its view exists.
        pupilView = hasViews.internalFindViewById(R.id.settings_push_pupil);
        receiveTick = hasViews.internalFindViewById(R.id.settings_push_receive);
        gradesTick = hasViews.internalFindViewById(R.id.settings_push_receive_grades);
        mailTick = hasViews.internalFindViewById(R.id.settings_push_receive_mail);
        notesTick = hasViews.internalFindViewById(R.id.settings_push_receive_notes);
        attendanceTick = hasViews.internalFindViewById(R.id.settings_push_receive_presence);
        if (pupilView != null) {
            pupilView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsPupilPushFragment.this.showPupilPicker();
                }
            });
        }
        if (gradesTick != null) {
            gradesTick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsPupilPushFragment.this.toggleGrades();
                }
            });
        }
        if (mailTick != null) {
            mailTick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsPupilPushFragment.this.toggleMail();
                }
            });
        }
        if (notesTick != null) {
            notesTick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsPupilPushFragment.this.toggleNotes();
                }
            });
        }
        if (attendanceTick != null) {
            attendanceTick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsPupilPushFragment.this.toggleAttendance();
                }
            });
        }
        if (receiveTick != null) {
            receiveTick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The master receive tick switches every notification group through toggleAll.
                    SettingsPupilPushFragment.this.toggleAll();
                }
            });
        }
        // Loads pupils only after the views are bound, so updateEnabledStates has ticks to update.
        loadPreferences();
    }

    // Posts the base implementation to the UI thread.
    @Override
    protected void togglePush(final String group, final boolean all) {
        // Keeps the progress-dialog handling and view access on the UI thread whatever thread the
        // caller is on; the delay is zero.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SettingsPupilPushFragment.super.togglePush(group, all);
            }
        }, 0L);
    }

    // Posts the base implementation to the UI thread.
    @Override
    protected void refreshViews() {
        // setPush calls this from its background task, so the view updates and the dialog
        // dismissal are moved to the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SettingsPupilPushFragment.super.refreshViews();
            }
        }, 0L);
    }

    // Posts the base implementation to the UI thread.
    @Override
    protected void showToast(final int resId) {
        // Called from setPush on the background thread when registration fails; the toast is shown
        // on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SettingsPupilPushFragment.super.showToast(resId);
            }
        }, 0L);
    }

    // Runs the base implementation on a background executor.
    @Override
    protected void updatePushSettings(final PupilEntity pupil) {
        // Keeps the request setup off the UI thread; Retrofit's enqueue then carries out the call
        // asynchronously.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SettingsPupilPushFragment.super.updatePushSettings(pupil);
                } catch (Throwable e) {
                    // Errors are handed to the default uncaught-exception handler instead of being
                    // lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    // Runs the base implementation on a background executor.
    @Override
    protected void setPush(final String token, final String group, final PupilEntity pupil, final boolean enabled) {
        // Token registration runs off the UI thread, and the refreshViews that closes it is posted
        // back to the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SettingsPupilPushFragment.super.setPush(token, group, pupil, enabled);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the fragment with AppState in its "state" argument; build returns it typed as the
     * base fragment.
     */
    public static class PushFragmentBuilder extends FragmentBuilder<PushFragmentBuilder, SettingsPupilPushBaseFragment> {
        @Override
        public SettingsPupilPushBaseFragment build() {
            SettingsPupilPushFragment fragment = new SettingsPupilPushFragment();
            fragment.setArguments(args);
            return fragment;
        }

        public PushFragmentBuilder appState(AppState state) {
            args.putSerializable("state", state);
            return this;
        }
    }
}
