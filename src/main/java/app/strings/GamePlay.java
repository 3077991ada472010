package app.strings;

import app.account.ActionHandler;
import app.model.ConfigLambda;

import app.account.NullCheckKt;
import app.audio.AudioPlayer;
import com.melvato.granny.NativeAudio;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kotlin.Pair;
import kotlinx.serialization.json.JsonObject;

/**
 * Single-player play: starting, continuing and exploring a run, the per-frame update of the
 * player, the pursuer and the house's sounds, and the keys and gestures of the play modes.
 *
 * <p>Gestures (split screen while walking; the modes and lists use the whole screen):
 * bottom half: drag 1 finger walk, 2 fingers sprint, 3 fingers up/down climb or descend stairs;
 * tap where the pursuer is, double tap interact; 2-finger tap nearest object or room, 2-finger
 * double tap the tracked item. Top half: 1-finger swipe right/left the right/left hand, down pick
 * up, up tracking list, tap coordinates, double tap raise the weapon or a plank; 2 fingers swipe
 * right/left drop that hand, up trap list, down pause, tap read a note, double tap actions menu.
 * Either half, 3 fingers: swipe left/right turn, down hide or come out, up stamina.
 *
 * <p>Keys while walking: W A S D walk and sidestep (held), arrows one step, Alt sprint (held),
 * Page Up/Down stairs (held), Q/E turn, Enter interact, Esc pause, G pursuer, H hide, T tracking
 * list, L tracked item, N nearest object, X coordinates, R read a note, 1/2 right/left hand,
 * Shift+1/Shift+2 drop it, Space pick up, F raise the weapon or a plank, M actions menu, C craft,
 * U special action, B fill the bottle, F5 save, V microphone (online). Aim mode: arrows aim,
 * Enter/Space/F fire, R reload, Esc leave. Plank mode: arrows aim, Enter/Space place. Sawing:
 * Left/Right. Hammering: Space/Enter. Unscrewing: arrows. Safe: digits, Up/Down and +/- choose a
 * digit, Space enters it, Backspace/Left deletes, Enter confirms. Hood: arrows, Enter installs.
 * Car: Enter or K inserts the key, Down or K takes it out, Space starts, R radio, Left/Right and
 * +/- station, Up fuel. Escape: Space/Enter rev, Up launch. Lists: arrows, Enter, Esc; the quit
 * question also Y/N. Cinematics: Enter, Space or Esc skip. Esc leaves every mode but the escape drive.
 *
 * <p>World data conventions read here: "special_interaction" car, hood, safe (code in
 * wrench_safe_code), saw, hammer, unscrew (the item needed is on_use.item, the strokes
 * required_hits) and water; item special types WEAPON, AMMO, SHOTGUN_PART (two craft into
 * item_shotgun), CAR_PART, PLANK, NOTE (lore) and CODE_NOTE (tells the safe's code); item_bottle
 * fills into item_water_bottle; the car's locked_by names its key.
 */
public final class GamePlay {
    /** The states in which the run is being played (the screen is split into two halves). */
    public static final Set<GameState> playStates = EnumSet.of(GameState.PLAYING, GameState.LISTING, GameState.TRAP_LISTING,
            GameState.ACTION_MENU, GameState.SAWING_MODE, GameState.HAMMERING_MODE, GameState.PLANKING_MODE,
            GameState.UNSCREWING_MODE, GameState.REPAIRING_MODE, GameState.SNIPER_MODE, GameState.NUMBER_ENTRY_MODE,
            GameState.DRIVING_MODE, GameState.ESCAPE_DRIVING_MODE, GameState.CAUGHT_CINEMATIC, GameState.FALLING_CINEMATIC,
            GameState.DAY_TRANSITION, GameState.ESCAPE_CINEMATIC, GameState.FINAL_DEATH_CINEMATIC, GameState.FINAL_GAME_OVER,
            GameState.CONFIRM_QUIT, GameState.TUTORIAL_MODE);
    /** States in which nothing in the house moves: the cinematics, the end and the pause question. */
    static final Set<GameState> stillStates = EnumSet.of(GameState.CAUGHT_CINEMATIC, GameState.FALLING_CINEMATIC,
            GameState.DAY_TRANSITION, GameState.ESCAPE_CINEMATIC, GameState.FINAL_DEATH_CINEMATIC, GameState.FINAL_GAME_OVER,
            GameState.CONFIRM_QUIT);
    static final double WALK_SPEED = 2.5;
    static final double SPRINT_SPEED = 4.5;
    static final double CLIMB_SPEED = 3.0;
    static final double REACH = 2.0;
    static final int LAST_DAY = 5;
    /** Step surfaces by a word of the room id; other rooms sound as "rooms". */
    static final String[][] surfaces = {{"kitchen", "kitchen"}, {"toys", "toys_room"}, {"living", "livingroom"},
            {"bath", "bathroom"}, {"guest", "guestroom"}, {"laundry", "laundry"}, {"study", "study"}, {"secret", "secret"},
            {"attic", "attic"}, {"basement", "down"}, {"storage", "storage"}, {"furnace", "alfourn"}, {"grand", "grand_room"},
            {"workshop", "work_shop"}, {"tool", "work_shop"}, {"courtyard", "courtyard"}, {"garage", "main"}, {"hall", "main"}};

