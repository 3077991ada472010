/*
 * Holds one seat's fixed index and name along with mutable position, timer and status fields. A
 * seat starts enabled, in NORMAL mode, with empty text.
 */
package app.strings;

public final class Seat {
    public final int index;
    public final java.lang.String name;
    public boolean active, ready, enabled, visible, locked;
    public double timer, x, y, width;
    public java.lang.String text, mode;
    public int level;

    public Seat(java.lang.String n, int i) {
        this.index = i;
        this.name = n;
        this.text = "";
        this.enabled = true;
        this.mode = "NORMAL";
    }
}
