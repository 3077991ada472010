/*
 * Drives the special play modes through a GameHarness and checks the GameState, the spoken lines
 * and the world fields each mode changes. Each test starts from PlayWorld.playing, where the
 * pursuer is parked stunned. It stands the player near an object of PlayWorld.JSON with goTo, then
 * feeds keys, ticks and gestures in the order the mode expects. Tests that need the pursuer move
 * it and set its state themselves. The harness is kept in a field so that the @After method closes
 * it after each test.
 */
package com.melvato.granny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.strings.GameState;
import app.strings.GameWorld;
import app.strings.Key;
import app.strings.PriceInfo;
import app.strings.SoundSource;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The play modes: aim and fire, planks, sawing, hammering, unscrewing, the safe, the hood, the car and the escape. */
@RunWith(RobolectricTestRunner.class)
public class PlayModesTest {
    /**
     * Set by each test on its first line; close() uses it once the test is over.
     */
    private GameHarness game;

    @After
    public void close() {
        game.close();
    }

    @Test
    public void aLoadedCrossbowStunsThePursuer() throws Exception {
        game = PlayWorld.playing();
        GameWorld world = game.world;
        // The point is one unit from both the crossbow at (34, 14) and the arrow at (34, 12) in
        // PlayWorld.JSON; the two SPACE presses and F that follow must end in aim mode.
        PlayWorld.goTo(world, "garage", 34, 13);
        game.press(Key.SPACE, Key.SPACE, Key.F);
        assertEquals(GameState.SNIPER_MODE, game.state());
        PlayWorld.said(game, "Aim mode.");
        // A one-finger double tap in the top half before loading only reports that nothing is
        // loaded, and the error sound must not keep looping afterwards.
        PlayWorld.doubleTap(game, true, 1);
        PlayWorld.said(game, "Not loaded.");
        assertFalse(looping(world, "error"));
        // Two fingers load the arrow; the crossbow's key then waits in pendingAction until the
        // shot.
        PlayWorld.doubleTap(game, true, 2);
        PlayWorld.said(game, "Loaded.");
        assertFalse(looping(world, "ready"));
        assertEquals("item_crossbow", world.currentPlayer.pendingAction);
        // With the pursuer in another room, one tick is enough for the slow aim cue to start.
        world.grannyState.currentRoomId = "storage_room";
        game.tick(1);
        assertTrue(world.hudState.snipSlowVoice.isPlaying());
        // Puts the pursuer 7 units from the player (y 20 against 13), well inside the range of 20
        // that the JSON gives CROSSBOW, and makes it patrol instead of staying parked.
        world.grannyState.currentRoomId = "garage";
        world.grannyState.posX = 34;
        world.grannyState.posY = 20;
        world.grannyState.posZ = 1;
        world.grannyState.state = "PATROLLING";
        // After UP, with the pursuer in the garage, the ready cue takes over and the slow cue
        // stops.
        game.press(Key.UP);
        assertTrue(world.hudState.readyVoice.isPlaying());
        assertEquals("ready_to_snip", world.hudState.readyVoice.clip.label);
        assertFalse(world.hudState.snipSlowVoice.isPlaying());
        // Sending the pursuer away again swaps the cues back within one tick.
        world.grannyState.currentRoomId = "storage_room";
        game.tick(1);
        assertFalse(world.hudState.readyVoice.isPlaying());
        assertTrue(world.hudState.snipSlowVoice.isPlaying());
        world.grannyState.currentRoomId = "garage";
        // ENTER fires; the hit silences all three aim cues and sets stunTimer near 10, the
        // stun_duration of CROSSBOW in the JSON.
        game.press(Key.ENTER);
        PlayWorld.said(game, "Hit! Granny is stunned.");
        assertFalse(world.hudState.readyVoice.isPlaying() || world.hudState.snipSlowVoice.isPlaying() || world.hudState.snipFastVoice.isPlaying());
        assertEquals("STUNNED", world.grannyState.state);
        assertEquals(10.0, world.grannyState.stunTimer, 0.1);
        assertTrue(PlayActionsTest.unlocked(world, "STUN_GRANNY"));
        game.tick(40);
        assertTrue(world.timedEvents.isEmpty());
        // A two-finger swipe with dy 1 (down on screen) in the top half leaves aim mode for normal
        // play.
        PlayWorld.swipe(game, true, 2, 0, 1);
        PlayWorld.said(game, "You lower the weapon.");
        assertEquals(GameState.PLAYING, game.state());
    }

