package com.share.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import app.share.web.AppPackages;
import app.share.web.DismissDialogListener;
import app.util2.CoreUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The share choice that MainActivityFragment.startShare opens: a dialog listing the platforms it
 * names ("WX|QQ": WX gives WeChat friends and moments, QQ gives QQ). A pick shares the fragment's
 * share fields there; "取消" (DismissDialogListener) closes the dialog, and the activity ends with it.
 */
public class ShareActivity extends Activity {

    /** The share startShare hands over: the fragment holding the share fields and its IWXAPI, and the thumb (may be null). */
    public static MainActivityFragment fragment;
    public static Bitmap thumb;

    public AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<String> targets = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (String platform : String.valueOf(getIntent().getStringExtra("platforms")).split("\\|")) {
            if (platform.equals("WX")) {
                targets.add("WX");
                labels.add("微信好友");
                targets.add("WXCircle");
                labels.add("微信朋友圈");
            } else if (platform.equals("QQ")) {
                targets.add("QQ");
                labels.add("QQ");
            }
        }
        dialog = new AlertDialog.Builder(this)
                .setTitle("分享到")
                .setItems(labels.toArray(new String[0]), (d, which) -> share(targets.get(which)))
                .setNegativeButton("取消", new DismissDialogListener(this))
                .setOnDismissListener(d -> finish())
                .show();
    }

    /**
     * WeChat: a message of the kind shareShape asks for (1 the image, 2 the title as text, else the
     * page link: shareUrl to friends, shareUrlCircle to moments; text when there is no link, as
     * after ShareInfoCallback) through the fragment's IWXAPI; QQ: a share Intent to the QQ package.
     */
    public void share(String target) {
        if (target.equals("QQ")) {
            String qq = AppPackages.appPackages.get("qq");
            if (!CoreUtils.isPackageInstalled(this, qq)) {
                Toast.makeText(this, "未安装QQ", Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.setPackage(qq);
            intent.putExtra(Intent.EXTRA_SUBJECT, fragment.shareTitle);
            intent.putExtra(Intent.EXTRA_TEXT, (fragment.shareTitle + " " + fragment.shareUrl).trim());
            startActivity(intent);
            return;
        }
        boolean circle = target.equals("WXCircle");
        String url = circle ? fragment.shareUrlCircle : fragment.shareUrl;
        WXMediaMessage message;
        if (fragment.shareShape == 1 && thumb != null) {
            message = new WXMediaMessage(new WXImageObject(thumb));
        } else if (fragment.shareShape == 2 || url == null || url.isEmpty()) {
            message = new WXMediaMessage(new WXTextObject(fragment.shareTitle));
        } else {
            message = new WXMediaMessage(new WXWebpageObject(url));
        }
        message.title = fragment.shareTitle;
        message.description = fragment.shareContent;
        if (thumb != null) {
            message.thumbData = CoreUtils.bitmapToPngBytes(CoreUtils.compressThumbnail(thumb), true);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        req.scene = circle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        if (!fragment.wxApi.sendReq(req)) {
            Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
        }
    }
}
