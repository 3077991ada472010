/*
 * Looks up the default vibrator once, when the helper is built, and records whether it can vary
 * its strength, alongside fixed audio attributes for vibrations.
 */
package app.account;

import android.content.Context;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.Vibrator;
import android.os.VibratorManager;

import com.melvato.granny.MainActivity;

/** The phone's vibrator, if it has one, and the attributes its buzzes are played with. */
public final class VibrationHelper {
    public final Vibrator vibrator;
    public final boolean amplitudeControl;
    public final AudioAttributes attributes;

    public VibrationHelper(MainActivity activity) {
        int sdk = Build.VERSION.SDK_INT;
        Vibrator found = null;
        // From Android 12 the vibrator comes from VibratorManager, and older versions use the
        // vibrator service directly; the instanceof checks leave vibrator null when a service is
        // missing.
        if (sdk >= Build.VERSION_CODES.S) {
            Object systemService = activity.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
            VibratorManager manager;
            if (systemService instanceof VibratorManager) {
                manager = (VibratorManager) systemService;
            } else {
                manager = null;
            }
            if (manager != null) {
                found = manager.getDefaultVibrator();
            }
        } else {
            Object systemService = activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (systemService instanceof Vibrator) {
                found = (Vibrator) systemService;
            }
        }
        vibrator = found;
        // False whenever there is no vibrator, so callers can check it without a null test.
        amplitudeControl = vibrator != null && vibrator.hasAmplitudeControl();
        attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
    }
}
