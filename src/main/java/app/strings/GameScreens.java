/*
 * Drives every screen outside play: first start, main menu, settings and their sub-screens, yes/no
 * questions, how to play, achievements, sound and speaker tests and the story. Each screen has an
 * open method and a key method. The open method sets GameWorld.gameState, resets menuIndex and
 * speaks the first entry; the key method moves menuIndex with step on UP/DOWN and acts on ENTER or
 * ESC. All state lives on the shared GameWorld (menuIndex, confirmOptions, playedBefore, the
 * volume and speech fields), so the open method must run before its key method reads that state.
 * First start runs startUp, then languageKey or afterLanguage, then questionKey or howToPlayKey,
 * and ends in finishStart.
 */
package app.strings;

import app.account.SpeechSynthesizer;
import com.melvato.granny.NativeAudio;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

/**
 * The screens outside play: the first start (language, intro question, TalkBack warning), the main
 * menu and its options, the settings and their sub-screens, and the yes/no questions. Keys arrive
 * from GameWorld.handleKey, already mapped from gestures.
 */
public final class GameScreens {
    /**
     * settingsKey switches on the string at menuIndex, so the order here is the order spoken. A
     * name with no case in that switch is announced but does nothing on ENTER.
     */
    public static final List<String> settingsOptions = CollectionsKt.listOf(
            "tts_settings", "volume_settings", "voice_settings", "language", "account_settings", "game_updates", "feedback_menu");
    /**
     * rowsKey chooses this list or volumeRows by gameState. rowText and adjust both switch on
     * these names. An unknown name is only announced, and adjusting it only reapplies the volumes.
     */
    public static final List<String> ttsRows = CollectionsKt.listOf("tts_rate", "tts_pitch", "tts_voice", "tts_engine");
    public static final List<String> volumeRows = CollectionsKt.listOf("vol_master", "vol_ambient", "vol_chase", "vol_menu", "vol_rear", "vol_vibration");
    /**
     * The chosen string is passed unchanged to GamePlay.newGame. The main menu starts the cursor
     * on world.difficulty, or on index 0 when that value is not in the list.
     */
    public static final List<String> difficulties = CollectionsKt.listOf("easy", "normal", "hard");
    /**
     * "no" is first, so index 0, where openQuestion puts the cursor, is the harmless answer and
     * matches the prompt it speaks.
     */
    public static final List<String> yesNo = CollectionsKt.listOf("no", "yes");

    /**
     * Only static members, so instances are never needed.
     */
    private GameScreens() {
    }

    // ---- First start ----

    /** Runs once, on the first tick: settings are loaded, then the first screen opens. */
    public static void startUp(GameWorld world) {
        // A null snapshot means there is no saved state. Every branch below checks for null before
        // reading it.
        JsonObject playerState = (JsonObject) GameStateKt.loadSaveSnapshot(world).initial;
        loadSettings(world, playerState);
        // Only the exact text "true" counts, so a missing or null key leaves a first-time player.
        world.playedBefore = playerState != null && "true".equals(text(playerState, "has_played_before"));
        // Without a saved language the player must choose one first. The LANG_SELECTION state
        // makes languageKey continue the start instead of returning to settings.
        if (playerState == null || text(playerState, "language") == null) {
            openLanguages(world, GameState.LANG_SELECTION);
        } else {
            afterLanguage(world);
        }
    }

    /**
     * A new player is asked the intro question; a returning player goes straight to finishStart.
     */
    static void afterLanguage(GameWorld world) {
        if (!world.playedBefore) {
            openQuestion(world, GameState.INTRO_PROMPT, "intro_prompt");
        } else {
            finishStart(world);
        }
    }

    /**
     * Spoken before the session refresh. The second argument to refreshSession is false exactly
     * when this warning is given.
     */
    static void finishStart(GameWorld world) {
        if (world.activity.isTouchExplorationOn()) {
            world.showLocalizedMessage("talkback_warning", true);
        }
        AccountMenu.refreshSession(world, !world.activity.isTouchExplorationOn());
    }

