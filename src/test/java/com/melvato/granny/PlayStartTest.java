/*
 * Checks how play begins and resumes: a first new game through its tutorial, the explore option
 * without the pursuer, the quit question, and a run restored after the harness is rebuilt. Each
 * test reaches the main menu or play through PlayWorld, then checks the state, the spoken lines
 * and the world fields.
 */
package com.melvato.granny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.strings.AnalyticsEvent;
import app.strings.Emitter;
import app.strings.GameState;
import app.strings.GameWorld;
import app.strings.Key;
import app.strings.Placement;
import app.strings.TypedData;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starting play: a new game with its tutorial, the house explored without the pursuer, a saved run continued. */
@RunWith(RobolectricTestRunner.class)
public class PlayStartTest {
    private GameHarness game;

    @After
    public void close() {
        game.close();
    }

    @Test
    public void firstNewGameTeachesTheGesturesThenLetsThePursuerIn() throws Exception {
        game = PlayWorld.start();
        PlayWorld.menu(game, "new_game");
        // UP then ENTER picks the first difficulty, which the asserts show to be easy with a chase
        // speed of 3.0.
        game.press(Key.UP, Key.ENTER);
        GameWorld world = game.world;
        assertEquals(GameState.TUTORIAL_MODE, game.state());
        assertEquals("easy", world.difficulty);
        assertEquals(3.0, world.grannyState.getChaseSpeed2(), 0.0);
        assertNotNull(world.runId);
        assertEquals("dark_room", world.currentPlayer.roomId);
        assertFalse(world.grannyActive);
        PlayWorld.said(game, "Walk a few steps");

        // Holding the down key for 40 frames completes the walking step.
        world.pendingKeys.down = true;
        game.tick(40);
        world.pendingKeys.down = false;
        PlayWorld.said(game, "turn ninety degrees");
        // The turn is a three-finger right swipe in the bottom half, counted once in the player's
        // actions.
        PlayWorld.swipe(game, false, 3, 1, 0);
        assertEquals(1, world.currentPlayer.actions);
        PlayWorld.said(game, "hear where Granny is");
        PlayWorld.tap(game, false, 1);
        PlayWorld.said(game, "use the nearest object");
        // This double tap ends the tutorial, after which the pursuer becomes active.
        PlayWorld.doubleTap(game, false, 1);
        PlayWorld.said(game, "Now Granny is in the house");
        assertEquals(GameState.PLAYING, game.state());
        assertTrue(world.grannyActive);
        assertTrue(world.currentPlayer.getY() < 2.5);
    }

    @Test
    public void exploringHasNoPursuerAndSavesNothing() throws Exception {
        game = PlayWorld.start();
        PlayWorld.menu(game, "explore_map");
        assertEquals(GameState.PLAYING, game.state());
        PlayWorld.said(game, "Welcome to Explore Mode");
        PlayWorld.tap(game, false, 1);
        PlayWorld.said(game, "Granny is not in the house");
        // 300 ticks in explore mode must still leave the pursuer inactive.
        game.tick(300);
        assertFalse(game.world.grannyActive);
        PlayWorld.goTo(game.world, "attic", 18, 66.5);
        PlayWorld.doubleTap(game, false, 1);
        PlayWorld.said(game, "obj_safe has a lock of 4 digits.");
        // ESC from the safe's number entry returns straight to play.
        game.press(Key.ESC);
        assertEquals(GameState.PLAYING, game.state());
        // Here the two-finger down swipe goes to the start screen without the quit question, and
        // no continue option is offered afterwards.
        PlayWorld.swipe(game, true, 2, 0, 1);
        assertEquals(GameState.START_SCREEN, game.state());
        assertFalse(game.world.menuOptions.contains("continue_game"));
    }

