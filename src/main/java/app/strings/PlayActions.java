/*
 * Turns the player's named actions during play into game effects: walking and turning, interacting
 * with doors, locks, containers and usable objects, handling what each hand holds, hiding, reading
 * notes, aiming, and the tracking, trap and actions lists. act is the single entry point; it
 * passes each action to a helper, and those helpers share state through the GameWorld, its current
 * Player and the PlayRun in world.play. A list is shown by open, which fills PlayRun.lines and
 * PlayRun.targets in matching order. listAction then moves through those lists and hands a
 * selection either to tracking or to menuAction. Emitter flags such as muted, active, enabled and
 * dirty carry whether an object is open, locked, present or a loose pile.
 */
package app.strings;

import app.interaction.LangCatalog;
import com.melvato.granny.NativeAudio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the player does while walking about the house: interacting with objects (doors, locks,
 * containers, on_use objects, the special ones), the hands, picking up and dropping, hiding, the
 * spoken information, the tracking and trap lists and the actions menu.
 */
final class PlayActions {
    /**
     * The five action-menu keys; act passes them as both the localized labels and the targets, so
     * selecting an entry hands the key itself to menuAction.
     */
    static final List<String> menu = kotlin.collections.CollectionsKt.listOf("act_craft", "act_special", "act_fill_bottle", "act_aim", "act_save");

    private PlayActions() {
    }

    /**
     * Dispatches one named action; unknown names fall to the default branch and do nothing.
     */
    static void act(GameWorld world, String action) {
        Player player = world.currentPlayer;
        switch (action) {
            case "step_forward":
            case "step_back":
            case "step_left":
            case "step_right": {
                // The step's turn is 0 forward, 1 right, 2 back or 3 left, counted clockwise from
                // the way the player faces.
                int turn = action.equals("step_forward") ? 0 : action.equals("step_right") ? 1 : action.equals("step_back") ? 2 : 3;
                // player.actions is the facing index, 0 north to 3 west. Adding the turn picks an
                // absolute direction: facing east (1) with step_left (3) gives (1+3)%4 = 0, the
                // north vector.
                double[] v = GameWorld.directionVectors[(player.actions + turn) % 4];
                // A hidden player, or one with no current zone, does not move, though the action
                // is still accepted.
                if (!"HIDDEN".equals(player.state) && world.currentZone != null) {
                    GamePlay.walk(world, v[0], v[1], false);
                }
                break;
            }
            case "turn_left":
            case "turn_right":
                // floorMod keeps the facing in 0..3, so turning left from north (0) gives 3, west,
                // rather than -1.
                player.actions = Math.floorMod(player.actions + (action.equals("turn_left") ? -1 : 1), 4);
                world.showLocalizedMessage(new String[]{"facing_north", "facing_east", "facing_south", "facing_west"}[player.actions], true);
                GamePlay.tutorial(world, 1);
                break;
            case "interact":
                interact(world);
                GamePlay.tutorial(world, 3);
                break;
            case "pause":
                // While in the tutorial, the pause action skips the tutorial instead of opening
                // the pause menu.
                if (world.gameState == GameState.TUTORIAL_MODE) {
                    GamePlay.endTutorial(world, "tutorial_skipped");
                } else {
                    GamePlay.pause(world);
                }
                break;
            case "granny":
                if (world.grannyActive) {
                    GameStateKt.updateGrannyStatus(world);
                } else {
                    world.showLocalizedMessage("granny_inactive", true);
                }
                GamePlay.tutorial(world, 2);
                break;
            case "hide":
                hide(world);
                break;
            case "stamina":
                world.showLocalizedMessage("stamina_level", true, (int) player.getStamina());
                break;
            case "coordinates":
                world.showLocalizedMessage("coordinates", true, (int) player.getX(), (int) player.getY(), (int) player.getZ(),
                        world.getLocalizedString(new String[]{"facing_north", "facing_east", "facing_south", "facing_west"}[player.actions]));
                break;
            case "nearest": {
                Emitter nearest = GameStateKt.findNearestItem(world, 6.0);
                world.showMessage(nearest != null ? GameStateKt.describeItemLocation(world, nearest) : world.getLocalizedString("room_" + player.roomId), true);
                break;
            }
            case "tracked":
                if (world.trackingHandle instanceof Emitter) {
                    world.showMessage(GameStateKt.describeItemLocation(world, (Emitter) world.trackingHandle), true);
                } else {
                    world.showLocalizedMessage("not_tracking", true);
                }
                break;
            case "hand_right":
            case "hand_left": {
                ItemType item = action.equals("hand_right") ? player.rightItem : player.leftItem;
                world.showLocalizedMessage(action, true, item != null ? world.getLocalizedString(item.nameKey) : world.getLocalizedString("hand_empty"));
                break;
            }
            case "drop_right":
            case "drop_left":
                // Hands are numbered 1 for the right and 2 for the left, as drop expects.
                drop(world, action.equals("drop_right") ? 1 : 2);
                break;
            case "pick_up":
                pickUpNearby(world);
                break;
            case "read":
                read(world);
                break;
            case "tracking_list":
            case "trap_list":
                openList(world, action.equals("tracking_list"));
                break;
            case "actions":
                // The same key list serves as lines and targets; with keys set to true, open
                // localizes the lines while the targets stay as raw keys.
                open(world, GameState.ACTION_MENU, "action_menu_title", new ArrayList<>(menu), new ArrayList<>(menu), true);
                break;
            case "raise":
                raise(world);
                break;
            case "craft":
            case "special":
            case "fill":
            case "save":
                // The short action names map onto menu keys, with "fill" renamed: for example
                // "fill" becomes "act_fill_bottle" and "craft" becomes "act_craft".
                menuAction(world, "act_" + (action.equals("fill") ? "fill_bottle" : action));
                break;
            case "voice":
                // Voice, chat and team only act when roomState is set; otherwise they are ignored
                // without a message.
                if (world.roomState != null) {
                    VoiceControl.toggleMicrophone(world);
                }
                break;
            case "chat":
                if (world.roomState != null) {
                    FriendActions.announceChatUi(world);
                }
                break;
            case "team":
                if (world.roomState != null) {
                    OnlineMenuKt.showTeammates(world);
                }
                break;
            default:
                break;
        }
    }