    private GamePlay() {
    }

    public static boolean isPlayState(GameState state) {
        return playStates.contains(state);
    }

    public static boolean isSplitScreen(GameState state) {
        return state == GameState.PLAYING || state == GameState.SNIPER_MODE || state == GameState.TUTORIAL_MODE;
    }

    // ---- Starting a run ----

    /** A new run: the house built afresh, day 1, a new run id and journal; the tutorial the first time. */
    public static void newGame(GameWorld world, String difficulty) {
        JsonObject saved = (JsonObject) GameStateKt.loadSaveSnapshot(world).initial;
        boolean firstRun = saved == null || !saved.containsKey("accumulated_play_time");
        world.difficulty = difficulty;
        startRun(world, false);
        world.runId = UUID.randomUUID().toString();
        GameActions.sendOnlineRequest(world, new ActionHandler(world.runId, difficulty), new ConfigLambda(9));
        world.journal = new TimelineBuilder("");
        journal(world, "start " + difficulty);
        if (firstRun) {
            world.grannyActive = false;
            world.play.tutorialStep = 0;
            world.setGameState(GameState.TUTORIAL_MODE);
            world.showLocalizedMessage("tutorial_intro", false);
            world.showLocalizedMessage("tutorial_1", false);
        } else {
            world.setGameState(GameState.PLAYING);
            world.showLocalizedMessage("game_started", false, world.day, LAST_DAY);
            world.showLocalizedMessage("hint_play", false);
            GameStateKt.saveGameState(world);
        }
    }

    /** The run saved by saveGameState, restored where it stopped. */
    public static void continueGame(GameWorld world) {
        if (!PlaySave.restore(world)) {
            GameStateKt.startMainMenu(world, false);
            return;
        }
        world.setGameState(GameState.PLAYING);
        music(world, "game_theme", world.ambientVolume);
        world.showLocalizedMessage("game_continued", false, world.day, LAST_DAY);
    }

    /** The house without the pursuer; nothing is saved. */
    public static void explore(GameWorld world) {
        startRun(world, true);
        world.grannyActive = false;
        world.setGameState(GameState.PLAYING);
        world.showLocalizedMessage("explore_mode_welcome", false);
    }

    static void startRun(GameWorld world, boolean explore) {
        world.play = new PlayRun();
        world.play.explore = explore;
        world.saveBlocked = explore;
        world.day = 1;
        world.stats.clear();
        world.stats.put("times_caught", Integer.valueOf(0));
        world.runId = null;
        world.journal = null;
        world.wrenchSafeCode = String.format(Locale.ROOT, "%04d", world.randomSource.nextInt(10000));
        world.currentPlayer.actions = 0;
        world.hudState.stopInactive();
        world.grannyState.setDifficulty(world.difficulty);
        GameAssets.initWorld(world, world.randomSource, false);
        world.startTimer.setValue(GameWorld.gameProperties[3], 0.0);
        world.pauseTimer.setValue(GameWorld.gameProperties[2], world.getNow2());
        reverb(world, world.currentPlayer.roomId);
        music(world, "game_theme", world.ambientVolume);
    }

    // ---- The frame ----

