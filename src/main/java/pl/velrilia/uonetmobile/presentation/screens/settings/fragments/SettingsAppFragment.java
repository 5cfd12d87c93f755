/*
 * Backs the app-preferences settings screen. Each toggle method flips one boolean that dataManager
 * stores for appState, then re-reads it to set its tick. onResume refreshes every tick and
 * subtitle from storage, so the screen matches the stored values whenever it comes back. Two
 * dialogs edit the non-boolean settings: a list picker for the default view, and a number picker
 * for the grades-new-indicator day count from 1 to 14. Each writes the choice back and updates its
 * subtitle at once.
 */
package pl.velrilia.uonetmobile.presentation.screens.settings.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.NumberPicker;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.presentation.core.fragment.BaseFragment;
import pl.velrilia.uonetmobile.views.settings.SettingsSubtitleView;
import pl.velrilia.uonetmobile.views.settings.SettingsTickView;

public class SettingsAppFragment extends BaseFragment {
    /**
     * Must be assigned before showDaysPicker runs. That method inflates the picker layout with it
     * and no parent; the dialog then supplies the surrounding layout.
     */
    protected LayoutInflater inflater;
    protected SettingsSubtitleView defaultViewSubtitle;
    protected SettingsTickView presenceInvisibleTick;
    protected SettingsTickView pupilPlanTick;
    protected SettingsTickView gradesClickTick;
    protected SettingsSubtitleView daysSubtitle;
    protected SettingsTickView gradesAverageTick;
    protected SettingsTickView filterMailTick;

    /**
     * Flips the stored flag, then reads it back rather than reusing the computed value, so the
     * tick always shows what dataManager holds. The other toggles follow the same pattern.
     */
    protected void toggleGradesClick() {
        dataManager.setGradesClickOverride(appState, !dataManager.isGradesClickOverride(appState));
        gradesClickTick.setChecked(dataManager.isGradesClickOverride(appState));
    }

    protected void toggleFilterMail() {
        dataManager.setFilterMailCaretaker(appState, !dataManager.isFilterMailCaretaker(appState));
        filterMailTick.setChecked(dataManager.isFilterMailCaretaker(appState));
    }

    protected void togglePresenceInvisible() {
        dataManager.setPresenceInvisible(appState, !dataManager.isPresenceInvisible(appState));
        presenceInvisibleTick.setChecked(dataManager.isPresenceInvisible(appState));
    }

    protected void togglePupilPlan() {
        dataManager.setPupilPlan(appState, !dataManager.isPupilPlan(appState));
        pupilPlanTick.setChecked(dataManager.isPupilPlan(appState));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-syncs every control from storage each time the screen resumes, so values changed
        // while it was away show up.
        defaultViewSubtitle.setSubtitleText(getString(dataManager.getTitleResId(appState)));
        presenceInvisibleTick.setChecked(dataManager.isPresenceInvisible(appState));
        pupilPlanTick.setChecked(dataManager.isPupilPlan(appState));
        gradesClickTick.setChecked(dataManager.isGradesClickOverride(appState));
        gradesAverageTick.setChecked(dataManager.isGradesAdditionalAverage(appState));
        filterMailTick.setChecked(dataManager.isFilterMailCaretaker(appState));

        int value = dataManager.getGradesNewIndicator(appState);
        // The singular form is used only for exactly one. For example, 1 gives "1 dnia" and 7
        // gives "7 dni"; the same rule is repeated when the picker is confirmed.
        daysSubtitle.setSubtitleText(value + (value == 1 ? " dnia" : " dni"));
    }

    protected void showDefaultViewPicker() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_default_view_title)
                .setItems(R.array.array_default_view, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row index in array_default_view and is stored as is.
                        // The subtitle then re-reads the title resource that dataManager derives
                        // from it.
                        dataManager.setDefaultView(appState, which);
                        defaultViewSubtitle.setSubtitleText(getString(dataManager.getTitleResId(appState)));

                    }
                })
                .create()
                .show();
    }

    protected void toggleGradesAverage() {
        dataManager.setGradeAverageHeaderVisible(appState, !dataManager.isGradesAdditionalAverage(appState));
        gradesAverageTick.setChecked(dataManager.isGradesAdditionalAverage(appState));
    }

    protected void showDaysPicker() {
        final NumberPicker textPicker = (NumberPicker) inflater.inflate(R.layout.dialog_number_picker, null);
        // Keeps the picker's inner text field from taking focus, so the value changes only by
        // scrolling and no keyboard opens.
        textPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The allowed range is 1 to 14 days, and the current stored value is preselected.
        textPicker.setMinValue(1);
        textPicker.setMaxValue(14);
        textPicker.setValue(dataManager.getGradesNewIndicator(appState));
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.settings_grades_days_choose)
                .setView(textPicker)
                .setPositiveButton(R.string.settings_confirm, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The value is saved only on confirm. Cancel just dismisses the dialog and
                        // leaves storage untouched.
                        dataManager.setGradesNewIndicator(appState, textPicker.getValue());
                        daysSubtitle.setSubtitleText(textPicker.getValue() + (textPicker.getValue() == 1 ? " dnia" : " dni"));
                    }
                })
                .setNegativeButton(R.string.settings_cancel, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }
}
