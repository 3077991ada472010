package app.account;

import com.melvato.granny.MainActivity;

/** Lets the game, on its own thread, hand work to the activity's UI thread. */
public final class ActivityBridge {
    public final MainActivity activity;

    public ActivityBridge(MainActivity activity) {
        this.activity = activity;
    }

    public void post(Runnable work) {
        activity.runOnUiThread(work);
    }
}