    // ---- Interacting ----

    /** The object under the player or the nearest one within reach, used as its data says. */
    static void interact(GameWorld world) {
        // An object under the player takes precedence; only if there is none is the nearest one
        // within GamePlay.REACH used.
        Emitter e = GameStateKt.findInteractableUnderPlayer(world);
        if (e == null) {
            e = GameStateKt.findNearestItem(world, GamePlay.REACH);
        }
        if (e == null) {
            world.showLocalizedMessage("nothing_here", true);
            return;
        }
        // The checks run in a fixed order, and only the first flag that matches decides the
        // handler. For example, an object with both animated and solid set is treated as a door,
        // never as a container.
        if (e.onExit != null) {
            PlayModes.special(world, e);
        } else if (e.animated) {
            door(world, e);
        } else if (e.dirty) {
            takeFrom(world, e);
        } else if (e.solid) {
            container(world, e);
        } else if (e.material != null) {
            use(world, e);
        } else {
            world.showMessage(GameStateKt.describeItemLocation(world, e), true);
        }
    }

    /** A door: the right key in hand unlocks it (the first double tap), then it opens and closes, on both sides. */
    static void door(GameWorld world, Emitter e) {
        // unlock returns true whenever the door is locked, including the call that just unlocked
        // it, so unlocking takes the whole interaction and a second interaction opens the door.
        if (unlock(world, e)) {
            return;
        }
        // muted set means open here; flipping it on every linked copy keeps both rooms' copies of
        // the door in the same state.
        boolean open = !e.muted;
        for (Emitter side : linked(world, e)) {
            side.muted = open;
        }
        // texture holds the opening sound and mesh the closing sound, with the built-in names used
        // when either is missing.
        String sound = open ? e.texture : e.mesh;
        GameStateKt.playNamedSound(e.x, e.y, e.z, world, sound != null ? sound : open ? "door_open" : "door_close");
        // Each door toggle adds 5 to the current zone's weight, and a drop adds 6.
        world.currentZone.weight += 5.0;
        world.showLocalizedMessage(open ? "object_opened" : "object_closed", true, world.getLocalizedString(e.nameKey));
        GamePlay.journal(world, (open ? "open " : "close ") + e.emitterId);
    }

