/*
 * Sets the system bars to show temporarily when the user swipes in from a screen edge.
 */
package app.account;

import android.view.WindowInsetsController;

public abstract class SystemBarsHelper {
	public static void configure(WindowInsetsController controller) {
		controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
	}
}
