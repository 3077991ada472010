/*
 * Callback with two modes that share a room reference through an ObjectRef. Mode 0 takes a text
 * string and queues a RoomEventHandler for it on pendingAudio. Mode 1 takes a raw voice packet. It
 * first checks that the referenced room is still current, that a multiplayer session exists, and
 * that voice chat is not off on this room's socket. It then parses the header, assigns the sender
 * a playback handle and passes the audio to NativeAudio.voicePlay.
 */
package app.strings;

import com.melvato.granny.NativeAudio;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;

public final class VoicePacketHandler implements p.l_2 {
    public final int mode;
    public final GameWorld client;
    public final Ref.ObjectRef source;

    public VoicePacketHandler(GameWorld gameContext, Ref.ObjectRef objectRef) {
        this.mode = 0;
        this.client = gameContext;
        this.source = objectRef;
    }

    public VoicePacketHandler(Ref.ObjectRef objectRef, GameWorld gameContext) {
        this.mode = 1;
        this.source = objectRef;
        this.client = gameContext;
    }

    @Override
    public final Object c(Object obj) {
        if (this.mode != 0) {
            byte[] bArr = (byte[]) obj;
            Intrinsics.checkNotNullParameter(bArr, "bytes");
            RoomState roomState = (RoomState) this.source.element;
            // Packets that arrive for a room that has been replaced or left, or with no
            // multiplayer session, are dropped without notice.
            if (roomState != null && this.client.roomState == roomState && this.client.multiplayerSession != null) {
                VoiceState voice = this.client.voiceChat;
                if (!Intrinsics.areEqual(voice.mode, "off") && voice.socket == roomState.room) {
                    // Header: marker byte 1, 32-bit big-endian id, flags byte, 16-bit big-endian value; audio follows at offset 8
                    AudioChunk chunk;
                    // Packets must be 8 to 408 bytes long, which leaves at most 400 bytes of audio
                    // after the header. Any other size, or a first byte other than 1, yields no
                    // chunk, and the packet is ignored.
                    if (bArr.length >= 8 && bArr.length <= 408 && bArr[0] == 1) {
                        int headerSequence = (bArr[1] & 0xff) << 24 | (bArr[2] & 0xff) << 16 | (bArr[3] & 0xff) << 8
                                | bArr[4] & 0xff;
                        int headerChannels = (bArr[6] & 0xff) << 8 | bArr[7] & 0xff;
                        // The last argument is the audio length; for example, a 168-byte packet
                        // carries 160 audio bytes.
                        chunk = new AudioChunk(headerSequence, bArr[5] & 0xff, headerChannels, bArr, bArr.length - 8);
                    } else {
                        chunk = null;
                    }
                    if (chunk != null) {
                        int sequence = chunk.sequence;
                        // Packets that carry the local player's id are skipped.
                        if (sequence != roomState.localPlayerId) {
                            Integer numValueOf;
                            // handles maps a sender id to a playback handle. The lookup and any
                            // new assignment happen together while the map is locked, so other
                            // code that synchronizes on it cannot hand out the same handle in
                            // between.
                            synchronized (voice.handles) {
                                numValueOf = (Integer) voice.handles.get(sequence);
                                if (numValueOf == null) {
                                    // A new sender takes the first candidate from P.m_2.A(0, 3)
                                    // that no other sender holds. If every candidate is taken,
                                    // numValueOf stays null, nothing is stored, and the packet is
                                    // dropped; the sender is tried again with its next packet.
                                    Iterator it = P.m_2.A(0, 3).iterator();
                                    while (true) {
                                        if (!it.hasNext()) {
                                            numValueOf = null;
                                            break;
                                        }
                                        Object next = it.next();
                                        if (!voice.handles.values().contains(Integer.valueOf(((Number) next).intValue()))) {
                                            numValueOf = (Integer) next;
                                            break;
                                        }
                                    }
                                    Integer num = (Integer) numValueOf;
                                    if (num != null) {
                                        numValueOf = num;
                                        voice.handles.put(Integer.valueOf(sequence), Integer.valueOf(numValueOf.intValue()));
                                    }
                                }
                            }
                            if (numValueOf != null) {
                                byte[] pcmData = chunk.pcmData;
                                int timestamp = chunk.timestamp;
                                int channels = chunk.channels;
                                // The offset 8 passed with pcmData matches the header size. Only
                                // the lowest bit of chunk.sampleRate becomes the final boolean
                                // argument.
                                NativeAudio.INSTANCE.voicePlay(numValueOf.intValue(), pcmData, 8, timestamp, channels, (chunk.sampleRate & 1) != 0);
                            }
                        }
                    }
                }
            }
        } else {
            String str = (String) obj;
            Intrinsics.checkNotNullParameter(str, "text");
            // The text is not handled here; it is deferred to a RoomEventHandler that shares the
            // same room reference.
            this.client.pendingAudio.add(new RoomEventHandler(this.source, this.client, str));
        }
        return Unit.INSTANCE;
    }
}
