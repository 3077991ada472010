/*
 * Serialization error that only passes its message on to SerialException.
 */
package app.core;

public final class StringException extends SerialException {
    public StringException(String str) {
        super(str);
    }
}
