/*
 * Turns a system back gesture into an ESC key queued on the running game. It does nothing while
 * the activity has no game yet.
 */
package app.account;

import android.window.OnBackInvokedCallback;

import app.strings.GameWorld;
import app.strings.Key;

import com.melvato.granny.MainActivity;

public final class BackCallback implements OnBackInvokedCallback {
    public final MainActivity activity;

    public BackCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

	@Override
	public final void onBackInvoked() {
		GameWorld gameWorld = this.activity.game;
		if (gameWorld != null) {
			Key keyCode = Key.ESC;
			gameWorld.queueSound(keyCode, -1);
		}
	}


}
