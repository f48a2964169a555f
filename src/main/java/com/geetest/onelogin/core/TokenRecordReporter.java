/*
 * Posts a token record to the session's API server on a TaskExecutor thread, so the caller does
 * not block. The body holds the process id, the app id and an "opsalt" value. That value is the
 * encrypted risk info wrapped in a JSON object and signed with the session's random string. The
 * server reply is only logged.
 */
package com.geetest.onelogin.core;

import com.geetest.onelogin.model.AuthSession;
import com.geetest.onelogin.encrypt.Encryptor;
import com.geetest.onelogin.crypto.SignUtils;
import com.geetest.onelogin.manager.SdkState;
import com.geetest.onelogin.utils.HttpClientHelper;
import com.geetest.onelogin.utils.LogUtils;
import com.geetest.onelogin.utils.TaskExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRecordReporter {

    public static void reportTokenRecord(final AuthSession session) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public final void run() {
                JSONObject data = new JSONObject();
                try {
                    data.put("process_id", session.getProcessId());
                    data.put("app_id", session.getCustomId());

                    JSONObject signInfo = new JSONObject();
                    signInfo.put("risk_info", Encryptor.encrypt(SdkState.getInstance().getRiskInfo()));

                    // The signing key is the random string set during LoginFlow.start; the same
                    // risk info signed under another session's random string gives a different
                    // opsalt.
                    data.put("opsalt", SignUtils.sign(signInfo.toString(), session.getRandom()));
                } catch (JSONException e) {
                    //ignore
                }
                // The post still runs after a JSONException, with whichever fields were put before
                // the failure.
                LogUtils.log("token_record接口开始请求");
                // The URL is the API server plus "/token_record", with 15000 as the helper's
                // timeout argument.
                String result = HttpClientHelper.post(session.getApiServer() + "/token_record", data, 15000);
                LogUtils.log("token_record接口返回:" + result);
            }
        });
    }

}
