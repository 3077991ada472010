/*
 * Runs the special play modes once input has been turned into an action name. special starts a
 * mode from the targeted object, storing it in world.play.target and switching the GameState.
 * After that, act routes each action to the handler for the current state: sniper, planks, work,
 * numberEntry, repair, drive or escapeDrive. Progress is kept in shared state: PlayRun fields for
 * aim, digits, list index, station and revs, counters on the target Emitter or on world, and
 * currentZone.weight, which sawing, hammering, installing parts, failed starts and revving raise.
 * Handlers hand control back to walking through leave or done, or by setting PLAYING directly.
 */
package app.strings;

import app.interaction.LangCatalog;

import java.util.ArrayList;
import java.util.List;

/**
 * The play modes, each as its hint_* text says: aim and fire, planks, sawing, hammering,
 * unscrewing, the safe's number entry, repairing the car under the hood, driving and the escape.
 */
final class PlayModes {
    /**
     * The three parts that must all be marked in carPartsInstalled before the engine will start.
     * Their order is the order that repair steps through and that partLine indexes.
     */
    static final List<String> carParts = kotlin.collections.CollectionsKt.listOf("item_engine_part", "item_spark_plug", "item_car_battery");
    /** The unscrewing order: right, down, left, up (directions as PlayInput counts them). */
    static final int[] screwOrder = {1, 2, 3, 0};

    private PlayModes() {
    }

    /** An object with a special_interaction: the car, its hood, the safe, or work that needs a tool. */
    static void special(GameWorld world, Emitter e) {
        PlayRun run = world.play;
        LangCatalog use = e.material;
        String name = world.getLocalizedString(e.nameKey);
        // The target is stored before the switch because the mode handlers read run.target later.
        // For example, work counts strokes on it and drive takes the car's key name from it.
        run.target = e;
        // onExit picks the mode; a value that matches no case only describes where the object is.
        switch (e.onExit) {
            case "car":
                world.setGameState(GameState.DRIVING_MODE);
                world.showLocalizedMessage("hint_driving", true);
                // Getting into the car resumes the radio if it was left on; stations 0 to 2 play
                // tracks radio1 to radio3.
                if (world.radioOn) {
                    world.hudState.playTrack("radio" + (run.station + 1));
                }
                return;
            case "hood":
                // Repairs always start at the first part, and that part's status is shown at once.
                run.index = 0;
                world.setGameState(GameState.REPAIRING_MODE);
                GameStateKt.playNamedSound(e.x, e.y, e.z, world, "car_hood_close");
                world.showLocalizedMessage("hood_open", true);
                world.showLocalizedMessage("hint_repairing", false);
                world.showMessage(partLine(world, 0), false);
                return;
            case "safe":
                // An inactive safe, which is how numberEntry leaves it after a correct code, is
                // handled as an ordinary container.
                if (!e.active) {
                    PlayActions.container(world, e);
                    return;
                }
                // Starts a fresh attempt: the typed code is cleared and the dial returns to 0. The
                // prompt passes the length of the code.
                run.code.setLength(0);
                run.digit = 0;
                world.setGameState(GameState.NUMBER_ENTRY_MODE);
                world.showLocalizedMessage("code_entry", true, name, world.wrenchSafeCode.length());
                world.showLocalizedMessage("hint_number_entry", false);
                return;
            case "water":
                PlayActions.menuAction(world, "act_fill_bottle");
                return;
            case "saw":
            case "hammer":
            case "unscrew":
                // A held tool is required only when the material names an item; with no material
                // or item the work starts without a check.
                if (use != null && use.item != null && PlayActions.held(world, use.item) == null) {
                    world.showLocalizedMessage("need_item", true, PlayActions.itemName(world, use.item));
                    return;
                }
                // Resetting lastStroke lets the first saw stroke go either way. The stroke count
                // stays on the emitter's order field and is not reset, so progress carries over if
                // the work is left and resumed.
                run.lastStroke = 0;
                world.setGameState(e.onExit.equals("saw") ? GameState.SAWING_MODE : e.onExit.equals("hammer") ? GameState.HAMMERING_MODE : GameState.UNSCREWING_MODE);
                world.showLocalizedMessage(e.onExit.equals("saw") ? "sawing_instructions" : e.onExit.equals("hammer") ? "hammering_instructions" : "unscrewing_instructions", true);
                return;
            default:
                world.showMessage(GameStateKt.describeItemLocation(world, e), true);
        }
    }

