/*
 * Runs the leaderboard through one logged-in player against the Online rule's server. A run is
 * started and checkpointed, then won and published with a signature that the test recomputes.
 * While the server is unreachable the run is kept locally, and in the end the board shows the
 * player's rank. Other players' runs are posted directly through their own RemoteClient and token,
 * so the board has entries to rank against.
 */
package com.melvato.granny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.strings.AnalyticsEvent;
import app.strings.GameActions;
import app.strings.GamePlay;
import app.strings.AccountMenu;
import app.strings.GameState;
import app.strings.GameStateKt;
import app.strings.GameWorld;
import app.strings.Key;
import app.strings.RemoteClient;

import android.content.Context;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kotlinx.serialization.json.JsonElement;

import standin.server.ServerState;

/** The leaderboard: a won run is published, kept while offline, and shown with the player's rank. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {
    @Rule
    public final Online server = new Online();
    private GameHarness game;
    /** The run key that the manifest meta-data "granny.run" holds in these tests. */
    private final byte[] runKey = "0123456789abcdef0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    @Before
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        // The key is stored URL-safe Base64-encoded, and placed in the application meta-data
        // before the harness builds MainActivity.
        meta.putString("granny.run", Base64.getUrlEncoder().encodeToString(runKey));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        game = new GameHarness();
        game.build(GameHarness.SMALL_WORLD);
        game.world.languageCode = "en";
        game.world.startedUp = true;
        game.world.onlineStarted = true;
        server.logIn(game.world, "Sam", "sam@example.org");
    }

    @After
    public void close() {
        game.close();
    }

    private String text(String key, Object... args) {
        return game.world.getLocalizedString(key, args);
    }

    /** Another player's run, sent as the game sends one. */
    private void otherRun(String name, String mode, double time, String... team) {
        // Built like the harness's client, but with empty device info and a key supplier that
        // returns null.
        RemoteClient client = new RemoteClient(new HashMap<>(), () -> null);
        server.account(name, name.toLowerCase() + "@example.org", "longpassword");
        String token = Online.token(client, name.toLowerCase() + "@example.org");
        // Start, then finish, in the order the game sends them; the team list is filled only for
        // coop runs.
        client.requestWithRetry("POST", "/v1/runs/start", ServerState.obj("run_id", name, "difficulty", "normal"), token);
        client.requestWithRetry("POST", "/v1/runs/finish", ServerState.obj("run_id", name, "difficulty", "normal", "mode", mode,
                "escaped", true, "publish", true, "day", 2, "time_seconds", time, "team", mode.equals("coop") ? List.of(team) : null), token);
    }

    /** A new game on normal: its start reaches the server, which keeps it under the account and run id. */
    private Map<String, JsonElement> newRun() {
        GamePlay.newGame(game.world, "normal");
        game.world.setGameState(GameState.PLAYING);
        // The server keys started runs by account id and run id joined with '|'.
        String key = server.state.account("sam@example.org").id + "|" + game.world.runId;
        Online.tickUntil(game, () -> server.state.started.containsKey(key));
        // The returned map is the server's own entry, so fields sent later, such as game_time,
        // show up in it.
        return server.state.started.get(key);
    }

    /** The escape 11 s into the run, 30 s at the question whether to publish it, then "yes"; the time the won screen said. */
    private String winAndPublish() {
        // 330 frames of 33 ms come to about 10.9 s of play before the escape event.
        game.tick(330);
        GamePlay.onTimedEvent(game.world, new AnalyticsEvent("FINISH_ESCAPE_CINEMATIC", 0.0, null, null, 12));
        // The time is formatted from the game's stats, so the expected board line uses exactly the
        // spoken text.
        String time = GameStateKt.formatTime(game.world, (Double) game.world.stats.get("time"));
        assertTrue(game.spoken().contains(text("game_won", 1, time)));
        // 900 frames of 33 ms are about 29.7 s at the publish question; ENTER then answers yes.
        game.tick(900);
        game.press(Key.ENTER);
        return time;
    }

    /** Main menu, Leaderboard, solo or team, Normal: the lines of the board. */
    private List<String> board(int team) {
        // Starts from the main menu and steps down to the leaderboard entry.
        GameStateKt.startMainMenu(game.world, false);
        int target = game.world.menuOptions.indexOf("leaderboard");
        while (game.world.menuIndex != target) {
            game.press(Key.DOWN);
        }
        game.press(Key.ENTER);
        // team 0 keeps the solo board and 1 moves to the team board.
        for (int i = 0; i < team; i++) {
            game.press(Key.DOWN);
        }
        game.press(Key.ENTER);
        assertEquals(GameState.LEADERBOARD_DIFFICULTY, game.state());
        // normal must already be selected, since ENTER is pressed without moving.
        assertEquals("normal", game.world.list.get(game.world.selectedIndex));
        game.press(Key.ENTER);
        Online.tickUntil(game, () -> game.state() == GameState.LIST_VIEW);
        return (List<String>) game.world.choiceDialog.initial;
    }

    @Test
    public void aPublishedRunIsStartedCheckpointedRankedAndShownWithTheOwnRank() throws Exception {
        otherRun("Ann", "solo", 5.0);
        Map<String, JsonElement> run = newRun();
        // Advances the autosave timer so a checkpoint goes out soon; the wait below sees it arrive
        // in the server's run entry as game_time.
        game.world.play.autosaveTimer = 59.99;
        Online.tickUntil(game, () -> run.containsKey("game_time"));
        String time = winAndPublish();
        Online.tickUntil(game, () -> game.spoken().contains(text("leaderboard_success")));
        // Nothing stays pending once the server has taken the result.
        assertTrue(GameActions.loadPendingResults(game.world).isEmpty());
        ServerState.Run sent = server.state.runs.values().stream().filter(r -> r.account == server.state.account("sam@example.org").id).findFirst().get();
        // Recomputes HMAC-SHA256 over run id, escaped flag, day, time and journal, joined by '|',
        // with the same run key, and compares its lower-case hex with the sig field. Locale.ROOT
        // keeps the two-decimal time written with a dot.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(runKey, "HmacSHA256"));
        byte[] sig = mac.doFinal((sent.runId + "|" + sent.escaped + "|" + sent.day + "|" + String.format(Locale.ROOT, "%.2f", sent.time)
                + "|" + ServerState.str(sent.body, "journal")).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : sig) {
            hex.append(String.format("%02x", b));
        }
        assertEquals(hex.toString(), ServerState.str(sent.body, "sig"));
        List<String> lines = board(0);
        assertEquals(text("your_rank", 2), lines.get(0));
        assertTrue(lines.get(1), lines.get(1).startsWith("1. Ann. "));
        assertEquals("2. Sam. " + text("leaderboard_details_entry", 1, time, text("normal")), lines.get(2));
    }

    @Test
    public void aRunFinishedOfflineIsKeptAndSentAtTheNextStart() throws Exception {
        newRun();
        // With the server offline, the won run is saved as a pending result instead of being sent.
        server.offline();
        winAndPublish();
        Online.tickUntil(game, () -> game.spoken().contains(text("result_saved_offline")));
        assertEquals(1, GameActions.loadPendingResults(game.world).size());
        server.online();
        // Building again over the same files stands for the next start; refreshing the session is
        // what sends the pending result.
        GameWorld next = game.build(GameHarness.SMALL_WORLD);
        next.startedUp = true;
        AccountMenu.refreshSession(next, false);
        // Waits until the server holds exactly one run and the local pending list is empty.
        Online.tickUntil(game, () -> server.state.runs.size() == 1 && GameActions.loadPendingResults(game.world).isEmpty());
        // Rank 1, because this player's run is the only one on the server.
        assertEquals(text("your_rank", 1), board(0).get(0));
    }

    @Test
    public void theTeamBoardListsTeams() {
        // A coop run with a two-member team, so the team board has one entry.
        otherRun("Bea", "coop", 420.0, "Bea", "Cid");
        List<String> lines = board(1);
        // The player has no team run, so the first line says not ranked.
        assertEquals(text("not_ranked"), lines.get(0));
        assertEquals(text("leaderboard_rank_entry", 1, text("coop_board_team", "Bea", GameStateKt.formatTime(game.world, 420.0))), lines.get(1));
        // Picking the team entry speaks its details, which list the members.
        game.press(Key.DOWN, Key.ENTER);
        assertTrue(game.last(), game.last().contains("Bea, Cid"));
    }
}
