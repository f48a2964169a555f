/*
 * Dialog button handler that shows a toast and starts a new SaveImageTask on the fragment with no
 * arguments.
 */
package app.share.web;

import android.content.DialogInterface;
import android.widget.Toast;

import com.share.share.MainActivityFragment;

public class StartDownloadClickListener implements DialogInterface.OnClickListener {
    public final MainActivityFragment fragment;

    public StartDownloadClickListener(MainActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Toast.makeText(fragment.context, "图片开始下载", Toast.LENGTH_SHORT).show();
        fragment.new SaveImageTask().execute();
    }
}