    /** True when e is locked: it is unlocked now if its key is in a hand, else it stays locked. */
    static boolean unlock(GameWorld world, Emitter e) {
        // active marks a locked object; an inactive one is treated as unlocked and the caller goes
        // on.
        if (!e.active) {
            return false;
        }
        // description holds the key item's key. The key stays in the hand after unlocking.
        ItemType key = held(world, e.description);
        String name = world.getLocalizedString(e.nameKey);
        if (key == null) {
            SoundManager.playDoor(world.hudState, "door_locked");
            world.heartbeatPlayer.play(VibrationPattern.ERROR, 1.0);
            world.showLocalizedMessage("is_locked", true, name);
            return true;
        }
        // Every linked copy is unlocked together, so the door cannot be locked on one side and
        // open on the other.
        for (Emitter side : linked(world, e)) {
            side.active = false;
        }
        if (e.imageName != null) {
            GameStateKt.playNamedSound(e.x, e.y, e.z, world, e.imageName);
        }
        world.heartbeatPlayer.play(VibrationPattern.UNLOCK, 1.0);
        world.showLocalizedMessage("unlocked", true, name, world.getLocalizedString(key.nameKey));
        GamePlay.journal(world, "unlock " + e.emitterId);
        return true;
    }

    /** A container opens, shows what it holds, gives it item by item, and closes when empty. */
    static void container(GameWorld world, Emitter e) {
        // Interactions with a container step through a cycle. The first opens it and lists its
        // contents, each later one takes the first item, and the one after it is emptied closes
        // it. For example, with two items it takes four interactions: open, take, take, close.
        if (unlock(world, e)) {
            return;
        }
        String name = world.getLocalizedString(e.nameKey);
        if (!e.muted) {
            e.muted = true;
            if (e.texture != null) {
                GameStateKt.playNamedSound(e.x, e.y, e.z, world, e.texture);
            }
            contents(world, e);
        } else if (!e.links.isEmpty()) {
            takeFrom(world, e);
        } else {
            e.muted = false;
            if (e.mesh != null) {
                GameStateKt.playNamedSound(e.x, e.y, e.z, world, e.mesh);
            }
            world.showLocalizedMessage("object_closed", true, name);
        }
    }

    /**
     * Announces the container's contents in stored order, joined by commas, or that it is empty;
     * the entries in links are read as ItemType.
     */
    static void contents(GameWorld world, Emitter e) {
        String name = world.getLocalizedString(e.nameKey);
        if (e.links.isEmpty()) {
            world.showLocalizedMessage("container_empty", true, name);
            return;
        }
        ArrayList<String> names = new ArrayList<>();
        // Each entry in links is cast to ItemType, so the list must hold only item types.
        for (Object item : e.links) {
            names.add(world.getLocalizedString(((ItemType) item).nameKey));
        }
        world.showLocalizedMessage("container_holds", true, name, String.join(", ", names));
    }