    /**
     * Routes by state alone. States without a handler here, such as PLAYING, drop the action, and
     * value is used only by number entry.
     */
    static void act(GameWorld world, String action, int value) {
        switch (world.gameState) {
            case SNIPER_MODE:
                sniper(world, action);
                break;
            case PLANKING_MODE:
                planks(world, action);
                break;
            case SAWING_MODE:
            case HAMMERING_MODE:
            case UNSCREWING_MODE:
                work(world, action);
                break;
            case NUMBER_ENTRY_MODE:
                numberEntry(world, action, value);
                break;
            case REPAIRING_MODE:
                repair(world, action);
                break;
            case DRIVING_MODE:
                drive(world, action);
                break;
            case ESCAPE_DRIVING_MODE:
                escapeDrive(world, action);
                break;
            default:
                break;
        }
    }

    /**
     * Returns to walking; the caller's message key names what ended the mode.
     */
    static void leave(GameWorld world, String messageKey) {
        world.setGameState(GameState.PLAYING);
        world.showLocalizedMessage(messageKey, true);
    }

    /** The unit vector of an aim direction relative to the player's heading. */
    static double[] aimVector(GameWorld world) {
        // The aim digit is added to currentPlayer.actions modulo 4 to index directionVectors. For
        // example, actions 3 with aim 1 gives index (3 + 1) % 4 = 0.
        return GameWorld.directionVectors[(world.currentPlayer.actions + world.play.aim) % 4];
    }

    static void aim(GameWorld world, String action) {
        // Reads the digit that PlayInput appended after "aim": "aim2" sets aim 2 (behind) and
        // announces aim_2.
        world.play.aim = action.charAt(3) - '0';
        world.showLocalizedMessage("aim_" + world.play.aim, true);
    }

    // ---- Aim and fire ----

    static void sniper(GameWorld world, String action) {
        Player player = world.currentPlayer;
        ItemType weapon = PlayActions.heldOf(player, "WEAPON");
        // Having no weapon in hand ends aim mode just as "leave" does, whatever the action.
        if (weapon == null || action.equals("leave")) {
            leave(world, "aim_lowered");
            return;
        }
        // data can be null when the weapon has no entry. In that case reload refuses, and fire and
        // inSights use a range of 20.
        Metric data = world.worldState.weaponTypes.get(Player.itemName(weapon));
        switch (action) {
            case "fire":
                fire(world, weapon, data);
                break;
            case "reload": {
                // The ammo must be in the other hand: the right-hand item unless the weapon is
                // there, otherwise the left. It must be of category AMMO and its name must equal
                // data.name.
                ItemType ammo = player.rightItem != weapon ? player.rightItem : player.leftItem;
                if (ammo == null || ammo == weapon || !"AMMO".equals(ammo.category) || data == null || !Player.itemName(ammo).equals(data.name)) {
                    SoundManager.playSound(world.hudState, "error", 6);
                    world.showLocalizedMessage("no_ammo", true);
                    return;
                }
                PlayActions.removeHeld(player, ammo);
                // player.hidden serves as the loaded flag that aimCue and fire read, and
                // pendingAction holds the loaded weapon's key until fire clears it.
                player.hidden = true;
                player.pendingAction = weapon.key;
                SoundManager.playSound(world.hudState, "ready", 6);
                world.showLocalizedMessage("weapon_loaded", true);
                break;
            }
            default:
                if (action.startsWith("aim")) {
                    // The frame's aimCue gives the cue of the new aim.
                    aim(world, action);
                } else {
                    // Any other action, such as a walking one passed through by PlayInput's
                    // fallback, is handled as in normal play.
                    PlayActions.act(world, action);
                }
                break;
        }
    }