    /** The inverse of GameStateKt.putSettings: values missing from the save keep their defaults. */
    static void loadSettings(GameWorld world, JsonObject s) {
        // With no save, only the speech language is set, and applyVolumes still runs with the
        // defaults.
        if (s != null) {
            String language = text(s, "language");
            if (language != null) {
                world.languageCode = language;
            }
            // number passes the current value as its fallback, so a missing or unreadable key
            // keeps the default.
            world.masterVolume = number(s, "master_volume", world.masterVolume);
            world.ambientVolume = number(s, "ambient_music_volume", world.ambientVolume);
            world.chaseVolume = number(s, "chase_music_volume", world.chaseVolume);
            world.menuVolume = number(s, "menu_music_volume", world.menuVolume);
            // The cast truncates a saved fraction, for example 2.7 becomes level 2.
            world.rearEffectLevel = (int) number(s, "rear_effect", world.rearEffectLevel);
            world.heartbeatPlayer.strength = (int) number(s, "vibration", world.heartbeatPlayer.strength);
            VoiceState voice = world.voiceChat;
            if (text(s, "voice_mode") != null) {
                voice.mode = text(s, "voice_mode");
            }
            voice.volume = number(s, "voice_volume", voice.volume);
            voice.sensitivity.level = (int) number(s, "voice_sensitivity", voice.sensitivity.level);
            // Unlike the numbers, this is reset on every load, to false when mic_asked is absent.
            // The main menu uses it to decide whether to ask for the microphone.
            voice.connected = "true".equals(text(s, "mic_asked"));
            world.lastAnnouncementId = (int) number(s, "announcements_seen", world.lastAnnouncementId);
            // These text values are overwritten even when absent, so a missing key leaves null
            // rather than the previous value.
            world.changelogSeen = text(s, "changelog_seen");
            SpeechSynthesizer speech = world.audioSettings;
            speech.speechRate = (float) number(s, "tts_rate", speech.speechRate);
            speech.pitch = (float) number(s, "tts_pitch", speech.pitch);
            world.ttsEngine = text(s, "tts_engine");
            // The engine is switched before the language and the voice, so the voice chosen last
            // is not lost to either earlier step.
            if (world.ttsEngine != null) {
                speech.switchEngine(world.ttsEngine);
            }
            // The language first: setting it clears the voice.
            speech.setLanguage(world.languageCode);
            world.ttsVoice = text(s, "tts_voice");
            if (world.ttsVoice != null) {
                speech.setVoiceName(world.ttsVoice);
            }
        } else {
            world.audioSettings.setLanguage(world.languageCode);
        }
        applyVolumes(world);
    }

    /**
     * Returns the primitive's content as text, so a saved boolean true comes back as "true", which
     * is why the callers compare with "true". JsonNull is itself a JsonPrimitive in
     * kotlinx.serialization, so it is excluded explicitly and read as null, the same as a missing
     * key or an object or array.
     */
    static String text(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value instanceof JsonPrimitive && !(value == kotlinx.serialization.json.JsonNull.INSTANCE)
                ? ((JsonPrimitive) value).getContent() : null;
    }

    static double number(JsonObject json, String key, double fallback) {
        return GameAssets.readDouble(json, key, fallback);
    }

    /** Hands the volume settings to the audio engine and the playing voices. */
    static void applyVolumes(GameWorld world) {
        // Runs after loading and after every adjust, so the engine always gets the latest values.
        NativeAudio.INSTANCE.setMasterGain((float) world.masterVolume);
        // The rear level runs from 0 to 3, which this maps to gains of 0, 1/3, 2/3 and 1.
        NativeAudio.INSTANCE.setRearEffect(world.rearEffectLevel / 3.0f);
        // The menu volume is applied live only while a menu-style track plays. The other music
        // volumes are not pushed to the playing voice here.
        if ("menu_theme".equals(world.currentMusicTrack) || "auth_theme".equals(world.currentMusicTrack)) {
            world.hudState.musicVoice.setVolume(world.menuVolume);
        }
    }

    // ---- Languages ----

