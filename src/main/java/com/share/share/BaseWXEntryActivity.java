/*
 * Receives callbacks from the WeChat SDK and turns a successful login authorization into tokens
 * handed to MainActivity. onCreate and onNewIntent pass each incoming intent to the IWXAPI, which
 * calls back onReq or onResp on this activity. On a successful auth response, onResp starts a
 * UrlFetchThread that trades the code for a token and reports back through AuthHandler. The
 * handler parses the JSON, forwards the token fields to MainActivity as extras and finishes this
 * activity. Every other path in onReq and onResp finishes the activity at once.
 */
package com.share.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.share.web.UrlFetchThread;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseWXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Read in onCreate to create the API and again in onResp to build the token URL, so it must
     * hold its value before onCreate runs; left at the default, the token request carries an empty
     * appid.
     */
    public String appId = "";
    public String appSecret = "";

    public static final int defaultFlag = 0;

    /**
     * Created in onCreate; onNewIntent uses it with no null check, relying on onCreate having run
     * first, which the activity lifecycle ensures.
     */
    public IWXAPI wxApi;
    public AuthHandler handler;

    public final void handleShowMessage() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before any callback can reach onResp, because onResp passes it to
        // the fetch thread.
        wxApi = WXAPIFactory.createWXAPI(this, appId, false);
        handler = new AuthHandler(this);
        try {

            Intent intent = getIntent();
            wxApi.handleIntent(intent, this);


        } catch (Exception e) {
            // A failure is only printed, so the activity stays open with no path to finish it.
            e.printStackTrace();
        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the newest intent before it is handled.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }


    @Override
    public void onReq(BaseReq req) {
        // Only the show-message type does work, through handleShowMessage, which is empty and
        // final, so a subclass cannot override it.
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX: // 值为3
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX: // 值为4
                handleShowMessage();
                break;
            default:
                break;
        }

        // Every request ends the activity, whatever its type.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Bundle data = new Bundle();
        resp.toBundle(data);

        // A canceled or denied auth, or any other response type, falls to the else branch and
        // finishes.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK) { //微信授权登录
            SendAuth.Resp sendResp = (SendAuth.Resp) resp;

            // 用授权码换取 access_token，结果交给 handler 处理
            String code = sendResp.code;
            // The request runs off the main thread, and the activity stays open until AuthHandler
            // finishes it; the code goes into the URL as received.
            new UrlFetchThread(handler,
                    String.format("https://api.weixin.qq.com/sns/oauth2/access_token" +
                                    "?appid=%s" +
                                    "&secret=%s" +
                                    "&code=%s&grant_type=authorization_code",
                            appId, appSecret, code), 1).start();


        } else {
            finish();
        }
    }


    /**
     * Static nested, so it holds no hidden reference to the activity; the weak reference lets the
     * activity be collected while a fetch is pending, and a late result is then dropped.
     */
    public static class AuthHandler extends Handler {

        //定义弱引用
        public final WeakReference<BaseWXEntryActivity> activityRef;

        public AuthHandler(BaseWXEntryActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // what 为 1 时携带 access_token 接口返回的 JSON；请求失败时没有 result
            if (msg.what == 1 && activityRef.get() != null) {
                Bundle data = msg.getData();

                try {
                    // Worked case: with no result, getString yields "", new JSONObject("") throws
                    // JSONException and the catch finishes the activity; a missing field among the
                    // four also throws and ends the same way.
                    JSONObject json = new JSONObject(data.getString("result", ""));

                    String openId = json.getString("openid");
                    String accessToken = json.getString("access_token");
                    String refreshToken = json.getString("refresh_token");
                    String scope = json.getString("scope");
                    // MainActivity.onNewIntent reads openId, accessToken and refreshToken from
                    // these extras but not scope.
                    Intent intent = new Intent(activityRef.get(), MainActivity.class);
                    //授权成功
                    intent.putExtra("openId", openId);
                    intent.putExtra("accessToken", accessToken);
                    intent.putExtra("refreshToken", refreshToken);
                    intent.putExtra("scope", scope);

                    activityRef.get().startActivity(intent);
                    activityRef.get().finish();
                } catch (JSONException e) {
                    activityRef.get().finish();
                }
            }
        }
    }

}
