package app.strings;

import app.account.ActivityBridge;
import app.account.MicrophoneRecorder;
import app.account.SpeechSynthesizer;
import app.account.VibrationHelper;
import app.achievements.AchievementSync;
import app.audio.AudioPlayer;
import app.auth.AuthSession;
import app.core.KeyValueStore;
import app.lang.LangCatalog;
import app.stats.SessionStats;
import app.time.Clock;

import com.melvato.granny.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import kotlin.jvm.functions.Function0;
import kotlin.random.Random;
import kotlin.random.RandomKt;

import sound.SoundPack;
import kotlin.jvm.internal.MutablePropertyReference1Impl;

/**
 * The game: every piece of state the screens, the play and the online part share, the queues the
 * UI and background threads hand work in through, and the per-frame tick that runs it all on the
 * game thread.
 */
public final class GameWorld {
    /** Property handles of the masked timers: [2] the session start, [3] the accumulated play time. */
    public static final MutablePropertyReference1Impl[] gameProperties = {
            new MutablePropertyReference1Impl(GameWorld.class, "startTime", "getStartTime()D", 0),
            new MutablePropertyReference1Impl(GameWorld.class, "pauseTime", "getPauseTime()D", 0),
            new MutablePropertyReference1Impl(GameWorld.class, "pauseTimer", "getPauseTimer()D", 0),
            new MutablePropertyReference1Impl(GameWorld.class, "startTimer", "getStartTimer()D", 0)};
    /** Forward unit vectors by heading: 0 north, 1 east, 2 south, 3 west (x east, y north). */
    public static final double[][] directionVectors = {{0.0, 1.0}, {1.0, 0.0}, {0.0, -1.0}, {-1.0, 0.0}};
    /** Unit vectors to the right of each heading. */
    public static final double[][] sideVectors = {{1.0, 0.0}, {0.0, -1.0}, {-1.0, 0.0}, {0.0, 1.0}};

    // Construction arguments.
    public final WorldState worldState;
    public final LangCatalog lang;
    public final SoundPack sounds;
    public final Clock clock;
    public final SpeechSynthesizer audioSettings;
    public final KeyValueStore soundBank;
    public final MainActivity activity;
    public final RemoteClient networkClient;
    public final SessionStats stats;
    public final ActivityBridge bridge;

    // Threads hand work to the game thread through these.
    public final ConcurrentLinkedQueue<Function0> pendingAudio = new ConcurrentLinkedQueue<>();
    public final ConcurrentLinkedQueue<Object[]> pendingInput = new ConcurrentLinkedQueue<>();
    public final KeyState pendingKeys = new KeyState();
    /** Held input of this frame: touch drags merged with pendingKeys. */
    public final KeyState trapFlags = new KeyState();

    // Screens and menus.
    public volatile GameState gameState = GameState.LOADING_SCREEN;
    public final TouchTracker camera;
    public String languageCode = "en";
    public int menuIndex;
    public int selectedIndex;
    public List menuOptions = new ArrayList();
    public List playerList = new ArrayList();
    public List confirmOptions = new ArrayList();
    public List gameWonChoices = new ArrayList();
    public List list = GameScreens.difficulties;
    public Cell choiceDialog;
    public String currentTitle;
    public final HashMap<String, Integer> lastRoomSpeech = new HashMap<>();
    public final Map<GameState, Integer> roomSounds = new HashMap<>();
    public Cell pendingDialog;
    public boolean loggedIn;
    public String selectedMode = "solo";

    // The run.
    public final Player currentPlayer;
    public final GuardAgent grannyState;
    public boolean grannyActive;
    public Room currentZone;
    public String difficulty = "normal";
    /** The day of the run, 1 to 5. */
    public int day = 1;
    public final Random randomSource = RandomKt.Random(System.nanoTime());
    public final ArrayList<Placement> puddles = new ArrayList<>();
    public final Map<String, Boolean> carPartsInstalled = new LinkedHashMap<>();
    public boolean carKeyInserted;
    public boolean carWaiting;
    public boolean refreshingCar;
    public String wrenchSafeCode = "";
    public String knownCode;
    public boolean atticTrapDone;
    public boolean radioOn;
    public int unscrewProgress;
    public final ArrayList<AnalyticsEvent> timedEvents = new ArrayList<>();
    public TimelineBuilder journal;
    public String runId;
    public String teamId;
    public List<String> teamMembers = new ArrayList<>();
    public final SecureDouble startTimer = new SecureDouble(0.0);
    public final SecureDouble pauseTimer = new SecureDouble(0.0);
    public final AchievementSync gameFlow;
    public final Set<GameState> excludedPages;

