/*
 * Base for the serialization errors in this package; it passes the message on to CodecException.
 */
package app.core;

import app.codec.CodecException;

public class SerialException extends CodecException {
    public SerialException(String str) {
        super(str);
    }
}