    /** Each frame in aim mode: the cue of the current aim while the weapon is loaded. */
    static void aimCue(GameWorld world) {
        Player player = world.currentPlayer;
        ItemType weapon = PlayActions.heldOf(player, "WEAPON");
        // No cue plays unless a weapon is held and loaded. Otherwise all three cues are stopped,
        // so none keeps sounding after a shot.
        if (weapon == null || !player.hidden) {
            stopCues(world);
            return;
        }
        boolean sameRoom = world.grannyActive && world.grannyState.currentRoomId.equals(player.roomId);
        // Cue priority: ready_to_snip when inSights passes, else the fast beep if the pursuer is
        // in the player's room, else the slow beep.
        String cue = inSights(world, world.worldState.weaponTypes.get(Player.itemName(weapon))) ? "ready_to_snip" : sameRoom ? "snip_bip_fast" : "snip_bip_slow";
        world.hudState.playEvent(cue);
    }

    static void stopCues(GameWorld world) {
        for (String cue : new String[] {"snip_bip_slow", "snip_bip_fast", "ready_to_snip"}) {
            world.hudState.stopEvent(cue);
        }
    }

    /** Whether the pursuer stands in the aimed direction, within 30 degrees and the weapon's range. */
    static boolean inSights(GameWorld world, Metric data) {
        GuardAgent granny = world.grannyState;
        Player player = world.currentPlayer;
        // Rules out an inactive pursuer, another room, or a height gap over 4 before doing any
        // geometry.
        if (!world.grannyActive || !granny.currentRoomId.equals(player.roomId) || Math.abs(granny.posZ - player.getZ()) > 4.0) {
            return false;
        }
        double dx = granny.posX - player.getX();
        double dy = granny.posY - player.getY();
        double distance = Math.hypot(dx, dy);
        double[] aim = aimVector(world);
        // The range is data.scale, or 20 without data. Dot product over distance is the cosine
        // between the aim and the bearing to the pursuer, and 0.866 is cos 30°. Example: dx 4 and
        // dy 2 give a distance of 4.47, and with aim (1, 0) the cosine is 0.894, so the pursuer is
        // in sights. Closer than 0.5, the angle is not checked.
        return distance <= (data != null ? data.scale : 20.0) && (distance < 0.5 || (dx * aim[0] + dy * aim[1]) / distance >= 0.866);
    }

    static void fire(GameWorld world, ItemType weapon, Metric data) {
        Player player = world.currentPlayer;
        GuardAgent granny = world.grannyState;
        // An unloaded weapon only gives an error. Otherwise the shot is spent before any hit test,
        // so a miss still needs a reload.
        if (!player.hidden) {
            SoundManager.playSound(world.hudState, "error", 6);
            world.showLocalizedMessage("weapon_empty", true);
            return;
        }
        player.hidden = false;
        player.pendingAction = null;
        stopCues(world);
        String key = weapon.key;
        GameStateKt.playNamedSound(player.getX(), player.getY(), player.getZ(), world,
                key.contains("shotgun") ? "shotgun_fire" : key.contains("crossbow") ? "crossbow_fire" : "bottle_fire");
        GamePlay.journal(world, "fire " + key);
        // When sendShot returns true, the shot is settled there and the local hit test is skipped.
        if (OnlineMenuKt.sendShot(world, key, aimVector(world), data != null ? data.scale : 20.0)) {
            return;
        }
        if (!inSights(world, data)) {
            world.showLocalizedMessage("shot_missed", true);
            // A miss makes noise: an active pursuer hears it at the player's position.
            if (world.grannyActive) {
                granny.hearSound(player.getX(), player.getY(), player.getZ(), player.roomId);
            }
            return;
        }
        granny.state = "STUNNED";
        // The stun lasts the weapon's value when that is positive, otherwise the pursuer's own
        // stun duration.
        granny.stunTimer = data != null && data.value > 0.0 ? data.value : granny.stunDurationValue.getValue(GuardAgent.PROPERTIES[3]);
        // Fresh empty lists drop whatever route the pursuer was following.
        granny.path = new ArrayList();
        granny.waypoints = new ArrayList();
        GameStateKt.playNamedSound(granny.posX, granny.posY, granny.posZ, world, key.contains("crossbow") ? "arrow_impact_granny" : "granny_hit");
        world.heartbeatPlayer.play(VibrationPattern.GRANNY_HIT, 1.0);
        GamePlay.schedule(world, "GRANNY_FALL", 1.0);
        world.showLocalizedMessage("granny_stunned", true);
        GamePlay.journal(world, "stun");
        GamePlay.achieve(world, "STUN_GRANNY");
    }

