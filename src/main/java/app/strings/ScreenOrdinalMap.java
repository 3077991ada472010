/*
 * Maps a GameState ordinal to a case number from 1 to 4 for four states, and every other state
 * stays at 0 in the int array.
 */
package app.strings;

// Ordinal lookup table used by switches over GameState.
public abstract class ScreenOrdinalMap {
    public static final int[] $SwitchMap$app$strings$GameState;

    static {
        int[] ordinals = new int[GameState.values().length];
        // Each entry has its own try block, so a NoSuchFieldError for one constant leaves the
        // other entries in place.
        try {
            ordinals[GameState.ROOM_LIST.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            ordinals[GameState.GAME_OPTIONS.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            ordinals[GameState.ROOM_LOBBY.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {
        }
        try {
            ordinals[GameState.ONLINE_MENU.ordinal()] = 4;
        } catch (NoSuchFieldError unused) {
        }
        $SwitchMap$app$strings$GameState = ordinals;
    }
}
