/*
 * Carries a message's data plus an optional timestamp and extra value; AliveLogHandler expects
 * data to be a JSON string.
 */
package app.executor;

/**
 * 消息数据封装
 *
 */

public class Payload {

    public Object data;

    public Long timestamp;

    public Object extra;

    public Payload(Object data, Long timestamp, Object extra) {
        this.data = data;
        this.timestamp = timestamp;
        this.extra = extra;
    }
}
