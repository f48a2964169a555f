package app.sessions;

/**
 * Receives the outcome of a stats table operation: a result object, "success", "faild" or
 * Boolean.FALSE.
 */
public interface SessionCallback {

    void onResult(Object result, boolean more);
}
