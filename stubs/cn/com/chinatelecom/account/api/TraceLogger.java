/*
 * Stand-in for the CT carrier's sign-in SDK (outside code that can't be had): the log the SDK
 * writes to.
 */
package cn.com.chinatelecom.account.api;

public interface TraceLogger {
    void info(String tag, String message);

    void debug(String tag, String message);

    void warn(String tag, String message, Throwable throwable);
}