    /** One frame of play: the player, the traps, the pursuer and the house's sounds. */
    public static void update(GameWorld world, double dt) {
        if (stillStates.contains(world.gameState)) {
            return;
        }
        PlayRun run = world.play;
        Player player = world.currentPlayer;
        GameState state = world.gameState;
        if (state == GameState.PLAYING || state == GameState.TUTORIAL_MODE || state == GameState.SNIPER_MODE) {
            move(world, dt);
        }
        if (state == GameState.SNIPER_MODE) {
            PlayModes.aimCue(world);
        }
        if (player.velocityY > 0.0) {
            player.velocityY = Math.max(0.0, player.velocityY - dt);
            if (player.velocityY == 0.0) {
                world.showLocalizedMessage("unfrozen", true);
            }
        }
        for (int i = world.puddles.size() - 1; i >= 0; i--) {
            Placement puddle = world.puddles.get(i);
            puddle.scale -= dt;
            if (puddle.scale <= 0.0) {
                world.puddles.remove(i);
            }
        }
        double decay = world.grannyState.heatDecayValue.getValue(GuardAgent.PROPERTIES[8]) * dt;
        for (Room room : world.worldState.rooms.values()) {
            room.weight = Math.max(0.0, room.weight - decay);
        }
        if (run.tutorialStep == 0 && run.walked >= 3.0) {
            tutorial(world, 0);
        }
        traps(world);
        if (world.grannyActive && !stillStates.contains(world.gameState)) {
            pursuer(world, dt);
        }
        if (stillStates.contains(world.gameState)) {
            return;
        }
        GameStateKt.updateRoomSounds(world);
        GameStateKt.updateAmbientSounds(world);
        GameStateKt.updateStairSounds(world);
        AudioPlayer.setListenerPosition(player.getX(), player.getY(), player.getZ(), player.actions);
        if (world.trackingHandle instanceof Emitter && (run.pingTimer -= dt) <= 0.0) {
            Emitter tracked = (Emitter) world.trackingHandle;
            run.pingTimer = 1.5;
            world.trackingVoice = world.hudState.playContainerPing(tracked.x, tracked.y, tracked.z,
                    Math.max(0.2, GameStateKt.computeDefaultProximity(world, tracked.x, tracked.y, tracked.z).y));
        }
        if (world.radioOn && world.currentZone != null) {
            world.currentZone.weight += dt;
        }
        SoundManager sounds = world.hudState;
        if ((sounds.randomDelay -= dt) <= 0.0 && !sounds.shuffledRandoms.isEmpty()) {
            sounds.randomDelay = NullCheckKt.applyLinear(world.randomSource, 50.0, 25.0);
            String name = (String) sounds.shuffledRandoms.get(world.randomSource.nextInt(sounds.shuffledRandoms.size()));
            SoundManager.playPositioned(sounds, name, player.getX() + world.randomSource.nextDouble() * 16 - 8,
                    player.getY() + world.randomSource.nextDouble() * 16 - 8, player.getZ(), 0.5);
        }
        if (world.gameState == GameState.PLAYING && !run.explore && (run.autosaveTimer += dt) >= 60.0) {
            run.autosaveTimer = 0.0;
            GameStateKt.saveGameState(world);
            if (world.runId != null && world.networkClient != null && world.accountState.token != null) {
                new Thread(new CheckpointTask(world.networkClient, (String) world.accountState.token, world.runId, playTime(world)), "online").start();
            }
        }
    }

    /** Walking, sprinting with stamina, and the stairs, from this frame's held input. */
    static void move(GameWorld world, double dt) {
        Player player = world.currentPlayer;
        KeyState input = world.trapFlags;
        PlayRun run = world.play;
        boolean moving = input.up || input.down || input.left || input.right;
        double stamina = player.getStamina();
        boolean sprint = moving && input.multiTouch && !run.exhausted && stamina > 0.0;
        stamina = sprint ? Math.max(0.0, stamina - 12.0 * dt) : Math.min(100.0, stamina + (moving ? 4.0 : 8.0) * dt);
        if (stamina <= 0.0 && !run.exhausted) {
            run.exhausted = true;
            world.showLocalizedMessage("out_of_breath", true);
        } else if (run.exhausted && stamina >= 30.0) {
            run.exhausted = false;
        }
        player.staminaValue.setValue(Player.PROPERTIES[3], stamina);
        world.hudState.setBreath(stamina < 35.0);
        run.bumpTimer -= dt;
        if ("HIDDEN".equals(player.state) || world.currentZone == null) {
            return;
        }
        Emitter stairs = GameStateKt.findDoorAt(player.getX(), player.getY(), player.getZ(), world, player.roomId);
        if (stairs != null) {
            player.state = "ON_STAIRS";
            if (input.flingUp != input.flingDown) {
                climb(world, stairs, input.flingUp ? 1 : -1, dt);
                return;
            }
        } else if ("ON_STAIRS".equals(player.state)) {
            player.state = "NORMAL";
        }
        if (!moving) {
            return;
        }
        double[] forward = GameWorld.directionVectors[player.actions];
        double[] right = GameWorld.sideVectors[player.actions];
        int ahead = (input.up ? 1 : 0) - (input.down ? 1 : 0);
        int side = (input.right ? 1 : 0) - (input.left ? 1 : 0);
        double dx = forward[0] * ahead + right[0] * side;
        double dy = forward[1] * ahead + right[1] * side;
        double length = Math.sqrt(dx * dx + dy * dy);
        if (length > 0.0) {
            double step = (sprint ? SPRINT_SPEED : WALK_SPEED) * dt / length;
            walk(world, dx * step, dy * step, sprint);
        }
    }