    // Sound.
    public final SoundManager hudState;
    public final HapticPlayer heartbeatPlayer;
    public HashSet<String> doorSoundKeys = new HashSet<>();
    public HashSet<String> stairSoundKeys = new HashSet<>();
    public HashSet<String> ambientSoundKeys = new HashSet<>();
    public boolean stairsActive;
    public String stairsRoomId;
    public String previousRoomId;
    public SoundSource trackingVoice;
    public Object trackingHandle;
    public String currentMusicTrack;
    public double ambientVolume = 1.0;
    public double chaseVolume = 1.0;
    public double masterVolume = 1.0;
    public double menuVolume = 1.0;
    public int rearEffectLevel = 1;

    // Save and settings.
    public boolean saveBlocked;
    public boolean restoringState;
    public int lastAnnouncementId;
    public String changelogSeen;
    public int unreadAnnouncements;
    public int lastIndex;
    public String ttsVoice;
    public String ttsEngine;

    // Online.
    public RoomState roomState;
    public RoomState lastRoomState;
    public int retryCount;
    public boolean online;
    public boolean onlineStarted;
    public final AuthSession accountState;
    public final AchievementSync accountStore;
    public final VoiceState voiceChat = new VoiceState();
    public final MicrophoneRecorder multiplayerSession;
    public boolean spectatorMode;
    public Object spectatorFocus;
    public Integer pendingReplyId;

    // Results upload and app update.
    public boolean uploadInProgress;
    public double nextUpdateCheck;
    public UpdateOffer pendingUpdate;
    public int installedVersionCode;
    public int pendingUpdateVersion;
    public boolean updateInProgress;
    public int lastProgress;
    public int lastMilestone;
    public boolean updateNotified;
    public boolean updateDismissed;

    private ChatLog chatLog;
    /** Set on the first tick, when the start-up screens open. */
    public boolean startedUp;
    /** has_played_before from the save: the intro question is asked only while it is false. */
    public boolean playedBefore;
    /** What the play keeps between frames of the current run (GamePlay). */
    public PlayRun play = new PlayRun();

    public GameWorld(WorldState data, LangCatalog lang, SoundPack sounds, Clock clock, SpeechSynthesizer speech,
                     KeyValueStore save, MainActivity activity, VibrationHelper vibration, RemoteClient net,
                     SessionStats stats, ActivityBridge bridge) {
        this.worldState = data;
        this.lang = lang;
        this.sounds = sounds;
        this.clock = clock;
        this.audioSettings = speech;
        this.soundBank = save;
        this.activity = activity;
        this.networkClient = net;
        this.stats = stats;
        this.bridge = bridge;
        this.camera = new TouchTracker(new BooleanCallback(this, 1));
        this.hudState = new SoundManager(sounds, AudioPlayer.INSTANCE, randomSource, new Action(this, 12));
        this.heartbeatPlayer = new HapticPlayer(vibration, new Action(this, 11));
        this.currentPlayer = new Player(data, "attic");
        this.grannyState = new GuardAgent(data, randomSource, () -> Double.valueOf(getNow2()));
        this.accountState = new AuthSession(save);
        this.gameFlow = activity.getAchievementSync();
        this.accountStore = net != null ? new AchievementSync() : null;
        this.multiplayerSession = activity.getMicrophone();
        this.excludedPages = new LinkedHashSet<>(SpectatorManager.modeStates);
    }

    // ---- Accessors under the names the callers use ----

    public Player getPlayer() {
        return currentPlayer;
    }

    public WorldState getWorld() {
        return worldState;
    }

    public SoundManager getSoundPlayer() {
        return hudState;
    }

    public List<Placement> getPuddles() {
        return puddles;
    }

