/*
 * Keeps positional sound, spatial lookups, spoken descriptions and the save file in step with the
 * player and the world held by GameWorld. The sound update methods each build a fresh set of keys,
 * start or refresh the voices for those keys through the SoundManager in hudState, stop any key
 * from the previous set that was not produced again, and store the new set back on GameWorld;
 * changeRoom and stepping onto a staircase empty all those sets at once. Every save path reads the
 * current JSON object through readSaveFile, copies it into a HashMap, replaces only its own
 * sections or keys, and writes the whole map back through writeSaveData, so keys a writer does not
 * touch survive. The spatial helpers (findDoorAt, distanceBetween, describeDirection and the item
 * searches) are shared by the sound, status and description code. startMainMenu uses
 * loadSaveSnapshot to decide whether a saved run can be continued.
 */
package app.strings;

import app.account.BackgroundTask;
import app.account.SpeechSynthesizer;
import app.achievements.AchievementSync;
import app.audio.AudioPlayer;
import app.auth.AuthSession;
import app.core.KeyValueStore;
import app.model.ConfigLambda;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonObjectBuilder;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElementKt;

/**
 * Holds only static members; the GameWorld each method takes is the shared state that every method
 * reads and changes, including the key sets that carry sound state from one call to the next.
 */
public abstract class GameStateKt {
   // Key prefixes of interactables created at runtime; their full description goes into the save.
   public static final List interactablePrefixes = d.g_2.D(new String[]{"dropped_", "admin_spawned_", "used_dart_", "broken_arrow_", "motion_sensor_", "freeze_trap_", "placed_plank_"});

   /**
    * Refreshes door and staircase sounds around the player in two passes. Doors are gathered from
    * the current room and every room one of its doors leads to; each door is voiced once, under
    * key emitterId_open or emitterId_closed depending on muted, and door keys voiced last time but
    * not now are stopped. Staircase ends are gathered from the current room and the rooms its
    * staircases join, but all of them are dropped while the player stands on a staircase.
    */
   public static final void updateRoomSounds(GameWorld ctx) {
      String roomId = ctx.currentPlayer.roomId;
      WorldState worldState = ctx.worldState;
      Room room = (Room)worldState.rooms.get(roomId);
      // With no known room the method returns before any sweep, so the stored key sets and their
      // voices stay as they were.
      if(room == null) {
         return;
      }

      // doorKeys and stairKeys collect the keys voiced in this call; they replace doorSoundKeys
      // and stairSoundKeys at the end of each pass, which is how the next call can tell which
      // voices went away.
      HashSet doorKeys = new HashSet();
      HashSet stairKeys = new HashSet();
      // Doors are deduplicated by their priority value, so a door listed in both rooms it joins is
      // voiced only once, from whichever room is visited first; the current room always comes
      // first.
      HashSet seenDoors = new HashSet();
      // The current room plus every room reachable through one of its doors.
      LinkedHashSet roomIds = new LinkedHashSet(d.t_2.k0(1));
      roomIds.add(roomId);
      ArrayList items = room.emitters;
      int size = items.size();
      for(int i = 0; i < size; i++) {
         Emitter emitter = (Emitter)items.get(i);
         // Only animated emitters are treated as doors here; colorHex and animation hold the ids
         // of the two rooms a door joins, and whichever is not the current room is the neighbour.
         // Example: colorHex hall, animation kitchen, current room hall gives kitchen.
         if(emitter.animated) {
            String otherRoom;
            if(Objects.equals(emitter.colorHex, roomId)) {
               otherRoom = emitter.animation;
            } else {
               otherRoom = emitter.colorHex;
            }

            // A door with no room on its other side adds nothing; the LinkedHashSet keeps
            // insertion order and ignores a room reached through several doors.
            if(otherRoom != null) {
               roomIds.add(otherRoom);
            }
         }
      }

      SoundManager sounds = ctx.hudState;
      for(Object nextRoomId : roomIds) {
         Room nearRoom = (Room)worldState.rooms.get((String)nextRoomId);
         if(nearRoom == null) {
            continue;
         }

         ArrayList nearItems = nearRoom.emitters;
         int nearSize = nearItems.size();
         for(int i = 0; i < nearSize; i++) {
            Emitter emitter = (Emitter)nearItems.get(i);
            // A door qualifies if it has a sound for at least one state; the branch below still
            // gives it no key when the sound for its current state is missing.
            if(emitter.animated && !seenDoors.contains(emitter.priority) && (emitter.tagName != null || emitter.groupName != null)) {
               seenDoors.add(emitter.priority);
               boolean open = emitter.muted;
               String emitterId = emitter.emitterId;
               String key;
               String sound;
               // muted counts as open: an open door uses tagName, a closed one groupName. When the
               // sound for the current state is null no key is built, so a voice left from the
               // other state is stopped by the sweep after the loop.
               if(open && emitter.tagName != null) {
                  key = emitterId + "_open";
                  sound = emitter.tagName;
               } else if(!open && emitter.groupName != null) {
                  key = emitterId + "_closed";
                  sound = emitter.groupName;
               } else {
                  key = null;
                  sound = null;
               }

               if(key != null && sound != null) {
                  // Gain falls linearly over 20 units with a floor of 0.05, then is cut for
                  // height, times 0.2 beyond 10 units apart vertically or times 0.5 beyond 2.
                  // Example: distance 10 and height gap 3 give 0.5 × 0.5 = 0.25. At 19 units the
                  // floor yields exactly 0.05, which fails the strict test below, so doors at the
                  // edge or after heavy height cuts are stopped rather than voiced.
                  double dist = distanceBetween(emitter.x, emitter.y, emitter.z, ctx.currentPlayer.getX(), ctx.currentPlayer.getY(), ctx.currentPlayer.getZ());
                  double gain;
                  if(dist < 20.0) {
                     gain = Math.max(0.05, 1.0 - dist / 20.0);
                     double dz = Math.abs(ctx.currentPlayer.getZ() - emitter.z);
                     if(dz > 10.0) {
                        gain *= 0.2;
                     } else if(dz > 2.0) {
                        gain *= 0.5;
                     }
                  } else {
                     gain = 0.0;
                  }

                  if(gain > 0.05) {
                     // Door voices use livingPool and keyedVoicesA with a range of 20, the same
                     // cutoff as the distance test above, and the offsets
                     // GameAssets.emitterOffsets computes for this door.
                     sounds.updateKeyedVoice(key, sound, emitter.x, emitter.y, emitter.z, ctx.currentPlayer.getX(), ctx.currentPlayer.getY(), sounds.livingPool, sounds.keyedVoicesA, 20.0, gain, GameAssets.emitterOffsets(ctx, emitter));
                     doorKeys.add(key);
                  } else {
                     sounds.stopKeyedA(key, 200);
                  }
               }
            }
         }
      }

      // Any door voiced in the previous call but not in this one, for example one in a room that
      // is no longer next door, is stopped.
      for(Object key : ctx.doorSoundKeys) {
         if(!doorKeys.contains(key)) {
            sounds.stopKeyedA((String)key, 200);
         }
      }

      // Replaced rather than merged, so after this pass doorSoundKeys holds exactly the door keys
      // voiced by this call.
      ctx.doorSoundKeys = doorKeys;
      // The current room plus the rooms joined to it by staircases.
      LinkedHashSet stairRoomIds = new LinkedHashSet(d.t_2.k0(1));
      stairRoomIds.add(roomId);
      // Reuses items and size from the current room, so only staircases listed there add rooms;
      // the first element of toPoint and of fromPoint is taken as the room id at each end, and the
      // set absorbs the current room if it appears again.
      for(int i = 0; i < size; i++) {
         SceneBounds stairs = ((Emitter)items.get(i)).physics;
         if(stairs != null) {
            stairRoomIds.add((String)stairs.toPoint.first);
            stairRoomIds.add((String)stairs.fromPoint.first);
         }
      }

      Player player = ctx.currentPlayer;
      String playerRoomId = player.roomId;
      // findDoorAt only matches emitters with staircase bounds, so a non-null result means the
      // player is standing on a staircase in the current room.
      Emitter currentStairs = findDoorAt(player.getX(), ctx.currentPlayer.getY(), ctx.currentPlayer.getZ(), ctx, playerRoomId);
      // On a staircase every stair voice not keyed with this staircase's id is stopped and
      // stairSoundKeys is emptied, leaving the kept voices untracked here; updateStairSounds keys
      // its voices with the same emitterId_up and emitterId_down names.
      if(currentStairs != null) {
         for(Object key : ctx.stairSoundKeys) {
            String stairKey = (String)key;
            // The prefix includes the underscore so that, for example, the id stairs_1 does not
            // also keep stairs_10_up.
            if(!StringsKt.startsWith(stairKey, currentStairs.emitterId + "_", false)) {
               sounds.stopKeyedB(stairKey, 200);
            }
         }

         ctx.stairSoundKeys = new HashSet();
         return;
      }

      for(Object nextRoomId : stairRoomIds) {
         Room nearRoom = (Room)worldState.rooms.get((String)nextRoomId);
         if(nearRoom == null) {
            continue;
         }

         ArrayList nearItems = nearRoom.emitters;
         int nearSize = nearItems.size();
         for(int i = 0; i < nearSize; i++) {
            Emitter emitter = (Emitter)nearItems.get(i);
            SceneBounds stairs = emitter.physics;
            if(stairs == null) {
               continue;
            }

            // A staircase is voiced from afar only when it has both sounds and both end positions;
            // any missing one skips it entirely.
            String upSound = stairs.upSound;
            if(upSound == null) {
               continue;
            }

            String downSound = stairs.downSound;
            if(downSound == null) {
               continue;
            }

            double[] upPos = stairs.upCoords;
            if(upPos == null) {
               continue;
            }

            double[] downPos = stairs.downCoords;
            if(downPos == null || currentStairs == emitter) {
               continue;
            }

            // Height is bucketed in 25-unit bands, and an end is audible only within one band of
            // the player's, at least 3 and under 20 units away. Example: player z 30 is band 1; an
            // end at z 60 (band 2) passes, one at z 80 (band 3) does not.
            double cZone = Math.floor(ctx.currentPlayer.getZ() / 25);
            String emitterId = emitter.emitterId;
            String upKey = emitterId + "_up";
            double upDist = distanceBetween(upPos[0], upPos[1], upPos[2], ctx.currentPlayer.getX(), ctx.currentPlayer.getY(), ctx.currentPlayer.getZ());
            if(Math.abs(cZone - Math.floor(upPos[2] / 25)) <= 1.0 && upDist >= 3.0 && upDist < 20.0) {
               double px = ctx.currentPlayer.getX();
               double py = ctx.currentPlayer.getY();
               // Gain is linear from 1 at the player to 0 at 20 units, so at the 3-unit minimum it
               // is 0.85; staircase ends go through updateKeyed and are stopped with stopKeyedB.
               double gain = Math.max(0.0, 1.0 - upDist / 20.0);
               double[] offsets = GameAssets.stairOffsets(ctx, emitter, upPos[2]);
               ctx.hudState.updateKeyed(upKey, upSound, upPos[0], upPos[1], upPos[2], px, py, gain, offsets);
               stairKeys.add(upKey);
            } else {
               sounds.stopKeyedB(upKey, 200);
            }

            // The down end is tested on its own, so one staircase can voice both ends, either end,
            // or neither.
            String downKey = emitterId + "_down";
            double downDist = distanceBetween(downPos[0], downPos[1], downPos[2], ctx.currentPlayer.getX(), ctx.currentPlayer.getY(), ctx.currentPlayer.getZ());
            if(Math.abs(cZone - Math.floor(downPos[2] / 25)) <= 1.0 && downDist >= 3.0 && downDist < 20.0) {
               double px = ctx.currentPlayer.getX();
               double py = ctx.currentPlayer.getY();
               double gain = Math.max(0.0, 1.0 - downDist / 20.0);
               double[] offsets = GameAssets.stairOffsets(ctx, emitter, downPos[2]);
               ctx.hudState.updateKeyed(downKey, downSound, downPos[0], downPos[1], downPos[2], px, py, gain, offsets);
               stairKeys.add(downKey);
            } else {
               sounds.stopKeyedB(downKey, 200);
            }
         }
      }

      // As with doors, keys voiced last call but not now are stopped and the set is then replaced
      // by this call's keys.
      for(Object key : ctx.stairSoundKeys) {
         if(!stairKeys.contains(key)) {
            sounds.stopKeyedB((String)key, 200);
         }
      }

      ctx.stairSoundKeys = stairKeys;
   }

