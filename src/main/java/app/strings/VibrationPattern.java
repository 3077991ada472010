/*
 * Haptic patterns, each holding a priority and parallel arrays of step timings and amplitudes. In
 * every constant the two arrays have equal length, start with a zero-length, zero-amplitude step,
 * and keep amplitudes within 0 to 255.
 */
package app.strings;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum VibrationPattern {
    HEARTBEAT(0, new long[]{0, 35, 110, 25}, new int[]{0, 255, 0, 170}),
    BUMP(1, new long[]{0, 25}, new int[]{0, 140}),
    PICKUP(1, new long[]{0, 15}, new int[]{0, 100}),
    DROP(1, new long[]{0, 15}, new int[]{0, 100}),
    HIDE(2, new long[]{0, 70}, new int[]{0, 80}),
    ERROR(3, new long[]{0, 70, 90, 70}, new int[]{0, 170, 0, 170}),
    UNLOCK(3, new long[]{0, 25, 45, 25}, new int[]{0, 210, 0, 210}),
    GRANNY_HIT(4, new long[]{0, 50, 80, 50}, new int[]{0, 230, 0, 230}),
    CHASE_START(5, new long[]{0, 180}, new int[]{0, 255}),
    TRAP(6, new long[]{0, 160}, new int[]{0, 255}),
    CAUGHT(7, new long[]{0, 700}, new int[]{0, 255});

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int[] amplitudes;
    /**
     * Ranges from 0 (HEARTBEAT) to 7 (CAUGHT) across the constants, and several share a value.
     */
    private final int priority;
    private final long[] timings;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final int[] getAmplitudes() {
        return this.amplitudes;
    }

    /**
     * Sums every timing; for example, HEARTBEAT gives 0 + 35 + 110 + 25 = 170 and CAUGHT gives
     * 700. Amplitudes do not affect the result.
     */
    public final long getDurationMs() {
        long[] timings = this.timings;
        long sum = 0;
        for (long element : timings) {
            sum += element;
        }
        return sum;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final long[] getTimings() {
        return this.timings;
    }

    private VibrationPattern(int priority, long[] timings, int[] amplitudes) {
        this.priority = priority;
        this.timings = timings;
        this.amplitudes = amplitudes;
    }
}
