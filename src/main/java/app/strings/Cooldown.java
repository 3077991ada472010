/*
 * Holds a fixed delay together with an enabled flag that starts out false.
 */
package app.strings;

public final class Cooldown {
    public final double delay;
    public boolean enabled;

    public Cooldown(double d) {
        this.delay = d;
    }
}