    static void openLanguages(GameWorld world, GameState state) {
        world.setGameState(state);
        List<String> codes = world.lang.codes;
        // An unknown current language, index -1, starts the list at its first entry.
        int index = codes.indexOf(world.languageCode);
        world.menuIndex = index < 0 ? 0 : index;
        // Spoken with interrupt true, then the hint without interrupt, so the hint queues behind
        // the name.
        world.showMessage(world.getLocalizedString("language") + " " + languageName(world, codes.get(world.menuIndex)), true);
        world.showLocalizedMessage("hint_menu", false);
    }

    /**
     * Falls back to the raw code when a language has no language_name string.
     */
    static String languageName(GameWorld world, String code) {
        String name = world.lang.get(code, "language_name");
        return name != null ? name : code;
    }

    static void languageKey(GameWorld world, Key key) {
        List<String> codes = world.lang.codes;
        if (key == Key.UP || key == Key.DOWN) {
            world.menuIndex = step(world.menuIndex, key, codes.size());
            SoundManager.playSound(world.hudState, "menu_navigate", 6);
            world.showMessage(languageName(world, codes.get(world.menuIndex)), true);
        } else if (key == Key.ENTER) {
            SoundManager.playSound(world.hudState, "select2", 6);
            // The speech language is set before the stored voice is cleared, because setting the
            // language clears the synthesizer's voice.
            world.languageCode = codes.get(world.menuIndex);
            world.audioSettings.setLanguage(world.languageCode);
            world.ttsVoice = null;
            // Saved at once, so a crash during first start does not ask for the language again.
            GameStateKt.saveSettings(world);
            // One handler serves both states: first start continues, while the settings copy of
            // this screen returns to settings.
            if (world.gameState == GameState.LANG_SELECTION) {
                afterLanguage(world);
            } else {
                openSettings(world, true);
            }
        } else if (key == Key.ESC && world.gameState == GameState.LANGUAGE_SELECTION_MENU) {
            openSettings(world, true);
        }
    }

    // ---- Yes/no questions: the intro question, quitting and the new game confirmation ----

    static void openQuestion(GameWorld world, GameState state, String promptKey) {
        world.confirmOptions = yesNo;
        world.setGameState(state);
        world.menuIndex = 0;
        // Speaks the prompt followed by the option at index 0, for example "Quit the game? no".
        world.showMessage(world.getLocalizedString(promptKey) + " " + world.getLocalizedString("no"), true);
        world.showLocalizedMessage("hint_confirm", false);
    }

    static void questionKey(GameWorld world, Key key) {
        // Navigation is handled by handleKeyOptions first, so menuIndex is already current when
        // ENTER is read. ENTER on "no", or ESC, counts as no. Any other key returns early after
        // the navigation.
        GameAssets.handleKeyOptions(world, key, world.confirmOptions);
        boolean yes = key == Key.ENTER && "yes".equals(world.confirmOptions.get(world.menuIndex));
        boolean no = key == Key.ENTER && !yes || key == Key.ESC;
        if (!yes && !no) {
            return;
        }
        SoundManager.playSound(world.hudState, "select2", 6);
        switch (world.gameState) {
            case INTRO_PROMPT:
                // The intro is marked played whatever the answer, so the question is asked only
                // once.
                GameStateKt.markPlayedBefore(world);
                // After How to play, its Esc finishes the start.
                world.playedBefore = !yes;
                if (yes) {
                    openHowToPlay(world);
                } else {
                    finishStart(world);
                }
                break;
            case CONFIRM_EXIT_FROM_MENU:
                if (yes) {
                    // Inactive sounds are stopped before the state changes to QUITTING.
                    world.hudState.stopInactive();
                    world.setGameState(GameState.QUITTING);
                } else {
                    GameStateKt.startMainMenu(world, false);
                }
                break;
            // Other states routed here, such as the new game confirmation, are not acted on in
            // this switch.
            default:
                break;
        }
    }

    // ---- Main menu ----

