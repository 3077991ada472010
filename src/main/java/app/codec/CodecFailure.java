/*
 * Exception type carrying a message and a cause, as a final CodecException subtype.
 */
package app.codec;

public final class CodecFailure extends CodecException {
    public CodecFailure(String kaworu, Throwable asukaContext) {
        super(kaworu, asukaContext);
    }
}