    // ---- Planks over the hole in the attic floor ----

    static void planks(GameWorld world, String action) {
        Player player = world.currentPlayer;
        ItemType plank = PlayActions.heldOf(player, "PLANK");
        if (plank == null || action.equals("leave")) {
            leave(world, "plank_mode_off");
            return;
        }
        if (action.startsWith("aim")) {
            aim(world, action);
            return;
        }
        if (!action.equals("place")) {
            return;
        }
        double[] aim = aimVector(world);
        // The plank goes two units ahead along the aim vector, so from (5, 5) aiming (0, 1) it
        // lands at (5, 7).
        double x = player.getX() + aim[0] * 2.0;
        double y = player.getY() + aim[1] * 2.0;
        PriceInfo hole = null;
        // A hole is a trial spawn in the player's room whose area contains the target point. If
        // several match, the last one wins.
        for (PriceInfo trap : world.worldState.spawns) {
            if (trap.trial && trap.sku.equals(player.roomId) && GamePlay.within(trap.yearly, x, y)) {
                hole = trap;
            }
        }
        Cooldown slot = null;
        // placed ends as 1 plus the number of enabled thresholds, which is this plank's number,
        // and slot is the first free threshold. With 3 thresholds and 1 enabled, placed is 2.
        int placed = 1;
        for (Cooldown next : world.worldState.spawnThresholds) {
            if (next.enabled) {
                placed++;
            } else if (slot == null) {
                slot = next;
            }
        }
        // Both a hole under the point and a free slot are needed; otherwise the plank is kept and
        // nothing changes.
        if (hole == null || slot == null) {
            SoundManager.playSound(world.hudState, "error", 6);
            world.showLocalizedMessage("plank_no_place", true);
            return;
        }
        slot.enabled = true;
        PlayActions.removeHeld(player, plank);
        Emitter placedPlank = new Emitter("placed_plank_" + placed, plank.nameKey, x, y, player.getZ(), player.roomId);
        placedPlank.dirty = true;
        world.worldState.registerObject(placedPlank);
        GameStateKt.playNamedSound(x, y, player.getZ(), world, "hit1");
        GamePlay.journal(world, "plank " + placed);
        // When this plank fills the last threshold, the attic trap is done and its hole is removed
        // from spawns, so later attempts find no hole.
        if (placed >= world.worldState.spawnThresholds.size()) {
            world.atticTrapDone = true;
            world.worldState.spawns.remove(hole);
            world.showLocalizedMessage("planks_done", true);
        } else {
            world.showLocalizedMessage("plank_placed", true, placed, world.worldState.spawnThresholds.size());
        }
        // The mode ends by itself once heldOf finds no plank left.
        if (PlayActions.heldOf(player, "PLANK") == null) {
            world.setGameState(GameState.PLAYING);
        }
    }

    // ---- Sawing, hammering, unscrewing ----

