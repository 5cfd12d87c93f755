/*
 * Wraps a progress dialog with a fixed wait title and message from resources inside a
 * DialogFragment.
 */
package app.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import pl.velrilia.uonetmobile.R;

public class ProgressDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The booleans make the dialog indeterminate and not cancelable, so back cannot close it
        // and the owner must dismiss the fragment.
        return ProgressDialog.show(
                getActivity(),
                getString(R.string.text_please_wait),
                getString(R.string.text_gcm_register),
                true, false
        );
    }
}
