/*
 * Function1 whose int picks the job. Case 0 takes a Value and, while a game exists, queues a
 * TaskRunnable with code 3 on the game's pendingAudio list; without a game the value is dropped.
 * ValueTask passes case 0 as the listener of a new UpdateDownloader. Any other case reads
 * assets/lang/<name>.lang fully into a byte array.
 */
package app.account;

import app.core.TaskRunnable;

import app.strings.GameWorld;
import app.strings.Value;

import com.melvato.granny.MainActivity;

import java.io.InputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;

public final class LangLoader implements Function1 {
    public final int $texts;
	public final MainActivity activity;

	public LangLoader(MainActivity mainActivity, int i) {
		this.$texts = i;
this.activity = mainActivity;
	}

    @Override
	public final Object invoke(Object obj) {
		MainActivity mainActivity2 = this.activity;
		switch (this.$texts) {
			case 0:
				Value value = (Value) obj;
				GameWorld gameWorld = mainActivity2.game;
				if (gameWorld != null) {
					TaskRunnable task = new TaskRunnable(3, gameWorld, value);
					gameWorld.pendingAudio.add(task);
				}
				return Unit.INSTANCE;
			default:
				String str = (String) obj;
				byte[] bytes = null;
				try {
					InputStream inputStreamOpen = mainActivity2.getAssets().open("lang/" + str + ".lang");
					byte[] read;
					try {
						read = ByteStreamsKt.readBytes(inputStreamOpen);
					} catch (Throwable th) {
						CloseableKt.closeFinally(inputStreamOpen, th);
						throw th;
					}
					// Passing null to closeFinally just closes the stream after a successful read.
					CloseableKt.closeFinally(inputStreamOpen, null);
					bytes = read;
				} catch (Exception unused) {
					// a missing or unreadable language file yields null
				}
				return bytes;
		}
	}
}
