/*
 * A Value subtype carrying one immutable int, fixed at construction.
 */
package app.strings;

public final class IntValue extends Value {
    public final int value;

    public IntValue(int value) {
        this.value = value;
    }
}
