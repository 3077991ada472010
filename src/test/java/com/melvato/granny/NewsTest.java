package com.melvato.granny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.strings.AccountMenu;
import app.strings.GameState;
import app.strings.GameWorld;
import app.strings.Key;
import app.strings.RemoteClient;

import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerState;

/**
 * What the server tells a player: announcements with their unread count and "new" marks, the
 * changelog once per version, social news at the main menu; and achievements unlocked before a
 * login reach the account.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    private Online server;
    private OnlinePlay online;
    private GameHarness game;

    @After
    public void close() {
        // OnlinePlay.close() closes its own games and both servers; otherwise the test built its
        // server and its game itself.
        if (online != null) {
            online.close();
        } else {
            game.close();
            server.close();
        }
    }

    private String text(String key, Object... args) {
        return game.world.getLocalizedString(key, args);
    }

    /** A first start up to the account menu, then on as a guest to the main menu. */
    private void firstStartAsGuest() throws Exception {
        game.build(GameHarness.SMALL_WORLD);
        game.tick(1);
        game.press(Key.ENTER, Key.ENTER);
        assertEquals(GameState.ACCOUNT_MENU, game.state());
        // From the account menu: Down twice, Enter, then Down and Enter again, to go on as a
        // guest.
        game.press(Key.DOWN, Key.DOWN, Key.ENTER, Key.DOWN, Key.ENTER);
        assertEquals(GameState.START_SCREEN, game.state());
    }

    /** A start of the game built last: the screens before the main menu, each taken with Enter. */
    private void toMainMenu() {
        game.tick(1);
        // At most three Enter presses, stopping as soon as the menu shows, so a later start with
        // fewer screens before the menu takes fewer presses.
        for (int i = 0; i < 3 && game.state() != GameState.START_SCREEN; i++) {
            game.press(Key.ENTER);
        }
        assertEquals(GameState.START_SCREEN, game.state());
    }

    @Test
    public void announcementsShowTheirUnreadCountAndNewMarks() throws Exception {
        online = new OnlinePlay();
        online.rest.state.addAnnouncement("The server moves on Monday.");
        online.rest.state.addAnnouncement("Two new maps.");
        game = online.player("Ann");
        online.goOnline(game);
        // The unread count arrives from the server in the background, so the test waits for it
        // before opening the list.
        OnlinePlay.until(() -> game.world.unreadAnnouncements == 2, game);
        OnlinePlay.choose(game, "announcements");
        assertTrue(game.spoken().contains(text("announcements_new", 2)));
        OnlinePlay.until(() -> game.state() == GameState.LIST_VIEW, game);
        List<String> lines = (List<String>) game.world.choiceDialog.initial;
        String newMark = text("announcement_new_prefix") + " ";
        // The list is newest first: the second announcement added is at index 0, and both are
        // unread, so both carry the new mark.
        assertTrue(lines.get(0), lines.get(0).startsWith(newMark) && lines.get(0).endsWith(": Two new maps."));
        assertTrue(lines.get(1), lines.get(1).startsWith(newMark) && lines.get(1).endsWith(": The server moves on Monday."));

        game.press(Key.ESC);
        assertEquals(GameState.ONLINE_MENU, game.state());
        // Leaving the list marks everything read; in the next list only the newly added
        // announcement, now at index 0, is marked.
        assertEquals(0, game.world.unreadAnnouncements);
        online.rest.state.addAnnouncement("Chat is back.");
        OnlinePlay.choose(game, "announcements");
        OnlinePlay.until(() -> game.state() == GameState.LIST_VIEW, game);
        lines = (List<String>) game.world.choiceDialog.initial;
        assertTrue(lines.get(0), lines.get(0).startsWith(newMark));
        assertFalse(lines.get(1), lines.get(1).startsWith(newMark));
    }

    @Test
    public void theChangelogIsToldOncePerVersion() throws Exception {
        server = new Online();
        game = new GameHarness();
        server.state.addRelease(1, "1.0", "Menus are faster.", false, new byte[] {1});
        firstStartAsGuest();
        String news = text("whats_new", "1.0") + ". Menus are faster.";
        // The release exists before the first start, so that start speaks its notes.
        Online.tickUntil(game, () -> game.spoken().contains(news));

        // A second build starts the game again: the seen version must be stored as 1.0, and 500 ms
        // of ticking must bring no repeat.
        GameWorld next = game.build(GameHarness.SMALL_WORLD);
        toMainMenu();
        assertEquals("1.0", next.changelogSeen);
        Online.tickFor(game, 500);
        assertFalse(game.spoken().contains(news));
    }

    @Test
    public void socialNewsIsToldAtTheMainMenu() throws Exception {
        server = new Online();
        game = new GameHarness();
        game.build(GameHarness.SMALL_WORLD);
        ServerState.Account me = server.logIn(game.world, "Dan", "dan@example.org");
        // A separate client, apart from the game's, sends requests on behalf of the two other
        // accounts.
        RemoteClient client = new RemoteClient(new HashMap<>(), () -> null);
        server.account("Eli", "eli@example.org", "longpassword");
        server.account("Flo", "flo@example.org", "longpassword");
        String eli = Online.token(client, "eli@example.org");
        String flo = Online.token(client, "flo@example.org");
        client.requestWithRetry("POST", "/v1/friends/requests", ServerState.obj("account_id", me.id), eli);
        client.requestWithRetry("POST", "/v1/friends/requests", ServerState.obj("account_id", me.id), flo);
        // The game's own token accepts the second request, so one request stays pending: the main
        // menu must report one friend request and two new messages.
        client.requestWithRetry("POST", "/v1/friends/requests/" + server.state.account("flo@example.org").id + "/accept",
                ServerState.obj(), game.world.accountState.token);
        for (String message : new String[] {"Hi Dan", "Play tonight?"}) {
            client.requestWithRetry("POST", "/v1/messages/" + me.id, ServerState.obj("text", message), flo);
        }
        toMainMenu();
        Online.tickUntil(game, () -> game.spoken().contains(text("new_messages", 2)));
        assertTrue(game.spoken().contains(text("friend_requests", 1)));
    }

    @Test
    public void achievementsUnlockedBeforeALoginReachTheAccount() throws Exception {
        server = new Online();
        game = new GameHarness();
        ServerState.Account a = server.account("Gus", "gus@example.org", "longpassword");
        firstStartAsGuest();
        game.world.gameFlow.unlockAchievement("ESCAPE_ON_DAY_1");
        game.world.openSettingsMenu(false);
        AccountMenu.showAccountMenu(game.world, true, true);
        game.press(Key.ENTER);
        AccountActivity screen = Online.screen(game.activity, AccountActivity.class, 41);
        Online.type(screen, "gus@example.org", "longpassword");
        Online.click(screen, text("login_button"));
        Online.giveBack(game.activity, screen, 41);
        Online.tickUntil(game, () -> {
            // Read under the same lock that Online takes on the server state.
            synchronized (server.state) {
                return a.achievements.contains("ESCAPE_ON_DAY_1");
            }
        });
        // Exactly one achievement on the account: the one unlocked as a guest.
        assertEquals(1, a.achievements.size());
    }
}
