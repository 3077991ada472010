package app.strings;

/**
 * Held movement input: the four directions, sprint (two fingers or Alt) and the stair flings
 * (three-finger drag up or down, or Page Up / Page Down). Written from the UI thread.
 */
public final class KeyState {
    public volatile boolean up;
    public volatile boolean down;
    public volatile boolean left;
    public volatile boolean right;
    public volatile boolean multiTouch;
    public volatile boolean flingUp;
    public volatile boolean flingDown;
}