    /** One move: blocked by objects and walls (a bump), else a footstep now and then, and doors walked through. */
    static void walk(GameWorld world, double dx, double dy, boolean loud) {
        Player player = world.currentPlayer;
        PlayRun run = world.play;
        Room room = world.currentZone;
        ArrayList<Emitter> obstacles = new ArrayList<>();
        for (Emitter e : room.emitters) {
            if (e.enabled && !e.dirty && e.physics == null && e.onEnter == null && !(e.animated && e.muted)) {
                obstacles.add(e);
            }
        }
        Pair moved = player.tryMove(dx, dy, room, obstacles, false);
        if (!((Boolean) moved.getFirst()).booleanValue()) {
            if (player.velocityY <= 0.0 && run.bumpTimer <= 0.0) {
                run.bumpTimer = 0.6;
                SoundManager.playSound(world.hudState, "bump", 4);
                world.heartbeatPlayer.play(VibrationPattern.BUMP, 1.0);
            }
            return;
        }
        double distance = Math.sqrt(dx * dx + dy * dy);
        run.walked += distance;
        run.stepDistance += distance;
        if (run.stepDistance >= (loud ? 1.0 : 0.8)) {
            run.stepDistance = 0.0;
            world.hudState.playStep(surface(world));
            room.weight += loud ? 2.5 : 0.4;
        }
        for (Emitter door : new ArrayList<>(room.emitters)) {
            if (door.animated && door.muted && door.enabled && inside(door, player.getX(), player.getY(), 0.0)) {
                String other = player.roomId.equals(door.colorHex) ? door.animation : door.colorHex;
                double[] at = other != null && other.equals(door.colorHex) ? door.rotation : door.scaleVector;
                if (other != null && at != null && world.worldState.rooms.containsKey(other)) {
                    enterRoom(world, other, at[0], at[1], at[2]);
                    return;
                }
            }
        }
    }

    /** Climbing or descending a staircase; at its top or bottom the player arrives in the room it leads to. */
    static void climb(GameWorld world, Emitter stairs, int direction, double dt) {
        Player player = world.currentPlayer;
        SceneBounds bounds = stairs.physics;
        double z = player.getZ() + direction * CLIMB_SPEED * dt;
        if ((world.play.climbed += CLIMB_SPEED * dt) >= 0.8) {
            world.play.climbed = 0.0;
            world.hudState.playStairs();
        }
        if (direction > 0 ? z >= bounds.maxZ : z <= bounds.minZ) {
            PositionedValue end = direction > 0 ? bounds.toPoint : bounds.fromPoint;
            if (!end.first.equals(player.roomId) && world.worldState.rooms.containsKey((String) end.first)) {
                enterRoom(world, (String) end.first, end.x, end.y, end.z);
                return;
            }
            z = Math.max(bounds.minZ, Math.min(bounds.maxZ, z));
        }
        player.setZ(z);
    }

    static void enterRoom(GameWorld world, String roomId, double x, double y, double z) {
        GameStateKt.changeRoom(x, y, z, world, roomId);
        reverb(world, roomId);
        journal(world, "room " + roomId);
        if ("secret_workshop".equals(roomId)) {
            achieve(world, "ENTER_SECRET_WORKSHOP");
        }
    }

    static void reverb(GameWorld world, String roomId) {
        Pair entry = (Pair) ((Map) RoomCatalog.rooms).get(roomId);
        NativeAudio.INSTANCE.setReverbLevel(((Number) (entry != null ? entry : RoomCatalog.defaultRoom).getSecond()).floatValue());
    }

    /** The footstep surface: a puddle, a trap's warning ground, a placed plank, or the room's floor. */
    static String surface(GameWorld world) {
        Player player = world.currentPlayer;
        for (Placement puddle : world.puddles) {
            if (Math.hypot(puddle.originX - player.getX(), puddle.originY - player.getY()) < 1.5) {
                return "liquid_puddle";
            }
        }
        for (PriceInfo trap : world.worldState.spawns) {
            if (trap.sku.equals(player.roomId) && within(trap.yearly, player.getX(), player.getY())) {
                return trap.currency;
            }
        }
        for (Emitter e : world.currentZone.emitters) {
            if (e.emitterId.startsWith("placed_plank_") && Math.hypot(e.x - player.getX(), e.y - player.getY()) < 1.0) {
                return "bridge";
            }
        }
        for (String[] entry : surfaces) {
            if (player.roomId.contains(entry[0])) {
                return entry[1];
            }
        }
        return "rooms";
    }

    static boolean inside(Emitter e, double x, double y, double margin) {
        return Math.abs(x - e.x) <= e.scale / 2 + margin && Math.abs(y - e.y) <= e.range / 2 + margin;
    }

    static boolean within(Bounds b, double x, double y) {
        return x >= b.minX && x <= b.maxX && y >= b.minY && y <= b.maxY;
    }

