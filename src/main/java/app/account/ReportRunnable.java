/*
 * Runnable whose int picks the job: 0 sends the text as a crash report, and any other value opens
 * the text as a URI with a VIEW intent. The report goes through a RemoteClient built from device
 * info and a runKey() reference. The crash file is deleted only when the send returns a
 * SuccessResult, so a failed send leaves it for the next start.
 */
package app.account;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import app.strings.RemoteClient;
import app.strings.SuccessResult;

import com.melvato.granny.MainActivity;

import java.io.File;
import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.text.StringsKt;

public final class ReportRunnable implements Runnable {
    public final int $texts;
    public final MainActivity activity;
    public final String text;

    public ReportRunnable(MainActivity mainActivity, String str, int i) {
        this.$texts = i;
this.activity = mainActivity;
    this.text = str;
    }

	@Override
	public final void run() {
		String str2 = this.text;
		switch (this.$texts) {
			case 0:
				MainActivity mainActivity = this.activity;
				RemoteClient apiClient = new RemoteClient(mainActivity.collectDeviceInfo(), new FunctionRef(0, mainActivity, MainActivity.class, "runKey", "runKey()[B", 2));
				// the first line of the report is sent as its title
				Iterator<String> segments = StringsKt.lineSequence(str2).iterator();
				if (!segments.hasNext()) {
					throw new NoSuchElementException("Sequence is empty.");
				}
				// The report is sent with type "crash", the first line as title, the full text as
				// body, and the app version.
				if (apiClient.sendReport("crash", segments.next(), str2, (String) mainActivity.appVersion.getValue()) instanceof SuccessResult) {
					((File) mainActivity.crashFile.getValue()).delete();
				}
				return;
		}
		Context activity = this.activity;
		try {
			// An unknown scheme or a missing handler only logs a warning.
			activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str2)));
		} catch (Exception e) {
			Log.w("Granny", "cannot open " + str2, e);
		}
	}


}
