/*
 * Three boolean flags where only active can change after construction; muted and pinned are fixed.
 */
package app.strings;

public final class Flags {
    public boolean active;
    public final boolean muted;
    public final boolean pinned;

    public Flags(boolean active, boolean muted, boolean pinned) {
        this.active = active;
        this.muted = muted;
        this.pinned = pinned;
    }
}
