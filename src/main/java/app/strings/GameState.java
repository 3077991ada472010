/*
 * Lists every screen and mode the game can be in. GameWorld.setGameState takes one of these
 * values. AccountMenu uses ACCOUNT_MENU and CONFIRM_GUEST, and SpectatorManager uses SPECTATING
 * and builds its modeStates set from others. Ordinals follow declaration order.
 */
package app.strings;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum GameState {
   LOADING_SCREEN,
   LOGO_SCREEN,
   LANG_SELECTION,
   INTRO_PROMPT,
   DIFFICULTY_SELECTION,
   START_SCREEN,
   SETTINGS_MENU,
   CONFIRM_NEW_GAME,
   CONFIRM_QUIT,
   PLAYING,
   LISTING,
   DAY_TRANSITION,
   FINAL_GAME_OVER,
   FALLING_CINEMATIC,
   SNIPER_MODE,
   QUITTING,
   TRAP_LISTING,
   REPAIRING_MODE,
   DRIVING_MODE,
   ESCAPE_CINEMATIC,
   ESCAPE_DRIVING_MODE,
   SAWING_MODE,
   HAMMERING_MODE,
   PLANKING_MODE,
   UNSCREWING_MODE,
   NUMBER_ENTRY_MODE,
   HOW_TO_PLAY_MODE,
   SOUND_TEST_MODE,
   ACHIEVEMENTS_MODE,
   GAME_WON_SCREEN,
   POST_LOADING,
   CAUGHT_CINEMATIC,
   LANGUAGE_SELECTION_MENU,
   FINAL_DEATH_CINEMATIC,
   SPEAKER_TEST_MODE,
   STORY_MODE,
   CONFIRM_EXIT_FROM_MENU,
   TUTORIAL_MODE,
   ACTION_MENU,
   TTS_SETTINGS,
   VOLUME_SETTINGS,
   VOICE_SETTINGS,
   ACCOUNT_MENU,
   CONFIRM_GUEST,
   LEADERBOARD_PROMPT,
   LEADERBOARD_DIFFICULTY,
   LIST_VIEW,
   ONLINE_MENU,
   ROOM_LOBBY,
   ROOM_LIST,
   GAME_OPTIONS,
   SPECTATING;

   /**
    * Built once from values() when the class loads, so every getEntries call returns the same
    * list.
    */
   private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries getEntries() {
      return $ENTRIES;
   }
}
