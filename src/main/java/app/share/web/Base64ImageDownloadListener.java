/*
 * Saves a WebView download that arrives as a base64 data URL as a file in the external Download
 * folder, after checking the write-storage permission, and reports the outcome with a toast.
 */
package app.share.web;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.webkit.DownloadListener;
import android.widget.Toast;

import com.share.share.MainActivityFragment;

import java.io.FileOutputStream;

public class Base64ImageDownloadListener implements DownloadListener {
    public final MainActivityFragment fragment;

    public Base64ImageDownloadListener(MainActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Without the permission it only asks for it (request code 1) and returns; this download
        // is not saved and nothing here retries it.
        if(!(ContextCompat.checkSelfPermission(fragment.context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(fragment.getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            try {
                // The decoded bytes are written as they are under a name built from the current
                // millisecond plus ".png", whatever the mimetype argument says.
                byte[] bitmapArray;
                // Takes the text after the first comma, the payload of a "data:...;base64," URL; a
                // URL with no comma throws ArrayIndexOutOfBoundsException, which the catch turns
                // into the failure toast.
                bitmapArray = Base64.decode(url.split(",")[1], Base64.DEFAULT);
                // 生成文件名
                String imgName = System.currentTimeMillis() + ".png";
                // 生成存储路径
                String path = Environment.getExternalStorageDirectory().toString() + "/Download/" + imgName;
                // 指定path写入数据创建文件
                FileOutputStream fileOutputStream = new FileOutputStream(path);
                // The stream is closed in finally even when the write fails; that exception still
                // reaches the outer catch and its failure toast.
                try {
                    fileOutputStream.write(bitmapArray);
                } finally {
                    fileOutputStream.close();
                }
                // 提示下载成功
                Toast.makeText(fragment.context, "保存图片完成", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                // 提示下载失败
                Toast.makeText(fragment.context, "保存图片失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
