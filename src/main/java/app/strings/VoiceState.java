/*
 * Shared voice chat settings and runtime state for one game. It is read and written by the
 * per-frame voice update, by the menu actions and, through the volatile fields and the
 * synchronized method, by the microphone thread. mode cycles through voiceModes. blocks,
 * countdown, playIndex and playClock hold the state of a mic test.
 */
package app.strings;

import app.achievements.AchievementSync;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class VoiceState {
    /** Voice modes in menu order. */
    public static final List voiceModes = CollectionsKt.listOf(new String[]{"ptt", "open", "off"});

    public String mode = "ptt";
    public double volume = 1.0d;
    public boolean enabled = true;
    public boolean connected;
    public boolean recording;
    public boolean micOpen;
    public boolean micPending;
    public final SoundLevelGate sensitivity;
    public int packetSeq;
    public ArrayList blocks;
    public double countdown;
    public int playIndex;
    public double playClock;
    public boolean resetPending;
    public final ConcurrentHashMap handles = new ConcurrentHashMap();
    public String deviceKey;
    public volatile double loudestDb = -120.0d;
    public volatile AchievementSync socket;
    public volatile int sendState;
    public Function0 onDenied;
    public short[] samples;

    public VoiceState() {
        SoundLevelGate gate = new SoundLevelGate();
        // The sensitivity gate starts at the middle of its 0..2 range, with a -60 dB noise floor.
        gate.level = 1;
        gate.noiseFloorDb = -60.0d;
        this.sensitivity = gate;
    }

    /**
     * Sends at most one reset packet for each time resetPending is raised, and only when a socket
     * is set. The sensitivity hold counter is cleared either way. It is synchronized so the
     * microphone thread and the update loop cannot interleave sequence numbers.
     */
    public final synchronized void sendReset() {
        if (!this.resetPending) {
            return;
        }
        this.resetPending = false;
        this.sensitivity.holdFrames = 0;
        AchievementSync sock = this.socket;
        if (sock != null) {
            int seq = this.packetSeq;
            // The sequence number wraps at 16 bits, so after 65535 the next value is 0.
            this.packetSeq = (seq + 1) & 65535;

            byte[] lastPayload = new byte[0];
            int headerLen = 4; // 1 + 1 + 2

            byte[] packet = new byte[lastPayload.length + headerLen];
            packet[0] = 1;
            packet[1] = 1;
            // The sequence number is written big-endian after the two fixed bytes. For example,
            // 258 gives bytes 1, 1, 1, 2. With an empty payload, the packet is just this 4-byte
            // header.
            packet[2] = (byte)(seq >> 8);
            packet[3] = (byte)seq;
            ArraysKt.copyInto(lastPayload, packet, headerLen, 0, lastPayload.length);

            sock.sendBinary(packet);
        }
    }
}