    /** The chat log, built on first use over the save directory; also read by ChatActivity. */
    public synchronized ChatLog getChatLog() {
        if (chatLog == null) {
            chatLog = (ChatLog) new Action(this, 13).invoke();
        }
        return chatLog;
    }

    /** The game clock in seconds. */
    public double getNow2() {
        return clock.getNow();
    }

    /** The current day of the run, 1 to 5. */
    public int getCurrentDay2() {
        return day;
    }

    /** Value of the suppliers handed to SoundManager, HapticPlayer and GuardAgent: the game clock. */
    public Object provideValue() {
        return Double.valueOf(getNow2());
    }

    // ---- Input from other threads ----

    /** Queues one key press; value is the digit for Key.DIGIT and -1 otherwise. */
    public void queueSound(Key key, int value) {
        pendingInput.add(new Object[]{key, Integer.valueOf(value)});
    }

    /** Queues a touch event: kind 0 down, 1 move, 2 up, 3 cancel. */
    public void queueAudioEvent(int kind, int pointerId, float x, float y, long timeMs) {
        pendingInput.add(new Object[]{Integer.valueOf(kind), Integer.valueOf(pointerId), Float.valueOf(x), Float.valueOf(y), Long.valueOf(timeMs)});
    }

    /**
     * Called under the activity's lock when the activity pauses: touches in progress end and held
     * keys are released, so nothing keeps moving when the game comes back.
     */
    public void onPause() {
        camera.reset();
        pendingInput.clear();
        pendingKeys.up = pendingKeys.down = pendingKeys.left = pendingKeys.right = false;
        pendingKeys.multiTouch = pendingKeys.flingUp = pendingKeys.flingDown = false;
    }

    // ---- The frame ----

    /**
     * One frame on the game thread: the start-up screens on the first call, then the tasks handed
     * in by other threads, the queued touches and keys, the held input, and the frame's updates.
     */
    public void tick(double dt, long uptimeMs) {
        clock.advance(dt);
        if (!startedUp) {
            startedUp = true;
            GameScreens.startUp(this);
        }
        Function0 task;
        while ((task = pendingAudio.poll()) != null) {
            task.invoke();
        }
        camera.modeEnabled = GamePlay.isSplitScreen(gameState);
        Object[] event;
        while ((event = pendingInput.poll()) != null) {
            if (event[0] instanceof Key) {
                handleKey((Key) event[0], ((Integer) event[1]).intValue());
            } else {
                camera.onPointerEvent(((Integer) event[0]).intValue(), ((Integer) event[1]).intValue(),
                        ((Float) event[2]).floatValue(), ((Float) event[3]).floatValue(), ((Long) event[4]).longValue());
            }
        }
        trackHolds(uptimeMs);
        camera.setInputFromTouch(trapFlags, true, pendingKeys);
        OnlineMenuKt.updateCoop(this, dt);
        if (GamePlay.isPlayState(gameState)) {
            GamePlay.update(this, dt);
        } else if (gameState == GameState.SPECTATING) {
            SpectatorManager.updateSpectatorCamera(this);
        }
        VoiceControl.updateVoice(this, dt);
        updateFades(dt);
        fireTimedEvents();
        if (nextUpdateCheck > 0 && getNow2() >= nextUpdateCheck && !GamePlay.isPlayState(gameState)) {
            nextUpdateCheck = 0;
            UpdateCheckerKt.startUpdateCheck(this);
        }
    }

    /** Moves each voice's fade along; a fade-out that reaches silence stops its voice. */
    void updateFades(double dt) {
        for (SoundSource voice : hudState.voices) {
            if (voice.fadeRate == 0.0) {
                continue;
            }
            voice.fadeGain = Math.max(0.0, Math.min(1.0, voice.fadeGain + voice.fadeRate * dt));
            voice.applyGain();
            if (voice.fading && voice.fadeGain <= 0.0) {
                voice.stop();
            } else if (voice.fadeRate > 0.0 && voice.fadeGain >= 1.0) {
                voice.fadeRate = 0.0;
            }
        }
    }

