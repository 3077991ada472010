package app.strings;

import app.core.StringEntry;

/**
 * Mutable holder; every field is public and starts at the Java default.
 */
public final class MoveCandidate {
    public StringEntry entry;
    public boolean hasTarget;
    public boolean isBlocked;
    public double maxDistance;
    public double startX;
    public double startY;
}
