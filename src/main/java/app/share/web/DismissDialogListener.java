/*
 * Dialog button handler that only cancels the dialog it belongs to.
 */
package app.share.web;

import android.content.DialogInterface;

import com.share.share.ShareActivity;

public class DismissDialogListener implements DialogInterface.OnClickListener {

    /**
     * The ShareActivity argument is not kept.
     */
    public DismissDialogListener(ShareActivity shareActivity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
