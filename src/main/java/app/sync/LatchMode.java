package app.sync;

/**
 * The mode a Latch reports; Cell uses DEFAULT.
 */
public enum LatchMode {
    DEFAULT
}
