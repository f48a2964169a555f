/*
 * Dialog button handler that shows a download toast and calls fragment.downloadUpdate with the
 * fragment's apkUrl.
 */
package app.share.web;

import android.content.DialogInterface;
import android.widget.Toast;

import com.share.share.MainActivityFragment;

public class DownloadNoticeListener implements DialogInterface.OnClickListener {
    public final MainActivityFragment fragment;

    public DownloadNoticeListener(MainActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Toast.makeText(fragment.context, "已经开始下载，通知栏查看进度", Toast.LENGTH_LONG).show();
        fragment.downloadUpdate(fragment.apkUrl);
        // With updateType 1 the host activity finishes once the download call returns; other
        // values keep it open, as in CancelDialogListener.
        if (fragment.updateType == 1) {
            fragment.getActivity().finish();
        }
    }
}