    /** An on_use object: with its item in hand (or none needed) its sound plays and what it hides appears, once. */
    static void use(GameWorld world, Emitter e) {
        LangCatalog use = e.material;
        // muted here marks an object already used; each on_use object works only once.
        if (e.muted) {
            world.showLocalizedMessage("nothing_happens", true);
            return;
        }
        // A required item must be in a hand, matched by key through held; if no item is set,
        // anyone can use the object.
        if (use.item != null && held(world, use.item) == null) {
            world.showLocalizedMessage("need_item", true, itemName(world, use.item));
            return;
        }
        // The object is marked used before its effects run, so it cannot be triggered twice.
        e.muted = true;
        if (use.sfx != null) {
            GameStateKt.playNamedSound(e.x, e.y, e.z, world, use.sfx);
        }
        // With the "consume" action the required item leaves the hand; any other action leaves it
        // held.
        if ("consume".equals(use.action) && use.item != null) {
            removeHeld(world.currentPlayer, held(world, use.item));
        }
        // The generic "used" message appears only when nothing is revealed, since reveal shows its
        // own message.
        if (!reveal(world, e)) {
            world.showLocalizedMessage("object_used", true, world.getLocalizedString(e.nameKey));
        }
        GamePlay.journal(world, "use " + e.emitterId);
    }

    /** The object that e's on_use reveals becomes active; false when there is none. */
    static boolean reveal(GameWorld world, Emitter e) {
        // The target is looked up by the id in the object's on_use data; a missing id or an
        // unknown object gives false.
        String id = e.material != null ? e.material.reveals : null;
        Emitter hidden = id != null ? world.worldState.getObjectById(id) : null;
        if (hidden == null) {
            return false;
        }
        // Setting enabled puts the hidden object into the world.
        hidden.enabled = true;
        world.showLocalizedMessage("revealed", false, world.getLocalizedString(hidden.nameKey));
        return true;
    }

    /** Doors are listed in both rooms they join under one door id; other objects stand alone. */
    static List<Emitter> linked(GameWorld world, Emitter e) {
        // Only animated objects with a door id are grouped. The single-element fallback lets door
        // and unlock loop over the result the same way for every object.
        List<Emitter> doors = e.animated && e.priority != null ? world.worldState.getDoorsById(e.priority) : null;
        return doors != null && !doors.isEmpty() ? doors : Collections.singletonList(e);
    }

    // ---- Hands ----

    static ItemType held(GameWorld world, String key) {
        Player player = world.currentPlayer;
        if (key == null) {
            return null;
        }
        if (player.rightItem != null && player.rightItem.key.equals(key)) {
            return player.rightItem;
        }
        return player.leftItem != null && player.leftItem.key.equals(key) ? player.leftItem : null;
    }

    /**
     * Same as held but matches by category, again with the right hand first.
     */
    static ItemType heldOf(Player player, String category) {
        if (player.rightItem != null && category.equals(player.rightItem.category)) {
            return player.rightItem;
        }
        return player.leftItem != null && category.equals(player.leftItem.category) ? player.leftItem : null;
    }

    static void removeHeld(Player player, ItemType item) {
        replaceHeld(player, item, null);
    }

    /**
     * Items are compared by identity, and both hands are checked, so if one instance sits in both
     * hands, both are replaced.
     */
    static void replaceHeld(Player player, ItemType item, ItemType with) {
        if (player.leftItem == item) {
            player.leftItem = with;
        }
        if (player.rightItem == item) {
            player.rightItem = with;
        }
    }

    /**
     * Falls back to the raw key as the localization key when no item type has that key.
     */
    static String itemName(GameWorld world, String key) {
        ItemType type = world.worldState.getItemTypes().get(key);
        return world.getLocalizedString(type != null ? type.nameKey : key);
    }