    static void mainMenuKey(GameWorld world, Key key) {
        // The menu options are localization keys, spoken through showLocalizedMessage and matched
        // as plain strings below.
        List options = world.menuOptions;
        if (key == Key.UP || key == Key.DOWN) {
            world.menuIndex = step(world.menuIndex, key, options.size());
            SoundManager.playSound(world.hudState, "menu_navigate", 6);
            world.showLocalizedMessage((String) options.get(world.menuIndex), true);
        } else if (key == Key.ESC) {
            // ESC asks the same question as the quit_game entry.
            openQuestion(world, GameState.CONFIRM_EXIT_FROM_MENU, "confirm_quit_game");
        } else if (key == Key.ENTER) {
            SoundManager.playSound(world.hudState, "select2", 6);
            // Records the chosen index under START_SCREEN before the entry's screen opens.
            world.roomSounds.put(GameState.START_SCREEN, world.menuIndex);
            String option = (String) options.get(world.menuIndex);
            switch (option) {
                case "continue_game":
                    GamePlay.continueGame(world);
                    break;
                case "new_game":
                    world.setGameState(GameState.DIFFICULTY_SELECTION);
                    // indexOf returns -1 for an unknown difficulty, and max turns that into 0,
                    // "easy".
                    world.menuIndex = Math.max(0, difficulties.indexOf(world.difficulty));
                    GameAssets.showMenu(world, world.getLocalizedString("choose_difficulty"),
                            world.getLocalizedString(difficulties.get(world.menuIndex)), null, true, 4);
                    break;
                case "play_online":
                    // The microphone is asked for once, before the first connection (mic_asked).
                    if (world.voiceChat.connected) {
                        OnlineMenuKt.connectOnline(world);
                    } else {
                        VoiceControl.requestMicPermission(world, new Action(world, 5), new Action(world, 6));
                    }
                    break;
                case "explore_map":
                    GamePlay.explore(world);
                    break;
                case "how_to_play":
                    openHowToPlay(world);
                    break;
                case "sound_test_room":
                    openSoundTest(world);
                    break;
                case "achievements":
                    openAchievements(world);
                    break;
                case "leaderboard":
                    GameActions.showLeaderboardMenu(world);
                    break;
                case "listen_to_story":
                    // Inactive sounds are stopped so the story plays alone. storyKey ends it on
                    // ENTER or ESC.
                    world.setGameState(GameState.STORY_MODE);
                    world.hudState.stopInactive();
                    SoundManager.playSound(world.hudState, "story", 6);
                    world.showLocalizedMessage("story_hint", false);
                    break;
                case "test_speakers":
                    world.setGameState(GameState.SPEAKER_TEST_MODE);
                    // With menuIndex at 0, speakerTest starts from the left speaker.
                    world.menuIndex = 0;
                    world.showLocalizedMessage("speaker_test_hint", true);
                    speakerTest(world);
                    break;
                case "donation_menu":
                    // The localized donation_url is handed to a runnable posted through
                    // world.bridge, not opened on the calling thread.
                    world.bridge.post(new app.account.ReportRunnable(world.activity, world.getLocalizedString("donation_url"), 1));
                    break;
                case "settings":
                    openSettings(world, true);
                    break;
                case "quit_game":
                    openQuestion(world, GameState.CONFIRM_EXIT_FROM_MENU, "confirm_quit_game");
                    break;
                default:
                    break;
            }
        }
    }

    static void difficultyKey(GameWorld world, Key key) {
        if (key == Key.UP || key == Key.DOWN) {
            world.menuIndex = step(world.menuIndex, key, difficulties.size());
            SoundManager.playSound(world.hudState, "menu_navigate", 6);
            world.showLocalizedMessage(difficulties.get(world.menuIndex), true);
        } else if (key == Key.ENTER) {
            SoundManager.playSound(world.hudState, "select2", 6);
            // The difficulty string under the cursor goes directly to the new game.
            GamePlay.newGame(world, difficulties.get(world.menuIndex));
        } else if (key == Key.ESC) {
            GameStateKt.startMainMenu(world, false);
        }
    }

    // ---- How to play, achievements, sound test, speaker test, story ----

    static void openHowToPlay(GameWorld world) {
        world.setGameState(GameState.HOW_TO_PLAY_MODE);
        world.menuIndex = 0;
        // Shows the first how-to-play page; menuIndex is its page number in htpKeys.
        world.showLocalizedMessage((String) LocalizedStrings.htpKeys.get(0), true);
    }