    /** The pursuer's traps and the holes in the floor, where the player stands. */
    static void traps(GameWorld world) {
        if (world.play.explore || world.currentZone == null) {
            return;
        }
        Player player = world.currentPlayer;
        for (Emitter trap : new ArrayList<>(world.currentZone.emitters)) {
            if (trap.onEnter != null && trap.enabled && Math.hypot(trap.x - player.getX(), trap.y - player.getY()) < 1.2
                    && Math.abs(trap.z - player.getZ()) < 3.0) {
                world.currentZone.emitters.remove(trap);
                world.heartbeatPlayer.play(VibrationPattern.TRAP, 1.0);
                journal(world, "trap " + trap.onEnter);
                if ("motion_sensor".equals(trap.onEnter)) {
                    GameStateKt.playNamedSound(trap.x, trap.y, trap.z, world, "alerte1");
                    world.showLocalizedMessage("motion_alarm", true);
                    if (world.grannyActive) {
                        world.grannyState.hearSound(trap.x, trap.y, trap.z, player.roomId);
                    }
                } else {
                    GameStateKt.playNamedSound(trap.x, trap.y, trap.z, world, "debuf");
                    player.velocityY = 5.0;
                    world.showLocalizedMessage("frozen", true);
                }
            }
        }
        // In a co-op game the fall goes to the room too (OnlineMenuKt.updateCoop sends "fell").
        for (PriceInfo hole : new ArrayList<>(world.worldState.spawns)) {
            if (hole.sku.equals(player.roomId) && within(hole.monthly, player.getX(), player.getY()) && !"ON_STAIRS".equals(player.state)) {
                if (!hole.trial) {
                    world.worldState.spawns.remove(hole);
                }
                journal(world, "fall");
                dropHands(world);
                GameStateKt.playNamedSound(player.getX(), player.getY(), player.getZ(), world, "stair_fall");
                lostDay(world, GameState.FALLING_CINEMATIC, "fell_through");
                return;
            }
        }
    }

    /** The pursuer's frame: its AI and events, the chase music, puddles slowing it, the heartbeat when close. */
    static void pursuer(GameWorld world, double dt) {
        GuardAgent granny = world.grannyState;
        Player player = world.currentPlayer;
        PlayRun run = world.play;
        processEvents(world, granny.update(player, world.worldState.getAllObjects(), dt));
        if (stillStates.contains(world.gameState)) {
            return;
        }
        if (run.chased && !"CHASING".equals(granny.state)) {
            run.chased = false;
            music(world, "game_theme", world.ambientVolume);
            if (!"STUNNED".equals(granny.state)) {
                world.showLocalizedMessage("granny_lost_you", false);
                achieve(world, "EVADE_GRANNY");
            }
        }
        for (Placement puddle : world.puddles) {
            if (Math.hypot(puddle.originX - granny.posX, puddle.originY - granny.posY) < 1.5) {
                granny.sneakTimer = Math.max(granny.sneakTimer, 5.0);
            }
        }
        if ((run.heartbeatTimer -= dt) <= 0.0 && granny.currentRoomId.equals(player.roomId)
                && Math.hypot(granny.posX - player.getX(), granny.posY - player.getY()) < 10.0) {
            run.heartbeatTimer = 1.2;
            world.heartbeatPlayer.play(VibrationPattern.HEARTBEAT, 1.0);
        }
    }

    /** Applies the pursuer's events of this tick (and those relayed in a co-op game). */
    public static void processEvents(GameWorld world, List events) {
        GuardAgent granny = world.grannyState;
        for (Object item : events) {
            TypedData event = (TypedData) item;
            switch (event.type) {
                case "CAUGHT":
                    caught(world);
                    break;
                case "PLAYER_SPOTTED":
                    world.play.chased = true;
                    music(world, "chase_theme", world.chaseVolume);
                    world.heartbeatPlayer.play(VibrationPattern.CHASE_START, 1.0);
                    world.showLocalizedMessage("granny_sees_you", true);
                    journal(world, "spotted");
                    break;
                case "SAW_PLAYER_LINE":
                    GameStateKt.playNamedSound(granny.posX, granny.posY, granny.posZ, world, "voice3");
                    break;
                case "SAY_LINE_V1":
                case "SAY_LINE_V2":
                case "SAY_LINE_V4":
                case "SAY_LINE_V5":
                    GameStateKt.playNamedSound(granny.posX, granny.posY, granny.posZ, world, "voice" + event.type.charAt(event.type.length() - 1));
                    break;
                case "INVESTIGATE_MAP_CHANGE":
                    GameStateKt.playNamedSound(granny.posX, granny.posY, granny.posZ, world, "voice2");
                    break;
                case "CLOSE_DOOR_BEHIND":
                case "FORCE_OPEN_DOOR":
                    grannyDoor(world, event.title, event.type.equals("FORCE_OPEN_DOOR"));
                    break;
                case "PLACE_TRAP":
                    placeTrap(world, event.title, event.tag, event.samples);
                    break;
                default:
                    break;
            }
        }
    }

