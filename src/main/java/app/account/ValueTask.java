/*
 * Function0 whose int picks the result: 0 returns NativeAudio.INSTANCE.k for the activity, 1 a
 * boolean device check, 2 crash.txt in app storage, and 3 the installed versionName or null. Cases
 * 4 and 5 post GameRunnable cases 1 and 2 to the UI thread, and any other value builds an
 * UpdateDownloader with a LangLoader listener. GameRunnable installs instances 4 and 5 as
 * EntryFactory's stop and restart tasks.
 */
package app.account;

import android.os.Build;

import com.melvato.granny.MainActivity;
import com.melvato.granny.NativeAudio;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.Result;

public final class ValueTask implements Function0 {
	public final int $texts;
    public final MainActivity activity;

    public ValueTask(MainActivity mainActivity, int i) {
        this.$texts = i;
this.activity = mainActivity;
    }

	@Override
	public final Object invoke() {
		boolean z2 = true;
		MainActivity activity = this.activity;
		switch (this.$texts) {
			case 0:
				return NativeAudio.INSTANCE.k(this.activity, 0);
			case 1:
				// emulators are never reported; on a device, report hooks or any installed package from the list
				if (!Arrays.asList("ranchu", "goldfish").contains(Build.HARDWARE)) {
					String fingerprint = Build.FINGERPRINT;
					// All three Build checks must pass before the native check and the package
					// checks run.
					if (!fingerprint.startsWith("generic")) {
						String product = Build.PRODUCT;
						if (!product.startsWith("sdk_") && !product.contains("emulator")) {
							// A true result from r() returns at once, without looking at packages.
							if (NativeAudio.INSTANCE.r()) {
								return z2;
							}
							List names = SuspiciousPackages.names;
							Iterator iterator = names.iterator();
							while (iterator.hasNext()) {
								String packageName = (String) iterator.next();
								Object packageInfo;
								try {
									// getPackageInfo throws when the package is absent, so only an
									// installed package escapes the Result.Failure wrap and gets
									// reported.
									packageInfo = activity.getPackageManager().getPackageInfo(packageName, 0);
								} catch (Throwable th) {
									packageInfo = new Result.Failure(th);
								}
								if (!(packageInfo instanceof Result.Failure)) {
									return z2;
								}
							}
							// The device check returns false only after every listed package
							// lookup has failed.
							return false;
						}
					}
				}
				return false;
			case 2:
				return new File(this.activity.getFilesDir(), "crash.txt");
			case 3:
				Object versionName;
				try {
					MainActivity mainActivity = this.activity;
					versionName = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0).versionName;
				} catch (Throwable th) {
					versionName = new Result.Failure(th);
				}
				// Any lookup failure turns into null instead of an exception.
				return (String) (versionName instanceof Result.Failure ? null : versionName);
			case 4:
				activity.runOnUiThread(new GameRunnable(activity, 1));
				return Unit.INSTANCE;
			case 5:
				activity.runOnUiThread(new GameRunnable(activity, 2));
				return Unit.INSTANCE;
		}
		return new UpdateDownloader(activity, new LangLoader(activity, 0));
	}


}
