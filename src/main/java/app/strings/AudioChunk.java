/*
 * Immutable holder for one block of PCM audio with its sequence number, sample rate, channel count
 * and timestamp; the constructor rejects a null data array and stores that same array without
 * copying it.
 */
package app.strings;

import kotlin.jvm.internal.Intrinsics;

public final class AudioChunk {

    public final int sequence;

    public final int sampleRate;

    public final int channels;

    public final byte[] pcmData;

    public final int timestamp;

    public AudioChunk(int sequence, int sampleRate, int channels, byte[] data, int timestamp) {
        Intrinsics.checkNotNullParameter(data, "data");
        this.sequence = sequence;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.pcmData = data;
        this.timestamp = timestamp;
    }
}
