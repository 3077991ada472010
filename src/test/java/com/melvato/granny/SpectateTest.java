/*
 * Plays two- and three-player online scenarios through OnlinePlay: two players start a co-op game,
 * and a third opens it from the room list as a watcher. The helpers until, said and hears wait for
 * a state or a spoken line and take the players involved as arguments. The tests cover following a
 * player, switching between players, leaving, the watcher limit, and the watching ending when both
 * players quit.
 */
package com.melvato.granny;

import static com.melvato.granny.OnlinePlay.choose;
import static com.melvato.granny.OnlinePlay.hears;
import static com.melvato.granny.OnlinePlay.said;
import static com.melvato.granny.OnlinePlay.text;
import static com.melvato.granny.OnlinePlay.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import app.strings.GameState;
import app.strings.Key;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Watching a running co-op game from the room list. */
@RunWith(RobolectricTestRunner.class)
public class SpectateTest {
    @Rule
    public final OnlinePlay online = new OnlinePlay();

    /** A third player online, who opens the running game from the room list. */
    private GameHarness watcher(String name) throws Exception {
        GameHarness cid = online.player(name);
        online.goOnline(cid);
        // Waits for the room list: selectionKey is cast to a raw List and has to be non-empty
        // before join_room can pick a room.
        until(() -> !((List) cid.world.roomState.selectionKey).isEmpty(), cid);
        choose(cid, "join_room");
        // The selected room line has to read as the offer to watch Ann's game before ENTER opens
        // it.
        said(cid, text(cid, "room_line_watch", "Ann"));
        cid.press(Key.ENTER);
        return cid;
    }

    @Test
    public void aWatcherFollowsAPlayerHearsTheirStepsSwitchesAndLeaves() throws Exception {
        GameHarness[] p = online.coop("Ann", "Bob");
        GameHarness ann = p[0], bob = p[1];
        GameHarness cid = watcher("Cid");
        until(() -> cid.state() == GameState.SPECTATING, cid);
        said(cid, text(cid, "spectate_intro"));
        said(cid, text(cid, "watching_x", "Ann"));
        hears(ann, text(ann, "watcher_joined", "Cid"), bob, cid);
        // No step sound yet; one appears only after the watcher's view has followed Ann's walk.
        assertNull(cid.world.hudState.stepVoice.clip);
        PlayWorld.walk(ann, 20);
        double y = ann.world.currentPlayer.getY();
        // Waits until the watcher's copy of the player is within 0.01 of Ann's y.
        until(() -> Math.abs(cid.world.currentPlayer.getY() - y) < 0.01, ann, bob, cid);
        assertNotNull(cid.world.hudState.stepVoice.clip);
        PlayWorld.goTo(bob.world, "garage", 20, 20);
        // RIGHT switches the watched player from Ann to Bob.
        cid.press(Key.RIGHT);
        said(cid, text(cid, "watching_x", "Bob"));
        // x is compared exactly with 20, the spot goTo put Bob on in the garage.
        until(() -> "garage".equals(cid.world.currentPlayer.roomId) && cid.world.currentPlayer.getX() == 20, ann, bob, cid);
        cid.press(Key.ESC);
        assertEquals(GameState.ONLINE_MENU, cid.state());
        hears(ann, text(ann, "watcher_left", "Cid"), bob, cid);
    }

    @Test
    public void aWatcherTooManyIsTurnedAwayAndTheWatchingEndsWithTheGame() throws Exception {
        // A limit of one watcher: Cid takes the only place, so Dan is refused.
        online.ws.maxWatchers = 1;
        GameHarness[] p = online.coop("Ann", "Bob");
        GameHarness dan = online.player("Dan");
        online.goOnline(dan);
        GameHarness cid = watcher("Cid");
        until(() -> cid.state() == GameState.SPECTATING, cid);
        // Dan's list was read before Cid came in.
        choose(dan, "join_room");
        dan.press(Key.ENTER);
        hears(dan, text(dan, "watchers_full"));
        // Both players quit; the watcher hears that the watching ended and is back at the online
        // menu.
        OnlinePlay.quit(p[1]);
        OnlinePlay.quit(p[0]);
        hears(cid, text(cid, "spectate_ended"), p[0], p[1]);
        assertEquals(GameState.ONLINE_MENU, cid.state());
    }
}
