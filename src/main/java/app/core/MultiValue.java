/*
 * Holds a small value whose meaning is set by the constructor used, as recorded in type. Type 0 is
 * a decoding path of descriptors with per-level indexes, 1 is an HTTP status line built from
 * protocol, code and message, and 2 is an audio recorder with its effects. source, number and
 * messages are reused in each role, so getPath needs an Object[] and an int[] in them, toString
 * case 1 needs a Protocol and a String, and close needs an AudioRecord and a List of AudioEffect.
 * toString picks the text form from type.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.StructureKind;
import okhttp3.Protocol;

import android.media.AudioRecord;
import android.media.audiofx.AudioEffect;

import java.util.List;

public final class MultiValue {
    public final int type;
    public Object source;
    public int number;
    public Object messages;
    /**
     * Marker entry that getPath skips without adding anything to the path.
     */
    private static final Object NONE = new Object();

    /**
     * source and messages stay null here and must be filled before getPath runs.
     */
    public MultiValue() {
        this.type = 0;
    }

    public MultiValue(Protocol protocol, int code, String message) {
        this.type = 1;
        this.source = protocol;
        this.number = code;
        this.messages = message;
    }

    public MultiValue(AudioRecord audioRecord, List list, int value) {
        this.type = 2;
        this.source = audioRecord;
        this.messages = list;
        this.number = value;
    }

    /**
     * Stops the recording, releases each effect, then releases the recorder. Each step has its own
     * try, so one failure does not stop the rest.
     */
    public void close() {
        AudioRecord audioRecord = (AudioRecord) this.source;
        try {
            audioRecord.stop();
        } catch (Throwable ignored) {
        }
        for (Object item : (List) this.messages) {
            AudioEffect effect = (AudioEffect) item;
            try {
                effect.release();
            } catch (Throwable ignored) {
            }
        }
        try {
            audioRecord.release();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Walks entries 0 to number inclusive. Example: a class descriptor at index 1 named user, then
     * a list at position 3, gives "$.user[3]".
     */
    public String getPath() {
        StringBuilder builder = new StringBuilder("$");
        // number is the index of the deepest filled slot, so the loop covers number+1 entries.
        int count = this.number + 1;
        for (int i = 0; i < count; i++) {
            Object obj = ((Object[]) this.source)[i];
            if (obj instanceof SerialDescriptor) {
                SerialDescriptor serialDescriptor = (SerialDescriptor) obj;
                if (Intrinsics.areEqual(serialDescriptor.getKind(), StructureKind.LIST.INSTANCE)) {
                    // For lists, -1 adds nothing to the path.
                    if (((int[]) this.messages)[i] != -1) {
                        builder.append("[");
                        builder.append(((int[]) this.messages)[i]);
                        builder.append("]");
                    }
                } else {
                    // A negative index means no element has been chosen at this level yet, and
                    // nothing is added to the path.
                    int index = ((int[]) this.messages)[i];
                    if (index >= 0) {
                        builder.append(".");
                        builder.append(serialDescriptor.getElementName(index));
                    }
                }
            } else if (obj != NONE) {
                builder.append("['");
                builder.append(obj);
                builder.append("']");
            }
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        switch (this.type) {
            case 0:
                return getPath();
            case 1:
                StringBuilder builder = new StringBuilder();
                // Only HTTP_1_0 prints as HTTP/1.0, and every other protocol prints as HTTP/1.1.
                // Example: HTTP_2 with 404 and "Not Found" gives "HTTP/1.1 404 Not Found".
                if (((Protocol) this.source) == Protocol.HTTP_1_0) {
                    builder.append("HTTP/1.0");
                } else {
                    builder.append("HTTP/1.1");
                }
                builder.append(' ');
                builder.append(this.number);
                builder.append(' ');
                builder.append((String) this.messages);
                String statusLine = builder.toString();
                Intrinsics.checkNotNullExpressionValue(statusLine, "StringBuilder().apply(builderAction).toString()");
                return statusLine;
            default:
                // Type 2 has no text form of its own and falls back to Object's default.
                return super.toString();
        }
    }
}
