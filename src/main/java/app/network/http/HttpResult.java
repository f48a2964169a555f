package app.network.http;

/**
 * A stats request's answer: status, the body (also for a failed status) and a warning (the
 * server's Warning header, or the reason a request failed).
 */
public class HttpResult {

    public ResultStatus status;

    public String body;

    public String warning;
}