   /**
    * Voices the looping sounds of locked emitters in the current room only, keyed
    * emitterId_ambient, and stops those that dropped out since the previous call. Unlike doors,
    * neighbouring rooms are not scanned, and a missing room returns before any sweep.
    */
   public static final void updateAmbientSounds(GameWorld ctx) {
      Room room = (Room)ctx.worldState.rooms.get(ctx.currentPlayer.roomId);
      if(room == null) {
         return;
      }

      HashSet ambientKeys = new HashSet();
      ArrayList items = room.emitters;
      int size = items.size();
      SoundManager sounds = ctx.hudState;
      for(int i = 0; i < size; i++) {
         Emitter item = (Emitter)items.get(i);
         // locked marks an emitter as an ambient source here; muted selects tagName and spread,
         // otherwise groupName and falloff, for both the sound and its gain factor.
         if(item.locked && (item.tagName != null || item.groupName != null)) {
            String key = item.emitterId + "_ambient";
            String sound = item.muted ? item.tagName : item.groupName;
            if(sound != null) {
               double dist = distanceBetween(item.x, item.y, item.z, ctx.currentPlayer.getX(), ctx.currentPlayer.getY(), ctx.currentPlayer.getZ());
               double gain;
               // Range is 25 units: a linear fade times the state factor, then times 0.1 beyond 5
               // units apart vertically or 0.5 beyond 2. Example: distance 5, factor 0.8, height
               // gap 0 gives 0.8 × 0.8 = 0.64.
               if(dist < 25.0) {
                  gain = Math.max(0.0, 1.0 - dist / 25.0) * (item.muted ? item.spread : item.falloff);
                  double dz = Math.abs(ctx.currentPlayer.getZ() - item.z);
                  if(dz > 5.0) {
                     gain *= 0.1;
                  } else if(dz > 2.0) {
                     gain *= 0.5;
                  }
               } else {
                  gain = 0.0;
               }

               // Any positive gain is voiced, unlike doors which need more than 0.05; a factor of
               // 0 therefore stops the voice even right next to it.
               if(gain > 0.0) {
                  double px = ctx.currentPlayer.getX();
                  double py = ctx.currentPlayer.getY();
                  // GameAssets.doorOffsets is given half the larger footprint side plus 0.5; for
                  // scale 2 and range 4 that is 2.5.
                  double[] offsets = GameAssets.doorOffsets(item.x, item.y, item.z, room, Math.max(item.scale, item.range) / 2 + 0.5, ctx.currentPlayer.getX(), ctx.currentPlayer.getY());
                  sounds.updateKeyedVoice(key, sound, item.x, item.y, item.z, px, py, sounds.kitchenPool, sounds.keyedVoicesD, 25.0, gain, offsets);
                  ambientKeys.add(key);
               } else {
                  sounds.stopKeyedD(key, 200);
               }
            }
         }
      }

      for(Object key : ctx.ambientSoundKeys) {
         if(!ambientKeys.contains(key)) {
            sounds.stopKeyedD((String)key, 200);
         }
      }

      ctx.ambientSoundKeys = ambientKeys;
   }

   /**
    * Serialises the map as one JSON object, encodes it as UTF-8, passes the bytes through
    * GameAssets.encodeSave and writes them to gamedata.dat through soundBank; every save path in
    * this class ends here, and readSaveFile reads the file back through decodeSave.
    */
   public static final void writeSaveData(GameWorld ctx, HashMap data) {
      KeyValueStore store = ctx.soundBank;
      byte[] bytes = new JsonObject(data).toString().getBytes(Charsets.UTF_8);
      store.writeFile("gamedata.dat", GameAssets.encodeSave(bytes));
   }

   /**
    * Returns the straight-line distance to the point, a level falling linearly to 0 at falloff,
    * and a third value at 0.75 of that level which is reduced further when the point is more than
    * 5 units above or below. Example: falloff 40, point 10 units straight up gives 0.75 and 0.75 ×
    * 0.75 × 0.8 = 0.45.
    */
   public static final Vec3 computeProximity(GameWorld $this$computeProximity, double x, double y, double z, double falloff) {
      double dy = x - $this$computeProximity.currentPlayer.getX();
      double dxz = y - $this$computeProximity.currentPlayer.getY();
      double dz = z - $this$computeProximity.currentPlayer.getZ();
      double dx = Math.sqrt(dz * dz + (dxz * dxz + dy * dy));
      double heard = Math.max((double)0.0F, (double)1.0F - dx / falloff);
      double behind = heard * 0.75;
      double absDz = Math.abs(dz);
      if(absDz > (double)5.0F) {
         // The vertical factor bottoms out at 0.1, reached once the height gap is 45 units.
         behind *= Math.max(0.1, (double)1.0F - absDz / (double)50.0F);
      }

      return new Vec3(dx, heard, behind);
   }

