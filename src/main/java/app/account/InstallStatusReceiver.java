/*
 * Turns the installer's status broadcast into a listener call on the UpdateDownloader. A failure
 * reports TextValue("install"), a pending user action launches the confirmation screen and reports
 * EmptyValue.first, and success returns without notifying the listener.
 */
package app.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.strings.EmptyValue;
import app.strings.TextValue;

/**
 * Handles the package installer's status callback for an app update and
 * reports the outcome to the {@link UpdateDownloader}'s listener.
 */
public final class InstallStatusReceiver extends BroadcastReceiver {

    public final UpdateDownloader host;

    public InstallStatusReceiver(UpdateDownloader host) {
        super();
        this.host = host;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // With no status extra, the default 1 is used, which takes the failure path like any value
        // other than -1 or 0.
        int status = intent.getIntExtra("android.content.pm.extra.STATUS", 1);
        // -1 is STATUS_PENDING_USER_ACTION, 0 is STATUS_SUCCESS
        if (status != -1) {
            if (status != 0) {
                Log.w("GrannyUpdate", "install status " + status + ": " + intent.getStringExtra("android.content.pm.extra.STATUS_MESSAGE"));
                host.listener.invoke(new TextValue("install"));
                return;
            }
            return;
        }
        // If the broadcast carries no confirmation intent, the pending case is reported as a
        // failure instead.
        Intent intent2 = (Intent) intent.getParcelableExtra("android.intent.extra.INTENT");
        if (intent2 == null) {
            host.listener.invoke(new TextValue("install"));
        } else {
            host.activity.startActivity(intent2.addFlags(268435456));
            host.listener.invoke(EmptyValue.first);
        }
    }
}
