package util;

import app.account.ValueTask;
import app.strings.GameWorld;

/**
 * The app's globals: the running game, the tasks that suspend and resume its audio while a text
 * screen is on top, and the activity references MainActivity clears when it is destroyed.
 */
public final class EntryFactory {
    public static volatile GameWorld game;
    public static volatile ValueTask stopTask;
    public static volatile ValueTask restartTask;
    public static volatile Object activity;
    public static volatile Object callback;
    public static volatile Object listener;

    private EntryFactory() {
    }
}