   /**
    * Same as computeProximity with the falloff fixed at 40 units.
    */
   public static Vec3 computeDefaultProximity(GameWorld ctx, double x, double y, double z) {
      return computeProximity(ctx, x, y, z, 40.0);
   }

   /**
    * Moves the player into another room: every voice in the four keyed families is stopped with
    * argument 0 and the key sets emptied, then the position and listener are updated, currentZone
    * is set, the ambience loop changes if the room's soundSet differs, and the room's name is
    * announced. An unknown room id still moves the player but leaves currentZone null and skips
    * ambience and announcement.
    */
   public static final void changeRoom(double x, double y, double z, GameWorld $this$changeRoom, String newRoomId) {
      stopTracking($this$changeRoom, false);
      SoundManager hudState = $this$changeRoom.hudState;
      Set keys = hudState.keyedVoicesC.keySet();
      for(String key : (List<String>)d.f_2.e0(keys)) {
         SoundManager.removeKeyed(hudState.keyedVoicesC, key, 0);
      }

      for(String key : (List<String>)d.f_2.e0($this$changeRoom.doorSoundKeys)) {
         hudState.stopKeyedA(key, 0);
      }

      $this$changeRoom.doorSoundKeys.clear();
      for(String key : (List<String>)d.f_2.e0($this$changeRoom.stairSoundKeys)) {
         hudState.stopKeyedB(key, 0);
      }

      $this$changeRoom.stairSoundKeys.clear();
      for(String key : (List<String>)d.f_2.e0($this$changeRoom.ambientSoundKeys)) {
         hudState.stopKeyedD(key, 0);
      }

      $this$changeRoom.ambientSoundKeys.clear();
      // Position is written first so the listener call reads back the new coordinates together
      // with the current heading in actions.
      $this$changeRoom.currentPlayer.roomId = newRoomId;
      $this$changeRoom.currentPlayer.setX(x);
      $this$changeRoom.currentPlayer.setY(y);
      $this$changeRoom.currentPlayer.setZ(z);
      double px = $this$changeRoom.currentPlayer.getX();
      double py = $this$changeRoom.currentPlayer.getY();
      double pz = $this$changeRoom.currentPlayer.getZ();
      int heading = $this$changeRoom.currentPlayer.actions;
      AudioPlayer.setListenerPosition(px, py, pz, heading);
      Room room = (Room)$this$changeRoom.worldState.rooms.get(newRoomId);
      $this$changeRoom.currentZone = room;
      if(room == null) {
         return;
      }

      // previousRoomId holds the last soundSet rather than a room id, so walking between rooms
      // that share a set keeps the loop running without a restart.
      String previousSet = $this$changeRoom.previousRoomId;
      String soundSet = room.soundSet;
      if(!Objects.equals(soundSet, previousSet)) {
         SoundSource ambience = hudState.ambientVoice;
         // A new set with no entry in ambienceSounds changes nothing audible, yet previousRoomId
         // is still updated below, so the old loop keeps playing until a later change.
         if(soundSet != null) {
            MenuItemInfo info = (MenuItemInfo)hudState.ambienceSounds.get(soundSet);
            if(info != null) {
               ambience.setVolume(0.5);
               SoundSource.playDefaults(ambience, info, true, 1000, 8);
            }
         } else if(ambience.isPlaying()) {
            ambience.fadeOut(1000);
         }
      }

      // Stored even when null, so after a fade-out a second room without a set compares equal and
      // does not try to fade again.
      $this$changeRoom.previousRoomId = soundSet;
      $this$changeRoom.showLocalizedMessage("room_".concat(newRoomId), true);
   }

   /**
    * Returns the first emitter in currentZone, in list order, that is enabled, not dirty and has
    * no staircase bounds, whose footprint widened by 0.5 on every side contains the player's x and
    * y; height is ignored. Example: an item at x 10 with scale 2 covers x from 8.5 to 11.5.
    */
   public static final Emitter findInteractableUnderPlayer(GameWorld $this$findInteractableUnderPlayer) {
      Room currentZone = $this$findInteractableUnderPlayer.currentZone;
      if(currentZone != null) {
         ArrayList items = currentZone.emitters;
         int size = items.size();
         for(int i = 0; i < size; i++) {
            Emitter emitter = (Emitter)items.get(i);
            if(emitter.enabled && !emitter.dirty && emitter.physics == null) {
               if($this$findInteractableUnderPlayer.currentPlayer.getX() >= emitter.x - emitter.scale / 2 - 0.5 && $this$findInteractableUnderPlayer.currentPlayer.getX() <= emitter.x + emitter.scale / 2 + 0.5 && $this$findInteractableUnderPlayer.currentPlayer.getY() >= emitter.y - emitter.range / 2 - 0.5 && $this$findInteractableUnderPlayer.currentPlayer.getY() <= emitter.y + emitter.range / 2 + 0.5) {
                  return emitter;
               }
            }
         }
      }

      return null;
   }

   /**
    * Matches only emitters with physics bounds: x and y must lie within width and depth centred on
    * the emitter, z within minZ and maxZ inclusive, and the emitter must be enabled. The first
    * match in list order wins, and an unknown room id gives null.
    */
   public static final Emitter findDoorAt(double x, double y, double z, GameWorld $this$findDoorAt, String roomId) {
      Room room = (Room)$this$findDoorAt.worldState.rooms.get(roomId);
      if(room != null) {
         ArrayList items = room.emitters;
         int size = items.size();
         for(int i = 0; i < size; i++) {
            Emitter emitter = (Emitter)items.get(i);
            SceneBounds stairs = emitter.physics;
            if(stairs == null) {
               continue;
            }

            double halfWidth = stairs.width / 2;
            if(x >= emitter.x - halfWidth && x <= emitter.x + halfWidth) {
               double halfDepth = stairs.depth / 2;
               if(y >= emitter.y - halfDepth && y <= emitter.y + halfDepth && z >= stairs.minZ && z <= stairs.maxZ && emitter.enabled) {
                  return emitter;
               }
            }
         }
      }

      return null;
   }

   /**
    * Picks the enabled emitter without castsShadow whose footprint lies closest to the player in x
    * and y, with distance 0 when standing inside it, and returns it only when that distance is
    * strictly below maxDist. Ties keep the earlier item because the comparison is strict; no
    * currentZone gives null.
    */
   public static final Emitter findNearestItem(GameWorld $this$findNearestItem, double maxDist) {
      Room currentZone = $this$findNearestItem.currentZone;
      if(currentZone != null) {
         ArrayList items = currentZone.emitters;
         int size = items.size();
         double nearestDist = Double.POSITIVE_INFINITY;
         Emitter nearest = null;
         for(int i = 0; i < size; i++) {
            Emitter item = (Emitter)items.get(i);
            if(item.enabled && !item.castsShadow) {
               // Closest point of the item's footprint to the player.
               double cx = Math.max(item.x - item.scale / 2, Math.min($this$findNearestItem.currentPlayer.getX(), item.x + item.scale / 2));
               double cy = Math.max(item.y - item.range / 2, Math.min($this$findNearestItem.currentPlayer.getY(), item.y + item.range / 2));
               double dx = $this$findNearestItem.currentPlayer.getX() - cx;
               double dy = $this$findNearestItem.currentPlayer.getY() - cy;
               // Example: player at (5, 0) and an item at (0, 0) with scale 4 give a closest x of
               // 2 and a distance of 3.
               double distance = Math.sqrt(dy * dy + dx * dx);
               if(distance < nearestDist) {
                  nearestDist = distance;
                  nearest = item;
               }
            }
         }

         if(nearestDist < maxDist) {
            return nearest;
         }
      }

      return null;
   }

   /**
    * Rewrites the save without granny_state, interactables_state and the player's room, day, timed
    * events and car parts, keeping settings and every other player key. Because player_room is
    * gone, loadSaveSnapshot afterwards returns only the player state. With no readable save
    * nothing is written.
    */
   public static final void saveLimitedState(GameWorld $this$saveLimitedState) {
      JsonObject saved = readSaveFile($this$saveLimitedState);
      if(saved == null) {
         return;
      }

      HashMap saveData = new HashMap(saved);
      saveData.remove("granny_state");
      saveData.remove("interactables_state");
      Object savedPlayer = saveData.get("player_state");
      JsonObject playerState;
      // A player_state that is not a JSON object is left in place untouched.
      if(savedPlayer instanceof JsonObject) {
         playerState = (JsonObject)savedPlayer;
      } else {
         playerState = null;
      }

      if(playerState != null) {
         HashMap trimmed = new HashMap(playerState);
         for(String key : (List<String>)d.g_2.D(new String[]{"player_room", "day", "timed_events", "car_parts_installed"})) {
            trimmed.remove(key);
         }

         saveData.put("player_state", new JsonObject(trimmed));
      }

      writeSaveData($this$saveLimitedState, saveData);
   }