    static void howToPlayKey(GameWorld world, Key key) {
        List keys = LocalizedStrings.htpKeys;
        if (key == Key.UP || key == Key.DOWN) {
            world.menuIndex = step(world.menuIndex, key, keys.size());
            SoundManager.playSound(world.hudState, "menu_navigate", 6);
            world.showLocalizedMessage((String) keys.get(world.menuIndex), true);
        } else if (key == Key.ENTER) {
            // ENTER repeats the current page.
            world.showLocalizedMessage((String) keys.get(world.menuIndex), true);
        } else if (key == Key.ESC) {
            // playedBefore false here means this screen came from the intro question. Setting it
            // true first means a later visit from the main menu returns there.
            if (!world.playedBefore) {
                world.playedBefore = true;
                finishStart(world);
            } else {
                GameStateKt.startMainMenu(world, false);
            }
        }
    }

    static void openAchievements(GameWorld world) {
        world.setGameState(GameState.ACHIEVEMENTS_MODE);
        world.menuIndex = 0;
        world.showLocalizedMessage("achievements_title", true);
        world.showMessage(achievementLine(world, 0), false);
    }

    /** "Name: unlocked" or "Name: locked"; a locked secret achievement keeps its name hidden. */
    static String achievementLine(GameWorld world, int index) {
        // Each MenuItem is read this way: checked means unlocked, enabled marks a secret, hint
        // holds the name key and action holds the description key. A secret stays hidden only
        // while it is locked.
        MenuItem item = (MenuItem) ((List) world.gameFlow.delegate).get(index);
        String name = item.enabled && !item.checked ? world.getLocalizedString("ach_secret") : world.getLocalizedString(item.hint);
        return world.getLocalizedString("value_text", name, world.getLocalizedString(item.checked ? "ach_unlocked" : "ach_locked"));
    }

    static void achievementsKey(GameWorld world, Key key) {
        List items = (List) world.gameFlow.delegate;
        if (key == Key.UP || key == Key.DOWN) {
            world.menuIndex = step(world.menuIndex, key, items.size());
            SoundManager.playSound(world.hudState, "menu_navigate", 6);
            world.showMessage(achievementLine(world, world.menuIndex), true);
        } else if (key == Key.ENTER) {
            MenuItem item = (MenuItem) items.get(world.menuIndex);
            // ENTER speaks the description, or the secret placeholder for a locked secret.
            world.showMessage(item.enabled && !item.checked ? world.getLocalizedString("ach_secret")
                    : world.getLocalizedString(item.action), true);
        } else if (key == Key.ESC) {
            GameStateKt.startMainMenu(world, false);
        }
    }

    /**
     * Rebuilt from world.sounds.noises on every call, so the list always reflects the current
     * sounds.
     */
    static List<String> soundNames(GameWorld world) {
        ArrayList<String> names = new ArrayList<>();
        for (MenuItemInfo info : world.sounds.noises) {
            names.add(info.label);
        }
        return names;
    }

    static void openSoundTest(GameWorld world) {
        world.setGameState(GameState.SOUND_TEST_MODE);
        world.menuIndex = 0;
        world.showLocalizedMessage("sound_test_title", true);
        List<String> names = soundNames(world);
        if (!names.isEmpty()) {
            // With no sounds, only the title is spoken.
            world.showMessage(names.get(0), false);
        }
    }

    static void soundTestKey(GameWorld world, Key key) {
        List<String> names = soundNames(world);
        // With an empty list, every key except ESC is ignored, so menuIndex is never used to index
        // an empty list.
        if (names.isEmpty() || key == Key.ESC) {
            if (key == Key.ESC) {
                world.hudState.stopInactive();
                GameStateKt.startMainMenu(world, false);
            }
            return;
        }
        if (key == Key.UP || key == Key.DOWN) {
            world.menuIndex = step(world.menuIndex, key, names.size());
            world.showMessage(names.get(world.menuIndex), true);
        } else if (key == Key.ENTER && world.hudState.musicByName.containsKey(names.get(world.menuIndex))) {
            GameWorld.changeMusicTrack(world, names.get(world.menuIndex));
        } else if (key == Key.ENTER) {
            world.hudState.playTrack(names.get(world.menuIndex));
        }
    }