    /** The pursuer opens or closes a door (both sides); she knows she did, so it is no change to look into. */
    static void grannyDoor(GameWorld world, String id, boolean open) {
        Emitter door = id != null ? world.worldState.getObjectById(id) : null;
        if (door == null) {
            return;
        }
        for (Emitter side : PlayActions.linked(world, door)) {
            side.muted = open;
            Flags known = (Flags) world.grannyState.doorStates.get(side.emitterId);
            if (known != null) {
                known.active = open;
            }
        }
        String sound = open ? door.texture : door.mesh;
        GameStateKt.playNamedSound(door.x, door.y, door.z, world, sound != null ? sound : open ? "door_open" : "door_close");
    }

    static void placeTrap(GameWorld world, String id, String type, double[] pos) {
        Room room = pos != null && pos.length >= 3 ? world.worldState.findRoomAt(pos[0], pos[1], pos[2]) : null;
        if (room == null || type == null) {
            return;
        }
        String trapId = id != null ? id : type + "_" + uniqueId(world);
        if (world.worldState.getObjectById(trapId) != null) {
            return;
        }
        Emitter trap = new Emitter(trapId, "motion_sensor".equals(type) ? "item_motion_sensor" : "item_freeze_trap", pos[0], pos[1], pos[2], room.id);
        trap.onEnter = type;
        trap.dirty = true;
        world.worldState.registerObject(trap);
        journal(world, "granny trap " + type);
    }

    static String uniqueId(GameWorld world) {
        return (long) (world.getNow2() * 1000) + "_" + ++world.play.counter;
    }

    // ---- Days: caught, falling, the next day, the final death ----

    static void caught(GameWorld world) {
        if (!world.grannyActive || stillStates.contains(world.gameState)) {
            return;
        }
        Object caught = world.stats.get("times_caught");
        world.stats.put("times_caught", Integer.valueOf((caught instanceof Integer ? (Integer) caught : 0) + 1));
        journal(world, "caught");
        dropHands(world);
        GameAssets.playFallEffect(world);
        lostDay(world, GameState.CAUGHT_CINEMATIC, "caught");
    }

    /** The day ends in a cinematic; its end (a timed event, or Enter) brings the next day or the final death. */
    static void lostDay(GameWorld world, GameState cinematic, String messageKey) {
        world.setGameState(cinematic);
        world.play.chased = false;
        GameStateKt.stopTracking(world, false);
        world.hudState.setBreath(false);
        world.hudState.trackVoice.stop();
        music(world, "silence.ogg", 0.0);
        world.showLocalizedMessage(messageKey, true);
        schedule(world, cinematic == GameState.CAUGHT_CINEMATIC ? "FINISH_CAUGHT_CINEMATIC" : "FINISH_FALLING_CINEMATIC", 4.0);
    }

    static void afterLostDay(GameWorld world) {
        if (world.day >= LAST_DAY) {
            world.setGameState(GameState.FINAL_DEATH_CINEMATIC);
            GameStateKt.playNamedSound(world.currentPlayer.getX(), world.currentPlayer.getY(), world.currentPlayer.getZ(), world, "final_hit");
            world.showLocalizedMessage("final_death", true);
            schedule(world, "FINISH_FINAL_DEATH_CINEMATIC", 5.0);
            return;
        }
        world.day++;
        world.setGameState(GameState.DAY_TRANSITION);
        world.showLocalizedMessage("day_start", true, world.day, LAST_DAY);
        schedule(world, "FINISH_DAY_TRANSITION", 3.0);
    }

    /** The next day: the player wakes in the dark room, the pursuer somewhere away, new holes in the floor. */
    static void wakeUp(GameWorld world) {
        Player player = world.currentPlayer;
        world.worldState.populateSpawns(world.day, world.atticTrapDone, world.randomSource);
        Room start = world.worldState.rooms.get("dark_room");
        if (start != null) {
            player.reset(start.minX + (start.maxX - start.minX) / 2.0, start.minY + 5.0, start.minZ + 1);
        } else {
            String roomId = player.roomId;
            player.reset(player.getX(), player.getY(), player.getZ());
            player.roomId = roomId;
        }
        GuardAgent.respawnInRandomRoom(world.grannyState, player.roomId);
        world.grannyActive = !world.play.explore;
        enterRoom(world, player.roomId, player.getX(), player.getY(), player.getZ());
        journal(world, "day " + world.day);
        world.setGameState(GameState.PLAYING);
        music(world, "game_theme", world.ambientVolume);
        GameStateKt.saveGameState(world);
    }

    static void gameOver(GameWorld world) {
        world.setGameState(GameState.FINAL_GAME_OVER);
        journal(world, "final death");
        world.showLocalizedMessage("game_over", true, LAST_DAY);
        GameActions.submitResult(world);
        GameStateKt.saveLimitedState(world);
        schedule(world, "SPEAK_PRESS_ENTER", 2.0);
    }

    // ---- The escape and the won screen ----