    static void work(GameWorld world, String action) {
        PlayRun run = world.play;
        Emitter e = run.target;
        if (action.equals("leave")) {
            leave(world, "work_stopped");
            return;
        }
        switch (world.gameState) {
            case SAWING_MODE: {
                int stroke = action.equals("stroke_left") ? -1 : action.equals("stroke_right") ? 1 : 0;
                if (stroke == 0) {
                    return;
                }
                // Strokes must alternate; a repeated direction is refused and not counted. Left,
                // left, right counts two strokes.
                if (stroke == run.lastStroke) {
                    SoundManager.playSound(world.hudState, "error", 6);
                    return;
                }
                run.lastStroke = stroke;
                GameStateKt.playNamedSound(e.x, e.y, e.z, world, stroke < 0 ? "left" : "right");
                world.currentZone.weight += 1.5;
                // e.order counts the steps on the object, and the work finishes when it reaches
                // required(e, 8).
                if (++e.order >= required(e, 8)) {
                    done(world, e, "wood_break", "sawing_done");
                }
                break;
            }
            case HAMMERING_MODE:
                // hit_twice runs the loop twice, but the loop also stops once done has set
                // PLAYING, so no hit counts after completion.
                for (int hits = action.equals("hit_twice") ? 2 : action.equals("hit") ? 1 : 0; hits > 0 && world.gameState == GameState.HAMMERING_MODE; hits--) {
                    GameStateKt.playNamedSound(e.x, e.y, e.z, world, "hit" + (1 + world.randomSource.nextInt(5)));
                    world.currentZone.weight += 3.0;
                    if (++e.order >= required(e, 5)) {
                        done(world, e, "wall_destroy", "hammering_done");
                        // Breaking through is loud enough to draw an active pursuer to the object.
                        if (world.grannyActive) {
                            world.grannyState.hearSound(e.x, e.y, e.z, e.roomId);
                        }
                        if (e.emitterId.contains("garage")) {
                            GamePlay.achieve(world, "OPEN_GARAGE_WALL");
                        }
                    }
                }
                break;
            default:
                if (!action.startsWith("screw")) {
                    return;
                }
                // The direction digit sits at index 5 of "screwN" and must equal the next entry of
                // screwOrder. Example: progress 5 gives 5 % 4 = 1, so only "screw2" (down) counts.
                // A wrong turn plays an error but keeps the progress.
                if (action.charAt(5) - '0' != screwOrder[world.unscrewProgress % 4]) {
                    SoundManager.playSound(world.hudState, "error", 6);
                    return;
                }
                SoundManager.playSound(world.hudState, "progress", 6);
                // Unscrewing progress is kept on world, not on the object, and is reset to 0 only
                // when the work completes.
                if (++world.unscrewProgress >= required(e, 8)) {
                    world.unscrewProgress = 0;
                    done(world, e, "cover_falls", "unscrewing_done");
                }
                break;
        }
    }

    /**
     * A positive layer on the object sets how many steps its work needs. Zero or less uses the
     * caller's default: 8 for sawing and unscrewing, 5 for hammering.
     */
    static int required(Emitter e, int fallback) {
        return e.layer > 0 ? e.layer : fallback;
    }

    /** The work is finished: the object is gone and what it hid appears. */
    static void done(GameWorld world, Emitter e, String sound, String messageKey) {
        // Disabling the object takes it out of play before reveal exposes what it hid.
        e.enabled = false;
        GameStateKt.playNamedSound(e.x, e.y, e.z, world, sound);
        world.setGameState(GameState.PLAYING);
        world.showLocalizedMessage(messageKey, true, world.getLocalizedString(e.nameKey));
        PlayActions.reveal(world, e);
        GamePlay.journal(world, "done " + e.emitterId);
    }

    // ---- The safe's code ----

    static void numberEntry(GameWorld world, String action, int value) {
        PlayRun run = world.play;
        Emitter safe = run.target;
        switch (action) {
            case "digit_up":
            case "digit_down":
                // floorMod keeps the dial within 0 to 9, so down from 0 wraps to 9 and up from 9
                // wraps to 0.
                run.digit = Math.floorMod(run.digit + (action.equals("digit_up") ? 1 : -1), 10);
                SoundManager.playSound(world.hudState, "menu_navigate", 6);
                world.showMessage(String.valueOf(run.digit), true);
                break;
            case "digit":
            case "enter_digit": {
                // A typed digit arrives as value and a dialled one comes from run.digit. Digits
                // past the code's length or outside 0 to 9 are dropped without a message.
                int digit = action.equals("digit") ? value : run.digit;
                if (run.code.length() < world.wrenchSafeCode.length() && digit >= 0 && digit <= 9) {
                    run.code.append(digit);
                    SoundManager.playSound(world.hudState, "select", 6);
                    world.showMessage(String.valueOf(digit), true);
                }
                break;
            }
            case "delete":
                if (run.code.length() > 0) {
                    run.code.setLength(run.code.length() - 1);
                    world.showLocalizedMessage("code_deleted", true);
                }
                break;
            case "confirm":
                // The whole typed string must equal wrenchSafeCode. Success clears active, so
                // special opens the safe as a container from then on.
                if (run.code.toString().equals(world.wrenchSafeCode)) {
                    safe.active = false;
                    safe.muted = true;
                    // texture, when set, names the opening sound; otherwise gate2 plays.
                    GameStateKt.playNamedSound(safe.x, safe.y, safe.z, world, safe.texture != null ? safe.texture : "gate2");
                    world.setGameState(GameState.PLAYING);
                    world.showLocalizedMessage("safe_opened", true, world.getLocalizedString(safe.nameKey));
                    PlayActions.contents(world, safe);
                    GamePlay.journal(world, "safe");
                    GamePlay.achieve(world, "OPEN_WRENCH_SAFE");
                } else {
                    // A wrong code clears everything typed, not just the last digit.
                    run.code.setLength(0);
                    SoundManager.playSound(world.hudState, "error", 6);
                    world.showLocalizedMessage("wrong_code", true);
                }
                break;
            case "leave":
                leave(world, "code_cancelled");
                break;
            default:
                break;
        }
    }

