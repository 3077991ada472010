package com.melvato.granny;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.speech.tts.TextToSpeech;

import app.account.ActivityBridge;
import app.account.LangLoader;
import app.account.VibrationHelper;
import app.core.KeyValueStore;
import app.lang.LangCatalog;
import app.stats.SessionStats;
import app.strings.GameAssets;
import app.strings.GameState;
import app.strings.GameWorld;
import app.strings.Key;
import app.strings.RemoteClient;
import app.strings.WorldState;
import app.time.Clock;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import sound.SoundPack;

/**
 * Builds the game the way MainActivity.createGame does after its copy check (which no test passes),
 * with the shipped sounds.pak and language files and a world the test gives, and drives it with
 * keys, touches and ticks on the test thread.
 */
public final class GameHarness {
    /** A one-room world: enough for the screens outside play. */
    public static final String SMALL_WORLD = "{\"items\":[],\"weapons\":{},\"rooms\":[{\"id\":\"attic\","
            + "\"x_min\":0,\"x_max\":10,\"y_min\":0,\"y_max\":10,\"z_min\":0,\"z_max\":3,\"interactables\":[]}]}";

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public GameWorld world;
    private long now = 1000;
    private int heard;
    private int skipped;
    /** The name keys of the test's world: their texts belong to the world's data, which the test writes. */
    private final java.util.Set<String> worldKeys = new java.util.HashSet<>();
    /** Where the game keeps its files; a second player in one test gets a directory of its own. */
    public java.io.File saveDir;

    /** MainActivity chains the default crash handler; the next test gets the one before it. */
    private final Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();

    public GameHarness() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The game thread stops at the copy check; wait for it so it does not race the test.
        for (int i = 0; i < 200 && activity.running && activity.game == null && !stoppedAtCheck(); i++) {
            Thread.sleep(10);
        }
    }

    private static boolean stoppedAtCheck() {
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("Granny")) {
            if (item.throwable != null) {
                return true;
            }
        }
        return false;
    }

    /** Builds the game over the given world JSON, as createGame does after the copy check. */
    public GameWorld build(String worldJson) throws Exception {
        SoundPack sounds;
        try (InputStream in = activity.getAssets().open("sounds.pak")) {
            sounds = GameAssets.readSoundPack(in);
        }
        WorldState data = new WorldState((JsonObject) Json.Default.parseToJsonElement(worldJson));
        java.util.regex.Matcher keys = java.util.regex.Pattern.compile("\"(?:name_key|description_key)\"\\s*:\\s*\"([^\"]+)\"").matcher(worldJson);
        while (keys.find()) {
            worldKeys.add(keys.group(1));
        }
        List<String> codes = new ArrayList<>();
        for (String name : activity.getAssets().list("lang")) {
            if (name.endsWith(".lang")) {
                codes.add(name.substring(0, name.length() - 5));
            }
        }
        LangCatalog lang = new LangCatalog(codes, new LangLoader(activity, 1));
        try (AssetFileDescriptor f = activity.getAssets().openFd("sounds.pak")) {
            long[] offsets = new long[sounds.noises.size()];
            int[] sizes = new int[sounds.noises.size()];
            boolean[] streams = new boolean[sounds.noises.size()];
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] = sounds.noises.get(i).timestamp;
                sizes[i] = sounds.noises.get(i).count;
                streams[i] = sounds.noises.get(i).weight > 8.0;
            }
            NativeAudio.INSTANCE.init(0, f.getStartOffset(), f.getLength(), sounds.dataOffset, offsets, sizes, streams);
        }
        world = new GameWorld(data, lang, sounds, new Clock(), activity.speech, new KeyValueStore(saveDir != null ? saveDir : activity.getFilesDir()),
                activity, new VibrationHelper(activity), new RemoteClient(activity.collectDeviceInfo(), activity::runKey),
                new SessionStats(), new ActivityBridge(activity));
        activity.applyDisplayMetrics(world);
        activity.game = world;
        shadowOf(activity.speech.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // What was said before the game existed (the copy check's message) is not the game's.
        skipped = shadowOf(activity.speech.tts).getSpokenTextList().size();
        heard = 0;
        return world;
    }

    /** Runs n frames of 1/30 s. */
    public GameHarness tick(int n) {
        for (int i = 0; i < n; i++) {
            now += 33;
            world.tick(1.0 / 30, now);
        }
        return this;
    }

    /** Presses keys, one frame each. */
    public GameHarness press(Key... keys) {
        for (Key key : keys) {
            world.queueSound(key, -1);
            tick(1);
        }
        return this;
    }

    /** Every line the game has spoken so far, in order. */
    public List<String> spoken() {
        List<String> all = shadowOf(activity.speech.tts).getSpokenTextList();
        return all.subList(Math.min(skipped, all.size()), all.size());
    }

    /** The lines spoken since the last call. */
    public List<String> heard() {
        List<String> all = spoken();
        List<String> fresh = new ArrayList<>(all.subList(Math.min(heard, all.size()), all.size()));
        heard = all.size();
        return fresh;
    }

    public String last() {
        List<String> all = spoken();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** A one-finger or more gesture in the middle of the zone's half (y fraction 0..1). */
    public GameHarness swipe(int fingers, float dx, float dy, float yFraction) {
        float y = activity.height > 0 ? activity.height * yFraction : 1920 * yFraction;
        for (int f = 0; f < fingers; f++) {
            world.queueAudioEvent(0, f, 300 + 40 * f, y, now);
        }
        tick(1);
        for (int step = 1; step <= 3; step++) {
            for (int f = 0; f < fingers; f++) {
                world.queueAudioEvent(1, f, 300 + 40 * f + dx * step / 3, y + dy * step / 3, now);
            }
            tick(1);
        }
        for (int f = fingers - 1; f >= 0; f--) {
            world.queueAudioEvent(2, f, 300 + 40 * f + dx, y + dy, now);
        }
        tick(1);
        return this;
    }

    public GameHarness tap(int fingers, float yFraction) {
        return swipe(fingers, 0, 0, yFraction);
    }

    public GameHarness doubleTap(int fingers, float yFraction) {
        tap(fingers, yFraction);
        return tap(fingers, yFraction);
    }

    public GameState state() {
        return world.gameState;
    }

    public void close() {
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        controller.pause().stop().destroy();
        if (world != null) {
            assertNoKeySpoken();
        }
    }

    /**
     * Every line the game spoke is text, not a key: no line is a key of the texts, and no line has
     * the shape of one (lower case words joined by "_") unless it is a sound's name, which the sound
     * test room reads out, or a name key of the test's own world.
     */
    void assertNoKeySpoken() {
        java.util.Set<String> soundNames = new java.util.HashSet<>();
        for (app.strings.MenuItemInfo info : world.sounds.noises) {
            soundNames.add(info.label);
        }
        for (String line : spoken()) {
            boolean isKey = !worldKeys.contains(line) && app.strings.LocalizedStrings.getString("en", line) != null || world.lang.get("en", line) != null
                    || !worldKeys.contains(line) && line.matches("[a-z0-9]+(_[a-z0-9]+)+") && !soundNames.contains(line);
            org.junit.Assert.assertFalse("a key was spoken: " + line, isKey);
        }
    }

    static List<String> list(String... items) {
        return Arrays.asList(items);
    }
}