    static void escape(GameWorld world) {
        world.setGameState(GameState.ESCAPE_CINEMATIC);
        world.radioOn = false;
        world.hudState.trackVoice.stop();
        Player player = world.currentPlayer;
        GameStateKt.playNamedSound(player.getX(), player.getY(), player.getZ(), world, "gate1");
        GameStateKt.playNamedSound(player.getX(), player.getY(), player.getZ(), world, "portal_escap");
        world.showLocalizedMessage("escape_cinematic", true);
        journal(world, "escape");
        schedule(world, "FINISH_ESCAPE_CINEMATIC", 5.0);
    }

    /** The run is won: the achievements of the escape, then the question whether to publish it. */
    static void won(GameWorld world) {
        Object caught = world.stats.get("times_caught");
        if (world.day == LAST_DAY) {
            achieve(world, "ESCAPE_ON_DAY_5");
        }
        if (world.day == 1) {
            achieve(world, "ESCAPE_ON_DAY_1");
        }
        if (!(caught instanceof Integer) || (Integer) caught == 0) {
            achieve(world, "ESCAPE_NO_CATCH");
        }
        if (!world.play.usedWeapon) {
            achieve(world, "ESCAPE_NO_WEAPONS");
        }
        music(world, "silence.ogg", 0.0);
        SoundManager.playSound(world.hudState, "success", 6);
        double time = playTime(world);
        world.stats.put("time", Double.valueOf(time));
        // Only a logged-in player can appear on the leaderboard, so only they are asked.
        boolean ask = world.accountState.isLoggedIn();
        world.gameWonChoices = ask ? new ArrayList(GameScreens.yesNo) : new ArrayList();
        world.selectedIndex = 1;
        world.setGameState(GameState.GAME_WON_SCREEN);
        world.showLocalizedMessage("game_won", true, world.day, GameStateKt.formatTime(world, time));
        if (ask) {
            world.showMessage(world.getLocalizedString("publish_prompt") + " " + world.getLocalizedString("yes"), false);
            world.showLocalizedMessage("hint_confirm", false);
        } else {
            world.showLocalizedMessage("press_enter_to_continue", false);
        }
    }

    /** The run's play time so far, in seconds. */
    static double playTime(GameWorld world) {
        return world.getNow2() - world.pauseTimer.getValue(GameWorld.gameProperties[2]) + world.startTimer.getValue(GameWorld.gameProperties[3]);
    }

    /** The won screen: the publish question (GameActions), then Enter or Esc back to the main menu. */
    public static void wonKey(GameWorld world, Key key) {
        if (world.gameWonChoices.isEmpty()) {
            if (key == Key.ENTER || key == Key.ESC) {
                toMenu(world);
            }
            return;
        }
        GameActions.handleGameWonInput(world, key);
        if (key == Key.ENTER) {
            world.gameWonChoices = new ArrayList();
        }
    }

    /** Back to the main menu; a finished run is trimmed from the save there. */
    static void toMenu(GameWorld world) {
        world.timedEvents.clear();
        world.radioOn = false;
        world.hudState.setBreath(false);
        NativeAudio.INSTANCE.setWorldMuffle(0.0f);
        GameStateKt.startMainMenu(world, false);
    }

    // ---- Timed events ----

    static void schedule(GameWorld world, String name, double delay) {
        world.timedEvents.add(new AnalyticsEvent(name, world.getNow2() + delay, null, null, 12));
    }

    public static void onTimedEvent(GameWorld world, AnalyticsEvent event) {
        GuardAgent granny = world.grannyState;
        switch (event.name) {
            case "GRANNY_FALL":
                GameStateKt.playNamedSound(granny.posX, granny.posY, granny.posZ, world, "granny_fall");
                break;
            case "COOP_RECONNECT":
                OnlineMenuKt.connectOnline(world);
                break;
            case "FINISH_CAUGHT_CINEMATIC":
            case "FINISH_FALLING_CINEMATIC":
                afterLostDay(world);
                break;
            case "FINISH_DAY_TRANSITION":
                wakeUp(world);
                break;
            case "FINISH_FINAL_DEATH_CINEMATIC":
                gameOver(world);
                break;
            case "FINISH_ESCAPE_CINEMATIC":
                won(world);
                break;
            case "SPEAK_PRESS_ENTER":
                world.showLocalizedMessage("press_enter_to_continue", false);
                break;
            default:
                break;
        }
    }

    /** Enter in a cinematic ends it at once; at the end of the game it goes back to the main menu. */
    static void skipCinematic(GameWorld world) {
        if (world.gameState == GameState.FINAL_GAME_OVER) {
            toMenu(world);
            return;
        }
        for (AnalyticsEvent event : new ArrayList<>(world.timedEvents)) {
            if (event.name.startsWith("FINISH_")) {
                world.timedEvents.remove(event);
                onTimedEvent(world, event);
                return;
            }
        }
    }

    // ---- Pause ----

    static void pause(GameWorld world) {
        if (world.play.explore) {
            toMenu(world);
            return;
        }
        world.hudState.setBreath(false);
        GameAssets.openConfirm(world, GameState.CONFIRM_QUIT, "confirm_quit_play");
    }

