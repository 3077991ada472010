/*
 * Uncaught-exception handler that writes the throwable, the thread name and the stack trace as
 * UTF-8 text to the activity's crash file. It then hands the exception on to the handler that was
 * in place before. Any failure while writing is swallowed, so the earlier handler still runs.
 * GameRunnable reads this file back and reports it when the game next starts.
 */
package app.account;

import android.util.Log;

import com.melvato.granny.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;

import kotlin.text.Charsets;
import kotlin.io.FilesKt;
import kotlin.io.CloseableKt;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final MainActivity activity;
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(MainActivity mainActivity, Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        this.activity = mainActivity;
this.defaultHandler = uncaughtExceptionHandler;
    }

	@Override
	public final void uncaughtException(Thread thread, Throwable th) {
		MainActivity mainActivity = this.activity;
		try {
			File file = (File) mainActivity.crashFile.getValue();
			String name = thread.getName();
			String stackTraceString = Log.getStackTraceString(th);
			// For a crash on the main thread, the text is the exception's toString, a blank line,
			// "thread main", a blank line, then the stack trace.
			String text = th + "\n\nthread " + name + "\n\n" + stackTraceString;
			Charset charset = Charsets.UTF_8;
			FileOutputStream stream = new FileOutputStream(file);
			try {
				FilesKt.writeTextImpl(stream, text, charset);
			} catch (Throwable th2) {
				// closeFinally closes the stream while keeping the write failure as the exception
				// that propagates.
				CloseableKt.closeFinally(stream, th2);
				throw th2;
			}
			stream.close();
		} catch (Throwable ignored) {
			// writing the crash file is best effort
		}
		Thread.UncaughtExceptionHandler uncaughtExceptionHandler = this.defaultHandler;
		if (uncaughtExceptionHandler != null) {
			uncaughtExceptionHandler.uncaughtException(thread, th);
		}
	}


}