    @Test
    public void aCatchWhileAimingSilencesTheAimCue() throws Exception {
        game = PlayWorld.playing();
        GameWorld world = game.world;
        PlayWorld.goTo(world, "garage", 34, 13);
        game.press(Key.SPACE, Key.SPACE, Key.F);
        PlayWorld.doubleTap(game, true, 2);
        world.grannyState.currentRoomId = "storage_room";
        game.tick(1);
        assertTrue(world.hudState.snipSlowVoice.isPlaying());
        // One unit away and no longer stunned, the pursuer catches the player on the next tick,
        // and the catch must also silence the aim cue that was playing.
        PlayWorld.pursuerNextTo(world);
        game.tick(1);
        assertEquals(GameState.CAUGHT_CINEMATIC, game.state());
        assertFalse(world.hudState.readyVoice.isPlaying() || world.hudState.snipSlowVoice.isPlaying() || world.hudState.snipFastVoice.isPlaying());
    }

    /** Whether a voice still loops the sound of this label. */
    static boolean looping(GameWorld world, String label) {
        // Checks every HUD voice and answers true only for one that loops, is playing and has a
        // clip whose label equals label; voices without a clip are skipped, and an empty list
        // gives false.
        for (SoundSource voice : world.hudState.voices) {
            if (voice.looping && voice.isPlaying() && voice.clip != null && label.equals(voice.clip.label)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void threePlanksCoverTheHoleInTheAtticFloor() throws Exception {
        game = PlayWorld.playing();
        GameWorld world = game.world;
        // 1.5 units from the plank pile at (10, 60), which holds three planks, so each ENTER in
        // the loop takes one.
        PlayWorld.goTo(world, "attic", 10, 58.5);
        for (int plank = 1; plank <= 3; plank++) {
            game.press(Key.ENTER);
            PlayWorld.said(game, "You take item_plank.");
            // Each plank goes through its own cycle: a double tap enters planking mode, a left
            // swipe aims and a second double tap lays it and returns to play.
            PlayWorld.doubleTap(game, true, 1);
            assertEquals(GameState.PLANKING_MODE, game.state());
            PlayWorld.swipe(game, true, 1, -1, 0);
            PlayWorld.said(game, "Aiming left.");
            PlayWorld.doubleTap(game, true, 1);
            assertEquals(GameState.PLAYING, game.state());
        }
        // Only after the third plank is the hole reported covered, and then no spawn entry may
        // still have trial set.
        PlayWorld.said(game, "The hole is covered.");
        assertTrue(world.atticTrapDone);
        for (PriceInfo hole : world.worldState.spawns) {
            assertFalse(hole.trial);
        }
        // Turning left and walking 90 frames takes the player from x 10 to below 4 across the
        // attic while the state stays PLAYING.
        game.press(Key.TURN_LEFT);
        PlayWorld.walk(game, 90);
        assertEquals(GameState.PLAYING, game.state());
        assertTrue(world.currentPlayer.getX() < 4.0);
    }

    @Test
    public void sawingTakesStrokesInTurnAndRevealsWhatWasBehind() throws Exception {
        game = PlayWorld.playing();
        GameWorld world = game.world;
        // (18, 0.5) is 1.5 units from the boards at (18, 2); without the saw the double tap is
        // refused.
        PlayWorld.goTo(world, "storage_room", 18, 0.5);
        PlayWorld.doubleTap(game, false, 1);
        PlayWorld.said(game, "You need item_saw.");
        // The saw lies at (16, 3); SPACE here is what puts it in hand before going back to the
        // boards.
        PlayWorld.goTo(world, "storage_room", 16, 4.5);
        game.press(Key.SPACE);
        PlayWorld.goTo(world, "storage_room", 18, 0.5);
        PlayWorld.doubleTap(game, false, 1);
        assertEquals(GameState.SAWING_MODE, game.state());
        // The boards need 4 required_hits and the strokes must alternate: of right, right, left,
        // right, left, the second right repeats the direction before it, so the fourth counted
        // stroke comes only with the fifth swipe.
        PlayWorld.swipe(game, false, 1, 1, 0);
        PlayWorld.swipe(game, false, 1, 1, 0);
        PlayWorld.swipe(game, false, 1, -1, 0);
        PlayWorld.swipe(game, false, 1, 1, 0);
        assertEquals(GameState.SAWING_MODE, game.state());
        PlayWorld.swipe(game, false, 1, -1, 0);
        PlayWorld.said(game, "obj_box appears.");
        assertEquals(GameState.PLAYING, game.state());
        // Finishing disables the boards and enables the hidden box that their on_use reveals.
        assertFalse(world.worldState.getObjectById("boards").enabled);
        assertTrue(world.worldState.getObjectById("hidden_box").enabled);
    }

    @Test
    public void hammeringBreaksTheWallAfterItsRequiredHits() throws Exception {
        game = PlayWorld.playing();
        GameWorld world = game.world;
        // The hammer lies at (36, 26), 1.5 units away, and the wall at (39, 28).
        PlayWorld.goTo(world, "garage", 36, 27.5);
        game.press(Key.SPACE);
        PlayWorld.goTo(world, "garage", 39, 26.5);
        PlayWorld.doubleTap(game, false, 1);
        PlayWorld.said(game, "Tap repeatedly to hit.");
        // After the two top double taps the wall's order field reads 4, one short of its
        // required_hits of 5, so the single tap that follows breaks it.
        PlayWorld.doubleTap(game, true, 1);
        PlayWorld.doubleTap(game, true, 1);
        assertEquals(4, world.worldState.getObjectById("garage_wall").order);
        PlayWorld.tap(game, true, 1);
        PlayWorld.said(game, "obj_wall breaks apart.");
        assertEquals(GameState.PLAYING, game.state());
        assertTrue(PlayActionsTest.unlocked(world, "OPEN_GARAGE_WALL"));
    }

    @Test
    public void unscrewingFollowsRightDownLeftUp() throws Exception {
        game = PlayWorld.playing();
        GameWorld world = game.world;
        // The screwdriver lies at (13, 26) and the vent at (11, 28).
        PlayWorld.goTo(world, "garage", 13, 27.5);
        game.press(Key.SPACE);
        PlayWorld.goTo(world, "garage", 12.5, 28);
        PlayWorld.doubleTap(game, false, 1);
        assertEquals(GameState.UNSCREWING_MODE, game.state());
        // The turn must begin with a right swipe, so an opening up swipe leaves the progress at 0;
        // right, down and left then count 1 to 3, and the closing up swipe is the fourth of the
        // vent's 4 required_hits.
        PlayWorld.swipe(game, false, 1, 0, -1);
        assertEquals(0, world.unscrewProgress);
        PlayWorld.swipe(game, false, 1, 1, 0);
        PlayWorld.swipe(game, false, 1, 0, 1);
        PlayWorld.swipe(game, false, 1, -1, 0);
        assertEquals(3, world.unscrewProgress);
        PlayWorld.swipe(game, false, 1, 0, -1);
        PlayWorld.said(game, "obj_vent comes loose.");
        assertFalse(world.worldState.getObjectById("vent").enabled);
    }

    @Test
    public void theSafeOpensWithTheCodeOfTheNote() throws Exception {
        game = PlayWorld.playing();
        GameWorld world = game.world;
        // The code is read from the world, so the test holds for whatever code the safe gets.
        String code = world.wrenchSafeCode;
        PlayWorld.goTo(world, "attic", 16, 58.5);
        // From 1.5 units off the note at (16, 57), SPACE and R lead to the code being read out and
        // kept as knownCode.
        game.press(Key.SPACE, Key.R);
        // split("") gives one string per character, so a code such as 1234 is expected as 1 2 3 4.
        PlayWorld.said(game, "A note with numbers on it: " + String.join(" ", code.split("")) + ".");
        assertEquals(code, world.knownCode);
        game.press(Key.SHIFT_2);
        PlayWorld.goTo(world, "attic", 18, 66.5);
        PlayWorld.doubleTap(game, false, 1);
        assertEquals(GameState.NUMBER_ENTRY_MODE, game.state());
        PlayWorld.said(game, "obj_safe has a lock of 4 digits.");
        for (int i = 0; i < 4; i++) {
            // Each digit is typed one higher, with the modulo wrapping 9 to 0, so every position
            // of this first entry is wrong.
            world.queueSound(Key.DIGIT, (code.charAt(i) - '0' + 1) % 10);
            game.tick(1);
        }
        game.press(Key.ENTER);
        PlayWorld.said(game, "Wrong code.");
        // The first digit is then given by gestures: as many up swipes as its value, none for a 0,
        // followed by a one-finger double tap.
        int first = code.charAt(0) - '0';
        for (int i = 0; i < first; i++) {
            PlayWorld.swipe(game, false, 1, 0, -1);
        }
        PlayWorld.doubleTap(game, false, 1);
        // 7 is typed only to be removed again: the left swipe deletes that last entry, after which
        // the three keyed digits complete the code.
        world.queueSound(Key.DIGIT, 7);
        game.tick(1);
        PlayWorld.swipe(game, false, 1, -1, 0);
        PlayWorld.said(game, "Deleted.");
        for (int i = 1; i < 4; i++) {
            world.queueSound(Key.DIGIT, code.charAt(i) - '0');
            game.tick(1);
        }
        // A two-finger double tap submits the code; the one-finger double tap after the safe opens
        // takes the wrench into the left hand.
        PlayWorld.doubleTap(game, false, 2);
        PlayWorld.said(game, "obj_safe holds: Wrench.");
        assertTrue(PlayActionsTest.unlocked(world, "OPEN_WRENCH_SAFE"));
        PlayWorld.doubleTap(game, false, 1);
        assertEquals("item_wrench", PlayWorld.hand(world, false));
    }

    @Test
    public void partsGoUnderTheHoodWithTheWrench() throws Exception {
        game = PlayWorld.playing();
        GameWorld world = game.world;
        // The wrench is put straight into the left hand from the item types instead of being
        // fetched from the safe.
        world.currentPlayer.leftItem = world.worldState.getItemTypes().get("item_wrench");
        PlayWorld.goTo(world, "garage", 24, 22.5);
        // From (24, 22.5) the toolbox at (24, 24) is reached, and its first part, the engine part,
        // is taken.
        PlayWorld.doubleTap(game, false, 1);
        PlayWorld.said(game, "You take Engine part.");
        PlayWorld.goTo(world, "garage", 30, 25);
        // At the hood (30, 23.5) the repair mode reads out each part with its state, starting with
        // the engine part.
        PlayWorld.doubleTap(game, false, 1);
        assertEquals(GameState.REPAIRING_MODE, game.state());
        PlayWorld.said(game, "Engine part: missing");
        // With wrench and part in hand a double tap installs the part and empties the right hand
        // that held it.
        PlayWorld.doubleTap(game, false, 1);
        PlayWorld.said(game, "Engine part installed.");
        assertEquals(Boolean.TRUE, world.carPartsInstalled.get("item_engine_part"));
        assertNull(world.currentPlayer.rightItem);
        // A right swipe moves to the spark plug, which cannot be fitted because it is not held.
        PlayWorld.swipe(game, false, 1, 1, 0);
        PlayWorld.said(game, "Spark plug: missing");
        PlayWorld.doubleTap(game, false, 1);
        PlayWorld.said(game, "You need Spark plug and Wrench in your hands.");
        // Two fingers swiping down close the hood and return to play.
        PlayWorld.swipe(game, false, 2, 0, 1);
        PlayWorld.said(game, "You close the hood.");
        assertEquals(GameState.PLAYING, game.state());
    }

    @Test
    public void theCarStartsWithKeyAndPartsAndTheEscapeNeedsRevs() throws Exception {
        game = PlayWorld.playing();
        GameWorld world = game.world;
        // Holds the car key and marks two of the three car parts of the JSON installed; the
        // battery stays missing for the first start.
        world.currentPlayer.leftItem = world.worldState.getItemTypes().get("item_car_key");
        world.carPartsInstalled.put("item_engine_part", Boolean.TRUE);
        world.carPartsInstalled.put("item_spark_plug", Boolean.TRUE);
        PlayWorld.goTo(world, "garage", 30, 16);
        // Inside the car, a two-finger tap turns the radio on, a right swipe changes station and
        // an up swipe reads the fuel.
        PlayWorld.doubleTap(game, false, 1);
        assertEquals(GameState.DRIVING_MODE, game.state());
        PlayWorld.said(game, "You are in the car.");
        PlayWorld.tap(game, false, 2);
        PlayWorld.said(game, "Radio on, station 1.");
        PlayWorld.swipe(game, false, 1, 1, 0);
        PlayWorld.said(game, "Station 2.");
        PlayWorld.swipe(game, false, 1, 0, -1);
        PlayWorld.said(game, "full tank");
        // A two-finger double tap is the start, refused while the key is out; a one-finger double
        // tap inserts it, a down swipe takes it back into the left hand and K inserts it from the
        // keyboard.
        PlayWorld.doubleTap(game, false, 2);
        PlayWorld.said(game, "The key is not in.");
        PlayWorld.doubleTap(game, false, 1);
        PlayWorld.said(game, "The key is in.");
        assertTrue(world.carKeyInserted);
        PlayWorld.swipe(game, false, 1, 0, 1);
        PlayWorld.said(game, "You take the key out.");
        assertEquals("item_car_key", PlayWorld.hand(world, false));
        game.press(Key.K);
        assertTrue(world.carKeyInserted);
        // With the key in, the start still fails and names the part that is missing.
        PlayWorld.doubleTap(game, false, 2);
        PlayWorld.said(game, "The engine will not start. Missing: Car battery.");
        PlayWorld.swipe(game, false, 2, 0, 1);
        PlayWorld.said(game, "You get out of the car.");
        assertEquals(GameState.PLAYING, game.state());

        // With the battery marked as well, entering and starting again leads to the escape drive.
        world.carPartsInstalled.put("item_car_battery", Boolean.TRUE);
        PlayWorld.doubleTap(game, false, 1);
        PlayWorld.doubleTap(game, false, 2);
        assertEquals(GameState.ESCAPE_DRIVING_MODE, game.state());
        PlayWorld.said(game, "The engine is running.");
        // Swiping up before revving is refused; a double tap and a tap bring the prompt to go, and
        // only then does the up swipe begin the escape cinematic.
        PlayWorld.swipe(game, false, 1, 0, -1);
        PlayWorld.said(game, "Rev the engine first.");
        PlayWorld.doubleTap(game, false, 1);
        PlayWorld.tap(game, false, 1);
        PlayWorld.said(game, "Swipe up to go!");
        PlayWorld.swipe(game, false, 1, 0, -1);
        assertEquals(GameState.ESCAPE_CINEMATIC, game.state());
        PlayWorld.said(game, "crashes through the gate");
    }
}
