/*
 * Position of one pointer: where it went down, which never changes, and where it is now, which
 * each move updates.
 */
package app.strings;

public final class PointerState {

    public float currentX;

    public float currentY;

    public final float startX;

    public final float startY;

    public PointerState(float x, float y) {
        this.startX = x;
        this.startY = y;
        this.currentX = x;
        this.currentY = y;
    }
}