    /**
     * The time-based parts of the gestures: a held-back tap is delivered once no second tap can
     * follow (300 ms), one finger held still starts talking, and three fingers held in the bottom
     * half turn into a stair drag once the quick three-finger swipe is no longer possible.
     */
    void trackHolds(long now) {
        TouchTracker t = camera;
        if (!t.tracking && t.pendingGesture != null && now - t.lastTapTime > 300) {
            ZoneSlot tap = t.pendingGesture;
            t.pendingGesture = null;
            onGesture(tap);
        }
        if (t.tracking && !t.talking && t.maxPointers == 1 && t.pointers.size() == 1 && !t.dragging
                && t.maxMove < t.tapSlop && now - t.downTime >= 600 && t.zone != Dock.BOTTOM) {
            t.talking = true;
            onGesture(new ZoneSlot(t.zone, 1, GestureType.TALK_START));
        }
        if (t.tracking && t.zone == Dock.BOTTOM && t.pointers.size() >= 3 && !t.scrolling && now - t.threeFingerTime > 350) {
            t.scrolling = true;
        }
    }

    /** Runs the scheduled events whose time has come. */
    void fireTimedEvents() {
        double now = getNow2();
        for (int i = 0; i < timedEvents.size(); i++) {
            AnalyticsEvent event = timedEvents.get(i);
            if (event.value <= now) {
                timedEvents.remove(i--);
                GamePlay.onTimedEvent(this, event);
            }
        }
    }

    /** A key, queued by MainActivity or made from a gesture, handled by the current screen. */
    public void handleKey(Key key, int value) {
        // Outside play, left and right arrows change a value, as swipes up and down do.
        if ((key == Key.LEFT || key == Key.RIGHT) && !GamePlay.isPlayState(gameState) && gameState != GameState.SPECTATING) {
            key = key == Key.LEFT ? Key.ADJUST_DOWN : Key.ADJUST_UP;
        }
        switch (gameState) {
            case LANG_SELECTION:
            case LANGUAGE_SELECTION_MENU:
                GameScreens.languageKey(this, key);
                break;
            case INTRO_PROMPT:
            case CONFIRM_EXIT_FROM_MENU:
                GameScreens.questionKey(this, key);
                break;
            case START_SCREEN:
                GameScreens.mainMenuKey(this, key);
                break;
            case DIFFICULTY_SELECTION:
                GameScreens.difficultyKey(this, key);
                break;
            case HOW_TO_PLAY_MODE:
                GameScreens.howToPlayKey(this, key);
                break;
            case ACHIEVEMENTS_MODE:
                GameScreens.achievementsKey(this, key);
                break;
            case SOUND_TEST_MODE:
                GameScreens.soundTestKey(this, key);
                break;
            case SPEAKER_TEST_MODE:
                GameScreens.speakerTestKey(this, key);
                break;
            case STORY_MODE:
                GameScreens.storyKey(this, key);
                break;
            case SETTINGS_MENU:
                GameScreens.settingsKey(this, key);
                break;
            case TTS_SETTINGS:
            case VOLUME_SETTINGS:
                GameScreens.rowsKey(this, key);
                break;
            case VOICE_SETTINGS:
                VoiceControl.handleKey(this, key);
                break;
            case ACCOUNT_MENU:
                if (key == Key.ESC) {
                    if (loggedIn) {
                        GameScreens.openSettings(this, false);
                    }
                } else {
                    AccountMenu.handleMenuInput(this, key);
                }
                break;
            case CONFIRM_GUEST:
                if (key == Key.ESC) {
                    AccountMenu.showAccountMenu(this, false, true);
                } else {
                    AccountMenu.handleConfirmInput(this, key);
                }
                break;
            case LEADERBOARD_DIFFICULTY:
                if (key == Key.ESC) {
                    GameActions.showLeaderboardMenu(this);
                } else {
                    GameActions.handleLeaderboardInput(this, key);
                }
                break;
            case LIST_VIEW:
                if (key == Key.ESC) {
                    Cell dialog = choiceDialog;
                    if (dialog != null && dialog.current != null) {
                        SoundManager.playSound(hudState, "select2", 6);
                        ((Function0) dialog.current).invoke();
                    }
                } else {
                    GameActions.handleListInput(this, key);
                }
                break;
            case GAME_WON_SCREEN:
                GamePlay.wonKey(this, key);
                break;
            case SPECTATING:
                if (key == Key.LEFT || key == Key.RIGHT) {
                    SpectatorManager.switchWatchedPlayer(this, roomState, key == Key.LEFT ? -1 : 1);
                } else if (key == Key.ESC) {
                    OnlineMenuKt.leaveSpectating(this);
                } else if (key == Key.CHAT) {
                    FriendActions.announceChatUi(this);
                }
                break;
            default:
                if (GamePlay.isPlayState(gameState)) {
                    GamePlay.onKey(this, key, value);
                } else {
                    OnlineMenuKt.handleKey(this, key);
                }
                break;
        }
    }

