/*
 * Serialization error that carries a message. The one-argument constructor checks that the message
 * is non-null, and the two-argument one ignores its int.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class MessageException extends SerialException {

    public MessageException(String message) {
        super(message);
        Intrinsics.checkNotNullParameter(message, "message");
    }

    public MessageException(String message, int i) {
        super(message);
    }
}
