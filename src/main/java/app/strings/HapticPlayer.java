package app.strings;

import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import app.account.VibrationHelper;
import kotlin.ranges.RangesKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Plays haptic patterns through the device vibrator. A pattern with higher priority can cut off
 * the one playing now.
 */
public final class HapticPlayer {

    public int priority;       // priority of the pattern currently playing
    public double endTime;     // clock time when the current pattern ends
    public double lastAmount;
    public final Action clock;
    public final VibrationHelper output;

    /** Device intensity index 0..3. */
    public int strength = 2;

    public HapticPlayer(VibrationHelper output, Action clock) {
        this.output = output;
        this.clock = clock;
        // Starts below any non-negative pattern priority, so nothing is blocked before the first
        // play.
        priority = -1;
    }

    /** Play a pattern at full scale. */
    public static void playFull(HapticPlayer player, VibrationPattern haptic) {
        player.play(haptic, 1.0);
    }

    /** Play a pattern, scaled by the given amount and the device intensity. Higher-priority patterns cut lower ones off (setting a new end time); equal or lower priorities
     * are ignored while one is playing. */
    public final void play(VibrationPattern h, double amount) {
        Intrinsics.checkNotNullParameter(h, "h");
        // The intensity scale is picked by strength clamped to 0..3, then multiplied by amount
        // clamped to 0..1. A zero result plays nothing and leaves the current pattern in place.
        double a = GameAssets.hapticScale[RangesKt.coerceIn(this.strength, 0, 3)] * RangesKt.coerceIn(amount, 0.0, 1.0);
        if (a <= 0.0) {
            return;
        }
        double now = ((Number) this.clock.invoke()).doubleValue();
        // While the current pattern runs (now < endTime), only a strictly higher priority replaces
        // it.
        if (now < this.endTime && h.getPriority() <= this.priority) {
            return;
        }
        // The clock is in seconds. For example, 250 ms at now=10.0 gives endTime 10.25. This is
        // set even when the device has no vibrator.
        this.endTime = now + (h.getDurationMs() / 1000.0);
        this.priority = h.getPriority();
        long[] timings = h.getTimings();
        int[] amps = new int[h.getAmplitudes().length];
        for (int index = 0; index < amps.length; index++) {
            // Clamped to 0..255, the amplitude range createWaveform accepts.
            amps[index] = RangesKt.coerceIn((int)(h.getAmplitudes()[index] * a), 0, 255);
        }
        VibrationHelper helper = this.output;
        Vibrator vibrator = helper.vibrator;
        if (vibrator != null && vibrator.hasVibrator()) {
            try {
                VibrationEffect effect;
                if (helper.amplitudeControl) {
                    effect = VibrationEffect.createWaveform(timings, amps, -1);
                } else {
                    // Without amplitude control, lengthen the on-segments by their amplitude instead.
                    long[] durations = new long[timings.length];
                    for (int index = 0; index < timings.length; index++) {
                        long duration;
                        // Index 0 is the initial off delay, odd indices are on and even ones off.
                        // Amplitude 255 on 100 ms gives (1.4+0.8)*100 = 220 ms, and amplitude 0
                        // gives 80 ms. The result is kept within 40..900 ms, and off gaps last at
                        // least 70 ms.
                        if (index == 0) {
                            duration = timings[0];
                        } else if (index % 2 == 1) {
                            double base = Math.max(timings[index], 40L);
                            duration = RangesKt.coerceIn((long) ((amps[index] * 1.4 / 255.0 + 0.8) * base), 40L, 900L);
                        } else {
                            duration = Math.max(timings[index], 70L);
                        }
                        durations[index] = duration;
                    }
                    effect = VibrationEffect.createWaveform(durations, -1);
                }
                vibrator.vibrate(effect, helper.attributes);
            } catch (Exception e) {
                Log.w("Granny", "vibration failed", e);
            }
        }
    }
}