    /** Takes the first item of e into the hands, when Player.canPickUp allows it. */
    static void takeFrom(GameWorld world, Emitter e) {
        if (e.links.isEmpty()) {
            world.showLocalizedMessage("nothing_to_pick_up", true);
            return;
        }
        ItemType item = (ItemType) e.links.get(0);
        // The item leaves the object only after take succeeds, so a full hand leaves it in place.
        if (!take(world, item)) {
            return;
        }
        e.links.remove(0);
        // A loose pile (dirty) disappears once empty, while a container stays and is closed later
        // by container.
        if (e.dirty && e.links.isEmpty()) {
            e.enabled = false;
        }
    }

    static boolean take(GameWorld world, ItemType item) {
        Player player = world.currentPlayer;
        // canPickUp is checked before pickUp.
        boolean picked = player.canPickUp(item);
        if (picked) {
            player.pickUp(item);
        }
        // The item must also be found in a hand afterwards; if pickUp did not place it, the action
        // counts as failed.
        if (!picked || (player.leftItem != item && player.rightItem != item)) {
            SoundManager.playSound(world.hudState, "error", 6);
            world.showLocalizedMessage("hands_full", true);
            return false;
        }
        SoundManager.playSound(world.hudState, item.soundPickup != null ? item.soundPickup : "glass_pick", 4);
        world.heartbeatPlayer.play(VibrationPattern.PICKUP, 1.0);
        world.showLocalizedMessage("picked_up", true, world.getLocalizedString(item.nameKey));
        // Taking any WEAPON item marks the run as having used a weapon.
        if ("WEAPON".equals(item.category)) {
            world.play.usedWeapon = true;
        }
        GamePlay.journal(world, "take " + item.key);
        return true;
    }

    static void pickUpNearby(GameWorld world) {
        Player player = world.currentPlayer;
        Emitter nearest = null;
        double best = GamePlay.REACH;
        for (Emitter e : world.currentZone != null ? world.currentZone.emitters : new ArrayList<Emitter>()) {
            // This is the distance from the player to the edge of the object's rectangle: scale is
            // its width on x and range its depth on y, and each gap is clamped at 0. For example,
            // an object at x=2 with scale 2 and a player at x=0.5 give 1.5-1 = 0.5; if the player
            // is within half the range on y, d is 0.5.
            double d = Math.hypot(Math.max(0.0, Math.abs(e.x - player.getX()) - e.scale / 2), Math.max(0.0, Math.abs(e.y - player.getY()) - e.range / 2));
            // Only enabled, non-empty piles count, and the distance must be strictly less than
            // REACH.
            if (e.enabled && e.dirty && !e.links.isEmpty() && d < best) {
                best = d;
                nearest = e;
            }
        }
        if (nearest == null) {
            world.showLocalizedMessage("nothing_to_pick_up", true);
        } else {
            takeFrom(world, nearest);
        }
    }

    /** hand 1 is the right hand, 2 the left, as Player.takeItem counts them. */
    static void drop(GameWorld world, int hand) {
        Player player = world.currentPlayer;
        // The loaded item is the held item whose key matches pendingAction. It is found before
        // takeItem empties the hand.
        ItemType loaded = player.rightItem != null && player.rightItem.key.equals(player.pendingAction) ? player.rightItem
                : player.leftItem != null && player.leftItem.key.equals(player.pendingAction) ? player.leftItem : null;
        ItemType item = player.takeItem(hand);
        if (item == null) {
            world.showLocalizedMessage("hand_is_empty", true);
            return;
        }
        // Dropping the loaded item clears the pending action and the player's hidden flag.
        if (item == loaded) {
            player.hidden = false;
            player.pendingAction = null;
        }
        // The item is placed at a free spawn point from findFreeSpawnPoint rather than at the
        // player's exact spot.
        double[] at = GameStateKt.findFreeSpawnPoint(world);
        putDown(world, item, at[0], at[1]);
        SoundManager.playSound(world.hudState, item.soundDrop != null ? item.soundDrop : "glass_drop", 4);
        world.heartbeatPlayer.play(VibrationPattern.DROP, 1.0);
        world.currentZone.weight += 6.0;
        world.showLocalizedMessage("dropped", true, world.getLocalizedString(item.nameKey));
        GamePlay.journal(world, "drop " + item.key);
    }

