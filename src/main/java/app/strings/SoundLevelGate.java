/*
 * Decides frame by frame whether 16-bit PCM holds speech. It measures the frame's RMS level in
 * dBFS and compares it with a threshold built from an adaptive noise floor. The floor, level and
 * hold counter persist between calls, so frames must arrive in order.
 */
package app.strings;

import kotlin.ranges.RangesKt;

public final class SoundLevelGate {
    public static final double[] floors = {-36.0d, -44.0d, -52.0d};
    public int holdFrames;
    public int level;
    public double noiseFloorDb;
    public static final double[] thresholdOffsets = {16.0d, 11.0d, 7.0d};

    public final boolean detectSpeech(short[] pcm) {
        double db = rmsDb(pcm);
        int idx = P.m_2.g(this.level, 0, 2);
        double floor = floors[idx];
        // The threshold is the tracked floor plus the offset for idx, but never below that idx's
        // fixed floor. For example, with noiseFloorDb -60 and idx 0, max(-44, -36) gives -36 dB.
        double targetFloor = Math.max(this.noiseFloorDb + thresholdOffsets[idx], floor);
        boolean speech = db > targetFloor;
        // The noise floor follows quieter input quickly and rises by at most 0.15 dB per frame.
        double previousFloor = this.noiseFloorDb;
        // Worked example: with a previous floor of -50 and db -60, the new floor is -50 + (-10 ×
        // 0.3) = -53.
        this.noiseFloorDb = (db < previousFloor ? (db - previousFloor) * 0.3d : Math.min(0.15d, db - previousFloor)) + previousFloor;
        if (speech) {
            // After speech, the next 11 silent frames still return true; the 12th brings the
            // counter to 0 and returns false.
            this.holdFrames = 12;
        } else if (this.holdFrames > 0) {
            this.holdFrames--;
        }
        return speech || this.holdFrames > 0;
    }

    public static double rmsDb(short[] pcm) {
        double energy = 0.0d;
        int i = 0;
        int i2 = pcm.length;
        while (i < i2) {
            double sample = pcm[i];
            energy += sample * sample;
            i++;
        }
        // Dividing by 32768 makes full scale 0 dB. An empty array divides by 1 and, like
        // near-silence, yields -120.
        double rms = Math.sqrt(energy / Math.max(1, pcm.length)) / 32768.0d;
        if (rms <= 1.0E-6d) {
            return -120.0d;
        }
        return Math.log10(rms) * 20;
    }
}