   /**
    * Projects the offset onto the forward and side vectors for the player's heading index actions,
    * which must be a valid index into both arrays. Each projection beyond threshold in either sign
    * picks a word; two words are joined with dir_diag, forward or backward first, and none gives
    * dir_close. Example: threshold 1, side projection 3, forward 0.5 gives dir_right alone.
    */
   public static final String describeDirection(GameWorld $this$describeDirection, double dx, double dy, double threshold) {
      double[] forward = GameWorld.directionVectors[$this$describeDirection.currentPlayer.actions];
      double[] right = GameWorld.sideVectors[$this$describeDirection.currentPlayer.actions];
      double rightDot = right[0] * dx + right[1] * dy;
      double forwardDot = forward[0] * dx + forward[1] * dy;
      String vertical = "";
      String result;
      if(rightDot > threshold) {
         result = $this$describeDirection.getLocalizedString("dir_right");
      } else if(rightDot < -threshold) {
         result = $this$describeDirection.getLocalizedString("dir_left");
      } else {
         result = "";
      }

      if(forwardDot > threshold) {
         vertical = $this$describeDirection.getLocalizedString("dir_forward");
      } else if(forwardDot < -threshold) {
         vertical = $this$describeDirection.getLocalizedString("dir_backward");
      }

      if(result.length() > 0 && vertical.length() > 0) {
         return $this$describeDirection.getLocalizedString("dir_diag", vertical, result);
      } else if(result.length() > 0) {
         return result;
      } else if(vertical.length() > 0) {
         return vertical;
      } else {
         return $this$describeDirection.getLocalizedString("dir_close");
      }
   }

   /**
    * Euclidean distance in three dimensions; swapping the two points gives the same result.
    * Example: from (0, 0, 0) to (3, 4, 12) is 13.
    */
   public static final double distanceBetween(double x1, double y1, double z1, double x2, double y2, double z2) {
      double dy = x1 - x2;
      double dxy = y1 - y2;
      double dz = z1 - z2;
      return Math.sqrt(dz * dz + (dxy * dxy + dy * dy));
   }

   /**
    * Looks for an x, y point next to the player: eight nearby offsets are tried in turn, and the
    * first that lies at least 1 unit inside the room bounds and not strictly inside any obstacle
    * footprint is returned. If none qualifies the fallback is 1.5 units along +y with no checks at
    * all; with no room the player's own position is returned.
    */
   public static final double[] findFreeSpawnPoint(GameWorld $this$findFreeSpawnPoint) {
      double px = $this$findFreeSpawnPoint.currentPlayer.getX();
      double py = $this$findFreeSpawnPoint.currentPlayer.getY();
      Room curRoom = (Room)$this$findFreeSpawnPoint.worldState.rooms.get($this$findFreeSpawnPoint.currentPlayer.roomId);
      if(curRoom == null) {
         return new double[]{px, py};
      }

      Room currentZone = $this$findFreeSpawnPoint.currentZone;
      Iterable zoneItems;
      if(currentZone == null || (zoneItems = currentZone.emitters) == null) {
         zoneItems = d.n_2.a_3;
      }

      // Solid objects standing in the room that a spawn point must not overlap.
      ArrayList obstacles = new ArrayList();
      for(Object element : zoneItems) {
         Emitter emitter = (Emitter)element;
         // Excluded from obstacles: disabled or dirty emitters, staircases and animated doors.
         if(emitter.enabled && !emitter.dirty && emitter.physics == null && !emitter.animated) {
            obstacles.add(element);
         }
      }

      // The diagonals use 1.0 on each axis, about 1.41 away, so all eight candidates lie at
      // roughly the same distance from the player.
      ArrayList offsets = d.g_2.F(new double[][]{{0.0, 1.5}, {0.0, -1.5}, {-1.5, 0.0}, {1.5, 0.0}, {1.0, 1.0}, {-1.0, -1.0}, {1.0, -1.0}, {-1.0, 1.0}});
      d.f_2.Y(offsets, $this$findFreeSpawnPoint.randomSource);
      int size = offsets.size();
      candidates:
      for(int i = 0; i < size; i++) {
         double[] offset = (double[])offsets.get(i);
         double nx = offset[0] + px;
         double ny = offset[1] + py;
         // The 1-unit margin is inclusive: in a room with minX 0, a candidate at x 1 passes and
         // one at x 0.9 fails.
         if(nx >= curRoom.minX + 1 && nx <= curRoom.maxX - 1 && ny >= curRoom.minY + 1 && ny <= curRoom.maxY - 1) {
            if(!obstacles.isEmpty()) {
               int obstacleCount = obstacles.size();
               for(int j = 0; j < obstacleCount; j++) {
                  Emitter it = (Emitter)obstacles.get(j);
                  double halfWidth = it.scale / 2;
                  // Obstacle tests are strict, so a point exactly on a footprint edge counts as
                  // free.
                  if(nx > it.x - halfWidth && nx < it.x + halfWidth) {
                     double halfDepth = it.range / 2;
                     if(ny > it.y - halfDepth && ny < it.y + halfDepth) {
                        // A hit abandons this candidate and goes on to the next offset.
                        continue candidates;
                     }
                  }
               }
            }

            return new double[]{nx, ny};
         }
      }

      return new double[]{px, py + 1.5};
   }

   /**
    * Truncates toward zero to whole seconds and picks the format by the largest nonzero unit.
    * Example: 3725 seconds is 1 h 2 m 5 s and uses time_format_hms; 65 uses time_format_ms with 1
    * and 5. A negative input reaches time_format_s with a negative count.
    */
   public static final String formatTime(GameWorld $this$formatTime, double seconds) {
      int totalSec = (int)seconds;
      int h = totalSec / 3600;
      int m = totalSec % 3600 / 60;
      int s = totalSec % 60;
      String result;
      if(h > 0) {
         result = $this$formatTime.getLocalizedString("time_format_hms", h, m, s);
      } else if(m > 0) {
         result = $this$formatTime.getLocalizedString("time_format_ms", m, s);
      } else {
         result = $this$formatTime.getLocalizedString("time_format_s", s);
      }

      return result;
   }

   /**
    * Builds a spoken sentence placing an item relative to the player. Doors first gain the name of
    * the room on the far side. More than 20 units apart in height gives plain above or below; more
    * than 3.5 apart and within 6 horizontally gives directly above or below with the rounded-down
    * height; otherwise direction and rounded-down horizontal distance are used. A null item gives
    * an empty string.
    */
   public static final String describeItemLocation(GameWorld $this$describeItemLocation, Emitter it) {
      if(it == null) {
         return "";
      } else {
         String name = $this$describeItemLocation.getLocalizedString(it.nameKey);
         if(it.animated) {
            String nextRID;
            if(Objects.equals($this$describeItemLocation.currentPlayer.roomId, it.colorHex)) {
               nextRID = it.animation;
            } else {
               nextRID = it.colorHex;
            }

            // A door with no room id on the far side uses the literal text an unknown place in
            // place of a room name.
            name = $this$describeItemLocation.getLocalizedString("door_leads_to", name, nextRID != null ? $this$describeItemLocation.getLocalizedString("room_".concat(nextRID)) : "an unknown place");
         }

         double dx = it.x - $this$describeItemLocation.currentPlayer.getX();
         double dy = it.y - $this$describeItemLocation.currentPlayer.getY();
         double dz = it.z - $this$describeItemLocation.currentPlayer.getZ();
         double dxy = Math.sqrt(dy * dy + dx * dx);
         double absDz = Math.abs(dz);
         if(absDz > (double)20.0F) {
            return $this$describeItemLocation.getLocalizedString(dz > (double)0.0F?"location_desc_above":"location_desc_below", name);
         } else {
            // Example: height gap 5 and horizontal distance 2 give location_desc_directly_above
            // with 5; the same gap at distance 8 falls to location_desc, using a direction
            // threshold of 1.
            return absDz > (double)3.5F && dxy < (double)6.0F?$this$describeItemLocation.getLocalizedString(dz > (double)0.0F?"location_desc_directly_above":"location_desc_directly_below", name, (int)absDz):$this$describeItemLocation.getLocalizedString("location_desc", name, describeDirection($this$describeItemLocation, dx, dy, (double)1.0F), (int)dxy);
         }
      }
   }