    /** The item lies on the floor as a new object, with a ping to find it again. */
    static void putDown(GameWorld world, ItemType item, double x, double y) {
        Player player = world.currentPlayer;
        // Each dropped object gets a fresh id from GamePlay.uniqueId and sits at the player's
        // height and room.
        world.worldState.registerObject(WorldState.createItemObject("dropped_" + GamePlay.uniqueId(world), item, x, y, player.getZ(), player.roomId, true));
    }

    // ---- Hiding, notes ----

    static void hide(GameWorld world) {
        Player player = world.currentPlayer;
        // When the player is already hidden, this leaves the hiding spot, clearing the world
        // muffle, so hide works as a toggle.
        if ("HIDDEN".equals(player.state)) {
            player.state = "NORMAL";
            NativeAudio.INSTANCE.setWorldMuffle(0.0f);
            world.heartbeatPlayer.play(VibrationPattern.HIDE, 1.0);
            world.showLocalizedMessage("hide_out", true);
            return;
        }
        Emitter spot = null;
        double best = GamePlay.REACH;
        for (Emitter e : world.currentZone != null ? world.currentZone.emitters : new ArrayList<Emitter>()) {
            // Uses the same edge distance as pickUpNearby. Objects flagged lit or hidden, and
            // enabled, count as hiding spots.
            double d = Math.hypot(Math.max(0.0, Math.abs(e.x - player.getX()) - e.scale / 2), Math.max(0.0, Math.abs(e.y - player.getY()) - e.range / 2));
            if ((e.lit || e.hidden) && e.enabled && d < best) {
                best = d;
                spot = e;
            }
        }
        // Hiding is refused on the stairs even when a spot is within reach.
        if (spot == null || "ON_STAIRS".equals(player.state)) {
            world.showLocalizedMessage("no_hiding_place", true);
            return;
        }
        player.state = "HIDDEN";
        // The world sound is muffled to half while hidden.
        NativeAudio.INSTANCE.setWorldMuffle(0.5f);
        world.heartbeatPlayer.play(VibrationPattern.HIDE, 1.0);
        world.showLocalizedMessage("hidden_in", true, world.getLocalizedString(spot.nameKey));
        // During a chase, the spot is stored in grannyState.lastHidingSpot.
        if (world.grannyActive && "CHASING".equals(world.grannyState.state)) {
            world.grannyState.lastHidingSpot = spot;
        }
    }

    /** A held note is read: a code note tells the safe's code, and reading every lore note is an achievement. */
    static void read(GameWorld world) {
        Player player = world.currentPlayer;
        // A code note takes precedence over a lore note when both are held.
        ItemType note = heldOf(player, "CODE_NOTE");
        if (note != null) {
            world.knownCode = world.wrenchSafeCode;
            // Splitting on "" gives single characters, so the code is spoken digit by digit:
            // "1234" becomes "1 2 3 4".
            world.showLocalizedMessage("code_note", true, String.join(" ", world.wrenchSafeCode.split("")));
            return;
        }
        note = heldOf(player, "NOTE");
        if (note == null) {
            world.showLocalizedMessage("no_note", true);
            return;
        }
        // The description key is shown when present, otherwise the note's name.
        world.showLocalizedMessage(note.descriptionKey != null ? note.descriptionKey : note.nameKey, true);
        world.play.notesRead.add(note.key);
        // The loop returns at the first NOTE type not yet read, so the achievement is granted only
        // when every note type has been read.
        for (ItemType type : world.worldState.getItemTypes().values()) {
            if ("NOTE".equals(type.category) && !world.play.notesRead.contains(type.key)) {
                return;
            }
        }
        GamePlay.achieve(world, "FIND_ALL_LORE");
    }

