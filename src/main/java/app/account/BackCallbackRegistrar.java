/*
 * Registers the given back callback with a window's back dispatcher at the default priority.
 */
package app.account;

import android.window.OnBackInvokedDispatcher;

public abstract class BackCallbackRegistrar {
    public static void register(OnBackInvokedDispatcher dispatcher, BackCallback callback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }
}