    /** Plays the test sound from the left, the front, the right and behind in turn. */
    static void speakerTest(GameWorld world) {
        // Offsets of 3 units from the player in x and y: the x pair covers left and right, the y
        // pair front and behind. Height stays the player's z.
        double[][] offsets = {{-3.0, 0.0}, {0.0, 3.0}, {3.0, 0.0}, {0.0, -3.0}};
        String[] names = {"speaker_left", "speaker_front", "speaker_right", "speaker_behind"};
        // step keeps menuIndex within 0 to 3 here; the modulo also covers any larger index left by
        // another screen.
        int i = world.menuIndex % 4;
        Player player = world.currentPlayer;
        world.showLocalizedMessage(names[i], true);
        SoundManager.playPositioned(world.hudState, "speaker_test", player.getX() + offsets[i][0], player.getY() + offsets[i][1], player.getZ(), 1.0);
    }

    static void speakerTestKey(GameWorld world, Key key) {
        if (key == Key.UP || key == Key.DOWN) {
            // Moving the cursor plays the next direction at once, and ENTER replays the current
            // one.
            world.menuIndex = step(world.menuIndex, key, 4);
            speakerTest(world);
        } else if (key == Key.ENTER) {
            speakerTest(world);
        } else if (key == Key.ESC) {
            GameStateKt.startMainMenu(world, false);
        }
    }

    static void storyKey(GameWorld world, Key key) {
        if (key == Key.ESC || key == Key.ENTER) {
            world.hudState.stopInactive();
            GameStateKt.startMainMenu(world, false);
        }
    }

    // ---- Settings ----

    public static void openSettings(GameWorld world, boolean announce) {
        world.setGameState(GameState.SETTINGS_MENU);
        // findMenuIndex picks the starting row for this state, so returning from a sub-screen can
        // resume where the player left.
        world.menuIndex = GameAssets.findMenuIndex(world, GameState.SETTINGS_MENU);
        GameAssets.showMenu(world, world.getLocalizedString("settings_title"),
                world.getLocalizedString(settingsOptions.get(world.menuIndex)), null, announce, 4);
    }

    static void settingsKey(GameWorld world, Key key) {
        if (key == Key.UP || key == Key.DOWN) {
            world.menuIndex = step(world.menuIndex, key, settingsOptions.size());
            SoundManager.playSound(world.hudState, "menu_navigate", 6);
            world.showLocalizedMessage(settingsOptions.get(world.menuIndex), true);
        } else if (key == Key.ESC) {
            // Settings are saved on the way out, in addition to the saves made after each change.
            GameStateKt.saveSettings(world);
            GameStateKt.startMainMenu(world, false);
        } else if (key == Key.ENTER) {
            SoundManager.playSound(world.hudState, "select2", 6);
            // Stores the index under SETTINGS_MENU before the sub-screen opens.
            world.roomSounds.put(GameState.SETTINGS_MENU, world.menuIndex);
            switch (settingsOptions.get(world.menuIndex)) {
                case "tts_settings":
                    openRows(world, GameState.TTS_SETTINGS, "tts_settings", ttsRows);
                    break;
                case "volume_settings":
                    openRows(world, GameState.VOLUME_SETTINGS, "volume_settings", volumeRows);
                    break;
                case "voice_settings":
                    VoiceControl.openVoiceSettings(world, true);
                    break;
                case "language":
                    openLanguages(world, GameState.LANGUAGE_SELECTION_MENU);
                    break;
                case "account_settings":
                    AccountMenu.showAccountMenu(world, true, true);
                    break;
                case "game_updates":
                    // The manual check (mode 1): says "up to date", or shows an offer even if it was seen.
                    world.showLocalizedMessage("checking_updates", true);
                    // Without a network client, only "checking_updates" is spoken and no check
                    // runs. The check runs on its own thread, so the key handler does not wait for
                    // the network.
                    if (world.networkClient != null) {
                        new Thread(new UpdateCheckTask(world.networkClient, world.activity.getVersionCode(), world, 1), "update-check").start();
                    }
                    break;
                case "feedback_menu":
                    GameActions.showFeedbackMenu(world);
                    break;
                default:
                    break;
            }
        }
    }

