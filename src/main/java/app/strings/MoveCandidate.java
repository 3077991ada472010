/*
 * Mutable move data with no constructor, so every field starts as zero, false or null.
 */
package app.strings;

import kotlin.Pair;

public final class MoveCandidate {
    public Pair entry;
    public boolean hasTarget;
    public boolean isBlocked;
    public double maxDistance;
    public double startX;
    public double startY;
}
