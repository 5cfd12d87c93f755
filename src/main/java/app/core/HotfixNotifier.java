/*
 * Shows an informational dialog at most once in each four-hour window and stores the time of the
 * last showing in AppSettings. showHotfixIfNeeded compares the current time with that stored value
 * and builds the dialog only when enough time has passed. Each way out of the dialog writes the
 * current time back, which starts a new window. A subclass must set settings before any call.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.joda.time.DateTime;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.managers.application.AppSettings;

public class HotfixNotifier {
    protected AppSettings settings;

    protected HotfixNotifier() {
    }

    /**
     * Both buttons close the dialog and record the time; the negative button also opens a store
     * page through an ACTION_VIEW intent started from the given activity.
     */
    private void showHotfixDialog(final Activity activity, int msgTitle, int msgText, DialogInterface.OnDismissListener dismissListener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(msgTitle)
                .setMessage(msgText)
                .setPositiveButton(R.string.settings_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        settings.setHotfixShow(DateTime.now().getMillis());
                    }
                })
                .setNegativeButton(R.string.settings_try_app, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.companion"));
                        activity.startActivity(intent);
                        settings.setHotfixShow(DateTime.now().getMillis());
                    }
                })
                .create();

        // Set after create, so it also runs when the dialog is closed with back, and after either
        // button, because the buttons dismiss the dialog.
        dialog.setOnDismissListener(dismissListener);

        dialog.show();
    }

    public void showHotfixIfNeeded(final Activity activity) {
        long now = DateTime.now().getMillis();
        // 14400000 ms is four hours. If the last showing was at 10:00, the dialog appears again
        // only after 14:00; because the test is strict, exactly four hours is not enough.
        if (now - settings.getHotfixShow() > 14400000L) {
            showHotfixDialog(activity,
                    R.string.hotfix_title,
                    R.string.hotfix_message,
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            settings.setHotfixShow(DateTime.now().getMillis());
                        }
                    });
        }
    }
}
