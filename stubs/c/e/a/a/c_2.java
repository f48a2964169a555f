/*
 * Stand-in for the HTTP callback base of an outside HTTP helper library that can't be had: an
 * okhttp3 Callback whose answer reaches the subclass on the main thread, b(body text) for a 2xx
 * answer, a(error) for a failed call or any other status.
 */
package c.e.a.a;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class c_2 implements Callback {

    private final Handler main = new Handler(Looper.getMainLooper());

    /** Failure: the call failed or the server did not answer 2xx. */
    public abstract void a(Throwable error);

    /** Success: the answer's body as a String. */
    public abstract void b(Object response);

    @Override
    public void onFailure(Call call, IOException e) {
        main.post(() -> a(e));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            if (!response.isSuccessful()) {
                IOException error = new IOException("HTTP " + response.code());
                main.post(() -> a(error));
                return;
            }
            String body = response.body().string();
            main.post(() -> b(body));
        } catch (IOException e) {
            main.post(() -> a(e));
        } finally {
            response.close();
        }
    }
}