    @Test
    public void pausingAsksBeforeGoingBackToTheMenuWhereTheRunContinues() throws Exception {
        game = PlayWorld.playing();
        // The question is spoken with No as the first answer, so ENTER keeps playing.
        game.press(Key.ESC);
        assertEquals(GameState.CONFIRM_QUIT, game.state());
        PlayWorld.said(game, "Go back to the main menu? The game is saved. No");
        game.press(Key.ENTER);
        PlayWorld.said(game, "Back to the game.");
        assertEquals(GameState.PLAYING, game.state());
        PlayWorld.swipe(game, true, 2, 0, 1);
        assertEquals(GameState.CONFIRM_QUIT, game.state());
        // A right swipe changes the answer and the double tap confirms it; the run then comes
        // first in the menu as continue_game.
        PlayWorld.swipe(game, true, 1, 1, 0);
        PlayWorld.doubleTap(game, true, 1);
        assertEquals(GameState.START_SCREEN, game.state());
        assertEquals("continue_game", game.world.menuOptions.get(0));
    }

    @Test
    public void anAutosavedRunContinuesWhereItStopped() throws Exception {
        game = PlayWorld.playing();
        GameWorld world = game.world;
        String runId = world.runId;
        // The player starts in the dark room; the two double taps there end with the door key in
        // the left hand.
        PlayWorld.doubleTap(game, false, 1);
        PlayWorld.doubleTap(game, false, 1);
        assertEquals("item_key", PlayWorld.hand(world, false));
        // Turning right and walking 36 frames, then two more double taps, act on the door; the
        // journal checked at the end must record its unlock.
        game.press(Key.TURN_RIGHT);
        PlayWorld.walk(game, 36);
        PlayWorld.doubleTap(game, false, 1);
        PlayWorld.doubleTap(game, false, 1);
        // Kept to compare after the reload, within 1e-6.
        double x = world.currentPlayer.getX();
        // Sets one of each kind of state the save must carry: a placed trap, a puddle of scale
        // 500, a timed event 100 later, an installed spark plug and an enabled spawn threshold.
        world.processEvents(Arrays.asList(new TypedData("PLACE_TRAP", null, "motion_sensor", new double[]{2, 2, 1})));
        world.puddles.add(new Placement(3, 8, 1, 500));
        world.timedEvents.add(new AnalyticsEvent("GRANNY_FALL", world.getNow2() + 100, null, null, 12));
        world.carPartsInstalled.put("item_spark_plug", Boolean.TRUE);
        world.worldState.spawnThresholds.get(0).enabled = true;
        // A minute of play writes the run; then the app is gone, as if killed.
        game.tick(1850);

        // Building again from the same JSON replaces game.world, so the local world has to be read
        // again once the run is continued.
        game.build(PlayWorld.JSON);
        game.tick(1);
        PlayWorld.toMainMenu(game);
        assertEquals("continue_game", game.world.menuOptions.get(0));
        PlayWorld.menu(game, "continue_game");
        world = game.world;
        assertEquals(GameState.PLAYING, game.state());
        assertTrue(game.spoken().toString(), game.spoken().contains("Game continued. Day 1 of 5."));
        assertEquals("dark_room", world.currentPlayer.roomId);
        assertEquals(x, world.currentPlayer.getX(), 1e-6);
        assertEquals(1, world.currentPlayer.actions);
        assertEquals("item_key", PlayWorld.hand(world, false));
        assertEquals("easy", world.difficulty);
        assertEquals(runId, world.runId);
        assertTrue(world.worldState.getObjectById("chest").links.isEmpty());
        for (Emitter door : world.worldState.getDoorsById(1)) {
            assertFalse(door.active);
            assertTrue(door.muted);
        }
        assertTrue(world.grannyActive);
        assertEquals("motion_sensor", world.worldState.getAllObjects().stream().filter(e -> e.onEnter != null).findFirst().get().onEnter);
        assertEquals(1, world.puddles.size());
        // The puddle, placed at scale 500, must still be above 400 after the reload.
        assertTrue(world.puddles.get(0).scale > 400);
        assertEquals("GRANNY_FALL", world.timedEvents.get(0).name);
        assertEquals(Boolean.TRUE, world.carPartsInstalled.get("item_spark_plug"));
        assertTrue(world.worldState.spawnThresholds.get(0).enabled);
        assertTrue(world.journal.buffer.toString().contains("unlock door_1_dark_room"));
        // Easy also brings back its normal speed of 2.5.
        assertEquals(2.5, world.grannyState.getNormalSpeed2(), 0.0);
    }
}
