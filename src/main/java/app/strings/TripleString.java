/*
 * Holds three strings set once by the constructor, with no equality or hashing of its own.
 */
package app.strings;

public final class TripleString {
    public final String first;
    public final String second;
    public final String third;

    public TripleString(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
