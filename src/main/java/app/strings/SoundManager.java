/*
 * Loads a sound pack into lookup tables and plays named clips on 72 SoundSource voices. The
 * constructor sorts each pack entry by its iconName path into general, music, ambience,
 * surface-step, stair, door and random tables, and binds named voices and pools to fixed indices.
 * Play methods look up a name, pick a voice, set send, position and volume, start it through
 * SoundSource.playDefaults, and may notify the listeners. Keyed voices are bound per key in the
 * keyedVoices maps, with volume following distance. Lookups that fail are gathered in
 * missingSounds.
 */
package app.strings;

import P.m_2;
import app.account.NullCheckKt;
import app.audio.AudioPlayer;
import d.f_2;
import d.g_2;
import d.h_2;
import d.u_2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.Random;
import sound.SoundPack;
import kotlin.ranges.IntRange;
import kotlin.collections.IntIterator;
import kotlin.text.StringsKt;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SoundManager {
    public double baseVolume;
    public final Random random;
    /**
     * Invoked once in the constructor to set volumeLevel, and its result must be a Number.
     */
    public final Action volumeSource;

    public final AudioPlayer audioSettings;
    public double randomDelay;
    /**
     * Maps a label to its clip for every pack entry outside the music folder. playSound,
     * playPositioned, playEvent, the keyed voices and breath all look clips up here.
     */
    public final HashMap soundsByName;
    /**
     * Names that were asked for but not found. Music misses are stored with a music: prefix, so
     * they stay apart from effect names.
     */
    public final HashSet missingSounds;
    /**
     * Music folder entries by label, plus silence.ogg mapped to null, which playMusic takes as a
     * request to stop.
     */
    public final HashMap musicByName;

    /**
     * Maps a surface folder name to its clips whose labels are all digits. playStep chooses from
     * these.
     */
    public final HashMap stepsBySurface;
    /**
     * Maps each folder whose name starts with steers to its clips whose labels do not start with
     * step. playStairs chooses from these lists.
     */
    public final LinkedHashMap steerSounds;

    public final HashMap doorSounds;
    /**
     * Holds only the step-prefixed labels of each surface folder, kept apart from the numeric ones
     * in stepsBySurface.
     */
    public final HashMap stepSounds;
    public final LinkedHashMap steerStepSounds;
    public final HashMap ambienceSounds;
    /**
     * Labels from the random folder and from sfx/random. shuffledRandoms starts as a copy of this
     * list.
     */
    public final ArrayList randomSounds;
    public ArrayList shuffledRandoms;
    /**
     * Optional callbacks. soundListener receives playSound names and the tagged strings door:name,
     * step:surface and stairs. sfxListener receives names from playSound and playEvent.
     */
    public BooleanCallback soundListener;
    public BooleanCallback sfxListener;

    /**
     * Every named voice and every pool below aliases elements of this array. stopInactive walks
     * the array, so it reaches all of them.
     */
    public final SoundSource[] voices;
    public final SoundSource stepVoice;
    public final SoundSource runVoice;
    public final SoundSource jumpVoice;
    public final SoundSource bumpVoice;
    public final SoundSource pingVoice;
    public final SoundSource ambientVoice;
    public final SoundSource nearbyVoice;
    public final SoundSource uiVoice;
    public final SoundSource eighthVoice;
    public final SoundSource snipSlowVoice;
    public final SoundSource snipFastVoice;
    public final SoundSource readyVoice;
    public final ArrayList mainPool;
    public final ArrayList kitchenPool;
    public final ArrayList toysPool;
    public final ArrayList livingPool;
    public final ArrayList bathPool;
    public final ArrayList guestPool;
    public final SoundSource alarmVoice;
    public final ArrayList laundryPool;
    public final ArrayList breathPool;
    public final SoundSource lockVoice;
    public final SoundSource containerVoice;
    public final SoundSource trackVoice;
    public final ArrayList stopPool;
    public final SoundSource toiletVoice;
    public final SoundSource breathVoice;
    public final SoundSource musicVoice;
    public final SoundSource finalVoice;

    /**
     * Each map binds a caller key to the voice playing for it. An entry goes stale when
     * updateKeyedVoice hands its voice to another key, which is why readers also compare
     * SoundSource.name with the key.
     */
    public final HashMap keyedVoicesA;
    public final HashMap keyedVoicesB;
    public final HashMap keyedVoicesC;
    public final HashMap keyedVoicesD;

    public double volumeLevel;
    /**
     * Round-robin cursor into mainPool, advanced by pickVoice.
     */
    public int nextRoomIndex;
    public int pendingCount;

    public SoundManager(SoundPack soundPack, AudioPlayer audioSettings, Random random, Action action) {
        this.audioSettings = audioSettings;
        this.random = random;
        this.volumeSource = action;
        this.soundsByName = new HashMap();
        this.missingSounds = new HashSet();
        this.musicByName = new HashMap();
        this.stepsBySurface = new HashMap();
        this.steerSounds = new LinkedHashMap();
        this.doorSounds = new HashMap();
        this.stepSounds = new HashMap();
        this.steerStepSounds = new LinkedHashMap();
        this.ambienceSounds = new HashMap();
        this.randomSounds = new ArrayList();
        this.shuffledRandoms = new ArrayList();
        // Each source is built with its own index and the shared audioSettings.
        SoundSource[] sources = new SoundSource[72];
        for (int i = 0; i < 72; ++i) {
            sources[i] = new SoundSource(i, audioSettings);
        }
        this.voices = sources;
        this.stepVoice = sources[0];
        this.runVoice = sources[1];
        this.jumpVoice = sources[2];
        this.bumpVoice = sources[3];
        this.pingVoice = sources[4];
        this.ambientVoice = sources[5];
        this.nearbyVoice = sources[6];
        this.uiVoice = sources[7];
        this.eighthVoice = sources[8];
        this.snipSlowVoice = sources[9];
        this.snipFastVoice = sources[10];
        this.readyVoice = sources[11];
        // The index ranges and single indices below decide which voice each pool and named field
        // uses. Changing one changes which features share a voice.
        IntRange mainRange = m_2.A(12, 32);
        ArrayList mainSources = new ArrayList(h_2.I(mainRange, 10));
        Iterator it = mainRange.iterator();
        while (((IntIterator) it).hasNext()) {
            mainSources.add(this.voices[((IntIterator) it).nextInt()]);
        }
        this.mainPool = mainSources;
        IntRange getKitcher = m_2.A(32, 35);
        ArrayList scales = new ArrayList(h_2.I(getKitcher, 10));
        Iterator it1 = getKitcher.iterator();
        while (((IntIterator) it1).hasNext()) {
            scales.add(this.voices[((IntIterator) it1).nextInt()]);
        }
        this.kitchenPool = scales;
        IntRange toysRange = m_2.A(35, 37);
        ArrayList playerNames = new ArrayList(h_2.I(toysRange, 10));
        Iterator it2 = toysRange.iterator();
        while (((IntIterator) it2).hasNext()) {
            playerNames.add(this.voices[((IntIterator) it2).nextInt()]);
        }
        this.toysPool = playerNames;
        IntRange livingRange = m_2.A(37, 49);
        ArrayList strings = new ArrayList(h_2.I(livingRange, 10));
        Iterator it3 = livingRange.iterator();
        while (((IntIterator) it3).hasNext()) {
            strings.add(this.voices[((IntIterator) it3).nextInt()]);
        }
        this.livingPool = strings;
        IntRange bathRange = m_2.A(49, 52);
        ArrayList list4 = new ArrayList(h_2.I(bathRange, 10));
        Iterator it4 = bathRange.iterator();
        while (((IntIterator) it4).hasNext()) {
            list4.add(this.voices[((IntIterator) it4).nextInt()]);
        }
        this.bathPool = list4;
        IntRange guestRange = m_2.A(52, 55);
        ArrayList list5 = new ArrayList(h_2.I(guestRange, 10));
        Iterator it5 = guestRange.iterator();
        while (((IntIterator) it5).hasNext()) {
            list5.add(this.voices[((IntIterator) it5).nextInt()]);
        }
        this.guestPool = list5;
        this.alarmVoice = this.voices[55];
        IntRange laundryRange = m_2.A(56, 59);
        ArrayList nodeIds = new ArrayList(h_2.I(laundryRange, 10));
        Iterator it6 = laundryRange.iterator();
        while (((IntIterator) it6).hasNext()) {
            nodeIds.add(this.voices[((IntIterator) it6).nextInt()]);
        }
        this.laundryPool = nodeIds;
        // breathPool is not a contiguous slice. It takes voices 59, 70 and 71 in that order, so
        // updateBreathLevel level 0 uses voice 59.
        Iterable elements = g_2.D(new Integer[]{59, 70, 71});
        ArrayList roomIds = new ArrayList(h_2.I(elements, 10));
        Iterator it7 = elements.iterator();
        while (it7.hasNext()) {
            SoundSource source = this.voices[((Number) it7.next()).intValue()];
            roomIds.add(source);
        }
        this.breathPool = roomIds;
        SoundSource[] soundSources = this.voices;
        this.lockVoice = soundSources[65];
        this.containerVoice = soundSources[60];
        this.trackVoice = soundSources[61];
        IntRange stopRange = m_2.A(62, 65);
        ArrayList audioSettings2 = new ArrayList(h_2.I(stopRange, 10));
        Iterator it8 = stopRange.iterator();
        while (((IntIterator) it8).hasNext()) {
            audioSettings2.add(this.voices[((IntIterator) it8).nextInt()]);
        }
        this.stopPool = audioSettings2;
        SoundSource soundSource = this.voices[66];
        this.toiletVoice = soundSource;
        this.breathVoice = this.voices[67];
        this.musicVoice = this.voices[68];
        this.finalVoice = this.voices[69];
        this.keyedVoicesA = new HashMap();
        this.keyedVoicesB = new HashMap();
        this.keyedVoicesC = new HashMap();
        this.keyedVoicesD = new HashMap();
        // volumeLevel is read once here, and no method of this class reads volumeSource again.
        this.volumeLevel = ((Number) this.volumeSource.invoke()).doubleValue();
        this.randomDelay = NullCheckKt.applyLinear(this.random, 25.0, 75.0);
        // The step, jump, bump and toilet voices (soundSource is voices[66]) get send 0.7, while
        // the ping voice gets 0.0.
        for (SoundSource source : (List<SoundSource>) g_2.D(new SoundSource[]{this.stepVoice, this.jumpVoice, this.bumpVoice, soundSource})) {
            source.setSend(0.7);
        }
        this.pingVoice.setSend(0.0);
        // Only sfx subfolders named in this set count as walking surfaces for stepsBySurface and
        // stepSounds.
        Set tileTypes = u_2.B(new String[]{"main", "rooms", "kitchen", "toys_room", "livingroom", "bathroom", "guestroom", "laundry", "study", "liquid_puddle", "attic", "down", "storage", "alfourn", "granny_trap", "grand_room", "adawate", "work_shop", "secret", "bridge", "courtyard", "fallen"});
        Map assetsByFolder = new LinkedHashMap();
        for (Object entry : (ArrayList) soundPack.noises) {
            MenuItemInfo menuItemInfo = (MenuItemInfo) entry;
            // The first path segment picks the table. For example, iconName sfx/kitchen/x with
            // label 12 goes into soundsByName and into stepsBySurface under kitchen.
            List pathParts = StringsKt.split(menuItemInfo.iconName, new char[]{'/'}, false, 0);
            String first = (String) pathParts.get(0);
            // Music entries go only to musicByName, so playSound and the other soundsByName
            // lookups cannot reach them.
            if (Intrinsics.areEqual(first, "music")) {
                this.musicByName.put(menuItemInfo.label, menuItemInfo);
            } else if (Intrinsics.areEqual(first, "ombience") || (pathParts.size() > 1 && Intrinsics.areEqual(pathParts.get(1), "ombience"))) {
                this.ambienceSounds.put(menuItemInfo.label, menuItemInfo);
                this.soundsByName.put(menuItemInfo.label, menuItemInfo);
            } else {
                this.soundsByName.put(menuItemInfo.label, menuItemInfo);
                if (Intrinsics.areEqual(first, "gvoices")) {
                    // gvoices entries are held back and merged after the loop, so they replace any
                    // same-label entry from another folder whatever the pack order.
                    assetsByFolder.put(menuItemInfo.label, menuItemInfo);
                } else if (Intrinsics.areEqual(first, "random")) {
                    this.randomSounds.add(menuItemInfo.label);
                } else if (Intrinsics.areEqual(first, "sfx") && pathParts.size() > 1) {
                    String surface = (String) pathParts.get(1);
                    if (Intrinsics.areEqual(surface, "random")) {
                        this.randomSounds.add(menuItemInfo.label);
                    } else if (tileTypes.contains(surface)) {
                        // Both lists are created for every surface seen. A surface with only step
                        // files therefore gets an empty stepsBySurface list, which playStep checks
                        // for.
                        if (this.stepsBySurface.get(surface) == null) {
                            this.stepsBySurface.put(surface, new ArrayList());
                        }
                        if (this.stepSounds.get(surface) == null) {
                            this.stepSounds.put(surface, new ArrayList());
                        }
                        if (StringsKt.startsWith(menuItemInfo.label, "step", false)) {
                            List list = (List) this.stepSounds.get(surface);
                            Intrinsics.checkNotNull(list);
                            list.add(menuItemInfo);
                        } else if (menuItemInfo.label.length() > 0) {
                            // only purely numeric names count as surface sounds
                            int num = 0;
                            // For example, 07 scans two digits and num equals the length, so it is
                            // added. 7a stops at 1 and is skipped. Labels that are neither
                            // step-prefixed nor all digits stay only in soundsByName.
                            while (num < menuItemInfo.label.length() && Character.isDigit(menuItemInfo.label.charAt(num))) {
                                ++num;
                            }
                            if (num == menuItemInfo.label.length()) {
                                List list2 = (List) this.stepsBySurface.get(surface);
                                Intrinsics.checkNotNull(list2);
                                list2.add(menuItemInfo);
                            }
                        }
                    } else if (StringsKt.startsWith(surface, "steers", false)) {
                        // Both lists are created even when a steers folder has only step files, so
                        // playStairs can meet an empty list.
                        if (this.steerSounds.get(surface) == null) {
                            this.steerSounds.put(surface, new ArrayList());
                        }
                        if (this.steerStepSounds.get(surface) == null) {
                            this.steerStepSounds.put(surface, new ArrayList());
                        }
                        Map target = StringsKt.startsWith(menuItemInfo.label, "step", false) ? this.steerStepSounds : this.steerSounds;
                        List list3 = (List) target.get(surface);
                        Intrinsics.checkNotNull(list3);
                        list3.add(menuItemInfo);
                    } else if (surface.equals("doors")) {
                        HashMap map = this.doorSounds;
                        map.put(menuItemInfo.label, menuItemInfo);
                    }
                }
            }
        }
        // The null value marks silence. playMusic tests with containsKey, so this name counts as
        // known.
        this.musicByName.put("silence.ogg", null);
        this.soundsByName.putAll(assetsByFolder);
        // The copy keeps randomSounds in pack order, while the copy itself is handed to f_2.Y with
        // the shared random.
        this.shuffledRandoms = new ArrayList(this.randomSounds);
        f_2.Y(this.shuffledRandoms, this.random);
    }

    /**
     * Plays a door clip on jumpVoice at full volume and reports door:name to soundListener. An
     * unknown door name does nothing and is not added to missingSounds.
     */
    public static void playDoor(final SoundManager manager, final String name) {
        MenuItemInfo menuItemInfo = (MenuItemInfo) manager.doorSounds.get(name);
        if (menuItemInfo != null) {
            final SoundSource soundSource = manager.jumpVoice;
            soundSource.setVolume(1.0);
            SoundSource.playDefaults(soundSource, menuItemInfo, false, 0, 14);
            final BooleanCallback soundListener = manager.soundListener;
            if (soundListener != null) {
                soundListener.invoke("door:".concat(name));
            }
        }
    }

    /**
     * Returns the voice used, or null when the name is unknown, which is then recorded. For
     * example, flags 6 with micro_on takes a regular voice with send 0.7, flags 6 with back takes
     * a regular voice with send 0.0, and flags 2 takes uiVoice with send 0.0.
     */
    public static SoundSource playSound(final SoundManager manager, final String name, int flags) {
        // flag bit 4 selects a regular voice, otherwise the UI voice is used
        if ((flags & 4) != 0) {
            // flags is reused as an isUi marker from here: 0 for a regular voice, 1 for the UI
            // voice.
            flags = 0;
        }
        else {
            flags = 1;
        }
        manager.getClass();
        Intrinsics.checkNotNullParameter(name, "name");
        final MenuItemInfo menuItemInfo = (MenuItemInfo) manager.soundsByName.get(name);
        final HashSet missingSounds = manager.missingSounds;
        if (menuItemInfo == null) {
            missingSounds.add(name);
        }
        if (menuItemInfo == null) {
            return null;
        }
        final SoundSource voice = manager.pickVoice(name, flags != 0);
        double send;
        if (flags == 0) {
            Set navigationKeys = NavigationSounds.navigationKeys;
            if (!navigationKeys.contains(name)) {
                // Only a regular-voice sound that is not a navigation key gets send 0.7.
                // Navigation keys and every UI-voice sound fall through to the send 0.0 path
                // below.
                send = 0.7;
                voice.setSend(send);
                voice.setVolume(1.0);
                SoundSource.playDefaults(voice, menuItemInfo, false, 0, 12);
                final BooleanCallback sfxListener = manager.sfxListener;
                if (sfxListener != null) {
                    sfxListener.invoke(name);
                }
                final BooleanCallback soundListener = manager.soundListener;
                if (soundListener != null) {
                    soundListener.invoke(name);
                }
                return voice;
            }
        }
        send = 0.0;
        voice.setSend(send);
        voice.setVolume(1.0);
        SoundSource.playDefaults(voice, menuItemInfo, false, 0, 12);
        // sfxListener is told before soundListener, and both get the bare name.
        final BooleanCallback sfxListener = manager.sfxListener;
        if (sfxListener != null) {
            sfxListener.invoke(name);
        }
        final BooleanCallback soundListener = manager.soundListener;
        if (soundListener != null) {
            soundListener.invoke(name);
        }
        return voice;
    }

    /**
     * Plays a clip at the given position with the caller's volume and send -1.0 on a voice from
     * pickVoice. It notifies no listener and returns the voice, or null when the name is found in
     * neither table.
     */
    public static SoundSource playPositioned(final SoundManager manager, final String name, final double positionX, final double positionY, final double positionZ, final double volume) {
        manager.getClass();
        Intrinsics.checkNotNullParameter(name, "name");
        MenuItemInfo menuItemInfo = (MenuItemInfo) manager.doorSounds.get(name);
        HashMap soundsByName = manager.soundsByName;
        // a door sound is used only when no regular sound has the same name
        lookup:
        {
            if (menuItemInfo != null) {
                MenuItemInfo menuItemInfo2 = menuItemInfo;
                if (soundsByName.containsKey(name)) {
                    menuItemInfo2 = null;
                }
                if (menuItemInfo2 != null) {
                    break lookup;
                }
            }
            // Reached when there is no door clip or a regular sound of the same name shadows it. A
            // lookup that fails here is recorded in missingSounds.
            menuItemInfo = (MenuItemInfo) soundsByName.get(name);
            if (menuItemInfo == null) {
                manager.missingSounds.add(name);
            }
            if (menuItemInfo == null) {
                return null;
            }
        }
        final SoundSource voice = manager.pickVoice(name, false);
        voice.setSend(-1.0);
        voice.setPosition(positionX, positionY, positionZ);
        voice.setVolume(volume);
        SoundSource.playDefaults(voice, menuItemInfo, false, 0, 4);
        return voice;
    }

    /**
     * The map entry is removed whatever happens, but the voice fades only if it still carries this
     * key and is playing. A voice already handed to another key keeps playing.
     */
    public static void removeKeyed(HashMap map, String key, int duration) {
        final SoundSource soundSource = (SoundSource) map.remove(key);
        if (soundSource != null && Intrinsics.areEqual(soundSource.name, key) && soundSource.isPlaying()) {
            soundSource.fadeOut(duration);
        }
    }

    /**
     * toilet_flush always gets toiletVoice and any bump-prefixed name gets bumpVoice. Every other
     * non-UI name takes the next mainPool voice, which may cut off whatever that voice was
     * playing.
     */
    public final SoundSource pickVoice(String name, boolean isUi) {
        if (isUi) {
            return this.uiVoice;
        }
        if (Intrinsics.areEqual(name, "toilet_flush")) {
            return this.toiletVoice;
        }
        if (StringsKt.startsWith(name, "bump", false)) {
            return this.bumpVoice;
        }
        // round-robin over the main pool
        ArrayList mainPool = this.mainPool;
        // mainPool must not be empty, since get on an empty list throws. With n voices the cursor
        // runs 0 to n-1 and then wraps back to 0.
        SoundSource voice = (SoundSource) mainPool.get(this.nextRoomIndex);
        this.nextRoomIndex = (this.nextRoomIndex + 1) % mainPool.size();
        return voice;
    }


    /**
     * Plays a clip chosen by f_2.X from the surface's all-digit clips on stepVoice, then reports
     * step:surface. An unknown surface or an empty list stays silent and is not recorded.
     */
    public final void playStep(String surface) {
        Intrinsics.checkNotNullParameter(surface, "surface");
        List list = (List) this.stepsBySurface.get(surface);
        if (list != null && !list.isEmpty()) {
            SoundSource soundSource = this.stepVoice;
            soundSource.setVolume(1.0);
            SoundSource.playDefaults(soundSource, (MenuItemInfo) f_2.X(list, this.random), false, 0, 14);
            BooleanCallback cb = this.soundListener;
            if (cb != null) {
                cb.invoke("step:".concat(surface));
            }
        }
    }

    /**
     * Always reuses the single pingVoice, so a new ping moves and re-levels it. If container_ping
     * is absent it returns null without recording it.
     */
    public final SoundSource playContainerPing(double x, double y, double z, double volume) {
        MenuItemInfo menuItemInfo = (MenuItemInfo) this.soundsByName.get("container_ping");
        if (menuItemInfo == null) {
            return null;
        }
        this.pingVoice.setPosition(x, y, z);
        this.pingVoice.setVolume(volume);
        SoundSource.playDefaults(this.pingVoice, menuItemInfo, false, 0, 6);
        return this.pingVoice;
    }

    /**
     * Has three outcomes: an unknown name is recorded with a music: prefix, the null entry for
     * silence.ogg stops musicVoice, and any other known name plays on musicVoice at volume 0.5.
     */
    public final void playMusic(String name) {
        final HashMap musicByName = this.musicByName;
        if (!musicByName.containsKey(name)) {
            this.missingSounds.add("music:".concat(name));
            return;
        }
        MenuItemInfo menuItemInfo = (MenuItemInfo) musicByName.get(name);
        SoundSource soundSource = this.musicVoice;
        if (menuItemInfo == null) {
            soundSource.stop();
            return;
        }
        soundSource.setVolume(0.5);
        SoundSource.playDefaults(soundSource, menuItemInfo, true, 500, 8);
    }

    /**
     * Plays the clip on trackVoice at volume 0.8. An unknown track is ignored and not recorded.
     */
    public final void playTrack(String track) {
        Intrinsics.checkNotNullParameter(track, "track");
        MenuItemInfo trackInfo = (MenuItemInfo) this.soundsByName.get(track);
        if (trackInfo == null) {
            return;
        }
        this.trackVoice.setVolume(0.8);
        SoundSource.playDefaults(this.trackVoice, trackInfo, true, 200, 8);
    }

    public final void playEvent(String event) {
        SoundSource clip;
        // Maps each event name to its own voice. ready and ready_to_snip share readyVoice, and
        // error uses bumpVoice, which pickVoice also gives to bump-prefixed sounds.
        switch(event.hashCode()) {
            case -1514807724: {
                if(!event.equals("snip_bip_slow")) {
                    clip = null;
                }
                else {
                    clip = this.snipSlowVoice;
                }
                break;
            }
            case -1515205457: {
                if(!event.equals("snip_bip_fast")) {
                    clip = null;
                }
                else {
                    clip = this.snipFastVoice;
                }
                break;
            }
            case 96784904: {
                if(!event.equals("error")) {
                    clip = null;
                }
                else {
                    clip = this.bumpVoice;
                }
                break;
            }
            case 108386723: {
                if(!event.equals("ready")) {
                    clip = null;
                }
                else {
                    clip = this.readyVoice;
                }
                break;
            }
            case 1927060842: {
                if(!event.equals("ready_to_snip")) {
                    clip = null;
                }
                else {
                    clip = this.readyVoice;
                }
                break;
            }
            default: {
                clip = null;
            }
        }
        // If the event's voice is already playing, the call does nothing, so repeating an event
        // never restarts it. Otherwise all four event voices are stopped first, even for an
        // unknown event or a missing clip.
        if(clip == null || !clip.isPlaying()) {
            for(Object item: g_2.D(new SoundSource[]{this.snipSlowVoice, this.snipFastVoice, this.readyVoice, this.bumpVoice})) {
                SoundSource source = (SoundSource)item;
                if(source.isPlaying()) {
                    source.stop();
                }
            }

            // A failed lookup here is not added to missingSounds, unlike in playSound.
            MenuItemInfo sound = (MenuItemInfo) this.soundsByName.get(event);
            if(clip == null || sound == null) {
                return;
            }

            clip.setVolume(1.0);
            SoundSource.playDefaults(clip, sound, true, 0, 12);

            final BooleanCallback listener = this.sfxListener;
            if(listener != null) {
                listener.invoke(event);
            }


        }
    }

    /**
     * Meant to be called again and again for one key: it binds a voice on the first call or after
     * the voice stops, then sets position and volume on every call. Returns null when the clip is
     * unknown, which is recorded, or when the pool has no voice it may take.
     */
    public final SoundSource updateKeyedVoice(String key, String soundKey, double sourceX, double sourceY, double sourceZ, double listenerX, double listenerY, ArrayList pool, HashMap activeVoices, double maxDistance, double gain, double[] position) {
        MenuItemInfo menuItemInfo = (MenuItemInfo)this.soundsByName.get(soundKey);
        if(menuItemInfo == null) {
            this.missingSounds.add(soundKey);
        }

        if(menuItemInfo == null) {
            return null;
        }

        // reuse the voice bound to this key, else take the first idle or unbound voice of the pool
        Object current = activeVoices.get(key);
        SoundSource src = (SoundSource)current;
        // A stored voice is kept only while it still plays and its name still equals this key.
        if(current == null || !src.isPlaying() || !Intrinsics.areEqual(src.name, key)) {
            src = null;
            // First pass: the first idle voice in pool order, taken from an array copy of the
            // pool.
            Object[] objects = pool.toArray();
            for(int length = objects.length, i = 0; i < length; ++i) {
                SoundSource s1 = (SoundSource)objects[i];
                if(!s1.isPlaying()) {
                    src = s1;
                    break;
                }
            }

            SoundSource finalSrc = src;

            // Second pass: the first voice that activeVoices does not map under its own name. That
            // includes unnamed voices and voices bound in a different map, which are taken over.
            if(src == null) {
                for(int i = 0; i < pool.size(); ++i) {
                    Object o = pool.get(i);
                    String name = ((SoundSource)o).name;

                    if(name == null || activeVoices.get(name) != ((SoundSource)o)) {
                        finalSrc = (SoundSource)o;
                        break;
                    }
                }

                src = finalSrc;

                if(finalSrc == null) {
                    return null;
                }
            }

            // A new binding starts at volume 0 and is registered under the key. The distance-based
            // volume below applies on this same call.
            src.name = key;
            src.setPosition(position[0], position[1], position[2]);
            src.setVolume(0.0);
            src.play(menuItemInfo, true, 0, true);

            activeVoices.put(key, src);
        }

        // volume falls off linearly with the horizontal distance
        double distance = Math.sqrt((sourceX - listenerX) * (sourceX - listenerX) + (sourceY - listenerY) * (sourceY - listenerY));
        double volume = Math.max(0.0, 1.0 - distance / maxDistance) * gain;
        // The voice is placed from position, not from the source coordinates, so position must
        // hold at least three values.
        src.setPosition(position[0], position[1], position[2]);
        double finalVolume = volume;

        if(distance > maxDistance) {
            finalVolume = 0.0;
        } else {
            finalVolume = volume * 0.75;
        }

        src.setVolume(finalVolume);
        return src;
    }


    public final void updateKeyed(final String key, final String soundKey, final double x, final double y, final double z, final double listenerX, final double listenerY, final double gain, final double[] pos) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(soundKey, "soundKey");
        // Binds keys to toysPool voices through keyedVoicesB with a falloff distance of 20.
        // stopKeyedB releases them.
        this.updateKeyedVoice(key, soundKey, x, y, z, listenerX, listenerY, this.toysPool, this.keyedVoicesB, 20.0, gain, pos);
    }

    public final void stopKeyedA(String key, int duration) {
        Intrinsics.checkNotNullParameter(key, "key");
        removeKeyed(this.keyedVoicesA, key, duration);
    }

    public final void stopKeyedB(String key, int duration) {
        Intrinsics.checkNotNullParameter(key, "key");
        removeKeyed(this.keyedVoicesB, key, duration);
    }

    public final void stopKeyedD(String key, int duration) {
        Intrinsics.checkNotNullParameter(key, "key");
        removeKeyed(this.keyedVoicesD, key, duration);
    }

    /**
     * Picks one steers folder list with f_2.X from a list copy of steerSounds' values, then a clip
     * from that list, and plays it on stepVoice.
     */
    public final void playStairs() {
        LinkedHashMap map = this.steerSounds;
        if (map.isEmpty()) return;
        List values = f_2.e0(map.values());
        Object random2 = f_2.X(values, this.random);
        Intrinsics.checkNotNullExpressionValue(random2, "random(...)");
        List<MenuItemInfo> list2 = (List<MenuItemInfo>)random2;
        // The chosen folder may hold only step files, so its list can be empty. In that case
        // nothing plays.
        if (list2.isEmpty()) return;
        SoundSource clip = this.stepVoice;
        clip.setVolume(1.0);
        SoundSource.playDefaults(clip, (MenuItemInfo) f_2.X(list2, this.random), false, 0, 14);
        BooleanCallback cb = this.soundListener;
        if (cb != null) {
            cb.invoke("stairs");
        }
    }

    /**
     * Stops every voice except musicVoice, unless the voice is still playing and f_2.L accepts its
     * clip label against navigationKeys. A voice with no clip passes null as the label.
     */
    public final void stopInactive() {
        for (SoundSource soundSource : this.voices) {
            if (soundSource != this.musicVoice) {
                Collection collection = NavigationSounds.navigationKeys;
                MenuItemInfo menuItemInfo = soundSource.clip;
                if (!f_2.L(collection, menuItemInfo != null ? menuItemInfo.label : null) || !soundSource.isPlaying()) {
                    soundSource.stop();
                }
            }
        }
    }

    public final void stopEvent(String event) {
        // Uses the same name-to-voice mapping as playEvent. Because error maps to bumpVoice,
        // stopping it also cuts any bump sound that pickVoice routed there.
        SoundSource voice = switch (event) {
            case "snip_bip_slow" -> this.snipSlowVoice;
            case "snip_bip_fast" -> this.snipFastVoice;
            case "ready", "ready_to_snip" -> this.readyVoice;
            case "error" -> this.bumpVoice;
            default -> null;
        };
        if (voice == null) return;
        if (voice.isPlaying()) {
            voice.stop();
        }
    }

    /**
     * Stops finalVoice and every stopPool voice unconditionally, whether playing or not.
     */
    public final void stopBonus() {
        this.finalVoice.stop();
        ArrayList pool = this.stopPool;
        int size = pool.size();
        int i = 0;
        while (i < size) {
            SoundSource source = (SoundSource) pool.get(i);
            i++;
            source.stop();
        }
    }

    /**
     * A true value starts the breath clip on breathVoice only when it is idle, so repeated true
     * calls do not restart it. A false value fades it out if it is playing.
     */
    public final void setBreath(boolean active) {
        SoundSource breathVoice = this.breathVoice;
        if (active) {
            if (breathVoice.isPlaying()) return;
            MenuItemInfo clip = (MenuItemInfo) this.soundsByName.get("breath");
            if (clip == null) return;
            breathVoice.setVolume(1.0);
            SoundSource.playDefaults(breathVoice, clip, true, 0, 12);
        } else if (breathVoice.isPlaying()) {
            breathVoice.fadeOut(200);
        }
    }

    /**
     * level chooses a breathPool voice through m_2.g with bounds 0 and size minus 1. A null or
     * non-positive volume fades that voice out. Otherwise the voice is started if idle, and its
     * position and volume are updated on every call, even if the breath clip is absent.
     */
    public final void updateBreathLevel(int level, double x, double y, double z, Double volume) {
        ArrayList breathPool = this.breathPool;
        SoundSource voice = (SoundSource) breathPool.get(m_2.g(level, 0, breathPool.size() - 1));
        if (volume == null || volume <= 0.0) {
            if (voice.isPlaying()) {
                voice.fadeOut(200);
                return;
            }
            return;
        }
        if (!voice.isPlaying()) {
            MenuItemInfo clip = (MenuItemInfo) this.soundsByName.get("breath");
            if (clip != null) {
                SoundSource.playDefaults(voice, clip, true, 0, 4);
            }
        }
        voice.setPosition(x, y, z);
        voice.setVolume(volume);
    }

}
