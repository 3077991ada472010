/*
 * Runnable that opens ChatActivity for the captured values and marks the activity paused just
 * before the launch. The result comes back to the activity under request code 43.
 */
package app.account;

import android.content.Intent;

import com.melvato.granny.ChatActivity;
import com.melvato.granny.MainActivity;

import java.util.HashMap;
import java.util.LinkedHashMap;

public final class ChatLauncher implements Runnable {
    public final MainActivity activity;
    public final LinkedHashMap $canSend;
    public final boolean $rtl;
    public final String $texts;

    public ChatLauncher(MainActivity mainActivity, LinkedHashMap linkedHashMap, boolean z, String str) {
        this.activity = mainActivity;
this.$canSend = linkedHashMap;
this.$rtl = z;
this.$texts = str;
    }

	@Override
	public final void run() {
		MainActivity mainActivity = this.activity;
		LinkedHashMap linkedHashMap = this.$canSend;
		boolean z = this.$rtl;
		String str = this.$texts;
		mainActivity.paused = true;
		// The map is copied into a plain HashMap and sent as the texts extra, the $rtl boolean
		// becomes can_send, and rtl is true only when the $texts string equals "ar".
		mainActivity.startActivityForResult(new Intent(mainActivity, (Class<?>) ChatActivity.class).putExtra("texts", new HashMap(linkedHashMap)).putExtra("can_send", z).putExtra("rtl", str.equals("ar")), 43);
	}


}
