/*
 * Tests how days move on in the single-player game: a catch or a fall leads to the next day, the
 * fifth catch goes through the final-death screens back to the start, and a scripted run reaches
 * the escape. Tests begin either with PlayWorld.start followed by newGame or with
 * PlayWorld.playing, keeping the harness in the game field for @After to close. They advance the
 * world with tick, press and the gesture helpers and check GameState, the day, stats and spoken
 * lines. The tick counts given to game.tick are the waits these tests rely on for each cinematic
 * or screen to finish.
 */
package com.melvato.granny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.strings.GameState;
import app.strings.GameWorld;
import app.strings.Key;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Days 1 to 5: caught and falling cost a day, the fifth catch ends the game, and a whole run to the escape. */
@RunWith(RobolectricTestRunner.class)
public class PlayDaysTest {
    private GameHarness game;

    @After
    public void close() {
        game.close();
    }

    @Test
    public void theFifthCatchIsTheFinalDeath() throws Exception {
        game = PlayWorld.start();
        // Passing 1 to newGame gives normal difficulty; the escape run passes 0.
        GameWorld world = PlayWorld.newGame(game, 1);
        assertEquals("normal", world.difficulty);
        // The chest's key is taken first, so the first catch can be seen to empty the left hand.
        PlayWorld.doubleTap(game, false, 1);
        PlayWorld.doubleTap(game, false, 1);
        // Each pass puts the pursuer next to the player and runs one frame, and that frame must
        // start the caught cinematic.
        for (int day = 1; day <= 5; day++) {
            PlayWorld.pursuerNextTo(world);
            game.tick(1);
            assertEquals(GameState.CAUGHT_CINEMATIC, game.state());
            PlayWorld.said(game, "Granny caught you!");
            // On day 1 the cinematic (125 ticks) and the day screen (95 ticks) run out on their
            // own; days 2 to 4 skip them with ENTER and a double tap; after day 5 the loop ends
            // and the final-death checks follow.
            if (day == 1) {
                assertNull(world.currentPlayer.leftItem);
                game.tick(125);
                assertEquals(GameState.DAY_TRANSITION, game.state());
                PlayWorld.said(game, "Day 2 of 5.");
                game.tick(95);
                assertEquals(GameState.PLAYING, game.state());
                assertEquals("dark_room", world.currentPlayer.roomId);
                // After a catch the player starts again in dark_room, and the pursuer is in a
                // different room.
                assertFalse(world.grannyState.currentRoomId.equals("dark_room"));
            } else if (day < 5) {
                game.press(Key.ENTER);
                PlayWorld.said(game, "Day " + (day + 1) + " of 5.");
                PlayWorld.doubleTap(game, false, 1);
                assertEquals(GameState.PLAYING, game.state());
            }
        }
        // Five catches leave day at 5 and times_caught at 5; the day does not go past 5.
        assertEquals(5, world.day);
        assertEquals(5, world.stats.get("times_caught"));
        // After the fifth catch, 125 ticks lead to the final-death cinematic, 160 more to
        // FINAL_GAME_OVER, and 70 more to the continue prompt.
        game.tick(125);
        assertEquals(GameState.FINAL_DEATH_CINEMATIC, game.state());
        PlayWorld.said(game, "Granny caught you for the last time.");
        game.tick(160);
        assertEquals(GameState.FINAL_GAME_OVER, game.state());
        PlayWorld.said(game, "Game over. You did not escape in 5 days.");
        game.tick(70);
        PlayWorld.said(game, "Double tap to continue.");
        PlayWorld.doubleTap(game, false, 1);
        assertEquals(GameState.START_SCREEN, game.state());
        // A finished game leaves no continue_game entry on the start menu.
        assertFalse(game.world.menuOptions.contains("continue_game"));
    }

    @Test
    public void fallingThroughTheAtticFloorCostsADay() throws Exception {
        game = PlayWorld.playing();
        GameWorld world = game.world;
        PlayWorld.goTo(world, "attic", 9, 60);
        game.press(Key.TURN_LEFT);
        // Facing left from 9, 60 in the attic, 40 walking frames reach the hole in the floor and
        // start the falling cinematic.
        PlayWorld.walk(game, 40);
        assertEquals(GameState.FALLING_CINEMATIC, game.state());
        PlayWorld.said(game, "The floor gives way and you fall!");
        game.press(Key.ENTER);
        assertEquals(GameState.DAY_TRANSITION, game.state());
        game.press(Key.ENTER);
        assertEquals(GameState.PLAYING, game.state());
        assertEquals(2, world.day);
        assertEquals("dark_room", world.currentPlayer.roomId);
        // A fall moves on to day 2 without counting as a catch.
        assertEquals(0, world.stats.get("times_caught"));
    }