   /**
    * While the player stands on a staircase, voices its up and down sounds with gains that trade
    * off by height. The first call on a staircase stops every door, stair and ambient voice and
    * remembers the staircase id; the first call after leaving stops that staircase's two keys with
    * argument 500 and clears the flag.
    */
   public static final void updateStairSounds(GameWorld ctx) {
      Player player = ctx.currentPlayer;
      String roomId = player.roomId;
      Emitter stairs = findDoorAt(player.getX(), ctx.currentPlayer.getY(), ctx.currentPlayer.getZ(), ctx, roomId);
      SoundManager sounds = ctx.hudState;
      if(stairs != null) {
         SceneBounds pts = stairs.physics;
         boolean active = ctx.stairsActive;
         String stairsId = stairs.emitterId;
         if(!active) {
            // Stepping onto the stairs silences every room sound.
            ctx.stairsActive = true;
            // stairsRoomId stores the staircase's emitter id, not a room id; it names the two keys
            // stopped on leaving.
            ctx.stairsRoomId = stairsId;
            for(String key : (List<String>)d.f_2.e0(ctx.doorSoundKeys)) {
               sounds.stopKeyedA(key, 0);
            }

            ctx.doorSoundKeys.clear();
            for(String key : (List<String>)d.f_2.e0(ctx.stairSoundKeys)) {
               sounds.stopKeyedB(key, 0);
            }

            ctx.stairSoundKeys.clear();
            for(String key : (List<String>)d.f_2.e0(ctx.ambientSoundKeys)) {
               sounds.stopKeyedD(key, 0);
            }

            ctx.ambientSoundKeys.clear();
         }

         double maxZ = pts.maxZ;
         double minZ = pts.minZ;
         double fpSize = maxZ - minZ;
         // How far up the staircase the player is, from 0 at the bottom to 1 at the top.
         double fpPlayerPos = fpSize > 0.0 ? (P.m_2.f(ctx.currentPlayer.getZ(), pts.minZ, pts.maxZ) - minZ) / fpSize : 0.0;
         if(pts.upSound != null) {
            double[] upPos = pts.upCoords;
            if(upPos != null) {
               String upKey = stairsId + "_up";
               double px = ctx.currentPlayer.getX();
               double py = ctx.currentPlayer.getY();
               // The up sound passes a point 4 units above the player, and the down sound below
               // uses one 4 units beneath.
               double[] target = new double[]{ctx.currentPlayer.getX(), ctx.currentPlayer.getY(), ctx.currentPlayer.getZ() + 4.0};
               // The up end gets the height fraction and the down end below gets 1 minus it, so a
               // quarter of the way up the up voice has 0.25 and the down voice 0.75.
               ctx.hudState.updateKeyed(upKey, pts.upSound, upPos[0], upPos[1], upPos[2], px, py, fpPlayerPos, target);
            }
         }

         if(pts.downSound != null) {
            double[] downPos = pts.downCoords;
            if(downPos != null) {
               String downKey = stairsId + "_down";
               double px = ctx.currentPlayer.getX();
               double py = ctx.currentPlayer.getY();
               double[] target = new double[]{ctx.currentPlayer.getX(), ctx.currentPlayer.getY(), ctx.currentPlayer.getZ() - 4.0};
               ctx.hudState.updateKeyed(downKey, pts.downSound, downPos[0], downPos[1], downPos[2], px, py, 1.0 - fpPlayerPos, target);
            }
         }
      } else if(ctx.stairsActive) {
         ctx.stairsActive = false;
         String previousStairs = ctx.stairsRoomId;
         if(previousStairs != null) {
            sounds.stopKeyedB(previousStairs.concat("_up"), 500);
            sounds.stopKeyedB(previousStairs.concat("_down"), 500);
         }

         ctx.stairsRoomId = null;
      }
   }

