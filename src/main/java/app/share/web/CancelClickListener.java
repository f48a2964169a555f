package app.share.web;

import android.content.DialogInterface;

/**
 * Cancel button of the missing-app dialog: closes it and nothing else.
 */
public class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