    static void quitAnswer(GameWorld world, boolean yes) {
        SoundManager.playSound(world.hudState, "select2", 6);
        if (yes && world.roomState != null) {
            OnlineMenuKt.leaveRoomToMenu(world);
        } else if (yes) {
            GameStateKt.saveGameState(world);
            toMenu(world);
        } else {
            world.setGameState(GameState.PLAYING);
            world.showLocalizedMessage("game_resumed", true);
        }
    }

    // ---- The tutorial ----

    /** The tutorial's step was done: the next one is explained, and after the last the run starts. */
    static void tutorial(GameWorld world, int step) {
        PlayRun run = world.play;
        if (world.gameState != GameState.TUTORIAL_MODE || run.tutorialStep != step) {
            return;
        }
        run.tutorialStep++;
        SoundManager.playSound(world.hudState, "success", 6);
        if (run.tutorialStep < 4) {
            world.showLocalizedMessage("tutorial_" + (run.tutorialStep + 1), false);
        } else {
            endTutorial(world, "tutorial_done");
        }
    }

    static void endTutorial(GameWorld world, String key) {
        world.play.tutorialStep = -1;
        world.grannyActive = true;
        world.setGameState(GameState.PLAYING);
        world.showLocalizedMessage(key, true);
        world.showLocalizedMessage("game_started", false, world.day, LAST_DAY);
        GameStateKt.saveGameState(world);
    }

    // ---- Input ----

    /** A key while playing; see the class comment for the mapping. */
    public static void onKey(GameWorld world, Key key, int value) {
        String action = PlayInput.keyAction(world.gameState, key);
        if (action != null) {
            act(world, action, value);
        }
    }

    public static void onGesture(GameWorld world, ZoneSlot gesture) {
        String action = PlayInput.gestureAction(world, gesture);
        if (action != null) {
            act(world, action, -1);
        }
    }

    /** Runs one action of the current state, whether it came from a key or a gesture. */
    static void act(GameWorld world, String action, int value) {
        switch (world.gameState) {
            case PLAYING:
            case TUTORIAL_MODE:
                PlayActions.act(world, action);
                break;
            case CONFIRM_QUIT:
                if (action.equals("prev") || action.equals("next")) {
                    GameAssets.handleKeyOptions(world, action.equals("prev") ? Key.UP : Key.DOWN, world.confirmOptions);
                } else if (action.equals("select")) {
                    quitAnswer(world, "yes".equals(world.confirmOptions.get(world.menuIndex)));
                } else if (action.equals("yes") || action.equals("no") || action.equals("close")) {
                    quitAnswer(world, action.equals("yes"));
                }
                break;
            case LISTING:
            case TRAP_LISTING:
            case ACTION_MENU:
                PlayActions.listAction(world, action);
                break;
            case CAUGHT_CINEMATIC:
            case FALLING_CINEMATIC:
            case DAY_TRANSITION:
            case ESCAPE_CINEMATIC:
            case FINAL_DEATH_CINEMATIC:
            case FINAL_GAME_OVER:
                if (action.equals("continue")) {
                    skipCinematic(world);
                }
                break;
            default:
                PlayModes.act(world, action, value);
                break;
        }
    }

    // ---- Shared pieces ----

    static void music(GameWorld world, String track, double volume) {
        if (!track.equals(world.currentMusicTrack)) {
            GameWorld.changeMusicTrack(world, track);
        }
        world.hudState.musicVoice.setVolume(volume);
    }

    /** A journal entry at the run's play time; the journal is signed into the result. */
    static void journal(GameWorld world, String text) {
        TimelineBuilder journal = world.journal;
        if (journal != null) {
            double time = world.getNow2() - world.pauseTimer.getValue(GameWorld.gameProperties[2]) + world.startTimer.getValue(GameWorld.gameProperties[3]);
            journal.appendEntry(time, text);
            journal.lastTime = time;
        }
    }

    /** Unlocks an achievement the first time its condition happens; it is saved in data.data. */
    static void achieve(GameWorld world, String id) {
        MenuItem item = world.gameFlow != null ? world.gameFlow.unlockAchievement(id) : null;
        if (item != null) {
            SoundManager.playSound(world.hudState, "achievement", 6);
            world.showLocalizedMessage("achievement_unlocked", false, world.getLocalizedString(item.hint));
        }
    }

    /** The held items fall where the player is (when caught or falling). */
    static void dropHands(GameWorld world) {
        Player player = world.currentPlayer;
        for (int hand = 1; hand <= 2; hand++) {
            ItemType item = player.takeItem(hand);
            if (item != null) {
                PlayActions.putDown(world, item, player.getX(), player.getY());
            }
        }
        player.hidden = false;
        player.pendingAction = null;
    }
}
