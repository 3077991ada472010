/*
 * Drives the account screens end to end under Robolectric. Each test builds a fresh game through
 * GameHarness and steps it to the account menu with key presses. It then opens AccountActivity,
 * fills and clicks its forms through the Online helpers, and checks both the screen's mode and
 * status text and what the game took in afterwards. The Online rule supplies the server, whose
 * state the tests read for codes and tokens or edit to change its replies. A result reaches the
 * game only through giveBack, so checks on the game's account state must come after it, and
 * building the world again models the next start, showing what was kept.
 */
package com.melvato.granny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import app.strings.AccountMenu;
import app.strings.GameState;
import app.strings.GameWorld;
import app.strings.Key;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerState;

/** The account jobs against the server's stand-in: register, verify, log in, reset, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Rule
    public final Online server = new Online();
    /**
     * Recreated in start and closed in close for every test, so no game carries over from one test
     * to the next.
     */
    private GameHarness game;

    @Before
    public void start() throws Exception {
        game = new GameHarness();
    }

    @After
    public void close() {
        game.close();
    }

    /** A first start up to the account menu: language, intro question. */
    private void toAccountMenu() throws Exception {
        // Builds the small world and runs one frame so the first screen appears; the two Enters
        // then accept the language and answer the intro question, which must leave the game on the
        // account menu.
        game.build(GameHarness.SMALL_WORLD);
        game.tick(1);
        game.press(Key.ENTER, Key.ENTER);
        assertEquals(GameState.ACCOUNT_MENU, game.state());
    }

    /** Picks an account menu entry and returns the account screen it opened. */
    private AccountActivity open(String entry) {
        // The menu holds string keys rather than their translations, so the wanted key is compared
        // as it is; the loop only stops on a match, so the entry must be in the list.
        while (!entry.equals(game.world.playerList.get(game.world.menuIndex))) {
            game.press(Key.DOWN);
        }
        game.press(Key.ENTER);
        // 41 is the request code under which the account screen is both looked up here and handed
        // back in giveBack; the two places must use the same value.
        return Online.screen(game.activity, AccountActivity.class, 41);
    }

    private String text(String key, Object... args) {
        // Expected texts come from the game's own localization, so they follow whatever language
        // the game picked.
        return game.world.getLocalizedString(key, args);
    }

    /** Hands the screen's result to the game and runs the frames that take it in. */
    private void giveBack(Activity screen) {
        Online.giveBack(game.activity, screen, 41);
        // Two frames run after the hand-back so the game has handled the result before the
        // caller's checks.
        game.tick(2);
    }

    private AccountActivity register(String name, String email, String password) {
        AccountActivity screen = open("create_account_button");
        assertEquals("register", screen.mode);
        // The register form takes its fields in this order: name, email, password.
        Online.type(screen, name, email, password);
        Online.click(screen, text("create_account_button"));
        return screen;
    }

    @Test
    public void aNewAccountIsVerifiedLoggedInAndKept() throws Exception {
        toAccountMenu();
        AccountActivity screen = register("Rosa", "rosa@example.org", "longpassword");
        assertEquals("verify", screen.mode);
        // The code is taken from what the server recorded for that address, as a player would read
        // it from the mail.
        Online.type(screen, server.state.lastCode("rosa@example.org"));
        Online.click(screen, text("verify_button"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        game.heard();
        giveBack(screen);
        assertTrue(game.heard().contains(text("logged_in_as", "Rosa")));
        assertEquals(GameState.START_SCREEN, game.state());
        assertEquals("rosa@example.org", game.world.accountState.email);
        // The token the game keeps must be one the server still knows.
        assertNotNull(server.state.byToken(game.world.accountState.token));
        // The next start is still logged in, and the account menu names the player.
        GameWorld next = game.build(GameHarness.SMALL_WORLD);
        assertEquals("Rosa", next.accountState.displayName);
        AccountMenu.showAccountMenu(next, true, true);
        // Entry 0 of the rebuilt account menu must read as the logged-in label with the kept
        // display name.
        assertEquals(text("logged_in_as", "Rosa"), AccountMenu.getMenuLabel(next, 0));
    }

    @Test
    public void aLoginOnAnUnverifiedEmailResendsTheCode() throws Exception {
        toAccountMenu();
        AccountActivity first = register("Tom", "tom@example.org", "longpassword");
        // Going back from the verify step lands on the login form, not on the menu.
        Online.click(first, text("back_button"));
        assertEquals("login", first.mode);
        // A zero wait lets the server send a new code at once; with the default wait, a resend
        // right after registering is refused, as the mistakes test shows.
        server.state.resendWaitMs = 0;
        Online.type(first, "tom@example.org", "longpassword");
        // Logging in with an address that was never verified sends the screen back to verify
        // instead of finishing.
        Online.click(first, text("login_button"));
        assertEquals("verify", first.mode);
        Online.type(first, server.state.lastCode("tom@example.org"));
        Online.click(first, text("verify_button"));
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
        // The result intent carries the display name under the extra "name".
        assertEquals("Tom", shadowOf(first).getResultIntent().getStringExtra("name"));
    }

    @Test
    public void resendSendsANewCode() throws Exception {
        toAccountMenu();
        AccountActivity screen = register("Nina", "nina@example.org", "longpassword");
        server.state.resendWaitMs = 0;
        // Without the zero wait set just before, this click would get the wait error instead of
        // the sent message.
        Online.click(screen, text("resend_code"));
        assertEquals(text("code_sent_to", "nina@example.org"), Online.status(screen));
        Online.type(screen, server.state.lastCode("nina@example.org"));
        Online.click(screen, text("verify_button"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void aForgottenPasswordIsReplaced() throws Exception {
        // The account is created directly in the server's state before the game starts; the
        // returned object is the live record, so its password field later shows the change.
        ServerState.Account a = newAccount("Ada", "ada@example.org", "oldpassword");
        toAccountMenu();
        AccountActivity screen = open("login_button");
        // Only the email is typed here; the send click that follows types nothing, so the forgot
        // form must reuse it.
        Online.type(screen, "ada@example.org");
        Online.click(screen, text("forgot_password"));
        assertEquals("forgot", screen.mode);
        Online.click(screen, text("send_reset_code_button"));
        assertEquals("reset", screen.mode);
        // A three-digit code is refused with the format message before the real code is tried.
        Online.type(screen, "123", "newpassword");
        Online.click(screen, text("reset_password_button"));
        assertEquals(text("error_invalid_code_format"), Online.status(screen));
        Online.type(screen, server.state.lastCode("ada@example.org"), "newpassword");
        Online.click(screen, text("reset_password_button"));
        assertEquals("login", screen.mode);
        assertEquals(text("password_reset_success"), Online.status(screen));
        assertEquals("newpassword", a.password);
        // The first field is given as null and only the new password is typed; the login must
        // still succeed with the account's email.
        Online.type(screen, null, "newpassword");
        Online.click(screen, text("login_button"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        giveBack(screen);
        assertEquals("Ada", game.world.accountState.displayName);
    }

    @Test
    public void logOutClearsTheSessionAndEndsItOnTheServer() throws Exception {
        newAccount("Lou", "lou@example.org", "longpassword");
        toAccountMenu();
        AccountActivity screen = open("login_button");
        Online.type(screen, "lou@example.org", "longpassword");
        Online.click(screen, text("login_button"));
        giveBack(screen);
        // The token is kept aside before logging out, because the game clears its own copy.
        String token = game.world.accountState.token;
        assertNotNull(server.state.byToken(token));
        game.world.openSettingsMenu(false);
        AccountMenu.showAccountMenu(game.world, true, true);
        // With the account menu shown over the settings, one Down then Enter picks the second
        // entry, which logs out.
        game.press(Key.DOWN, Key.ENTER);
        assertNull(game.world.accountState.token);
        assertTrue(game.heard().contains(text("logged_out")));
        // Ending the session on the server happens after the local logout, so the test waits for
        // the token to disappear rather than checking at once.
        Online.await(() -> server.state.byToken(token) == null);
        // A restart after logout must not bring the token back.
        assertNull(game.build(GameHarness.SMALL_WORLD).accountState.token);
    }

    @Test
    public void theSessionCheckAtStartRefreshesTheNameOrEndsADeadSession() throws Exception {
        ServerState.Account a = newAccount("Max", "max@example.org", "longpassword");
        toAccountMenu();
        AccountActivity screen = open("login_button");
        Online.type(screen, "max@example.org", "longpassword");
        Online.click(screen, text("login_button"));
        giveBack(screen);
        // The account is renamed only on the server; the game must pick up the new name from the
        // session check at its next start.
        a.name = "Maxine";
        game.build(GameHarness.SMALL_WORLD);
        // The check finishes in the background, so frames are ticked until the new name arrives.
        Online.tickUntil(game, () -> "Maxine".equals(game.world.accountState.displayName));
        assertEquals(GameState.START_SCREEN, game.state());
        // Clearing every token under the state's lock makes the kept session unknown to the
        // server, so the next start's check fails.
        synchronized (server.state) {
            server.state.tokens.clear();
        }
        game.build(GameHarness.SMALL_WORLD);
        Online.tickUntil(game, () -> game.world.accountState.token == null);
        assertTrue(game.heard().contains(text("session_expired")));
        // Once the session has ended, the display name is not kept either.
        assertNull(game.build(GameHarness.SMALL_WORLD).accountState.displayName);
    }

    @Test
    public void continuingAsAGuestIsKept() throws Exception {
        toAccountMenu();
        // Two Downs reach the guest entry, which asks for confirmation before continuing.
        game.press(Key.DOWN, Key.DOWN, Key.ENTER);
        assertEquals(GameState.CONFIRM_GUEST, game.state());
        game.press(Key.DOWN, Key.ENTER);
        assertEquals(GameState.START_SCREEN, game.state());
        GameWorld next = game.build(GameHarness.SMALL_WORLD);
        // One frame on the rebuilt game must leave it on the start screen, because the guest
        // choice was kept.
        game.tick(1);
        assertTrue(next.accountState.guest);
        assertEquals(GameState.START_SCREEN, game.state());
    }

    @Test
    public void eachFormRefusesAMistakeWithItsOwnMessage() throws Exception {
        newAccount("Eve", "eve@example.org", "longpassword");
        toAccountMenu();
        AccountActivity screen = open("login_button");
        // An empty password is refused with the fill-all message before the email is judged.
        Online.type(screen, "eve@example.org", "");
        Online.click(screen, text("login_button"));
        assertEquals(text("error_fill_all_fields"), Online.status(screen));
        // An address with no dot after the @ is refused as invalid.
        Online.type(screen, "eve@example", "longpassword");
        Online.click(screen, text("login_button"));
        assertEquals(text("error_invalid_email"), Online.status(screen));
        Online.type(screen, "eve@example.org", "wrongpassword");
        Online.click(screen, text("login_button"));
        assertEquals(text("error_login_failed"), Online.status(screen));
        // On the login form, the create button switches to the register form; the next click on it
        // submits.
        Online.click(screen, text("create_account_button"));
        Online.type(screen, "Ev", "new@example.org", "longpassword");
        Online.click(screen, text("create_account_button"));
        assertEquals(text("error_name_too_short"), Online.status(screen));
        Online.type(screen, "Evelyn", "new@example.org", "short");
        Online.click(screen, text("create_account_button"));
        assertEquals(text("error_weak_password"), Online.status(screen));
        // The email clash and the name clash both come from the account created at the start of
        // the test.
        Online.type(screen, "Evelyn", "eve@example.org", "longpassword");
        Online.click(screen, text("create_account_button"));
        assertEquals(text("error_email_in_use"), Online.status(screen));
        Online.type(screen, "Eve", "other@example.org", "longpassword");
        Online.click(screen, text("create_account_button"));
        assertEquals(text("error_name_taken"), Online.status(screen));
        Online.type(screen, "Evelyn", "evelyn@example.org", "longpassword");
        Online.click(screen, text("create_account_button"));
        assertEquals("verify", screen.mode);
        Online.type(screen, "12345");
        Online.click(screen, text("verify_button"));
        assertEquals(text("error_invalid_code_format"), Online.status(screen));
        String code = server.state.lastCode("evelyn@example.org");
        // Types a six-digit code that differs from the real one: all ones if the sent code is all
        // zeros, otherwise all zeros.
        Online.type(screen, code.equals("000000") ? "111111" : "000000");
        Online.click(screen, text("verify_button"));
        assertEquals(text("error_code_invalid_or_expired"), Online.status(screen));
        // The resend wait keeps its default value here, so an immediate resend is refused.
        Online.click(screen, text("resend_code"));
        assertEquals(text("error_wait_resend"), Online.status(screen));
        Online.click(screen, text("back_button"));
        Online.click(screen, text("forgot_password"));
        Online.type(screen, "");
        Online.click(screen, text("send_reset_code_button"));
        assertEquals(text("error_fill_all_fields"), Online.status(screen));
        // The first Back leaves the forgot form for the login form, and this one ends the screen
        // with a cancel.
        Online.click(screen, text("back_button"));
        Online.click(screen, text("back_button"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        giveBack(screen);
        // A cancelled result must leave the game on the account menu, still logged out.
        assertEquals(GameState.ACCOUNT_MENU, game.state());
        assertFalse(game.world.accountState.isLoggedIn());
    }

    /**
     * Creates an account the server accepts for login straight away, without going through the
     * register screens.
     */
    private ServerState.Account newAccount(String name, String email, String password) {
        return server.account(name, email, password);
    }
}
