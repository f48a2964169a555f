/*
 * Dialog button handler that cancels the dialog and, when the fragment's updateType is 1, also
 * finishes the host activity.
 */
package app.share.web;

import android.content.DialogInterface;

import com.share.share.MainActivityFragment;

public class CancelDialogListener implements DialogInterface.OnClickListener {
    public final MainActivityFragment fragment;

    public CancelDialogListener(MainActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // Any other updateType leaves the activity open once the dialog closes.
        if (fragment.updateType == 1) {
            fragment.getActivity().finish();
        }
    }
}