    static void raise(GameWorld world) {
        Player player = world.currentPlayer;
        // A weapon takes precedence over a plank when both are held. Either one resets aim to 0
        // before changing mode.
        if (heldOf(player, "WEAPON") != null) {
            world.play.aim = 0;
            world.play.usedWeapon = true;
            world.setGameState(GameState.SNIPER_MODE);
            SoundManager.playSound(world.hudState, "ready", 6);
            world.showLocalizedMessage("hint_sniper", true);
        } else if (heldOf(player, "PLANK") != null) {
            world.play.aim = 0;
            world.setGameState(GameState.PLANKING_MODE);
            world.showLocalizedMessage("hint_planking", true);
        } else {
            world.showLocalizedMessage("nothing_to_aim", true);
        }
    }

    // ---- Lists: tracking, traps, actions ----

    static void openList(GameWorld world, boolean tracking) {
        Player player = world.currentPlayer;
        ArrayList<Emitter> found = new ArrayList<>();
        for (Emitter e : world.currentZone != null ? world.currentZone.emitters : new ArrayList<Emitter>()) {
            // Tracking lists enabled objects without onEnter; the trap list takes those with
            // onEnter. Both skip objects with castsShadow.
            if (e.enabled && !e.castsShadow && (e.onEnter == null) == tracking) {
                found.add(e);
            }
        }
        if (!tracking) {
            // Trap holes come from the world's spawn entries whose sku matches the player's room;
            // each becomes a temporary Emitter built from that entry's fields.
            for (PriceInfo hole : world.worldState.spawns) {
                if (hole.sku.equals(player.roomId)) {
                    found.add(new Emitter("hole", "trap_hole", hole.price, hole.monthlyPrice, hole.yearlyPrice, hole.sku));
                }
            }
        }
        // Entries are sorted by flat x/y distance from the player, nearest first.
        found.sort((a, b) -> Double.compare(Math.hypot(a.x - player.getX(), a.y - player.getY()), Math.hypot(b.x - player.getX(), b.y - player.getY())));
        ArrayList<String> lines = new ArrayList<>();
        for (Emitter e : found) {
            // lines and found stay in the same order, so a list index picks both the text and its
            // target.
            lines.add(GameStateKt.describeItemLocation(world, e));
        }
        // An empty list only gives a message; open is not called, since it reads the first line.
        if (lines.isEmpty()) {
            world.showLocalizedMessage(tracking ? "tracking_list_empty" : "trap_list_empty", true);
            return;
        }
        open(world, tracking ? GameState.LISTING : GameState.TRAP_LISTING, tracking ? "tracking_list_title" : "trap_list_title", lines, new ArrayList<>(found), false);
    }

    /**
     * Opens a list on PlayRun, replacing any earlier lines and targets and starting at index 0.
     * lines must not be empty, because the first entry is shown at once.
     */
    static void open(GameWorld world, GameState state, String titleKey, List<String> lines, List<Object> targets, boolean keys) {
        PlayRun run = world.play;
        run.lines = new ArrayList<>();
        for (String line : lines) {
            // With keys true each line is a localization key; otherwise the text is shown as
            // given.
            run.lines.add(keys ? world.getLocalizedString(line) : line);
        }
        run.targets = targets;
        run.index = 0;
        world.setGameState(state);
        SoundManager.playSound(world.hudState, "open_list", 6);
        GameAssets.showMenu(world, world.getLocalizedString(titleKey), run.lines.get(0), null, true, 4);
    }