    @Test
    public void aRunFromNewGameToTheEscape() throws Exception {
        game = PlayWorld.start();
        GameWorld world = PlayWorld.newGame(game, 0);
        PlayWorld.park(world);
        // The door key from the chest, through the door.
        PlayWorld.doubleTap(game, false, 1);
        PlayWorld.doubleTap(game, false, 1);
        game.press(Key.TURN_RIGHT);
        PlayWorld.walk(game, 36);
        PlayWorld.doubleTap(game, false, 1);
        PlayWorld.doubleTap(game, false, 1);
        PlayWorld.walk(game, 25);
        assertEquals("storage_room", world.currentPlayer.roomId);
        PlayWorld.swipe(game, true, 2, -1, 0);
        // Up the stairs: the note tells the code of the safe, which holds the wrench.
        PlayWorld.goTo(world, "storage_room", 28, 8);
        // Holding flingUp for 110 ticks from 28, 8 climbs the stairs into the attic.
        world.pendingKeys.flingUp = true;
        game.tick(110);
        world.pendingKeys.flingUp = false;
        assertEquals("attic", world.currentPlayer.roomId);
        PlayWorld.goTo(world, "attic", 16, 58.5);
        game.press(Key.SPACE, Key.R, Key.SHIFT_2);
        PlayWorld.goTo(world, "attic", 18, 66.5);
        PlayWorld.doubleTap(game, false, 1);
        // Enters world.knownCode one digit per tick, each as a DIGIT key whose argument is the
        // digit's value, and ENTER then confirms it.
        for (char digit : world.knownCode.toCharArray()) {
            world.queueSound(Key.DIGIT, digit - '0');
            game.tick(1);
        }
        game.press(Key.ENTER);
        PlayWorld.doubleTap(game, false, 1);
        assertEquals("item_wrench", PlayWorld.hand(world, false));
        // The three parts under the hood, then the car key and the car.
        PlayWorld.goTo(world, "garage", 24, 22.5);
        for (int part = 0; part < 3; part++) {
            PlayWorld.goTo(world, "garage", 24, 22.5);
            PlayWorld.doubleTap(game, false, 1);
            PlayWorld.goTo(world, "garage", 30, 25);
            PlayWorld.doubleTap(game, false, 1);
            // The inner loop runs once more on each pass, so passes 0, 1 and 2 make 0, 1 and 2
            // swipes before the double tap that fits the part.
            for (int i = 0; i < part; i++) {
                PlayWorld.swipe(game, false, 1, 1, 0);
            }
            PlayWorld.doubleTap(game, false, 1);
            PlayWorld.swipe(game, false, 2, 0, 1);
        }
        PlayWorld.said(game, "Every part is in the car.");
        PlayWorld.swipe(game, true, 2, -1, 0);
        PlayWorld.goTo(world, "garage", 26, 15.5);
        game.press(Key.SPACE);
        PlayWorld.goTo(world, "garage", 30, 16);
        PlayWorld.doubleTap(game, false, 1);
        PlayWorld.doubleTap(game, false, 1);
        PlayWorld.doubleTap(game, false, 2);
        assertEquals(GameState.ESCAPE_DRIVING_MODE, game.state());
        // Three SPACE presses and UP end driving mode in the escape cinematic, and 160 ticks later
        // the won screen is showing.
        game.press(Key.SPACE, Key.SPACE, Key.SPACE, Key.UP);
        assertEquals(GameState.ESCAPE_CINEMATIC, game.state());
        game.tick(160);
        assertEquals(GameState.GAME_WON_SCREEN, game.state());
        PlayWorld.said(game, "You escaped on day 1");
        // This run was never caught, used no weapons and opened the wrench safe, so all four
        // entries must be checked.
        for (String id : new String[]{"ESCAPE_ON_DAY_1", "ESCAPE_NO_CATCH", "ESCAPE_NO_WEAPONS", "OPEN_WRENCH_SAFE"}) {
            assertTrue(id, PlayActionsTest.unlocked(world, id));
        }
        assertTrue(world.journal.buffer.toString().contains("escape"));
        // A guest is not asked to publish.
        assertTrue(game.spoken().contains("Double tap to continue."));
        assertFalse(game.spoken().toString().contains("Publish"));
        game.press(Key.ENTER);
        assertEquals(GameState.START_SCREEN, game.state());
        assertFalse(game.world.menuOptions.contains("continue_game"));
    }
}