    static void openRows(GameWorld world, GameState state, String titleKey, List<String> rows) {
        world.setGameState(state);
        world.menuIndex = 0;
        // Title and first row are spoken together, with the hint on adjusting.
        GameAssets.showHint(world, world.getLocalizedString(titleKey), rowText(world, rows.get(0)), "hint_adjust", true, 0);
    }

    /**
     * The fraction becomes a rounded percent: a rate of 1.5 reads 150, a volume of 0.7 reads 70.
     */
    static String percent(GameWorld world, String row, double value) {
        return world.getLocalizedString("value_percent", world.getLocalizedString(row), Math.round(value * 100));
    }

    static String rowText(GameWorld world, String row) {
        SpeechSynthesizer speech = world.audioSettings;
        switch (row) {
            case "tts_rate":
                return percent(world, row, speech.speechRate);
            case "tts_pitch":
                return percent(world, row, speech.pitch);
            case "tts_voice": {
                List voices = speech.listVoices();
                // A voice not in the list, such as none chosen, is read as the default. Otherwise
                // it is read as position i + 1 of the total, for example "2 of 5".
                int i = voices.indexOf(speech.voiceName);
                return i < 0 ? world.getLocalizedString("value_text", world.getLocalizedString(row), world.getLocalizedString("tts_voice_default"))
                        : world.getLocalizedString("tts_voice_value", i + 1, voices.size(), voices.get(i));
            }
            case "tts_engine": {
                List engines = speech.listEngines();
                for (int i = 0; i < engines.size(); i++) {
                    Pair engine = (Pair) engines.get(i);
                    // Each engine is a Pair of id and display name. The id is compared with
                    // engineName and the display name is spoken.
                    if (engine.getFirst().equals(speech.engineName)) {
                        return world.getLocalizedString("tts_engine_value", i + 1, engines.size(), engine.getSecond());
                    }
                }
                return world.getLocalizedString("value_text", world.getLocalizedString(row), world.getLocalizedString("tts_engine_default"));
            }
            case "vol_master":
                return percent(world, row, world.masterVolume);
            case "vol_ambient":
                return percent(world, row, world.ambientVolume);
            case "vol_chase":
                return percent(world, row, world.chaseVolume);
            case "vol_menu":
                return percent(world, row, world.menuVolume);
            case "vol_rear":
                // The key is built from the level number, for example "rear_level_2", so each
                // level 0 to 3 needs its own string.
                return world.getLocalizedString("value_text", world.getLocalizedString(row), world.getLocalizedString("rear_level_" + world.rearEffectLevel));
            case "vol_vibration":
                return world.getLocalizedString("value_text", world.getLocalizedString(row), world.getLocalizedString("vibration_level_" + world.heartbeatPlayer.strength));
            default:
                return world.getLocalizedString(row);
        }
    }

    static void rowsKey(GameWorld world, Key key) {
        // Any state other than TTS_SETTINGS uses the volume rows.
        List<String> rows = world.gameState == GameState.TTS_SETTINGS ? ttsRows : volumeRows;
        if (key == Key.UP || key == Key.DOWN) {
            world.menuIndex = step(world.menuIndex, key, rows.size());
            SoundManager.playSound(world.hudState, "menu_navigate", 6);
            world.showMessage(rowText(world, rows.get(world.menuIndex)), true);
        } else if (key == Key.ADJUST_UP || key == Key.ADJUST_DOWN || key == Key.ENTER) {
            // ENTER steps like ADJUST_UP, with a delta of +1. The save follows every change, and
            // the row is spoken again with its new value.
            adjust(world, rows.get(world.menuIndex), key == Key.ADJUST_DOWN ? -1 : 1);
            GameStateKt.saveSettings(world);
            world.showMessage(rowText(world, rows.get(world.menuIndex)), true);
        } else if (key == Key.ESC) {
            GameStateKt.saveSettings(world);
            // Returns to settings without repeating the title.
            openSettings(world, false);
        }
    }

