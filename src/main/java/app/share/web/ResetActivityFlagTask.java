/*
 * Timer task that sets the static MainActivity.backPressed flag to false when it runs, on the
 * Timer's thread.
 */
package app.share.web;

import com.share.share.MainActivity;

import java.util.TimerTask;

public class ResetActivityFlagTask extends TimerTask {
    @Override
    public void run() {
        MainActivity.backPressed = false;
    }

    /**
     * The activity argument is not stored.
     */
    public ResetActivityFlagTask(MainActivity activity) {
    }
}
