package app.stats;

import java.util.HashMap;

/** Figures of the current run ("time", "times_caught", ...) that go into the result upload. */
public final class SessionStats extends HashMap<String, Object> {
}
