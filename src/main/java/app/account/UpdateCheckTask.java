/*
 * Background step of an update that fetches the release asset, signals EmptyValue.third and checks
 * the archive. If the check returns a message, the file is deleted and that message is reported.
 * Otherwise InstallTask case 1 is posted to the UI thread. The finally block clears the
 * downloader's active flag whatever happens, including a null download or an exception.
 */
package app.account;

import app.strings.EmptyValue;
import app.strings.TextValue;

import java.io.File;
import java.util.Locale;

public final class UpdateCheckTask implements Runnable {
    public final UpdateDownloader installer;
    public final String tag;
    public final String assetName;
    public final long size;
    public final int versionCode;

    public UpdateCheckTask(UpdateDownloader updateDownloader, String str, String str2, long j, int i) {
        this.installer = updateDownloader;
this.tag = str;
        this.assetName = str2;
        this.size = j;
        this.versionCode = i;
    }

	@Override
	public final void run() {
		UpdateDownloader updateDownloader = this.installer;
		String str = this.tag;
		String str2 = this.assetName;
		long j = this.size;
		int i = this.versionCode;
		try {
			// Lowercasing with Locale.ROOT keeps the name independent of the device language.
			String lowerCase = str2.toLowerCase(Locale.ROOT);
			File fileFetchApk = updateDownloader.fetchApk(str, lowerCase, j, i);
			// A null download ends the run here without a message to the listener.
			if (fileFetchApk == null) {
				return;
			}
			updateDownloader.listener.invoke(EmptyValue.third);
			String strCheckArchive = updateDownloader.checkArchive(fileFetchApk);
			if (strCheckArchive != null) {
				fileFetchApk.delete();
				updateDownloader.listener.invoke(new TextValue(strCheckArchive));
			} else {
				updateDownloader.activity.runOnUiThread(new InstallTask(updateDownloader, fileFetchApk, 1));
			}
		} finally {
			updateDownloader.active = false;
		}
	}


}
