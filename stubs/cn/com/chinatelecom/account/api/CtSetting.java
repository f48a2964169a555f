/*
 * Stand-in for the CT carrier's sign-in SDK (outside code that can't be had): the timeouts of a
 * request in milliseconds (connect, read, whole request).
 */
package cn.com.chinatelecom.account.api;

public class CtSetting {
    final int connTimeout;
    final int readTimeout;
    final int totalTimeout;

    public CtSetting(int connTimeout, int readTimeout, int totalTimeout) {
        this.connTimeout = connTimeout;
        this.readTimeout = readTimeout;
        this.totalTimeout = totalTimeout;
    }
}
