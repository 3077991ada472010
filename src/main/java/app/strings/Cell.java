/*
 * Holds an initial, pending and current value for the Latch interface, always reporting the
 * DEFAULT mode.
 */
package app.strings;

import app.sync.Latch;
import app.sync.LatchMode;

public final class Cell implements Latch {
    public Object initial;
    public Object pending;
    public Object current;

    public Cell(Object initial, Object pending, Object current) {
        this.initial = initial;
        this.pending = pending;
        this.current = current;
    }

    @Override
    public LatchMode mode() {
        return LatchMode.DEFAULT;
    }

    /**
     * Storing a value discards the pending one and leaves initial untouched.
     */
    @Override
    public void set(Object value) {
        this.pending = null;
        this.current = value;
    }

    public Cell() {}
}
