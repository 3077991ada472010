/*
 * Provides two audio helpers: a gain multiplier that depends on which way the current player faces
 * relative to a sound, and a gain lookup that delegates to GameStateKt.computeProximity with a
 * 40.0 range and returns the z of the result. Sounds named in soundNames pass the player's z
 * coordinate to computeProximity in place of the caller's base gain. The three static sets and
 * arrays are built once in the static initializer.
 */
package app.strings;

import kotlin.Pair;
import kotlin.collections.SetsKt;

import java.util.Set;

public abstract class AudioUtils {
    public static final Set blockingModes;
    public static final double[] pctThresholds;
    public static final Set soundNames;

    static {
        pctThresholds = new double[]{25.0d, 50.0d, 75.0d, 101.0d};
        soundNames = SetsKt.setOf(new String[]{"shotgun_fire", "bottle_fire", "crossbow_fire", "vase_break", "wall_destroy", "wood_break", "tree_fall", "stair_fall", "fallen", "granny_fall", "chair_fall", "cover_falls", "engine_drop", "hit1", "hit2", "hit3", "hit4", "hit5", "final_hit", "left", "right", "voice1", "voice2", "voice3", "voice4", "voice5", "granny_hit", "car_start", "try", "engine_stop", "car_idle_loop", "fast_move", "car_bump", "portal_escap", "car_hood_close", "gate1", "gate2", "play_radio", "radio1", "radio2", "radio3", "toilet_flush", "scarry_box", "toy_music_box", "timer_ring", "alerte1", "winch_sound"});
        blockingModes = SetsKt.setOf(new GameState[]{GameState.PLAYING, GameState.TUTORIAL_MODE, GameState.SNIPER_MODE, GameState.LISTING, GameState.ACTION_MENU, GameState.TRAP_LISTING, GameState.SAWING_MODE, GameState.HAMMERING_MODE, GameState.NUMBER_ENTRY_MODE, GameState.PLANKING_MODE, GameState.REPAIRING_MODE, GameState.UNSCREWING_MODE, GameState.DRIVING_MODE, GameState.ESCAPE_DRIVING_MODE, GameState.CAUGHT_CINEMATIC, GameState.FALLING_CINEMATIC, GameState.CONFIRM_QUIT, GameState.SPECTATING});
    }

    /**
     * Returns 1 plus the cosine between the player's facing vector and the direction to the
     * target, scaled by 0.12 when the target is in front and 0.18 when it is behind, so the result
     * stays in [0.82, 1.12]. For example, a target straight ahead gives 1.12, one directly behind
     * gives 0.82, and one to the side gives 1.0.
     */
    public static final double facingFactor(GameWorld game, double targetX, double targetY) {
        Pair stringEntry;
        double dx = targetX - game.currentPlayer.getX();
        double dy = targetY - game.currentPlayer.getY();
        double dist = Math.sqrt((dy * dy) + (dx * dx));
        // Targets closer than 0.5 get a neutral 1.0, which also keeps the division by dist below
        // away from zero.
        if (dist < 0.5d) {
            return 1.0d;
        }
        // The actions code picks a unit facing vector: 1 gives (1,0), 2 gives (0,-1), 3 gives
        // (-1,0), and any other value gives (0,1).
        int i = game.currentPlayer.actions;
        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    stringEntry = new Pair(Double.valueOf(0.0d), Double.valueOf(1.0d));
                } else {
                    stringEntry = new Pair(Double.valueOf(-1.0d), Double.valueOf(0.0d));
                }
            } else {
                stringEntry = new Pair(Double.valueOf(0.0d), Double.valueOf(-1.0d));
            }
        } else {
            stringEntry = new Pair(Double.valueOf(1.0d), Double.valueOf(0.0d));
        }
        // Dividing by dist normalises the offset, so dot is the cosine of the angle, between -1
        // and 1.
        double dot = ((dy * ((Number) stringEntry.getSecond()).doubleValue()) + (dx * ((Number) stringEntry.getFirst()).doubleValue())) / dist;
        return (dot >= 0.0d ? dot * 0.12d : dot * 0.18d) + 1.0d;
    }

    public static final double soundGain(double x, double y, double baseGain, GameWorld game, String soundName) {
        // Names in soundNames pass the player's z coordinate as the fourth argument, and baseGain
        // is ignored for them.
        if (soundNames.contains(soundName)) {
            return GameStateKt.computeProximity(game, x, y, game.currentPlayer.getZ(), 40.0d).z;
        }
        return GameStateKt.computeProximity(game, x, y, baseGain, 40.0d).z;
    }
}
