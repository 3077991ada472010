/*
 * Lets a player watch someone else's round from server events. startSpectating rebuilds the world
 * from the event's seed and snapshot, registers seats, and picks the first player to watch.
 * switchWatchedPlayer cycles among players still in the round and tells the server with a
 * "watch_player" message. updateSpectatorCamera then moves the local view onto the watched player
 * each time it runs. Shared state sits on RoomState: roomOptions maps player ids to Seats,
 * lastMessageId holds the watched id, and pendingMessages and friendStatusCache hold positions and
 * rooms of players reported down. Move, watcher, round-end and spectate-end events are handled by
 * the other static methods.
 */
package app.strings;

import app.audio.AudioPlayer;
import app.model.ConfigLambda;
import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.SetsKt;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonObjectBuilder;
import kotlinx.serialization.json.JsonPrimitive;
import kotlinx.serialization.json.JsonElementBuildersKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.RandomKt;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class SpectatorManager {
   /**
    * Fixed set of 17 game states, built in the static block.
    */
   public static final Set modeStates;
   /**
    * Union of NavigationSounds.navigationKeys and the names listed in the static block. Insertion
    * order is kept and duplicates collapse.
    */
   public static final LinkedHashSet soundEvents;

   public static final void applyPlayerView(GameWorld world, RoomState room, Seat seat, boolean force) {
      // Maps player id to an {x, y, z} array, filled by startSpectating for players reported down.
      LinkedHashMap downPositions = room.pendingMessages;
      int index = seat.index;
      double[] position = (double[]) downPositions.get(index);
      double x = position != null ? position[0] : seat.x;
      double y = position != null ? position[1] : seat.y;
      // When the player is down, the stored position and room are used with state "NORMAL".
      // Otherwise the seat supplies x, y, width as z, text as the room, and mode as the state.
      double z = position != null ? position[2] : seat.width;
      String downRoom;
      if (position != null) {
         downRoom = (String) room.friendStatusCache.get(index);
      } else {
         downRoom = null;
      }

      String roomId = downRoom == null ? seat.text : downRoom;
      Player player = world.currentPlayer;
      player.actions = seat.level;
      player.state = position != null ? "NORMAL" : seat.mode;
      // A forced view drops spectatorFocus and always re-enters the room. An unforced call changes
      // room only when the watched player's room differs from the current one.
      if (force) {
         world.spectatorFocus = null;
      }

      // changeRoom runs only for rooms the world knows; the coordinates below are set either way.
      if ((force || !roomId.equals(world.currentPlayer.roomId)) && world.worldState.rooms.containsKey(roomId)) {
         GameStateKt.changeRoom(x, y, z, world, roomId);
      }

      world.currentPlayer.setX(x);
      world.currentPlayer.setY(y);
      world.currentPlayer.setZ(z);
   }

   /**
    * Returns 0.0 when the key is missing or its content does not parse as a double: "3.5" gives
    * 3.5, while "abc" or an absent key gives 0.0. An element that is not a primitive makes
    * getJsonPrimitive throw instead.
    */
   public static final double readNumber(JsonObject object, String key) {
      JsonElement element = (JsonElement) object.get(key);
      if (element != null) {
         String content = JsonElementKt.getJsonPrimitive(element).getContent();
         if (content != null) {
            Double value = StringsKt.toDoubleOrNull(content);
            if (value != null) {
               return value;
            }
         }
      }

      return 0.0;
   }

   public static final void handleMoveEvent(GameWorld world, RoomState room, JsonObject event) {
      // Sounds play only while spectating, and only for events whose id equals the watched
      // player's id.
      if (room.reconnectPending && world.gameState == GameState.SPECTATING) {
         String id = ApiHelper.getStringAt(event, "id");
         if (Intrinsics.areEqual(id != null ? StringsKt.toIntOrNull(id) : null, room.lastMessageId)) {
            String name = ApiHelper.getStringAt(event, "name");
            if (name != null) {
               // A prefix chooses the player: "step:X" plays step X, "door:X" plays door X, and
               // "stairs" plays the stairs sound. Any other name is played as a plain sound.
               boolean isStep = StringsKt.startsWith(name, "step:", false);
               SoundManager sounds = world.hudState;
               if (isStep) {
                  sounds.playStep(StringsKt.removePrefix(name, "step:"));
                  return;
               }

               if (name.equals("stairs")) {
                  sounds.playStairs();
                  return;
               }

               if (StringsKt.startsWith(name, "door:", false)) {
                  SoundManager.playDoor(sounds, StringsKt.removePrefix(name, "door:"));
                  return;
               }

               SoundManager.playSound(sounds, name, 6);
            }
         }
      }
   }

   public static final void announceWatcher(GameWorld world, RoomState room, JsonObject event, boolean joined) {
      String id = ApiHelper.getStringAt(event, "id");
      // A missing or non-numeric id is still announced.
      if (id != null) {
         Integer watcherId = StringsKt.toIntOrNull(id);
         int selfId = room.localPlayerId;
         // The local player's own join or leave is not announced
         if (watcherId != null && watcherId.intValue() == selfId) {
            return;
         }
      }

      String key = joined ? "watcher_joined" : "watcher_left";
      String name = ApiHelper.getStringAt(event, "name");
      // The message goes to the "room" chat log and is also spoken. The watcher name defaults to
      // an empty string.
      String message = world.getLocalizedString(key, name == null ? "" : name);
      String sound = joined ? "plj" : "pll";
      SoundManager.playSound(world.hudState, sound, 6);
      ChatLog.append(world.getChatLog(), "room", message);
      world.audioSettings.speak(message, false);
   }

   public static final void onSpectateEnded(GameWorld world, RoomState room) {
      // Nothing happens unless a spectate is under way (reconnectPending). The end is spoken only
      // when the game is in the SPECTATING state, but leaveSpectating runs in any state.
      if (!room.reconnectPending) {
         return;
      }

      if (world.gameState == GameState.SPECTATING) {
         String message = world.getLocalizedString("spectate_ended");
         world.audioSettings.speak(message, true);
      }

      OnlineMenuKt.leaveSpectating(world);
   }

   public static final void onRoundEnded(GameWorld world, JsonObject event) {
      JsonElement namesElement = (JsonElement) event.get("names");
      String names;
      if (namesElement == null || (names = d.f_2.T(JsonElementKt.getJsonArray(namesElement), ", ", null, null, new ConfigLambda(16), 30)) == null) {
         // Falls back to an empty list of names when the event has no "names" array.
         names = "";
      }

      world.spectatorMode = false;
      SoundManager sounds = world.hudState;
      sounds.stopInactive();
      SoundManager.playSound(sounds, "fast_move", 6);
      // The first line is the formatted round time. readNumber gives 0.0 when "time" is missing.
      ArrayList lines = CollectionsKt.arrayListOf(new String[]{world.getLocalizedString("round_time", GameStateKt.formatTime(world, readNumber(event, "time")))});
      JsonElement statsElement = (JsonElement) event.get("stats");
      List stats;
      if (statsElement != null) {
         stats = JsonElementKt.getJsonArray(statsElement);
      } else {
         stats = null;
      }

      // One line per stats entry. A missing name becomes an empty string and a missing count
      // becomes "0", so {"name":"P1","items":"2"} yields the line for P1 with 0 catches, 2 items
      // and 0 revives.
      for (Iterator iterator = (stats == null ? EmptyList.INSTANCE : stats).iterator(); iterator.hasNext();) {
         JsonObject stat = JsonElementKt.getJsonObject((JsonElement) iterator.next());
         String name = ApiHelper.getStringAt(stat, "name");
         if (name == null) {
            name = "";
         }

         String catches = ApiHelper.getStringAt(stat, "catches");
         if (catches == null) {
            catches = "0";
         }

         String items = ApiHelper.getStringAt(stat, "items");
         if (items == null) {
            items = "0";
         }

         String revives = ApiHelper.getStringAt(stat, "revives");
         if (revives == null) {
            revives = "0";
         }

         lines.add(world.getLocalizedString("round_stat_line", name, catches, items, revives));
      }

      GameActions.showListMenu(world, world.getLocalizedString("spectate_escaped", names), new Cell(lines, new BooleanCallback(world, 19), new Action(world, 27)));
   }

   public static final void startSpectating(GameWorld world, RoomState room, JsonObject event) {
      String seedText = ApiHelper.getStringAt(event, "seed");
      // Without a numeric seed the method returns before touching any room or world state.
      if (seedText == null) {
         return;
      }

      Long seed = StringsKt.toLongOrNull(seedText);
      if (seed == null) {
         return;
      }

      long seedValue = seed;
      JsonElement roomElement = (JsonElement) event.get("room");
      JsonObject roomData;
      if (roomElement != null) {
         roomData = JsonElementKt.getJsonObject(roomElement);
      } else {
         roomData = null;
      }

      room.playerListData = roomData;
      String difficultyName;
      // Difficulty defaults to "normal" when the room object or its "difficulty" field is missing.
      if (roomData == null || (difficultyName = ApiHelper.getStringAt(roomData, "difficulty")) == null) {
         difficultyName = "normal";
      }

      room.chatMode = difficultyName;
      room.roomId = seed;
      room.sendingInProgress = true;
      room.reconnectPending = true;
      // Clearing the watched id makes the final switchWatchedPlayer call start from the first
      // active seat.
      room.lastMessageId = null;
      room.wasBanned = false;
      world.hudState.stopInactive();
      world.difficulty = room.chatMode;
      // The world is set up from a generator seeded with the event's seed, and the view's changes,
      // traps, car parts and players are applied after it.
      GameAssets.initWorld(world, RandomKt.Random(seedValue), true);
      world.spectatorMode = true;
      JsonElement viewElement = (JsonElement) event.get("view");
      JsonObject view;
      if (viewElement != null) {
         view = JsonElementKt.getJsonObject(viewElement);
      } else {
         view = null;
      }

      JsonElement changesElement;
      List changes;
      if (view != null && (changesElement = (JsonElement) view.get("changes")) != null) {
         changes = JsonElementKt.getJsonArray(changesElement);
      } else {
         changes = null;
      }

      List emptyList = EmptyList.INSTANCE;
      for (Iterator iterator = (changes == null ? emptyList : changes).iterator(); iterator.hasNext();) {
         GameAssets.applyChange(world.worldState, JsonElementKt.getJsonObject((JsonElement) iterator.next()));
      }

      WorldState worldState = world.worldState;
      JsonElement trapsElement;
      List traps;
      if (view != null && (trapsElement = (JsonElement) view.get("traps")) != null) {
         traps = JsonElementKt.getJsonArray(trapsElement);
      } else {
         traps = null;
      }

      for (Iterator iterator = (traps == null ? emptyList : traps).iterator(); iterator.hasNext();) {
         // A trap without id or type is skipped. Its "pos" must give exactly three numeric values:
         // non-numeric entries are dropped, so [1, 2, "x"] leaves two and the trap is skipped.
         JsonObject trap = JsonElementKt.getJsonObject((JsonElement) iterator.next());
         String id = ApiHelper.getStringAt(trap, "id");
         if (id == null) {
            continue;
         }

         String trapType = ApiHelper.getStringAt(trap, "trap");
         if (trapType == null) {
            continue;
         }

         JsonElement posElement = (JsonElement) trap.get("pos");
         if (posElement != null) {
            JsonArray pos = JsonElementKt.getJsonArray(posElement);
            ArrayList coordinates = new ArrayList<>();
            for (JsonElement coordinate : (List<JsonElement>) pos) {
               Double value = StringsKt.toDoubleOrNull(JsonElementKt.getJsonPrimitive(coordinate).getContent());
               if (value != null) {
                  coordinates.add(value);
               }
            }

            Room trapRoom;
            if (coordinates.size() == 3) {
               trapRoom = world.worldState.findRoomAt(((Number) coordinates.get(0)).doubleValue(), ((Number) coordinates.get(1)).doubleValue(), ((Number) coordinates.get(2)).doubleValue());
            } else {
               trapRoom = null;
            }

            // A trap is registered only when its position falls in a room and no object with that
            // id exists yet, so a repeated id is not added twice.
            if (trapRoom != null && GameAssets.findObjectById(worldState, id) == null) {
               // "motion_sensor" gets the motion sensor item; any other type gets the freeze trap
               // item. onEnter keeps the raw type.
               Emitter emitter = new Emitter(id, trapType.equals("motion_sensor") ? "item_motion_sensor" : "item_freeze_trap", ((Number) coordinates.get(0)).doubleValue(), ((Number) coordinates.get(1)).doubleValue(), ((Number) coordinates.get(2)).doubleValue(), trapRoom.id);
               emitter.onEnter = trapType;
               worldState.registerObject(emitter);
            }
         }
      }

      JsonElement carElement;
      List carParts;
      if (view != null && (carElement = (JsonElement) view.get("car")) != null) {
         carParts = JsonElementKt.getJsonArray(carElement);
      } else {
         carParts = null;
      }

      for (Iterator iterator = (carParts == null ? emptyList : carParts).iterator(); iterator.hasNext();) {
         // Each listed car part name is marked installed.
         world.carPartsInstalled.put(JsonElementKt.getJsonPrimitive((JsonElement) iterator.next()).getContent(), Boolean.TRUE);
      }

      String keyValue;
      if (view != null) {
         JsonElement keyElement = (JsonElement) view.get("key");
         JsonPrimitive keyPrimitive;
         if (keyElement instanceof JsonPrimitive) {
            keyPrimitive = (JsonPrimitive) keyElement;
         } else {
            keyPrimitive = null;
         }

         if (keyPrimitive != null) {
            keyValue = keyPrimitive.getContent();
         } else {
            keyValue = null;
         }
      } else {
         keyValue = null;
      }

      // True only when "key" is a primitive whose content is exactly "true".
      world.carKeyInserted = Intrinsics.areEqual(keyValue, "true");
      JsonElement playersElement;
      List players;
      if (view != null && (playersElement = (JsonElement) view.get("players")) != null) {
         players = JsonElementKt.getJsonArray(playersElement);
      } else {
         players = null;
      }

      for (Iterator iterator = (players != null ? players : emptyList).iterator(); iterator.hasNext();) {
         JsonObject player = JsonElementKt.getJsonObject((JsonElement) iterator.next());
         String idText = ApiHelper.getStringAt(player, "id");
         if (idText == null) {
            continue;
         }

         Integer playerId = StringsKt.toIntOrNull(idText);
         if (playerId == null) {
            continue;
         }

         int index = playerId;
         LinkedHashMap seats = room.roomOptions;
         Object existing = seats.get(playerId);
         String downRoom = "";
         if (existing == null) {
            String name = ApiHelper.getStringAt(player, "name");
            // A seat is created only for an id not seen before. An existing seat keeps its name.
            existing = new Seat(name == null ? "" : name, index);
            seats.put(playerId, existing);
         }

         Seat seat = (Seat) existing;
         // visible is true when the player is "out" of the round; switchWatchedPlayer only watches
         // seats where it is false.
         seat.visible = Intrinsics.areEqual(ApiHelper.getStringAt(player, "out"), "true");
         // Only players who are down and not out get a stored position and room. A missing room is
         // stored as an empty string.
         if (Intrinsics.areEqual(ApiHelper.getStringAt(player, "down"), "true") && !seat.visible) {
            room.pendingMessages.put(playerId, new double[]{readNumber(player, "x"), readNumber(player, "y"), readNumber(player, "z")});
            HashMap downRooms = room.friendStatusCache;
            String roomName = ApiHelper.getStringAt(player, "room");
            if (roomName != null) {
               downRoom = roomName;
            }

            downRooms.put(playerId, downRoom);
         }
      }

      room.playerCache = GameAssets.buildPlayerCache(worldState);
      room.pendingText = OnlineMenuKt.stateSignature(world);
      world.setGameState(GameState.SPECTATING);
      String intro = world.getLocalizedString("spectate_intro");
      world.audioSettings.speak(intro, true);
      // Called last, so the state is already SPECTATING and the seats are filled when the first
      // player is picked and their view applied.
      switchWatchedPlayer(world, room, 1);
   }

   public static final void switchWatchedPlayer(GameWorld world, RoomState room, int step) {
      Iterable seats = room.roomOptions.values();
      // Only seats still in the round, meaning visible is false, can be watched.
      ArrayList active = new ArrayList<>();
      for (Object seat : seats) {
         if (!((Seat) seat).visible) {
            active.add(seat);
         }
      }

      if (active.isEmpty()) {
         room.lastMessageId = null;
         // wasBanned makes "spectate_nobody" speak once per stretch with no one to watch. It is
         // cleared as soon as someone is active again.
         if (!room.wasBanned) {
            room.wasBanned = true;
            String message = world.getLocalizedString("spectate_nobody");
            world.audioSettings.speak(message, false);
         }

         return;
      }

      room.wasBanned = false;
      // Position of the currently watched player among those still in the round
      int current = -1;
      for (int position = 0; position < active.size(); position++) {
         Integer watchedId = room.lastMessageId;
         if (watchedId != null && ((Seat) active.get(position)).index == watchedId.intValue()) {
            current = position;
            break;
         }
      }

      // If the watched id is not among the active seats, the first one is chosen. Otherwise the
      // step wraps around: with 3 active, current 2 and step 1 gives (3+3)%3 = 0, and current 0
      // with step -1 gives (3-1)%3 = 2.
      Seat next = (Seat) (current < 0 ? active.get(0) : active.get((active.size() + (current + step)) % active.size()));
      int nextId = next.index;
      room.lastMessageId = nextId;
      JsonObjectBuilder builder = new JsonObjectBuilder();
      JsonElementBuildersKt.put(builder, "t", "watch_player");
      JsonElementBuildersKt.put(builder, "id", nextId);
      String payload = builder.build().toString();
      // Tells the server which player is now watched, as {"t":"watch_player","id":n}.
      room.room.sendText(payload);
      world.hudState.stopInactive();
      world.hudState.setBreath(false);
      // The view is forced so that the room is re-entered even when it matches the last one.
      applyPlayerView(world, room, next, true);
      String message = world.getLocalizedString("watching_x", next.name);
      world.audioSettings.speak(message, true);
   }

   public static final void updateSpectatorCamera(GameWorld world) {
      RoomState room = world.roomState;
      // Runs only while a spectate is active with both room flags set.
      if (room != null && room.reconnectPending && room.sendingInProgress) {
         Integer watchedId = room.lastMessageId;
         Seat seat;
         if (watchedId != null) {
            seat = (Seat) room.roomOptions.get(watchedId.intValue());
         } else {
            seat = null;
         }

         // A watched seat that still exists and is not out is followed without forcing. The audio
         // listener moves to its position, and breathing plays only when the seat is both locked
         // and ready.
         if (seat != null && !seat.visible) {
            applyPlayerView(world, room, seat, false);
            double x = world.currentPlayer.getX();
            double y = world.currentPlayer.getY();
            double z = world.currentPlayer.getZ();
            int actions = world.currentPlayer.actions;
            AudioPlayer.setListenerPosition(x, y, z, actions);
            boolean breathing = seat.locked && seat.ready;
            world.hudState.setBreath(breathing);
            return;
         }

         // If the watched seat is gone or out, the view moves on to the next active player. When
         // none is left, that call may speak "spectate_nobody".
         switchWatchedPlayer(world, room, 1);
      }
   }

   static {
      Set navigationKeys = NavigationSounds.navigationKeys;
      Collection collection = SetsKt.setOf(new String[]{"menu_select", "select", "list_navigate", "open_list", "error", "plj", "pll", "pm", "gamechat", "broadcast", "login_in", "login_off", "acceptedrequest", "sent_you_request", "online_game_over", "micro_on", "micro_off", "achievement", "new_message", "new_update", "leader_board_sent", "progress"});
      int capacity = MapsKt.mapCapacity(navigationKeys.size() + collection.size());
      LinkedHashSet set = new LinkedHashSet<>(capacity);
      set.addAll(navigationKeys);
      CollectionsKt.addAll(set, collection);
      soundEvents = set;
      modeStates = SetsKt.setOf(new GameState[]{GameState.PLAYING, GameState.SNIPER_MODE, GameState.LISTING, GameState.ACTION_MENU, GameState.TRAP_LISTING, GameState.SAWING_MODE, GameState.HAMMERING_MODE, GameState.NUMBER_ENTRY_MODE, GameState.PLANKING_MODE, GameState.REPAIRING_MODE, GameState.UNSCREWING_MODE, GameState.DRIVING_MODE, GameState.ESCAPE_DRIVING_MODE, GameState.CAUGHT_CINEMATIC, GameState.FALLING_CINEMATIC, GameState.CONFIRM_QUIT, GameState.LIST_VIEW});
   }
}
