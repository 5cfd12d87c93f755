/*
 * Manages per-pupil push-notification settings. loadPreferences picks the usable pupils and a
 * selected one, and refreshViews paints the master and per-group ticks from flags stored in
 * dataManager. onResume also fetches the server's settings for the selected pupil and stores them.
 * A tap on a tick goes to togglePush, which shows a blocking progress dialog and calls setPush to
 * store the new flag and register the push token; setPush ends in refreshViews, which dismisses
 * the dialog. In demo mode no settings are fetched and no token is registered.
 */
package pl.velrilia.uonetmobile.presentation.screens.settings.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Pair;

import java.util.Iterator;
import java.util.List;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.auxilary.enums.CDCPushEnum;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.model.requests.impl.ByIdRequest;
import pl.velrilia.uonetmobile.model.responses.PushResponse;
import pl.velrilia.uonetmobile.presentation.core.fragment.BaseFragment;
import pl.velrilia.uonetmobile.views.settings.SettingsSubtitleView;
import pl.velrilia.uonetmobile.views.settings.SettingsTickView;

import app.data.factory.RepositoryFactory;
import app.api.ApiClient;
import app.core.PushRegistrar;
import app.dialogs.ProgressDialogFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsPupilPushBaseFragment extends BaseFragment {

    protected PushRegistrar pushAvailability;
    protected ApiClient pushService;
    protected SettingsSubtitleView pupilView;
    protected SettingsTickView receiveTick;
    protected SettingsTickView gradesTick;
    protected SettingsTickView mailTick;
    protected SettingsTickView notesTick;
    protected SettingsTickView attendanceTick;
    /**
     * Pupils that have an account and a nonzero term id; their indices match the picker rows.
     */
    private List<PupilEntity> pupils;
    /**
     * The pupil whose settings are shown and changed. When it is null, every tick is unchecked and
     * the group ticks are disabled.
     */
    private PupilEntity selectedPupil;
    /**
     * Non-null only while a toggle is in progress; refreshViews dismisses and clears it.
     */
    private ProgressDialogFragment progressDialog;

    private void updateEnabledStates() {
        // The four group ticks are usable only while the pupil's master receive flag is on.
        gradesTick.setEnabled(selectedPupil != null && dataManager.isReceivePush(selectedPupil));
        mailTick.setEnabled(selectedPupil != null && dataManager.isReceivePush(selectedPupil));
        notesTick.setEnabled(selectedPupil != null && dataManager.isReceivePush(selectedPupil));
        attendanceTick.setEnabled(selectedPupil != null && dataManager.isReceivePush(selectedPupil));
    }

    protected void toggleAttendance() {
        togglePush(CDCPushEnum.ATTENDANCE.getValue(), false);
    }

    protected void showPupilPicker() {
        // Row names are built in list order, so the tapped index maps straight back into pupils.
        String[] nameList = new String[pupils.size()];
        for (int i = 0; i < nameList.length; i++) {
            nameList[i] = pupils.get(i).getFormattedNameAndOwner(getActivity());
        }

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_pupil)
                .setItems(nameList, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedPupil = pupils.get(which);
                        // Shows the newly chosen pupil's stored flags; no server settings are
                        // fetched here.
                        refreshViews();
                    }
                })
                .create()
                .show();
    }

    protected void toggleAll() {
        // The master toggle uses the empty group name. When this turns push off, togglePush also
        // sends an empty token.
        togglePush("", true);
    }

    protected void refreshViews() {
        // Dismisses the progress dialog first, even when the view is gone, so a finished toggle
        // never leaves the dialog showing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // No bound views, for example after the view was destroyed, so there is nothing to paint.
        if (pupilView == null) {
            return;
        }

        pupilView.setSubtitleText(selectedPupil == null ? getString(R.string.missing_valid_pupils) : selectedPupil.getFormattedNameAndOwner(getActivity()));
        // The pupil row opens the picker only when there is a pupil to show.
        pupilView.setClickable(selectedPupil != null);
        receiveTick.setChecked(selectedPupil != null && dataManager.isReceivePush(selectedPupil));
        gradesTick.setChecked(selectedPupil != null && dataManager.isReceivePushForGroup(CDCPushEnum.GRADE.getValue(), selectedPupil));
        mailTick.setChecked(selectedPupil != null && dataManager.isReceivePushForGroup(CDCPushEnum.MAIL.getValue(), selectedPupil));
        notesTick.setChecked(selectedPupil != null && dataManager.isReceivePushForGroup(CDCPushEnum.NOTES.getValue(), selectedPupil));
        attendanceTick.setChecked(selectedPupil != null && dataManager.isReceivePushForGroup(CDCPushEnum.ATTENDANCE.getValue(), selectedPupil));

        updateEnabledStates();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the stored flags at once, then asks the server for fresh ones, which repaint the
        // screen when they arrive.
        refreshViews();
        updatePushSettings(selectedPupil);
    }

    @Override
    protected void loadPreferences() {
        super.loadPreferences();

        // Loads all pupils for appState, then drops those with no account or a zero term id.
        pupils = RepositoryFactory.get(database, PupilEntity.class).query(appState, new Pair[0]);
        Iterator<PupilEntity> it = pupils.iterator();
        // The app state's pupil is kept if set; otherwise the first pupil that survives the filter
        // is chosen. For example, [A without account, B, C] with no state pupil leaves [B, C] with
        // B selected.
        selectedPupil = appState.pupil;
        while (it.hasNext()) {
            PupilEntity p = it.next();
            if (p.getmAccount() == null || p.getmTermId() == 0) {
                it.remove();
                continue;
            }

            if (selectedPupil == null) {
                selectedPupil = p;
            }
        }

        updateEnabledStates();
    }

    protected void toggleGrades() {
        togglePush(CDCPushEnum.GRADE.getValue(), false);
    }

    protected void toggleMail() {
        togglePush(CDCPushEnum.MAIL.getValue(), false);
    }

    protected void toggleNotes() {
        togglePush(CDCPushEnum.NOTES.getValue(), false);
    }

    protected void updatePushSettings(final PupilEntity pupil) {
        // Skipped in demo mode and when there is no pupil.
        if (appState.demo || pupil == null) {
            return;
        }

        // A fresh non-demo state for this pupil, so the request targets the pupil passed in rather
        // than the screen's appState pupil.
        AppState state = AppState.create();
        state.setDemo(false);
        state.setPupil(pupil);
        pushService
                .createPushApi(state)
                .getPushSettings(ByIdRequest.createRequest(getActivity(), pupil.getmID()))
                .enqueue(new Callback<PushResponse>() {
                    @Override
                    public void onResponse(Call<PushResponse> call, Response<PushResponse> response) {
                        // An empty response leaves the stored flags and views unchanged; failures
                        // are ignored the same way.
                        if (response == null || response.body() == null) {
                            return;
                        }

                        PushResponse responseModel = response.body();
                        // Server values overwrite the local master flag and all four group flags
                        // before the screen is repainted.
                        dataManager.setReceivePush(responseModel.getTokenPresent(), pupil);
                        dataManager.setReceivePushForGroup(CDCPushEnum.GRADE.getValue(), responseModel.getGrade(), pupil);
                        dataManager.setReceivePushForGroup(CDCPushEnum.ATTENDANCE.getValue(), responseModel.getAttendance(), pupil);
                        dataManager.setReceivePushForGroup(CDCPushEnum.MAIL.getValue(), responseModel.getMail(), pupil);
                        dataManager.setReceivePushForGroup(CDCPushEnum.NOTES.getValue(), responseModel.getNote(), pupil);

                        refreshViews();
                    }

                    @Override
                    public void onFailure(Call<PushResponse> call, Throwable t) {

                    }
                });
    }

    protected void setPush(String token, String group, final PupilEntity pupil, boolean enabled) {
        // In demo mode or with no pupil, nothing is stored or registered; only the views are
        // refreshed, which also closes the progress dialog.
        if (!appState.demo && pupil != null) {
            // Stores the requested value before registering the token.
            dataManager.setReceivePushForGroup(group, enabled, pupil);

            boolean success = pushAvailability.registerPushToken(getActivity(), pupil, token);

            if (!success) {
                // A failed registration shows a toast; the stored flag is then rewritten from the
                // registration result below.
                showToast(R.string.exception_push_not_available);
            }

            dataManager.setReceivePushForGroup(group, success == enabled, pupil);
        }

        // Runs on every path, so the progress dialog shown by togglePush is always dismissed.
        refreshViews();
    }

    protected void togglePush(String group, boolean all) {
        // Only one dialog is shown at a time, and it cannot be cancelled, so the user waits for
        // setPush to finish.
        if (progressDialog == null) {
            progressDialog = new ProgressDialogFragment();
            progressDialog.setCancelable(false);
            progressDialog.show(getFragmentManager(), "dialog");
        }

        PupilEntity pupil = selectedPupil;
        // The new value is the inverse of the stored flag for this group (with no pupil, none).
        boolean enabled = pupil != null && !dataManager.isReceivePushForGroup(group, pupil);

        // For example, grades stored true gives enabled false, and the stored FCM token is sent
        // with enabled false. When the master toggle turns push off, the token sent is empty
        // instead.
        setPush((all && !enabled) ? "" : dataManager.getFcmToken(), group, pupil, enabled);
    }
}