    /**
     * A gesture from the touch tracker. During play the screen is split and GamePlay reads the
     * gestures; elsewhere the whole screen is one area: swipe left or right to move, double tap to
     * select, swipe up or down to change a value, two fingers down to go back.
     */
    public void onGesture(ZoneSlot gesture) {
        if (gesture.kind == GestureType.TALK_START || gesture.kind == GestureType.TALK_END) {
            // Push to talk holds the microphone open while the finger stays down; in open mode
            // each hold toggles it.
            boolean open = voiceChat.micOpen;
            if (gesture.kind == GestureType.TALK_START ? !open || "open".equals(voiceChat.mode) : open && "ptt".equals(voiceChat.mode)) {
                VoiceControl.toggleMicrophone(this);
            }
            return;
        }
        if (GamePlay.isPlayState(gameState)) {
            GamePlay.onGesture(this, gesture);
            return;
        }
        Key key = null;
        if (gesture.slot == 1) {
            switch (gesture.kind) {
                case SWIPE_LEFT:
                    key = gameState == GameState.SPECTATING ? Key.LEFT : Key.UP;
                    break;
                case SWIPE_RIGHT:
                    key = gameState == GameState.SPECTATING ? Key.RIGHT : Key.DOWN;
                    break;
                case DOUBLE_TAP:
                    key = Key.ENTER;
                    break;
                case SWIPE_UP:
                    key = Key.ADJUST_UP;
                    break;
                case SWIPE_DOWN:
                    key = Key.ADJUST_DOWN;
                    break;
                default:
                    break;
            }
        } else if (gesture.slot == 2 && gesture.kind == GestureType.SWIPE_DOWN) {
            key = Key.ESC;
        } else if (gesture.slot == 3 && gesture.kind == GestureType.SWIPE_UP) {
            key = Key.CHAT;
        }
        if (key != null) {
            handleKey(key, -1);
        }
    }

    /** Applies the pursuer's and the world's events of this tick. */
    public void processEvents(List events) {
        GamePlay.processEvents(this, events);
    }

    public void setGameState(GameState state) {
        if (this.gameState == GameState.SNIPER_MODE && state != GameState.SNIPER_MODE) {
            PlayModes.stopCues(this);
        }
        this.gameState = state;
    }

    /** Opens the settings menu. */
    public void openSettingsMenu(boolean announce) {
        GameScreens.openSettings(this, announce);
    }

    /** On entering the main menu: the volume settings go to the audio engine again. */
    public void pendingMusicInit() {
        GameScreens.applyVolumes(this);
    }

    public static void changeMusicTrack(GameWorld world, String track) {
        world.hudState.playMusic(track);
        world.currentMusicTrack = track;
    }

    // ---- Text and speech ----

    /** The text of key in the current language, falling back to English, with {0}..{n} filled in. */
    public String getLocalizedString(String key, Object... args) {
        String text = LocalizedStrings.getString(languageCode, key);
        if (text == null) {
            text = lang.get(languageCode, key);
        }
        if (text == null && !"en".equals(languageCode)) {
            text = LocalizedStrings.getString("en", key);
            if (text == null) {
                text = lang.get("en", key);
            }
        }
        if (text == null) {
            text = key;
        }
        for (int i = 0; i < args.length; i++) {
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return text;
    }

    /** Speaks text that is already localized. */
    public void showMessage(String text, boolean interrupt) {
        audioSettings.speak(text, interrupt);
    }

    public void showLocalizedMessage(String key, boolean interrupt, Object... args) {
        showMessage(getLocalizedString(key, args), interrupt);
    }
}
