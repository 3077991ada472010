/*
 * Three separate empty Value instances, told apart only by reference identity.
 */
package app.strings;

public final class EmptyValue extends Value {
    public static final EmptyValue first = new EmptyValue();
    public static final EmptyValue second = new EmptyValue();
    public static final EmptyValue third = new EmptyValue();
}
