/*
 * Result callback whose success calls QPOneLogin's preGetToken with a callback that does nothing
 * on either outcome; its own onFail does nothing.
 */
package app.share.web;

import com.welronia.yp.onelogin.QPOneLogin;
import com.welronia.yp.onelogin.callback.QPResultCallback;
import com.share.share.MainActivityFragment;

public class OneLoginCallback implements QPResultCallback {
    /**
     * The fragment argument is not kept.
     */
    public OneLoginCallback(MainActivityFragment fragment) {

    }

    @Override
    public void onFail(String s) {

    }

    @Override
    public void onSuccess(String s) {
        QPOneLogin.getInstance().preGetToken(new QPResultCallback() {

            @Override
            public void onFail(String s) {

            }

            @Override
            public void onSuccess(String s) {

            }
        });
    }
}
