package app.sync;

/**
 * A slot that takes a value through set and tells its mode (Cell).
 */
public interface Latch {
    LatchMode mode();

    void set(Object value);
}