   /**
    * Case-sensitive prefix test against interactablePrefixes; an empty key matches none of them.
    */
   public static final boolean isTrackedItemKey(String $this$isTrackedItemKey) {
      for(Object prefix : interactablePrefixes) {
         if(StringsKt.startsWith($this$isTrackedItemKey, (String)prefix, false)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Returns a Cell of player state, interactables and granny state from the save. No readable
    * save gives three nulls; a missing player_state becomes an empty object; and the other two
    * sections are returned only when the player state holds player_room, otherwise they are null.
    */
   public static final Cell loadSaveSnapshot(GameWorld $this$loadSaveSnapshot) {
      JsonObject saved = readSaveFile($this$loadSaveSnapshot);
      if(saved == null) {
         return new Cell(null, null, null);
      } else {
         JsonObject playerState = GameAssets.readObject(saved, "player_state");
         if(playerState == null) {
            playerState = new JsonObject(d.o_2.a);
         }

         return !playerState.containsKey("player_room")?new Cell(playerState, null, null):new Cell(playerState, GameAssets.readObject(saved, "interactables_state"), GameAssets.readObject(saved, "granny_state"));
      }
   }

   /**
    * Sets has_played_before to true in player_state, creating the save or the section when missing
    * and keeping every other key.
    */
   public static final void markPlayedBefore(GameWorld $this$markPlayedBefore) {
      Map saved = readSaveFile($this$markPlayedBefore);
      Map empty = d.o_2.a;
      HashMap saveData = new HashMap(saved == null ? empty : saved);
      Object savedPlayer = saveData.get("player_state");
      JsonObject savedPlayerState;
      if(savedPlayer instanceof JsonObject) {
         savedPlayerState = (JsonObject)savedPlayer;
      } else {
         savedPlayerState = null;
      }

      Map source = savedPlayerState != null ? savedPlayerState : empty;
      HashMap playerState = new HashMap(source);
      playerState.put("has_played_before", JsonElementKt.JsonPrimitive(Boolean.TRUE));
      saveData.put("player_state", new JsonObject(playerState));
      writeSaveData($this$markPlayedBefore, saveData);
   }

   /**
    * Plays the named sound at a world point through hudState, with the gain AudioUtils.soundGain
    * chooses for that point and sound, and returns the SoundSource playPositioned gives back.
    */
   public static final SoundSource playNamedSound(double x, double y, double z, GameWorld $this$playNamedSound, String name) {
      double gain = AudioUtils.soundGain(x, y, z, $this$playNamedSound, name);
      return SoundManager.playPositioned($this$playNamedSound.hudState, name, x, y, z, gain);
   }

   /**
    * Copies the user's settings into the given player_state map in place. Optional strings differ:
    * tts_voice and tts_engine are removed when null, while a null changelog leaves any stored
    * changelog_seen as it was.
    */
   public static final void putSettings(GameWorld ctx, HashMap playerState) {
      playerState.put("language", JsonElementKt.JsonPrimitive(ctx.languageCode));
      playerState.put("ambient_music_volume", JsonElementKt.JsonPrimitive(ctx.ambientVolume));
      playerState.put("chase_music_volume", JsonElementKt.JsonPrimitive(ctx.chaseVolume));
      playerState.put("master_volume", JsonElementKt.JsonPrimitive(ctx.masterVolume));
      playerState.put("menu_music_volume", JsonElementKt.JsonPrimitive(ctx.menuVolume));
      playerState.put("rear_effect", JsonElementKt.JsonPrimitive(ctx.rearEffectLevel));
      playerState.put("vibration", JsonElementKt.JsonPrimitive(ctx.heartbeatPlayer.strength));
      VoiceState voice = ctx.voiceChat;
      playerState.put("voice_mode", JsonElementKt.JsonPrimitive(voice.mode));
      playerState.put("voice_volume", JsonElementKt.JsonPrimitive(voice.volume));
      playerState.put("voice_sensitivity", JsonElementKt.JsonPrimitive(voice.sensitivity.level));
      playerState.put("mic_asked", JsonElementKt.JsonPrimitive(voice.connected));
      playerState.put("announcements_seen", JsonElementKt.JsonPrimitive(ctx.lastAnnouncementId));
      String changelog = ctx.changelogSeen;
      if(changelog != null) {
         playerState.put("changelog_seen", JsonElementKt.JsonPrimitive(changelog));
      }

      SpeechSynthesizer speech = ctx.audioSettings;
      // Speech rate and pitch are widened to double before storing.
      playerState.put("tts_rate", JsonElementKt.JsonPrimitive((double)speech.speechRate));
      playerState.put("tts_pitch", JsonElementKt.JsonPrimitive((double)speech.pitch));
      String ttsVoice = ctx.ttsVoice;
      if(ttsVoice != null) {
         playerState.put("tts_voice", JsonElementKt.JsonPrimitive(ttsVoice));
      } else {
         playerState.remove("tts_voice");
      }

      String ttsEngine = ctx.ttsEngine;
      if(ttsEngine != null) {
         playerState.put("tts_engine", JsonElementKt.JsonPrimitive(ttsEngine));
      } else {
         playerState.remove("tts_engine");
      }
   }

   /**
    * Reads gamedata.dat, passes it through decodeSave and parses the UTF-8 text as JSON. It
    * returns null when the file is absent, decoding yields null, parsing throws, or the top level
    * is not an object, so callers treat every one of these as having no save.
    */
   public static final JsonObject readSaveFile(GameWorld $this$readSaveFile) {
      byte[] raw = $this$readSaveFile.soundBank.readFile("gamedata.dat");
      if(raw != null) {
         byte[] decoded = GameAssets.decodeSave(raw);
         if(decoded != null) {
            try {
               JsonElement element = Json.Default.parseToJsonElement(new String(decoded, Charsets.UTF_8));
               if(element instanceof JsonObject) {
                  return (JsonObject)element;
               }
            } catch (Exception e) {
               // A save that cannot be parsed is treated as missing.
            }
         }
      }

      return null;
   }

   /**
    * 0.0 is passed as the default for each corner, and the keys match those boundsToMap writes, so
    * a rectangle written there reads back here.
    */
   public static final Bounds parseBounds(JsonObject b) {
      return new Bounds(GameAssets.readDouble(b, "x_min", 0.0), GameAssets.readDouble(b, "x_max", 0.0), GameAssets.readDouble(b, "y_min", 0.0), GameAssets.readDouble(b, "y_max", 0.0));
   }

   /**
    * Writes the four corners under x_min, x_max, y_min and y_max, the keys parseBounds reads.
    */
   public static final JsonObject boundsToMap(Bounds b) {
      JsonObjectBuilder builder = new JsonObjectBuilder();
      P.m_2.t(builder, "x_min", b.minX);
      P.m_2.t(builder, "x_max", b.maxX);
      P.m_2.t(builder, "y_min", b.minY);
      P.m_2.t(builder, "y_max", b.maxY);
      return builder.build();
   }

   /**
    * Announces where the granny agent is, checked in this order: on a staircase in her own room;
    * in another room, as above or below when more than 10 units apart vertically and nearby
    * otherwise; in the player's room, with a direction, a whole-unit distance and a message chosen
    * by her state. Nothing is said while grannyActive is false.
    */
   public static final void updateGrannyStatus(GameWorld $this$updateGrannyStatus) {
      if(!$this$updateGrannyStatus.grannyActive) {
         return;
      }

      GuardAgent granny = $this$updateGrannyStatus.grannyState;
      String grannyRoomId = granny.currentRoomId;
      if(findDoorAt(granny.posX, granny.posY, granny.posZ, $this$updateGrannyStatus, grannyRoomId) != null) {
         $this$updateGrannyStatus.showLocalizedMessage("granny_status_on_stairs", true);
         return;
      }

      if(!Objects.equals($this$updateGrannyStatus.grannyState.currentRoomId, $this$updateGrannyStatus.currentPlayer.roomId)) {
         if(Math.abs($this$updateGrannyStatus.grannyState.posZ - $this$updateGrannyStatus.currentPlayer.getZ()) > 10.0) {
            $this$updateGrannyStatus.showLocalizedMessage($this$updateGrannyStatus.grannyState.posZ > $this$updateGrannyStatus.currentPlayer.getZ() ? "granny_status_above" : "granny_status_below", true);
            return;
         }

         $this$updateGrannyStatus.showLocalizedMessage("granny_status_nearby", true);
         return;
      }

      double dx = $this$updateGrannyStatus.grannyState.posX - $this$updateGrannyStatus.currentPlayer.getX();
      double dy = $this$updateGrannyStatus.grannyState.posY - $this$updateGrannyStatus.currentPlayer.getY();
      int distInt = (int)Math.sqrt(dy * dy + dx * dx);
      // A threshold of 0.5 gives finer direction words than the 1.0 used for item locations.
      String dir = describeDirection($this$updateGrannyStatus, dx, dy, 0.5);
      String state = $this$updateGrannyStatus.grannyState.state;
      // STUNNED and CHASING have their own messages; INVESTIGATING_SOUND, SEARCHING,
      // INVESTIGATING_CHANGE and HUNTING share the detailed suspicious one; any other state falls
      // through to patrolling. state must not be null, because a switch on a null String throws.
      switch(state) {
      case "STUNNED":
         $this$updateGrannyStatus.showLocalizedMessage("granny_status_stunned", true, dir, distInt);
         return;
      case "INVESTIGATING_SOUND":
         $this$updateGrannyStatus.showLocalizedMessage("granny_status_suspicious_detailed", true, dir, distInt);
         return;
      case "SEARCHING":
         $this$updateGrannyStatus.showLocalizedMessage("granny_status_suspicious_detailed", true, dir, distInt);
         return;
      case "INVESTIGATING_CHANGE":
         $this$updateGrannyStatus.showLocalizedMessage("granny_status_suspicious_detailed", true, dir, distInt);
         return;
      case "CHASING":
         $this$updateGrannyStatus.showLocalizedMessage("granny_status_chasing", true, dir, distInt);
         return;
      case "HUNTING":
         $this$updateGrannyStatus.showLocalizedMessage("granny_status_suspicious_detailed", true, dir, distInt);
         return;
      default:
         break;
      }

      $this$updateGrannyStatus.showLocalizedMessage("granny_status_patrolling", true, dir, distInt);
   }

   /**
    * Writes the settings every time and full progress only when gameState is one of excludedPages
    * or ESCAPE_DRIVING_MODE, no restore is running and currentZone is set. Nothing is written
    * while saveBlocked is true or roomState reports sendingInProgress. The map starts from the
    * existing file, so sections not rebuilt in this call, such as granny_state outside play, keep
    * their previous contents.
    */
   public static final void saveGameState(GameWorld $this$saveGameState) {
      if(!$this$saveGameState.saveBlocked) {
         RoomState roomState = $this$saveGameState.roomState;
         if(roomState == null || !roomState.sendingInProgress) {
            Map saved = readSaveFile($this$saveGameState);
            Map empty = d.o_2.a;
            HashMap saveData = new HashMap(saved == null ? empty : saved);
            Object savedPlayer = saveData.get("player_state");
            JsonObject savedPlayerState;
            if(savedPlayer instanceof JsonObject) {
               savedPlayerState = (JsonObject)savedPlayer;
            } else {
               savedPlayerState = null;
            }

            Map source = savedPlayerState != null ? savedPlayerState : empty;
            HashMap playerState = new HashMap(source);
            putSettings($this$saveGameState, playerState);
            GameState drivingMode = GameState.ESCAPE_DRIVING_MODE;
            Set pages = $this$saveGameState.excludedPages;
            // The full game state is only written while the game is being played.
            LinkedHashSet savableStates = new LinkedHashSet(d.t_2.k0(pages.size() + 1));
            savableStates.addAll(pages);
            savableStates.add(drivingMode);
            if(savableStates.contains($this$saveGameState.gameState) && !$this$saveGameState.restoringState && $this$saveGameState.currentZone != null) {
               HashMap interactables = new HashMap();
               WorldState worldState = $this$saveGameState.worldState;
               // Every emitter in every room is recorded by id. Saved keys differ from field
               // names: is_locked comes from active, is_active from enabled, is_open from muted,
               // current_hits from order, and contains lists the keys of links. Ids with a tracked
               // prefix also get name, position, size and optional sound and trap fields.
               for(Object roomObj : worldState.rooms.values()) {
                  ArrayList items = ((Room)roomObj).emitters;
                  int size = items.size();
                  for(int i = 0; i < size; i++) {
                     Emitter emitter = (Emitter)items.get(i);
                     String emitterId = emitter.emitterId;
                     JsonObjectBuilder itemBuilder = new JsonObjectBuilder();
                     P.m_2.s(itemBuilder, "is_locked", emitter.active);
                     ArrayList contents = new ArrayList();
                     ArrayList links = emitter.links;
                     int linkCount = links.size();
                     for(int j = 0; j < linkCount; j++) {
                        contents.add(JsonElementKt.JsonPrimitive(((ItemType)links.get(j)).key));
                     }

                     itemBuilder.put("contains", new JsonArray(contents));
                     P.m_2.s(itemBuilder, "is_active", emitter.enabled);
                     P.m_2.s(itemBuilder, "is_open", emitter.muted);
                     P.m_2.t(itemBuilder, "current_hits", emitter.order);
                     if(isTrackedItemKey(emitter.emitterId)) {
                        P.m_2.u(itemBuilder, "name_key", emitter.nameKey);
                        P.m_2.t(itemBuilder, "x", emitter.x);
                        P.m_2.t(itemBuilder, "y", emitter.y);
                        P.m_2.t(itemBuilder, "z", emitter.z);
                        P.m_2.s(itemBuilder, "is_container", emitter.solid);
                        P.m_2.s(itemBuilder, "is_on_floor", emitter.dirty);
                        String ambientSound = emitter.modelName;
                        if(ambientSound != null) {
                           P.m_2.u(itemBuilder, "ambient_sound", ambientSound);
                        }

                        String trapType = emitter.onEnter;
                        if(trapType != null) {
                           P.m_2.u(itemBuilder, "trap_type", trapType);
                        }

                        P.m_2.t(itemBuilder, "width", emitter.scale);
                        P.m_2.t(itemBuilder, "depth", emitter.range);
                     }

                     interactables.put(emitterId, itemBuilder.build());
                  }
               }

               // Trap fields map as room_id from sku, center_pos from price, monthlyPrice and
               // yearlyPrice, trap_rect from monthly and warning_rect from yearly; with no traps
               // active_traps_data is left out, since interactables starts empty.
               ArrayList traps = worldState.spawns;
               if(!traps.isEmpty()) {
                  ArrayList trapList = new ArrayList();
                  for(Object trapObj : traps) {
                     PriceInfo trap = (PriceInfo)trapObj;
                     JsonObjectBuilder trapBuilder = new JsonObjectBuilder();
                     P.m_2.u(trapBuilder, "room_id", trap.sku);
                     ArrayList center = new ArrayList();
                     center.add(JsonElementKt.JsonPrimitive(trap.price));
                     center.add(JsonElementKt.JsonPrimitive(trap.monthlyPrice));
                     center.add(JsonElementKt.JsonPrimitive(trap.yearlyPrice));
                     trapBuilder.put("center_pos", new JsonArray(center));
                     trapBuilder.put("trap_rect", boundsToMap(trap.monthly));
                     trapBuilder.put("warning_rect", boundsToMap(trap.yearly));
                     P.m_2.u(trapBuilder, "warning_surface_key", trap.currency);
                     P.m_2.s(trapBuilder, "is_static", trap.trial);
                     trapList.add(trapBuilder.build());
                  }

                  interactables.put("active_traps_data", new JsonArray(trapList));
               }

               MutablePropertyReference1Impl[] props = GameWorld.gameProperties;
               // Play time is now minus the value read through props[2] plus the total read
               // through props[3]. Example: now 500, props[2] value 200 and a stored total of 1000
               // give 1300.
               double accumulated = $this$saveGameState.startTimer.getValue(props[3]);
               double now = $this$saveGameState.getNow2();
               playerState.put("accumulated_play_time", JsonElementKt.JsonPrimitive(now - $this$saveGameState.pauseTimer.getValue(props[2]) + accumulated));
               String runId = $this$saveGameState.runId;
               if(runId != null) {
                  playerState.put("run_id", JsonElementKt.JsonPrimitive(runId));
               }

               TimelineBuilder journal = $this$saveGameState.journal;
               if(journal != null) {
                  String journalText = journal.buffer.toString();
                  playerState.put("journal", JsonElementKt.JsonPrimitive(journalText));
                  playerState.put("journal_time", JsonElementKt.JsonPrimitive(GameAssets.journalTime($this$saveGameState)));
               }

               playerState.put("player_room", JsonElementKt.JsonPrimitive($this$saveGameState.currentPlayer.roomId));
               playerState.put("player_x", JsonElementKt.JsonPrimitive($this$saveGameState.currentPlayer.getX()));
               playerState.put("player_y", JsonElementKt.JsonPrimitive($this$saveGameState.currentPlayer.getY()));
               playerState.put("player_z", JsonElementKt.JsonPrimitive($this$saveGameState.currentPlayer.getZ()));
               playerState.put("player_heading", JsonElementKt.JsonPrimitive($this$saveGameState.currentPlayer.actions));
               playerState.put("player_state", JsonElementKt.JsonPrimitive($this$saveGameState.currentPlayer.state));
               playerState.put("day", JsonElementKt.JsonPrimitive($this$saveGameState.getCurrentDay2()));
               ArrayList events = new ArrayList();
               for(Object eventObj : $this$saveGameState.timedEvents) {
                  AnalyticsEvent event = (AnalyticsEvent)eventObj;
                  JsonObjectBuilder eventBuilder = new JsonObjectBuilder();
                  P.m_2.u(eventBuilder, "type", event.name);
                  double eventNow = $this$saveGameState.getNow2();
                  // Stored as the time left until the event fires.
                  P.m_2.t(eventBuilder, "time", event.value - eventNow);
                  // Example of the relative time: an event due at 130 with now 100 is stored as
                  // 30. String tags go under s and number attributes under d.
                  Map stringParams = event.tags;
                  Map stringValues = new LinkedHashMap(d.t_2.k0(stringParams.size()));
                  for(Object entryObj : stringParams.entrySet()) {
                     Map.Entry entry = (Map.Entry)entryObj;
                     stringValues.put(entry.getKey(), JsonElementKt.JsonPrimitive((String)entry.getValue()));
                  }

                  eventBuilder.put("s", new JsonObject(stringValues));
                  Map numberParams = event.attributes;
                  Map numberValues = new LinkedHashMap(d.t_2.k0(numberParams.size()));
                  for(Object entryObj : numberParams.entrySet()) {
                     Map.Entry entry = (Map.Entry)entryObj;
                     numberValues.put(entry.getKey(), JsonElementKt.JsonPrimitive((Number)entry.getValue()));
                  }

                  eventBuilder.put("d", new JsonObject(numberValues));
                  events.add(eventBuilder.build());
               }

               playerState.put("timed_events", new JsonArray(events));
               ArrayList puddles = new ArrayList();
               for(Object puddleObj : $this$saveGameState.puddles) {
                  // Puddles are stored as x from originX, y from originY, z from angle and timer
                  // from scale.
                  Placement puddle = (Placement)puddleObj;
                  JsonObjectBuilder puddleBuilder = new JsonObjectBuilder();
                  P.m_2.t(puddleBuilder, "x", puddle.originX);
                  P.m_2.t(puddleBuilder, "y", puddle.originY);
                  P.m_2.t(puddleBuilder, "z", puddle.angle);
                  P.m_2.t(puddleBuilder, "timer", puddle.scale);
                  puddles.add(puddleBuilder.build());
               }

               playerState.put("active_puddles", new JsonArray(puddles));
               Player player = $this$saveGameState.currentPlayer;
               ItemType leftItem = player.leftItem;
               ItemType rightItem = player.rightItem;
               // An empty hand removes its key, so a value kept from the previous save is cleared
               // rather than restored.
               if(leftItem != null) {
                  playerState.put("hand_left", JsonElementKt.JsonPrimitive(leftItem.key));
               } else {
                  playerState.remove("hand_left");
               }

               if(rightItem != null) {
                  playerState.put("hand_right", JsonElementKt.JsonPrimitive(rightItem.key));
               } else {
                  playerState.remove("hand_right");
               }

               // is_weapon_loaded comes from hidden, and freeze_timer below from velocityY.
               playerState.put("is_weapon_loaded", JsonElementKt.JsonPrimitive($this$saveGameState.currentPlayer.hidden));
               String loadedWeapon = $this$saveGameState.currentPlayer.pendingAction;
               if(loadedWeapon != null) {
                  playerState.put("loaded_weapon_key", JsonElementKt.JsonPrimitive(loadedWeapon));
               } else {
                  playerState.remove("loaded_weapon_key");
               }

               playerState.put("freeze_timer", JsonElementKt.JsonPrimitive($this$saveGameState.currentPlayer.velocityY));
               Map carParts = $this$saveGameState.carPartsInstalled;
               Map carPartValues = new LinkedHashMap(d.t_2.k0(carParts.size()));
               for(Object entryObj : carParts.entrySet()) {
                  Map.Entry entry = (Map.Entry)entryObj;
                  carPartValues.put(entry.getKey(), JsonElementKt.JsonPrimitive((Boolean)entry.getValue()));
               }

               playerState.put("car_parts_installed", new JsonObject(carPartValues));
               playerState.put("wrench_safe_code", JsonElementKt.JsonPrimitive($this$saveGameState.wrenchSafeCode));
               String knownCode = $this$saveGameState.knownCode;
               if(knownCode != null) {
                  playerState.put("known_code", JsonElementKt.JsonPrimitive(knownCode));
               } else {
                  playerState.remove("known_code");
               }

               ArrayList plankSlots = new ArrayList();
               // One boolean per entry of spawnThresholds, in list order.
               for(Object slotObj : worldState.spawnThresholds) {
                  plankSlots.add(JsonElementKt.JsonPrimitive(((Cooldown)slotObj).enabled));
               }

               playerState.put("plank_slots_state", new JsonArray(plankSlots));
               playerState.put("attic_trap_deactivated", JsonElementKt.JsonPrimitive($this$saveGameState.atticTrapDone));
               playerState.put("unscrew_progress", JsonElementKt.JsonPrimitive($this$saveGameState.unscrewProgress));
               playerState.put("car_key_is_inserted", JsonElementKt.JsonPrimitive($this$saveGameState.carKeyInserted));
               playerState.put("radio_on", JsonElementKt.JsonPrimitive($this$saveGameState.radioOn));
               // interactables_state is replaced as a whole by the map built above.
               saveData.put("interactables_state", new JsonObject(interactables));
               JsonObjectBuilder grannyBuilder = new JsonObjectBuilder();
               P.m_2.t(grannyBuilder, "x", $this$saveGameState.grannyState.posX);
               P.m_2.t(grannyBuilder, "y", $this$saveGameState.grannyState.posY);
               P.m_2.t(grannyBuilder, "z", $this$saveGameState.grannyState.posZ);
               P.m_2.u(grannyBuilder, "room_id", $this$saveGameState.grannyState.currentRoomId);
               P.m_2.u(grannyBuilder, "state", $this$saveGameState.grannyState.state);
               P.m_2.u(grannyBuilder, "difficulty", $this$saveGameState.difficulty);
               P.m_2.t(grannyBuilder, "stun_timer", $this$saveGameState.grannyState.stunTimer);
               P.m_2.t(grannyBuilder, "slow_debuff_timer", $this$saveGameState.grannyState.sneakTimer);
               // The granny's known states map differently from emitters: is_open from active,
               // is_active from muted and is_locked from pinned.
               Map grannyKnownStates = $this$saveGameState.grannyState.doorStates;
               Map knownStateValues = new LinkedHashMap(d.t_2.k0(grannyKnownStates.size()));
               for(Object entryObj : grannyKnownStates.entrySet()) {
                  Map.Entry entry = (Map.Entry)entryObj;
                  Object doorKey = entry.getKey();
                  Flags flags = (Flags)entry.getValue();
                  JsonObjectBuilder flagsBuilder = new JsonObjectBuilder();
                  P.m_2.s(flagsBuilder, "is_open", flags.active);
                  P.m_2.s(flagsBuilder, "is_active", flags.muted);
                  P.m_2.s(flagsBuilder, "is_locked", flags.pinned);
                  knownStateValues.put(doorKey, flagsBuilder.build());
               }

               grannyBuilder.put("known_states", new JsonObject(knownStateValues));
               P.m_2.t(grannyBuilder, "motion_sensor_inventory", $this$saveGameState.grannyState.motionTrapsLeft);
               P.m_2.t(grannyBuilder, "freeze_trap_inventory", $this$saveGameState.grannyState.freezeTrapsLeft);
               P.m_2.t(grannyBuilder, "trap_placement_cooldown", $this$saveGameState.grannyState.trapCooldown);
               saveData.put("granny_state", grannyBuilder.build());
            }

            // player_state is written in every saving case and always carries at least the
            // settings.
            saveData.put("player_state", new JsonObject(playerState));
            writeSaveData($this$saveGameState, saveData);
         }
      }
   }

   /**
    * Same read-modify-write as saveGameState, but only the settings are refreshed, with no check
    * of saveBlocked or the sending state.
    */
   public static final void saveSettings(GameWorld $this$saveSettings) {
      Map saved = readSaveFile($this$saveSettings);
      Map empty = d.o_2.a;
      HashMap saveData = new HashMap(saved == null ? empty : saved);
      Object savedPlayer = saveData.get("player_state");
      JsonObject savedPlayerState;
      if(savedPlayer instanceof JsonObject) {
         savedPlayerState = (JsonObject)savedPlayer;
      } else {
         savedPlayerState = null;
      }

      Map source = savedPlayerState != null ? savedPlayerState : empty;
      HashMap playerState = new HashMap(source);
      putSettings($this$saveSettings, playerState);
      saveData.put("player_state", new JsonObject(playerState));
      writeSaveData($this$saveSettings, saveData);
   }

   /**
    * Resets audio, tracking and camera, builds the main menu list, switches to START_SCREEN and
    * shows the option at menuIndex, then starts the menu music and, the first time a network
    * client exists, the online services.
    */
   public static final void startMainMenu(GameWorld $this$startMainMenu, boolean forceShow) {
      SoundManager sounds = $this$startMainMenu.hudState;
      sounds.stopInactive();
      $this$startMainMenu.previousRoomId = null;
      stopTracking($this$startMainMenu, false);
      $this$startMainMenu.camera.reset();
      $this$startMainMenu.pendingMusicInit();
      ArrayList options = d.g_2.B(new String[]{"new_game"});
      // A won game is trimmed first, so the snapshot read next has lost its room and continue_game
      // depends only on difficulty being found in the remaining player state.
      if($this$startMainMenu.gameState == GameState.GAME_WON_SCREEN) {
         saveLimitedState($this$startMainMenu);
      }

      JsonObject snapshot = (JsonObject)loadSaveSnapshot($this$startMainMenu).current;
      if((snapshot != null ? GameAssets.findValue(snapshot, "difficulty") : null) != null) {
         // continue_game goes first, ahead of new_game.
         options.add(0, "continue_game");
      }

      options.add("explore_map");
      options.addAll(d.g_2.D(new String[]{"how_to_play", "sound_test_room", "achievements"}));
      RemoteClient network = $this$startMainMenu.networkClient;
      if(network != null) {
         options.add("leaderboard");
      }

      AchievementSync stats = $this$startMainMenu.accountStore;
      AuthSession account = $this$startMainMenu.accountState;
      if(stats != null && account.isLoggedIn()) {
         // play_online is inserted right after new_game wherever that sits. Example with a save, a
         // network client and a login: continue_game, new_game, play_online, explore_map,
         // how_to_play, sound_test_room, achievements, leaderboard, then the fixed tail.
         options.add(options.indexOf("new_game") + 1, "play_online");
      }

      options.addAll(d.g_2.D(new String[]{"listen_to_story", "test_speakers", "donation_menu", "settings", "quit_game"}));
      $this$startMainMenu.menuOptions = options;
      GameState startScreen = GameState.START_SCREEN;
      $this$startMainMenu.setGameState(startScreen);
      // menuIndex from GameAssets.findMenuIndex is used directly to read menuOptions, so it must
      // fall inside the list just built.
      $this$startMainMenu.menuIndex = GameAssets.findMenuIndex($this$startMainMenu, startScreen);
      GameAssets.showMenu($this$startMainMenu, $this$startMainMenu.getLocalizedString("main_menu_title"), $this$startMainMenu.getLocalizedString((String)((List)$this$startMainMenu.menuOptions).get($this$startMainMenu.menuIndex)), null, forceShow, 4);
      // Music restarts only when the tracked track differs, so coming back to the menu keeps
      // menu_theme playing without a restart.
      if(!Objects.equals($this$startMainMenu.currentMusicTrack, "menu_theme")) {
         sounds.playMusic("menu_theme");
         double menuVolume = $this$startMainMenu.menuVolume;
         sounds.musicVoice.setVolume(menuVolume);
         $this$startMainMenu.currentMusicTrack = "menu_theme";
      }

      // Online services are started once, on the first visit to the main menu.
      if(!$this$startMainMenu.onlineStarted && network != null) {
         // onlineStarted is set before the thread starts, so a later call never starts a second
         // one.
         $this$startMainMenu.onlineStarted = true;
         ConfigLambda finish = new ConfigLambda(12);
         BooleanCallback callback = new BooleanCallback($this$startMainMenu, 7);
         // The network task runs on a thread named online; the update check and the logged-in
         // actions after it are called from this thread.
         new Thread(new BackgroundTask(finish, network, $this$startMainMenu, callback, 3), "online").start();
         UpdateCheckerKt.startUpdateCheck($this$startMainMenu);
         if(account.isLoggedIn()) {
            GameActions.flushPendingResults($this$startMainMenu);
            FriendActions.openChat($this$startMainMenu);
            GameActions.uploadPendingResults($this$startMainMenu, null, false);
         }
      }
   }

   /**
    * Stops and forgets trackingVoice, then clears trackingHandle, showing tracking_stopped only
    * when logMessage is true and a handle was set; a second call finds both null and does nothing.
    */
   public static final void stopTracking(GameWorld $this$stopTracking, boolean logMessage) {
      SoundSource trackingVoice = $this$stopTracking.trackingVoice;
      if(trackingVoice != null) {
         trackingVoice.stop();
         $this$stopTracking.trackingVoice = null;
      }

      if($this$stopTracking.trackingHandle != null) {
         if(logMessage) {
            $this$stopTracking.showLocalizedMessage("tracking_stopped", true);
         }

         $this$stopTracking.trackingHandle = null;
      }
   }
}