    static void listAction(GameWorld world, String action) {
        PlayRun run = world.play;
        int n = run.lines.size();
        switch (action) {
            case "prev":
            case "next":
                // Wraps around both ends: with 5 entries, prev from 0 gives 4 and next from 4
                // gives 0.
                run.index = Math.floorMod(run.index + (action.equals("prev") ? -1 : 1), n);
                SoundManager.playSound(world.hudState, "list_navigate", 6);
                world.showMessage(run.lines.get(run.index), true);
                break;
            case "select": {
                Object target = run.targets.get(run.index);
                // The state returns to PLAYING before the target runs, so a menu action such as
                // aim can switch to another mode afterwards.
                world.setGameState(GameState.PLAYING);
                if (target instanceof Emitter) {
                    // Any previous tracking is stopped first, and the ping timer restarts for the
                    // new target.
                    GameStateKt.stopTracking(world, false);
                    world.trackingHandle = target;
                    run.pingTimer = 0.0;
                    world.showLocalizedMessage("tracking_item", true, world.getLocalizedString(((Emitter) target).nameKey));
                } else {
                    // Targets that are not emitters are menu keys from act's actions list.
                    menuAction(world, (String) target);
                }
                break;
            }
            case "close":
                SoundManager.playSound(world.hudState, "closed_list", 6);
                world.setGameState(GameState.PLAYING);
                world.showLocalizedMessage("list_closed", true);
                break;
            default:
                break;
        }
    }

    /** An entry of the actions menu: craft, special action, fill the bottle, aim, save. */
    static void menuAction(GameWorld world, String option) {
        Player player = world.currentPlayer;
        switch (option) {
            case "act_craft": {
                ItemType left = player.leftItem;
                ItemType right = player.rightItem;
                ItemType shotgun = world.worldState.getItemTypes().get("item_shotgun");
                // Crafting needs two different instances in the two hands, both SHOTGUN_PART with
                // different keys, and a shotgun item type must exist.
                if (left != null && right != null && left != right && "SHOTGUN_PART".equals(left.category)
                        && "SHOTGUN_PART".equals(right.category) && !left.key.equals(right.key) && shotgun != null) {
                    // Both hands are emptied before pickUp, so the shotgun always has a free hand.
                    player.leftItem = null;
                    player.rightItem = null;
                    player.pickUp(shotgun);
                    SoundManager.playSound(world.hudState, "success", 6);
                    world.showLocalizedMessage("crafted", true, world.getLocalizedString(shotgun.nameKey));
                    GamePlay.journal(world, "craft " + shotgun.key);
                    GamePlay.achieve(world, "CRAFT_SHOTGUN");
                } else {
                    world.showLocalizedMessage("cannot_craft", true);
                }
                break;
            }
            case "act_special": {
                ItemType water = held(world, "item_water_bottle");
                if (water != null) {
                    // The water bottle turns into the empty bottle in the same hand, and a puddle
                    // is placed at the player's position with 30.0 as its last value.
                    replaceHeld(player, water, world.worldState.getItemTypes().get("item_bottle"));
                    world.puddles.add(new Placement(player.getX(), player.getY(), player.getZ(), 30.0));
                    world.showLocalizedMessage("water_poured", true);
                } else {
                    world.showLocalizedMessage("no_special_action", true);
                }
                break;
            }
            case "act_fill_bottle": {
                ItemType bottle = held(world, "item_bottle");
                ItemType full = world.worldState.getItemTypes().get("item_water_bottle");
                Emitter near = GameStateKt.findNearestItem(world, GamePlay.REACH);
                // The nearest object within reach must have onExit set to "water".
                if (bottle != null && full != null && near != null && "water".equals(near.onExit)) {
                    replaceHeld(player, bottle, full);
                    world.showLocalizedMessage("bottle_filled", true);
                } else {
                    world.showLocalizedMessage("cannot_fill", true);
                }
                break;
            }
            case "act_aim":
                raise(world);
                break;
            case "act_save":
                // Saving is refused while play.explore is set.
                if (world.play.explore) {
                    world.showLocalizedMessage("cannot_save", true);
                } else {
                    GameStateKt.saveGameState(world);
                    world.showLocalizedMessage("game_saved", true);
                }
                break;
            default:
                break;
        }
    }
}
