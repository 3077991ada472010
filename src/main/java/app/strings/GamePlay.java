package app.strings;

import java.util.EnumSet;
import java.util.Set;

/**
 * Single-player play: starting, continuing and exploring a run, the per-frame update of the
 * player, the pursuer and the house's sounds, and the keys and gestures of the play modes.
 */
public final class GamePlay {
    /** The states in which the run is being played (the screen is split into two halves). */
    public static final Set<GameState> playStates = EnumSet.of(GameState.PLAYING, GameState.LISTING, GameState.TRAP_LISTING,
            GameState.ACTION_MENU, GameState.SAWING_MODE, GameState.HAMMERING_MODE, GameState.PLANKING_MODE,
            GameState.UNSCREWING_MODE, GameState.REPAIRING_MODE, GameState.SNIPER_MODE, GameState.NUMBER_ENTRY_MODE,
            GameState.DRIVING_MODE, GameState.ESCAPE_DRIVING_MODE, GameState.CAUGHT_CINEMATIC, GameState.FALLING_CINEMATIC,
            GameState.DAY_TRANSITION, GameState.ESCAPE_CINEMATIC, GameState.FINAL_DEATH_CINEMATIC, GameState.FINAL_GAME_OVER,
            GameState.CONFIRM_QUIT, GameState.TUTORIAL_MODE);

    private GamePlay() {
    }

    public static boolean isPlayState(GameState state) {
        return playStates.contains(state);
    }

    public static boolean isSplitScreen(GameState state) {
        return state == GameState.PLAYING || state == GameState.SNIPER_MODE || state == GameState.TUTORIAL_MODE;
    }

    public static void newGame(GameWorld world, String difficulty) {
    }

    public static void continueGame(GameWorld world) {
    }

    public static void explore(GameWorld world) {
    }

    public static void update(GameWorld world, double dt) {
    }

    public static void onKey(GameWorld world, Key key, int value) {
    }

    public static void onGesture(GameWorld world, ZoneSlot gesture) {
    }

    public static void onTimedEvent(GameWorld world, AnalyticsEvent event) {
    }
}
