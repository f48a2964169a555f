package app.network.http;

/**
 * Outcome of a stats request: SUCCESS for a 2xx answer, FAIL otherwise.
 */
public enum ResultStatus {
    SUCCESS,
    FAIL
}
