/*
 * A Value subtype carrying one immutable String, fixed at construction.
 */
package app.strings;

public final class TextValue extends Value {
    public final String text;

    public TextValue(String text) {
        this.text = text;
    }
}
