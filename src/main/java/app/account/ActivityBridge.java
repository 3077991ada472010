package app.account;

import com.melvato.granny.MainActivity;

/** Lets the game hand work to the activity's UI thread. */
public final class ActivityBridge {
    public final MainActivity activity;

    public ActivityBridge(MainActivity activity) {
        this.activity = activity;
    }
}