    // ---- Under the hood ----

    static String partLine(GameWorld world, int index) {
        // Builds one line from the part's name and its status text; a part absent from
        // carPartsInstalled counts as missing.
        String part = carParts.get(index);
        return world.getLocalizedString("value_text", PlayActions.itemName(world, part),
                world.getLocalizedString(Boolean.TRUE.equals(world.carPartsInstalled.get(part)) ? "part_in" : "part_missing"));
    }

    static void repair(GameWorld world, String action) {
        PlayRun run = world.play;
        Player player = world.currentPlayer;
        switch (action) {
            case "prev":
            case "next":
                // Steps through the three parts in a cycle, so prev from index 0 goes to 2.
                run.index = Math.floorMod(run.index + (action.equals("prev") ? -1 : 1), carParts.size());
                SoundManager.playSound(world.hudState, "list_navigate", 6);
                world.showMessage(partLine(world, run.index), true);
                break;
            case "select": {
                String part = carParts.get(run.index);
                ItemType held = PlayActions.held(world, part);
                // An installed part just repeats its line. Installing needs both the part and the
                // wrench in hand, and only the part is used up.
                if (Boolean.TRUE.equals(world.carPartsInstalled.get(part))) {
                    world.showMessage(partLine(world, run.index), true);
                } else if (held == null || PlayActions.held(world, "item_wrench") == null) {
                    SoundManager.playSound(world.hudState, "error", 6);
                    world.showLocalizedMessage("need_part", true, PlayActions.itemName(world, part), PlayActions.itemName(world, "item_wrench"));
                } else {
                    PlayActions.removeHeld(player, held);
                    world.carPartsInstalled.put(part, Boolean.TRUE);
                    GameStateKt.playNamedSound(run.target.x, run.target.y, run.target.z, world, "winch_sound");
                    world.currentZone.weight += 4.0;
                    world.showLocalizedMessage("part_installed", true, PlayActions.itemName(world, part));
                    GamePlay.journal(world, "part " + part);
                    // Once no part is missing, car_repaired follows the install message.
                    if (missingParts(world).isEmpty()) {
                        world.showLocalizedMessage("car_repaired", false);
                    }
                }
                break;
            }
            case "close":
                GameStateKt.playNamedSound(run.target.x, run.target.y, run.target.z, world, "car_hood_close");
                leave(world, "hood_closed");
                break;
            default:
                break;
        }
    }

    /**
     * Returns display names rather than ids because start joins them into its message. An empty
     * list means every part is in.
     */
    static List<String> missingParts(GameWorld world) {
        ArrayList<String> missing = new ArrayList<>();
        for (String part : carParts) {
            if (!Boolean.TRUE.equals(world.carPartsInstalled.get(part))) {
                missing.add(PlayActions.itemName(world, part));
            }
        }
        return missing;
    }

    // ---- In the car ----