    static double clamp(double value, double min, double max) {
        // Rounds to hundredths before bounding, removing float drift: 0.7 + 0.1 = 0.7999… becomes
        // 0.8. A value of 0.95 + 0.1 = 1.05 then bounds to 1.0.
        return Math.max(min, Math.min(max, Math.round(value * 100) / 100.0));
    }

    /** Changes one setting by one step, so the change is heard at once. */
    static void adjust(GameWorld world, String row, int delta) {
        SpeechSynthesizer speech = world.audioSettings;
        switch (row) {
            case "tts_rate":
                // The rate runs from 0.3 to 3.0 in steps of 0.1. It is written to the engine at
                // once, so the next spoken line already uses it.
                speech.speechRate = (float) clamp(speech.speechRate + 0.1 * delta, 0.3, 3.0);
                speech.tts.setSpeechRate(speech.speechRate);
                break;
            case "tts_pitch":
                speech.pitch = (float) clamp(speech.pitch + 0.1 * delta, 0.5, 2.0);
                speech.tts.setPitch(speech.pitch);
                break;
            case "tts_voice": {
                List voices = speech.listVoices();
                if (!voices.isEmpty()) {
                    // From the default voice, down reaches the last voice and up the first.
                    int current = voices.indexOf(speech.voiceName);
                    // With 5 voices and no voice chosen (index -1), down uses base 0 and gives
                    // floorMod(-1, 5) = 4, the last voice; up gives -1 + 1 = 0, the first voice.
                    int next = Math.floorMod((current < 0 && delta < 0 ? 0 : current) + delta, voices.size());
                    world.ttsVoice = (String) voices.get(next);
                    speech.setVoiceName(world.ttsVoice);
                }
                break;
            }
            case "tts_engine": {
                List engines = speech.listEngines();
                if (!engines.isEmpty()) {
                    // An unknown engine leaves current at -1. With 3 engines, up gives index 0 and
                    // down gives floorMod(-2, 3) = 1. If an id appears twice, the last match is
                    // used.
                    int current = -1;
                    for (int i = 0; i < engines.size(); i++) {
                        if (((Pair) engines.get(i)).getFirst().equals(speech.engineName)) {
                            current = i;
                        }
                    }
                    world.ttsEngine = (String) ((Pair) engines.get(Math.floorMod(current + delta, engines.size()))).getFirst();
                    // Clears the stored voice, so the saved voice name does not carry over to the
                    // new engine.
                    world.ttsVoice = null;
                    speech.switchEngine(world.ttsEngine);
                }
                break;
            }
            case "vol_master":
                world.masterVolume = clamp(world.masterVolume + 0.1 * delta, 0.0, 1.0);
                break;
            case "vol_ambient":
                world.ambientVolume = clamp(world.ambientVolume + 0.1 * delta, 0.0, 1.0);
                break;
            case "vol_chase":
                world.chaseVolume = clamp(world.chaseVolume + 0.1 * delta, 0.0, 1.0);
                break;
            case "vol_menu":
                world.menuVolume = clamp(world.menuVolume + 0.1 * delta, 0.0, 1.0);
                break;
            case "vol_rear":
                // The level cycles through 0 to 3: up from 3 wraps to 0 and down from 0 wraps to
                // 3.
                world.rearEffectLevel = Math.floorMod(world.rearEffectLevel + delta, 4);
                break;
            case "vol_vibration":
                world.heartbeatPlayer.strength = Math.floorMod(world.heartbeatPlayer.strength + delta, 4);
                // A bump is played at the new strength, so the change is felt at once; strength 0
                // is also reached by wrapping.
                world.heartbeatPlayer.play(VibrationPattern.BUMP, 1.0);
                break;
            default:
                break;
        }
        // Runs after every row, including the speech rows, and the navigate sound then plays at
        // the new volume.
        applyVolumes(world);
        SoundManager.playSound(world.hudState, "menu_navigate", 6);
    }

    static int step(int index, Key key, int size) {
        // An empty list gives 0, avoiding a modulo by zero.
        if (size <= 0) {
            return 0;
        }
        // UP moves back and every other key moves forward, both wrapping. With size 3, UP from 0
        // gives 2 and DOWN from 2 gives 0.
        return key == Key.UP ? (index - 1 + size) % size : (index + 1) % size;
    }
}
