/*
 * Runnable that handles a downloaded APK in one of two ways. Case 0 streams the file into a
 * PackageInstaller session and commits it, asking for the install status as a broadcast; any
 * exception reaches the downloader's listener as TextValue("install"). The other case is posted to
 * the UI thread by UpdateCheckTask. If the app may install packages, it starts case 0 on a new
 * thread. Otherwise it keeps the file on the downloader, signals EmptyValue.second and opens the
 * unknown-sources settings screen for this package.
 */
package app.account;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import app.strings.EmptyValue;
import app.strings.TextValue;

import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

public final class InstallTask implements Runnable {
	public final int $texts;
	public final UpdateDownloader installer;
	public final File apkFile;

	public InstallTask(UpdateDownloader updateDownloader, File file, int i) {
		this.$texts = i;
this.installer = updateDownloader;
		this.apkFile = file;
	}

    @Override
	public final void run() {
		UpdateDownloader updateDownloader3 = this.installer;
		File file = this.apkFile;
		switch (this.$texts) {
			case 0:
				try {
					Activity activity = updateDownloader3.activity;
					PackageInstaller packageInstaller = activity.getPackageManager().getPackageInstaller();
					// Mode 1 is a full install, and the session is tied to this app's own package
					// with the file's exact size.
					PackageInstaller.SessionParams sessionParams = new PackageInstaller.SessionParams(1);
					sessionParams.setAppPackageName(activity.getPackageName());
					sessionParams.setSize(file.length());
					int iCreateSession = packageInstaller.createSession(sessionParams);
					PackageInstaller.Session sessionOpenSession = packageInstaller.openSession(iCreateSession);
					try {
						OutputStream outputStreamOpenWrite = sessionOpenSession.openWrite("granny.apk", 0L, file.length());
						try {
							FileInputStream fileInputStream = new FileInputStream(file);
							try {
								// The copy uses 256 KiB chunks (262144 bytes).
								ByteStreamsKt.copyTo(fileInputStream, outputStreamOpenWrite, 262144);
							} catch (Throwable th) {
								CloseableKt.closeFinally(fileInputStream, th);
								throw th;
							}
							fileInputStream.close();
							// fsync flushes the written bytes to storage before the stream is
							// closed and the session is committed.
							sessionOpenSession.fsync(outputStreamOpenWrite);
						} catch (Throwable th2) {
							CloseableKt.closeFinally(outputStreamOpenWrite, th2);
							throw th2;
						}
						outputStreamOpenWrite.close();
						// the install result is broadcast back to this app
						sessionOpenSession.commit(PendingIntent.getBroadcast(activity, iCreateSession, new Intent("com.melvato.granny.UPDATE_STATUS").setPackage(activity.getPackageName()), (Build.VERSION.SDK_INT >= 31 ? 33554432 : 0) | 134217728).getIntentSender());
					} catch (Throwable th3) {
						CloseableKt.closeFinally(sessionOpenSession, th3);
						throw th3;
					}
					sessionOpenSession.close();
					return;
				} catch (Exception e) {
					Log.w("GrannyUpdate", "install failed", e);
					updateDownloader3.listener.invoke(new TextValue("install"));
					return;
				}
			default:
				Activity activity2 = updateDownloader3.activity;
				// This reports whether the user has allowed this app to install packages.
				if (activity2.getPackageManager().canRequestPackageInstalls()) {
					new Thread(new InstallTask(updateDownloader3, file, 0), "update-install").start();
					return;
				}
				// The APK stays on the downloader while the user is sent to grant the permission.
				updateDownloader3.file = file;
				EmptyValue value = EmptyValue.second;
				updateDownloader3.listener.invoke(value);
				activity2.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + activity2.getPackageName())));
				return;
		}


	}


}
