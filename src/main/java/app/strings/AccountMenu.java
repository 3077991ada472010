/*
 * Runs the account screen: builds its item list, speaks labels, reacts to arrow and Enter keys,
 * and opens the login or registration page on the activity's UI thread. refreshSession decides
 * between this menu and the main menu. showAccountMenu fills world.playerList, which getMenuLabel
 * and handleMenuInput index with world.menuIndex, so the list must be set before either reads it.
 * Logout and the session check run on their own threads, with the client and token captured first.
 * Choosing to play as a guest passes through the CONFIRM_GUEST state, which handleConfirmInput
 * handles.
 */
package app.strings;

import app.account.VoiceProbeTask;
import app.account.BackgroundTask;
import app.account.UiDispatcher;
import app.auth.AuthSession;
import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;
import com.melvato.granny.MainActivity;
import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AccountMenu {
   /**
    * Localization keys that openAuthPage resolves, in this order, into the key-to-text map it
    * passes to the auth page.
    */
   public static final List accountStringKeys = CollectionsKt.listOf(new String[]{"login_screen_title", "register_screen_title", "verify_title", "password_reset_title", "enter_email", "enter_password", "enter_player_name", "enter_verification_code", "enter_reset_code", "enter_new_password", "login_button", "create_account_button", "verify_button", "resend_code", "forgot_password", "send_reset_code_button", "reset_password_button", "back_button", "code_sent_to", "reset_code_sent_success", "password_reset_success", "logging_in", "creating_account", "verifying_code", "sending_reset_code", "sending_verification_email", "error_fill_all_fields", "error_invalid_email", "error_weak_password", "error_name_too_short", "error_email_in_use", "error_name_taken", "error_account_banned", "error_login_failed", "error_code_invalid_or_expired", "error_invalid_code_format", "error_wait_resend", "error_too_many", "error_no_connection", "error_auth_general", "error_email_not_verified", "session_expired"});

   /**
    * Items are localization keys. The "logged_in_as" item is filled with the session's display
    * name, or an empty string when there is none. Every other item is looked up by its key alone.
    */
   public static final String getMenuLabel(GameWorld world, int index) {
      String key = (String) world.playerList.get(index);
      if (Intrinsics.areEqual(key, "logged_in_as")) {
         String displayName = (String) world.accountState.displayName;
         return world.getLocalizedString("logged_in_as", displayName == null ? "" : displayName);
      }

      return world.getLocalizedString(key);
   }

   /**
    * Without a network client, or with a session that is logged in or marked as a guest, this goes
    * straight to the main menu. Only a connected, signed-out, non-guest session sees the account
    * menu, and that menu includes the guest option.
    */
   public static final void refreshSession(GameWorld world, boolean announce) {
      RemoteClient client = world.networkClient;
      AuthSession session = world.accountState;
      if (client != null && !session.isLoggedIn() && !session.guest) {
         showAccountMenu(world, false, announce);
         return;
      }

      GameStateKt.startMainMenu(world, announce);
      String token = (String) session.token;
      // Nothing is checked without both a stored token and a client. The check then runs on a
      // thread named "session-check", after the main menu is already shown.
      if (token == null || client == null) {
         return;
      }

      new Thread(new UiDispatcher(client, token, world, 3), "session-check").start();
   }

   public static final void handleMenuInput(GameWorld world, Key key) {
      Key up = Key.UP;
      SoundManager sounds = world.hudState;
      // Only UP, DOWN and ENTER do anything; every other key returns silently.
      if (key != up && key != Key.DOWN) {
         if (key != Key.ENTER) {
            return;
         }

         SoundManager.playSound(sounds, "select2", 6);
         // The item under the cursor decides the action. Items with no case of their own, such as
         // "logged_in_as", fall through to re-speak their label.
         switch ((String) world.playerList.get(world.menuIndex)) {
            case "create_account_button":
               openAuthPage(world, "register");
               return;
            case "logout": {
               AuthSession session = world.accountState;
               // The token is read before the session fields are cleared and saved, so the
               // background "logout" task can still receive it. If it were read after, the task
               // would never start.
               String token = (String) session.token;
               session.token = null;
               session.displayName = null;
               session.email = null;
               session.save();
               if (token != null) {
                  RemoteClient client = world.networkClient;
                  if (client != null) {
                     new Thread(new VoiceProbeTask(client, token), "logout").start();
                  }
               }

               world.showLocalizedMessage("logged_out", true);
               // Returns with noGuest true, so the menu offers only login and create account and
               // the music is left unchanged.
               showAccountMenu(world, true, false);
               return;
            }
            case "login_button":
               openAuthPage(world, "login");
               return;
            case "continue_without_account":
               GameAssets.openConfirm(world, GameState.CONFIRM_GUEST, "continue_without_account_warning");
               return;
            default:
               break;
         }

         world.showMessage(getMenuLabel(world, world.menuIndex), true);
         return;
      }

      int size = world.playerList.size();
      // Wraps in both directions. Adding size before the modulo keeps the result non-negative,
      // because Java's % keeps the sign of the left operand. With 3 items: UP from 0 gives
      // (0-1+3)%3 = 2, and DOWN from 2 gives 3%3 = 0.
      world.menuIndex = (key == up ? world.menuIndex - 1 + size : world.menuIndex + 1) % size;
      SoundManager.playSound(sounds, "menu_navigate", 6);
      world.showMessage(getMenuLabel(world, world.menuIndex), true);
   }

   public static final void handleConfirmInput(GameWorld world, Key key) {
      List options = world.confirmOptions;
      // Runs before the Enter check, so world.menuIndex already reflects this key when the chosen
      // option is read below.
      GameAssets.handleKeyOptions(world, key, options);
      if (key != Key.ENTER) {
         return;
      }

      // Only "yes" marks the session as guest and persists it. Any other option returns to the
      // account menu with the guest choice still offered.
      if (Intrinsics.areEqual(options.get(world.menuIndex), "yes")) {
         SoundManager.playSound(world.hudState, "select2", 6);
         AuthSession session = world.accountState;
         session.guest = true;
         session.save();
         GameStateKt.startMainMenu(world, true);
         return;
      }

      showAccountMenu(world, false, true);
   }

   public static final void showAccountMenu(GameWorld world, boolean noGuest, boolean announce) {
      // Three item lists are possible: a logged-in session gets "logged_in_as" and "logout";
      // otherwise noGuest picks login and create alone, or those two plus
      // "continue_without_account".
      world.loggedIn = noGuest;
      world.playerList = world.accountState.isLoggedIn() ? CollectionsKt.listOf(new String[]{"logged_in_as", "logout"})
              : noGuest ? CollectionsKt.listOf(new String[]{"login_button", "create_account_button"})
              : CollectionsKt.listOf(new String[]{"login_button", "create_account_button", "continue_without_account"});
      GameState state = GameState.ACCOUNT_MENU;
      // The state is set before findMenuIndex, which is given that same state to pick the starting
      // index.
      world.setGameState(state);
      world.menuIndex = GameAssets.findMenuIndex(world, state);
      // The auth theme starts only for the first-time path (noGuest false), not when the menu is
      // reopened after logout.
      if (!noGuest) {
         GameWorld.changeMusicTrack(world, "auth_theme");
      }

      // The title is "account_settings" after logout and "login_screen_title" otherwise. The item
      // under the cursor is spoken as the first label.
      GameAssets.showMenu(world, world.getLocalizedString(noGuest ? "account_settings" : "login_screen_title"), getMenuLabel(world, world.menuIndex), null, announce, 4);
   }

   public static final void openAuthPage(GameWorld world, String page) {
      // Warns that typing needs touch exploration, but opens the page either way.
      if (!world.activity.isTouchExplorationOn()) {
         world.showLocalizedMessage("talkback_for_typing", true);
      }

      Iterable keys = accountStringKeys;
      int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(keys, 10));
      // LinkedHashMap keeps the order of accountStringKeys. mapCapacity sizes the map for the key
      // count, and 16 is the smallest capacity used.
      Map labels = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
      for (Object key : keys) {
         labels.put(key, world.getLocalizedString((String) key));
      }

      MainActivity activity = world.activity;
      GameWorld current = activity.game;
      String language;
      // The language comes from activity.game, not from the passed world, and falls back to "en"
      // when there is no game or no language code.
      if (current == null || (language = current.languageCode) == null) {
         language = "en";
      }

      activity.runOnUiThread(new BackgroundTask(activity, page, labels, language, 2));
   }
}
