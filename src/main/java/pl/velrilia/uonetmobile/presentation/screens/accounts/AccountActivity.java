/*
 * Shows the details of one account and deletes it once the user confirms. refreshHeader fills the
 * four detail fields from accountEntity, or with a placeholder text when there is none.
 * showDeleteConfirmation opens a yes/no dialog whose yes button calls deleteAccount. deleteAccount
 * clears the account's data and synchronizes pupils. It then restarts navigation at the
 * first-start screen if no account is left, or at the pupil list if any remain.
 */
package pl.velrilia.uonetmobile.presentation.screens.accounts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Pair;
import android.widget.TextView;

import app.data.factory.RepositoryFactory;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.auxilary.enums.RequestType;
import pl.velrilia.uonetmobile.model.entities.inner.AccountEntity;
import pl.velrilia.uonetmobile.presentation.core.activity.TemplateActivity;
import pl.velrilia.uonetmobile.presentation.screens.auxiliary.FirstStartActivity_;
import pl.velrilia.uonetmobile.presentation.screens.pupils.PupilListActivity_;

public class AccountActivity extends TemplateActivity {

    protected TextView textDate;
    protected TextView textLogin;
    protected TextView textSymbol;
    protected TextView textCertificate;

    protected AccountEntity accountEntity;

    protected String missingText;

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected void refreshHeader() {
        super.refreshHeader();

        // With no account, every field shows missingText instead of staying blank.
        if (accountEntity == null) {
            textDate.setText(missingText);
            textLogin.setText(missingText);
            textSymbol.setText(missingText);
            textCertificate.setText(missingText);
        } else {
            textDate.setText(accountEntity.getmCertificateDateFormatted());
            textLogin.setText(accountEntity.getmUserLogin());
            textSymbol.setText(accountEntity.getmClientGroup());
            textCertificate.setText(accountEntity.getmCertificateFormatted());
        }
    }

    public void showDeleteConfirmation() {
        // The negative button has no listener, so choosing no only closes the dialog.
        new AlertDialog
                .Builder(this)
                .setTitle(getString(R.string.text_delete_account_confirm))
                .setMessage(getString(R.string.text_delete_account_confirm_sub))
                .setPositiveButton(getString(R.string.settings_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAccount();
                    }
                })
                .setNegativeButton(getString(R.string.settings_no), null)
                .show();
    }

    protected void deleteAccount() {
        showProgress("Proszę czekać, trwa usuwanie konta");

        // Clearing comes before the account query below, and that query's count decides which
        // screen opens next.
        accountStore.clearAccountData(appState, accountEntity);
        dataStore.synchronize(null, RequestType.PUPILS);

        // Without any remaining account the app starts over, otherwise it returns to the pupil list
        if (RepositoryFactory.get(accountStore, AccountEntity.class).query(appState, new Pair[0]).size() <= 0) {
            // The first-start screen gets an offline state, unlike the pupil list.
            AppState firstStartState = AppState.create();
            firstStartState.setOffline(true);
            // NEW_TASK together with CLEAR_TASK empties the current task, so the back button
            // cannot return to the deleted account's screens.
            FirstStartActivity_
                    .builder(this)
                    .withAppState(firstStartState)
                    .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .start();
        } else {
            AppState pupilListState = AppState.create();
            pupilListState.setOffline(false);
            PupilListActivity_
                    .builder(this)
                    .withAppState(pupilListState)
                    .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .start();
        }

        // The progress dialog is closed only after the next screen has been started, and then this
        // screen finishes.
        dismissProgress();
        finish();
    }

}
