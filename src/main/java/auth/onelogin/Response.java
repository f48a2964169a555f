package auth.onelogin;

/**
 * JSON response 的 model 类
 *
 * @param <T> body 类型
 */
public final class Response<T> {

    public int code;
    public String msg;
    public T body;

    /**
     * 成功
     *
     * @return 是否成功
     */
    public final boolean isSuccess() {
        // Only exactly 200 counts as success, so other 2xx codes fail.
        return code == 200;
    }

    @Override
    public final String toString() {
        return "code = " + code + " msg = " + msg + " body = " + body;
    }
}
