/*
 * Stand-in for the CU carrier's sign-in SDK (outside code that can't be had): the log the SDK
 * writes to.
 */
package com.unicom.xiaowo.login;

public interface TraceLogger {
    void info(String tag, String message);

    void warn(String tag, String message, Throwable throwable);

    void error(String tag, String message, Throwable throwable);

    void verbose(String tag, String message);

    void debug(String tag, String message);
}