    static void drive(GameWorld world, String action) {
        PlayRun run = world.play;
        Player player = world.currentPlayer;
        Emitter car = run.target;
        // The car's description names its key item, with item_car_key as the default.
        String keyName = car.description != null ? car.description : "item_car_key";
        if (action.equals("toggle_key")) {
            // toggle_key becomes insert or remove based on the current key state and is then
            // handled as that action.
            action = world.carKeyInserted ? "remove_key" : "insert_key";
        }
        switch (action) {
            case "insert_key": {
                ItemType key = PlayActions.held(world, keyName);
                if (world.carKeyInserted) {
                    world.showLocalizedMessage("key_inserted", true);
                } else if (key == null) {
                    SoundManager.playSound(world.hudState, "error", 6);
                    world.showLocalizedMessage("need_item", true, PlayActions.itemName(world, keyName));
                } else {
                    // The key leaves the player's hand while it is inserted, and car.active is
                    // cleared with it.
                    PlayActions.removeHeld(player, key);
                    world.carKeyInserted = true;
                    car.active = false;
                    world.showLocalizedMessage("key_inserted", true);
                    GamePlay.journal(world, "key in");
                }
                break;
            }
            case "remove_key": {
                // Removal looks the key up by name in itemTypes and clears carKeyInserted only
                // when take succeeds, so a refused take leaves the key in.
                ItemType key = world.worldState.getItemTypes().get(keyName);
                if (!world.carKeyInserted || key == null) {
                    world.showLocalizedMessage("no_key_in", true);
                } else if (PlayActions.take(world, key)) {
                    world.carKeyInserted = false;
                    world.showLocalizedMessage("key_removed", false);
                }
                break;
            }
            case "start": {
                List<String> missing = missingParts(world);
                // The key is checked first, then the parts. A start with parts missing adds 8 to
                // currentZone.weight and names the missing parts.
                if (!world.carKeyInserted) {
                    SoundManager.playSound(world.hudState, "error", 6);
                    world.showLocalizedMessage("no_key_in", true);
                } else if (!missing.isEmpty()) {
                    GameStateKt.playNamedSound(car.x, car.y, car.z, world, "try");
                    world.currentZone.weight += 8.0;
                    world.showLocalizedMessage("engine_wont_start", true, String.join(", ", missing));
                } else {
                    GameAssets.refreshCarState(world);
                    // The rev count restarts at 0 for escapeDrive, and the radio track is stopped.
                    run.revs = 0;
                    world.hudState.trackVoice.stop();
                    world.showLocalizedMessage("hint_escape_driving", true);
                    GamePlay.journal(world, "engine");
                }
                break;
            }
            case "radio":
                world.radioOn = !world.radioOn;
                if (world.radioOn) {
                    GameStateKt.playNamedSound(car.x, car.y, car.z, world, "play_radio");
                    world.hudState.playTrack("radio" + (run.station + 1));
                    world.showLocalizedMessage("radio_on", true, run.station + 1);
                } else {
                    world.hudState.trackVoice.stop();
                    world.showLocalizedMessage("radio_off", true);
                }
                break;
            case "station_prev":
            case "station_next":
                // Three stations, wrapping through 0 to 2 and shown as 1 to 3; the track changes
                // only if the radio is on.
                run.station = Math.floorMod(run.station + (action.equals("station_prev") ? -1 : 1), 3);
                if (world.radioOn) {
                    world.hudState.playTrack("radio" + (run.station + 1));
                }
                world.showLocalizedMessage("radio_station", true, run.station + 1);
                break;
            case "fuel":
                world.showLocalizedMessage("fuel_full", true);
                break;
            case "leave":
                world.hudState.trackVoice.stop();
                leave(world, "car_exit");
                break;
            default:
                break;
        }
    }

    /** The engine runs: three revs, then the launch out of the house. */
    static void escapeDrive(GameWorld world, String action) {
        PlayRun run = world.play;
        Player player = world.currentPlayer;
        if (action.equals("rev") || action.equals("rev_twice")) {
            // rev adds one rev and rev_twice adds two, each with its sound and 5 added to
            // currentZone.weight. Example: rev followed by rev_twice reaches 3 and announces
            // ready_to_launch.
            for (int i = action.equals("rev") ? 1 : 2; i > 0; i--) {
                run.revs++;
                GameStateKt.playNamedSound(player.getX(), player.getY(), player.getZ(), world, "car_idle_loop");
                world.currentZone.weight += 5.0;
            }
            world.showLocalizedMessage(run.revs >= 3 ? "ready_to_launch" : "engine_revs", true, run.revs);
        } else if (action.equals("launch")) {
            // Launching needs at least 3 revs; an earlier attempt only plays an error and keeps
            // the count.
            if (run.revs < 3) {
                SoundManager.playSound(world.hudState, "error", 6);
                world.showLocalizedMessage("rev_first", true);
            } else {
                GamePlay.escape(world);
            }
        }
    }
}
