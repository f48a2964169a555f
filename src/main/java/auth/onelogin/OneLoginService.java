package auth.onelogin;

import com.welronia.yp.onelogin.callback.QPResultCallback;

/**
 * The login service QPOneLogin holds once init has succeeded.
 */
public interface OneLoginService {

    void preGetToken(QPResultCallback callback);
}
