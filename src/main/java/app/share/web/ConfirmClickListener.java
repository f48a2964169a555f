package app.share.web;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Confirm button of the missing-app dialog: opens its url in whatever app views it.
 */
public class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final String url;

    public ConfirmClickListener(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
