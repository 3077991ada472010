/*
 * Runnable whose int picks the job: 0 and 3 finish the activity, 1 suspends audio, 2 wakes native
 * audio and marks it playing, and any other value runs the game thread. The game thread creates
 * the GameWorld and publishes it on the activity and in EntryFactory, together with stop and
 * restart tasks that post cases 1 and 2 to the UI thread. It then reports a leftover crash file
 * and ticks the world about 30 times a second under the activity lock. The loop ends when running
 * is cleared or the game enters QUITTING.
 */
package app.account;

import android.os.SystemClock;
import android.util.Log;

import app.strings.GameState;
import app.strings.GameWorld;

import com.melvato.granny.MainActivity;
import com.melvato.granny.NativeAudio;

import java.io.File;

import kotlin.Result;
import kotlin.io.FilesKt;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import util.EntryFactory;

public final class GameRunnable implements Runnable {
    public final int $texts;
    public final MainActivity activity;

    public GameRunnable(MainActivity mainActivity, int i) {
        this.$texts = i;
this.activity = mainActivity;
    }

	@Override
	public final void run() {
		try {
			switch (this.$texts) {
				case 0:
					this.activity.finish();
					return;
				case 1:
					this.activity.suspendAudio();
					return;
				case 2:
					MainActivity activity = this.activity;
					try {
						NativeAudio.INSTANCE.wake();
					} catch (Throwable th) {
						Log.w("Granny", "audio resume failed", th);
					}
					activity.audioPlaying = true;
					return;
				case 3:
					this.activity.finish();
					return;
			}
			MainActivity mainActivity = this.activity;
			GameWorld gameWorldCreateGame = null;
			try {
				gameWorldCreateGame = mainActivity.createGame();
			} catch (Throwable th) {
				Log.e("Granny", "could not start the game", th);
				SpeechSynthesizer speechSynthesizer = mainActivity.speech;
				speechSynthesizer.speak("The game could not start. " + th.getMessage(), true);
				// When creation fails the loop never starts, and the user hears the failure
				// through speech with the exception message appended.
				return;
			}
			mainActivity.applyDisplayMetrics(gameWorldCreateGame);
			mainActivity.game = gameWorldCreateGame;
			EntryFactory.game = gameWorldCreateGame;
			EntryFactory.stopTask = new ValueTask(mainActivity, 4);
			EntryFactory.restartTask = new ValueTask(mainActivity, 5);
			// A crash file is reported on its own thread so the loop is not delayed;
			// ReportRunnable deletes the file only after a successful send.
			if (((File) mainActivity.crashFile.getValue()).exists()) {
				Object obj;
				try {
					obj = FilesKt.readText((File) mainActivity.crashFile.getValue(), Charsets.UTF_8);
				} catch (Throwable th2) {
					obj = new Result.Failure(th2);
				}
				String str = (String) (obj instanceof Result.Failure ? null : obj);
				if (str != null) {
					new Thread(new ReportRunnable(mainActivity, str, 0), "crash-report").start();
				}
			}
			long jNanoTime = System.nanoTime();
			while (mainActivity.running) {
				if (!mainActivity.audioPlaying) {
					Thread.sleep(50L);
					// The frame clock is reset while audio is paused, so the first tick after
					// resuming does not count the pause as elapsed time.
					jNanoTime = System.nanoTime();
				} else {
					long jNanoTime2 = System.nanoTime();
					// Elapsed time is capped at 0.1 s: a 0.5 s stall still advances the world by
					// only 0.1 s, and a clock step backwards gives 0.
					double dClamp = RangesKt.coerceIn((jNanoTime2 - jNanoTime) / 1.0E9d, 0.0d, 0.1d);
					try {
						synchronized (mainActivity.lock) {
							gameWorldCreateGame.tick(dClamp, SystemClock.uptimeMillis());
						}
					} catch (Throwable th3) {
						Log.e("Granny", "error in the game loop", th3);
						String str2 = "game_loop_error:" + th3;
						// seen drops repeats by message, so an error that throws on every frame is
						// reported once.
						if (mainActivity.seen.add(str2)) {
							String stackTraceString = Log.getStackTraceString(th3);
							new Thread(new UiDispatcher(mainActivity, th3, stackTraceString, 2), "error-report").start();
						}
					}
					if (gameWorldCreateGame.gameState == GameState.QUITTING) {
						mainActivity.runOnUiThread(new GameRunnable(mainActivity, 0));
						return;
					} else {
						// sleep for the rest of a 1/30 s frame
						long jNanoTime3 = 33333333 - (System.nanoTime() - jNanoTime2);
						if (jNanoTime3 > 0) {
							Thread.sleep(jNanoTime3 / 1000000, (int) (jNanoTime3 % 1000000));
						}
						jNanoTime = jNanoTime2;
					}
				}
			}
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	// rethrows checked exceptions such as InterruptedException unchanged
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}


}
