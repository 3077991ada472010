package app.strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import app.achievements.AchievementSync;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.random.RandomKt;
import kotlin.text.StringsKt;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementBuildersKt;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonObjectBuilder;

/**
 * The online play: the connection to the game server, the online menu, the room list, the room
 * lobby and its game options, the team list, and applying the room's messages to the co-op game.
 * Messages to the server are JSON objects whose "t" names their type (send).
 *
 * Menus are kept in world.menuOptions (keys) and world.menuIndex; handleKey moves through them.
 */
public final class OnlineMenuKt {
    /** Room difficulties in the order the host cycles through them. */
    public static final List difficulties = CollectionsKt.listOf(new String[]{"easy", "normal", "hard"});

    /** Error codes of the game server whose message key is the code itself. */
    public static final Set roomErrors = SetsKt.setOf(new String[]{"room_full", "server_full", "room_in_progress", "room_gone", "need_players", "update_needed", "only_host", "cannot_join_room", "player_not_in_room", "chat_too_fast", "watchers_full"});

    private OnlineMenuKt() {
    }

    // ---- Connection ----

    /**
     * Opens the game socket, sends the hello with the session token and shows the online menu
     * (not during a game). Without a connector or a session nothing happens.
     */
    public static void connectOnline(GameWorld world) {
        AchievementSync connector = world.accountStore;
        String token = (String) world.accountState.token;
        if (connector == null || token == null) {
            return;
        }
        if (world.roomState != null) {
            showOnlineMenu(world);
            return;
        }
        world.showLocalizedMessage("connecting", true);
        // The handlers find the room through ref, so messages of an older room are dropped.
        Ref.ObjectRef ref = new Ref.ObjectRef();
        AchievementSync socket = connector.connect(new VoicePacketHandler(world, ref), new VoicePacketHandler(ref, world), new ConnectionLostHandler(world, ref));
        RoomState room = new RoomState(socket);
        RoomState last = world.lastRoomState;
        world.lastRoomState = null;
        if (last != null && last.sendingInProgress && !last.reconnectPending) {
            resume(room, last);
        }
        ref.element = room;
        world.roomState = room;
        world.online = true;
        send(room, "hello", new ServerReplyHandler(world, token));
        if (world.networkClient != null) {
            new Thread(new AnnouncementFetcher(world.networkClient, world, 0), "online").start();
        }
        // A reconnect during a game keeps the game on screen.
        if (!room.sendingInProgress) {
            showOnlineMenu(world);
        }
    }

    /**
     * A connection made again during a co-op game (COOP_RECONNECT) carries the game on: the new
     * room starts from what the lost one knew, and the server puts the player back in the room.
     */
    private static void resume(RoomState room, RoomState last) {
        room.localPlayerId = last.localPlayerId;
        room.localPlayerName = last.localPlayerName;
        room.playerListData = last.playerListData;
        room.chatMode = last.chatMode;
        room.roomId = last.roomId;
        room.sendingInProgress = true;
        room.inMatch = last.inMatch;
        room.roomOptions.putAll(last.roomOptions);
        room.pendingMessages.putAll(last.pendingMessages);
        room.friendStatusCache.putAll(last.friendStatusCache);
        room.playerCache = last.playerCache;
        room.pendingText = last.pendingText;
        room.playerLimit = last.playerLimit;
        room.friendsLoaded = last.friendsLoaded;
        room.chatEnabled = last.chatEnabled;
        room.friendsData = last.friendsData;
        room.coop = last.coop;
    }

    /** Sends one message of type; body, when given, adds its fields. */
    public static void send(RoomState room, String type, Function1 body) {
        JsonObjectBuilder builder = new JsonObjectBuilder();
        JsonElementBuildersKt.put(builder, "t", type);
        if (body != null) {
            body.invoke(builder);
        }
        room.room.sendText(builder.build().toString());
    }

    private static void send(RoomState room, String type, String key, Object value) {
        send(room, type, builder -> {
            if (value instanceof Number) {
                JsonElementBuildersKt.put((JsonObjectBuilder) builder, key, (Number) value);
            } else if (value instanceof JsonElement) {
                ((JsonObjectBuilder) builder).put(key, (JsonElement) value);
            } else {
                JsonElementBuildersKt.put((JsonObjectBuilder) builder, key, (String) value);
            }
            return Unit.INSTANCE;
        });
    }

    /** Leaves online play: the room is dropped, the socket closed and the main menu shown. */
    public static void disconnect(GameWorld world) {
        RoomState room = world.roomState;
        if (room != null) {
            endMatch(world, room);
            // A closed room is not a lost connection.
            room.autoRefresh = true;
            room.room.close();
        }
        world.roomState = null;
        world.online = false;
        world.teamId = null;
        GameStateKt.startMainMenu(world, false);
    }

    // ---- Menus ----

    public static void showOnlineMenu(GameWorld world) {
        showMenuAt(world, null);
    }

    /** Shows the online menu on item, or on the last position when item is null or absent. */
    public static void showMenuAt(GameWorld world, String item) {
        RoomState room = world.roomState;
        if (room == null) {
            GameStateKt.startMainMenu(world, false);
            return;
        }
        world.menuOptions = CollectionsKt.listOf(new String[]{"create_room", "join_room", "friends", "chat_messages", "announcements"});
        int index = item != null ? world.menuOptions.indexOf(item) : -1;
        world.setGameState(GameState.ONLINE_MENU);
        world.menuIndex = index >= 0 ? index : Math.min(GameAssets.findMenuIndex(world, GameState.ONLINE_MENU), world.menuOptions.size() - 1);
        GameAssets.showMenu(world, world.getLocalizedString("online_title"), menuLabel(world, room), null, true, 4);
    }

    /** The room list, from the last "rooms" message; refreshed silently while it is open. */
    public static void refreshRoomList(GameWorld world) {
        RoomState room = world.roomState;
        if (room == null) {
            return;
        }
        ArrayList labels = new ArrayList();
        for (Object item : (List) room.selectionKey) {
            labels.add(roomLine(world, (JsonObject) item));
        }
        boolean entering = world.gameState != GameState.ROOM_LIST;
        world.playerList = labels;
        world.setGameState(GameState.ROOM_LIST);
        world.menuIndex = entering ? 0 : Math.max(0, Math.min(world.menuIndex, labels.size() - 1));
        if (entering) {
            String title = world.getLocalizedString("room_list_title");
            if (labels.isEmpty()) {
                world.showMessage(title + " " + world.getLocalizedString("no_rooms"), true);
            } else {
                GameAssets.showMenu(world, title, (String) labels.get(0), null, true, 4);
            }
        }
    }

    public static void showRoomMenu(GameWorld world) {
        showRoomMenu(world, true, false);
    }

    /**
     * The room lobby. It is opened on entering a room (firstRoom) or from the online menus, and
     * only refreshed while it is shown; a new host hears that they are the host.
     */
    public static void showRoomMenu(GameWorld world, boolean firstRoom, boolean hostChanged) {
        RoomState room = world.roomState;
        if (room == null || room.playerListData == null) {
            showOnlineMenu(world);
            return;
        }
        String difficulty = ApiHelper.getStringAt(room.playerListData, "difficulty");
        room.chatMode = difficulty != null ? difficulty : room.chatMode;
        GameState state = world.gameState;
        boolean enter = firstRoom || state == GameState.ONLINE_MENU || state == GameState.ROOM_LIST;
        if (enter || state == GameState.ROOM_LOBBY) {
            world.menuOptions = CollectionsKt.listOf(new String[]{"room_players", "start_game", "game_options", "leave_room"});
            world.setGameState(GameState.ROOM_LOBBY);
            world.menuIndex = enter ? 0 : Math.min(world.menuIndex, world.menuOptions.size() - 1);
        }
        if (enter) {
            GameAssets.showMenu(world, world.getLocalizedString("room_title"), menuLabel(world, room), null, true, 4);
        }
        if (hostChanged && isHost(room)) {
            world.showLocalizedMessage("you_are_host", false);
        }
    }

    /** The room's game options: its difficulty and, for the host, managing the players. */
    public static void showGameOptions(GameWorld world) {
        RoomState room = world.roomState;
        if (room == null || room.playerListData == null) {
            showOnlineMenu(world);
            return;
        }
        world.menuOptions = CollectionsKt.listOf(new String[]{"room_difficulty", "manage_players"});
        world.setGameState(GameState.GAME_OPTIONS);
        world.menuIndex = 0;
        GameAssets.showMenu(world, world.getLocalizedString("game_options_title"), menuLabel(world, room), null, true, 4);
    }

    /** The other players of the co-op game; double tap tracks one. */
    public static void showTeammates(GameWorld world) {
        RoomState room = world.roomState;
        if (room == null) {
            return;
        }
        ArrayList ids = new ArrayList();
        ArrayList labels = new ArrayList();
        for (Object value : room.roomOptions.entrySet()) {
            Map.Entry entry = (Map.Entry) value;
            Seat seat = (Seat) entry.getValue();
            if (((Number) entry.getKey()).intValue() != room.localPlayerId) {
                ids.add(entry.getKey());
                labels.add(seat.visible ? world.getLocalizedString("teammate_out", seat.name) : seat.name);
            }
        }
        if (ids.isEmpty()) {
            world.showLocalizedMessage("no_teammates", true);
            return;
        }
        GameActions.showListMenu(world, world.getLocalizedString("team_list_title"), new Cell(labels, new PlayerMenuHandler(ids, new ArrayList(), isHost(room), world, room, labels), new Action(world, 7)));
    }

    /** Keys of the online menus (states ONLINE_MENU, ROOM_LIST, ROOM_LOBBY and GAME_OPTIONS). */
    public static void handleKey(GameWorld world, Key key) {
        RoomState room = world.roomState;
        // After a lost connection only Esc is left: it leads back to the main menu.
        if (room == null && key != Key.ESC) {
            return;
        }
        GameState state = world.gameState;
        List options = state == GameState.ROOM_LIST ? world.playerList : world.menuOptions;
        if (key == Key.CHAT) {
            FriendActions.announceChatUi(world);
            return;
        }
        if (key == Key.UP || key == Key.DOWN) {
            if (options.isEmpty()) {
                return;
            }
            int n = options.size();
            world.menuIndex = (key == Key.UP ? world.menuIndex - 1 + n : world.menuIndex + 1) % n;
            SoundManager.playSound(world.hudState, "menu_navigate", 6);
            world.showMessage(state == GameState.ROOM_LIST ? (String) options.get(world.menuIndex) : menuLabel(world, room), true);
            return;
        }
        if (key == Key.ESC) {
            if (state == GameState.ONLINE_MENU) {
                disconnect(world);
            } else if (state == GameState.GAME_OPTIONS) {
                showRoomMenu(world);
            } else if (state == GameState.ROOM_LOBBY) {
                leaveRoomToMenu(world);
            } else {
                showOnlineMenu(world);
            }
            return;
        }
        if (key != Key.ENTER || options.isEmpty()) {
            return;
        }
        SoundManager.playSound(world.hudState, "select2", 6);
        if (state == GameState.ROOM_LIST) {
            JsonObject item = (JsonObject) ((List) room.selectionKey).get(world.menuIndex);
            Integer id = getIntField(item, "id");
            if (!"true".equals(ApiHelper.getStringAt(item, "started"))) {
                send(room, "join", "room", id);
            } else if ("true".equals(ApiHelper.getStringAt(item, "watchable"))) {
                send(room, "watch", "room", id);
            } else {
                world.showLocalizedMessage("room_in_progress", true);
            }
            return;
        }
        boolean host = isHost(room);
        switch ((String) options.get(world.menuIndex)) {
            case "create_room":
                send(room, "create", null);
                break;
            case "join_room":
                refreshRoomList(world);
                break;
            case "friends":
                FriendActions.loadFriends(world);
                break;
            case "chat_messages":
                FriendActions.announceChatUi(world);
                break;
            case "announcements":
                world.showLocalizedMessage("loading_announcements", true);
                if (world.networkClient != null) {
                    new Thread(new AnnouncementFetcher(world.networkClient, world, 1), "online").start();
                }
                break;
            case "start_game":
                if (host) {
                    send(room, "start", null);
                } else {
                    world.showMessage(menuLabel(world, room), true);
                }
                break;
            case "game_options":
                showGameOptions(world);
                break;
            case "leave_room":
                leaveRoomToMenu(world);
                break;
            case "room_difficulty":
                if (host) {
                    int next = (difficulties.indexOf(room.chatMode) + 1) % difficulties.size();
                    room.chatMode = (String) difficulties.get(next);
                    send(room, "difficulty", "difficulty", room.chatMode);
                    world.showMessage(menuLabel(world, room), true);
                } else {
                    world.showLocalizedMessage("only_host", true);
                }
                break;
            case "manage_players":
                if (host) {
                    // The screen opens with the room's ban list, which the server sends.
                    room.banListDirty = true;
                    send(room, "bans", null);
                } else {
                    world.showLocalizedMessage("only_host", true);
                }
                break;
            default:
                world.showMessage(menuLabel(world, room), true);
                break;
        }
    }

    /** The spoken label of the current menu item, with its count or value. */
    private static String menuLabel(GameWorld world, RoomState room) {
        String key = (String) world.menuOptions.get(world.menuIndex);
        JsonObject data = room.playerListData;
        switch (key) {
            case "join_room":
                return world.getLocalizedString(key, ((List) room.selectionKey).size());
            case "friends":
                return room.unreadCount > 0 ? world.getLocalizedString("friends_new", room.unreadCount) : world.getLocalizedString(key);
            case "announcements":
                return world.unreadAnnouncements > 0 ? world.getLocalizedString("announcements_new", world.unreadAnnouncements) : world.getLocalizedString(key);
            case "room_players": {
                ArrayList names = new ArrayList();
                for (Object player : objects(data, "players")) {
                    String name = ApiHelper.getStringAt((JsonObject) player, "name");
                    names.add(name != null ? name : "");
                }
                return world.getLocalizedString(key, String.join(", ", names));
            }
            case "room_difficulty":
                return world.getLocalizedString(key, world.getLocalizedString(room.chatMode));
            case "start_game":
                return isHost(room) ? world.getLocalizedString(key) : world.getLocalizedString("waiting_for_host", hostName(data));
            default:
                return world.getLocalizedString(key);
        }
    }

    /** A room of the list: {id, host, players[{id, name}], max, started, watchable}. */
    private static String roomLine(GameWorld world, JsonObject item) {
        String host = hostName(item);
        if ("true".equals(ApiHelper.getStringAt(item, "started"))) {
            return world.getLocalizedString("true".equals(ApiHelper.getStringAt(item, "watchable")) ? "room_line_watch" : "room_line_playing", host);
        }
        Integer max = getIntField(item, "max");
        return world.getLocalizedString("room_line", host, objects(item, "players").size(), max != null ? max : 4);
    }

    private static boolean isHost(RoomState room) {
        Integer host = room.playerListData != null ? getHostId(room.playerListData) : null;
        return host != null && host.intValue() == room.localPlayerId;
    }

    private static String hostName(JsonObject data) {
        Integer host = data != null ? getHostId(data) : null;
        if (host != null) {
            for (Object player : objects(data, "players")) {
                if (host.equals(getIntField((JsonObject) player, "id"))) {
                    String name = ApiHelper.getStringAt((JsonObject) player, "name");
                    return name != null ? name : "";
                }
            }
        }
        return "";
    }

    // ---- Leaving ----

    /** Leaves the room (or stops watching) and returns to the online menu. */
    public static void leaveRoomToMenu(GameWorld world) {
        RoomState room = world.roomState;
        if (room == null) {
            GameStateKt.startMainMenu(world, false);
            return;
        }
        if (room.playerListData != null || room.reconnectPending) {
            send(room, "leave", null);
        }
        endMatch(world, room);
        room.playerListData = null;
        world.teamId = null;
        showOnlineMenu(world);
    }

    /** The server ended online play for this player: back to the main menu with message. */
    public static void leaveRoom(GameWorld world, RoomState room, String message) {
        disconnect(world);
        world.showMessage(message, true);
    }

    /** The watched game is over. */
    public static void leaveSpectating(GameWorld world) {
        RoomState room = world.roomState;
        if (room != null) {
            if (room.reconnectPending) {
                send(room, "leave", null);
            }
            endMatch(world, room);
            room.playerListData = null;
        }
        showOnlineMenu(world);
    }

    /** Ends the co-op game or the watching on this device; the room itself is kept. */
    public static void leaveMatch(GameWorld world, RoomState room) {
        endMatch(world, room);
    }

    private static void endMatch(GameWorld world, RoomState room) {
        room.sendingInProgress = false;
        room.inMatch = false;
        room.reconnectPending = false;
        room.roomOptions.clear();
        room.pendingMessages.clear();
        room.friendStatusCache.clear();
        world.spectatorMode = false;
        world.hudState.soundListener = null;
        world.hudState.sfxListener = null;
        world.hudState.stopInactive();
    }

    // ---- The co-op game ----

    /**
     * The host started the game: the world is built from the room's seed, the other players get
     * a seat each, and the sounds the player makes go to the room.
     */
    public static void startCoopGame(GameWorld world, RoomState room) {
        endMatch(world, room);
        room.sendingInProgress = true;
        ArrayList team = new ArrayList();
        ArrayList others = new ArrayList();
        for (Object value : objects(room.playerListData, "players")) {
            JsonObject player = (JsonObject) value;
            Integer id = getIntField(player, "id");
            String name = ApiHelper.getStringAt(player, "name");
            name = name != null ? name : "";
            team.add(name);
            if (id != null && id.intValue() != room.localPlayerId) {
                room.roomOptions.put(id, new Seat(name, id.intValue()));
                others.add(name);
            }
        }
        world.difficulty = room.chatMode;
        GamePlay.startRun(world, false);
        world.teamId = ApiHelper.getStringAt(room.playerListData, "id");
        world.teamMembers = team;
        room.inMatch = true;
        room.coop = new CoopRun();
        // Every player builds the same house from the room's seed, the safe's code included.
        kotlin.random.Random rng = RandomKt.Random(room.roomId != null ? room.roomId.longValue() : 0L);
        GameAssets.initWorld(world, rng, true);
        world.wrenchSafeCode = String.format(Locale.ROOT, "%04d", rng.nextInt(10000));
        room.playerCache = GameAssets.buildPlayerCache(world.worldState);
        room.pendingText = stateSignature(world);
        world.hudState.soundListener = new BooleanCallback(world, 8);
        world.hudState.sfxListener = new BooleanCallback(world, 9);
        world.setGameState(GameState.PLAYING);
        world.showLocalizedMessage("coop_started_full", true);
        if (!others.isEmpty()) {
            world.showLocalizedMessage("coop_with", false, String.join(", ", others));
        }
    }

    /** "players": where the others are and what they do, kept in their seats. */
    public static void applyRoomUpdate(GameWorld world, RoomState room, JsonObject event) {
        for (Object value : objects(event, "players")) {
            JsonObject player = (JsonObject) value;
            Integer id = getIntField(player, "id");
            if (id == null || id.intValue() == room.localPlayerId) {
                continue;
            }
            Seat seat = (Seat) room.roomOptions.get(id);
            if (seat == null) {
                String name = ApiHelper.getStringAt(player, "name");
                seat = new Seat(name != null ? name : "", id.intValue());
                room.roomOptions.put(id, seat);
            }
            seat.x = getDoubleField(player, "x");
            seat.y = getDoubleField(player, "y");
            seat.width = getDoubleField(player, "z");
            String roomId = ApiHelper.getStringAt(player, "room");
            if (roomId != null) {
                seat.text = roomId;
            }
            String state = ApiHelper.getStringAt(player, "state");
            if (state != null) {
                seat.mode = state;
            }
            Integer heading = getIntField(player, "heading");
            seat.level = heading != null ? heading.intValue() : seat.level;
            seat.locked = "true".equals(ApiHelper.getStringAt(player, "moving"));
            seat.ready = "true".equals(ApiHelper.getStringAt(player, "pant"));
            seat.active = "true".equals(ApiHelper.getStringAt(player, "car"));
            seat.timer = world.getNow2();
        }
    }

    /** "world": a change another player made to the house. */
    public static void applyItemUpdate(GameWorld world, RoomState room, JsonObject change, boolean own) {
        GameAssets.applyChange(world.worldState, change);
        // What the room agreed is no change of this player's to tell it about.
        Emitter emitter = world.worldState.getObjectById(ApiHelper.getStringAt(change, "id"));
        if (emitter != null) {
            room.playerCache.put(emitter.emitterId, GameAssets.createCacheEntry(emitter));
        }
        room.pendingText = stateSignature(world);
    }

    /** The server's verdict on the player's own shot or throw. */
    public static void handleHitResult(GameWorld world, JsonObject event, boolean thrown) {
        boolean hit = "true".equals(ApiHelper.getStringAt(event, "hit"));
        if (hit) {
            GameStateKt.playNamedSound(getDoubleField(event, "x"), getDoubleField(event, "y"), getDoubleField(event, "z"), world, thrown ? "arrow_impact_granny" : "granny_hit");
        }
        world.showLocalizedMessage(hit ? "granny_stunned" : "shot_missed", true);
    }

    /** The team escaped: who made it, then the round summary. */
    public static void onEscaped(GameWorld world, RoomState room, JsonObject event) {
        ArrayList names = new ArrayList();
        for (Object name : strings(event, "names")) {
            names.add(name);
        }
        String list = String.join(", ", names);
        boolean escaped = names.contains(room.localPlayerName);
        world.showLocalizedMessage(escaped ? "coop_escaped_together" : "left_behind", true, list);
        // The run ends here for everyone: the room's time, and the host may publish the team's escape.
        world.stats.put("time", Double.valueOf(getDoubleField(event, "time")));
        world.timedEvents.clear();
        room.coop.publish = escaped && isHost(room);
        endMatch(world, room);
        SpectatorManager.onRoundEnded(world, event);
    }

    /** Everyone fell: the round's time and each player's statistics. */
    public static void onRoundOver(GameWorld world, RoomState room, JsonObject event) {
        world.timedEvents.clear();
        endMatch(world, room);
        SoundManager.playSound(world.hudState, "online_game_over", 6);
        ArrayList lines = new ArrayList();
        lines.add(world.getLocalizedString("round_time", GameStateKt.formatTime(world, getDoubleField(event, "time"))));
        for (Object value : objects(event, "stats")) {
            JsonObject stat = (JsonObject) value;
            lines.add(world.getLocalizedString("round_stat_line", text(stat, "name", ""), text(stat, "catches", "0"), text(stat, "items", "0"), text(stat, "revives", "0")));
        }
        GameActions.showListMenu(world, world.getLocalizedString("round_over"), new Cell(lines, new BooleanCallback(world, 19), new Action(world, 27)));
    }

    /** The server gave an item the player reached for to someone else. */
    public static void onItemTakenByOther(GameWorld world, String item) {
        Emitter emitter = world.worldState.getObjectById(item);
        // The item the player picked up from there is not theirs after all.
        Player player = world.currentPlayer;
        ItemType held = emitter == null ? null : player.leftItem != null && player.leftItem.key.equals(emitter.nameKey) ? player.leftItem
                : player.rightItem != null && player.rightItem.key.equals(emitter.nameKey) ? player.rightItem : null;
        if (held != null) {
            PlayActions.removeHeld(player, held);
        }
        world.showLocalizedMessage("item_taken_by_other", true, world.getLocalizedString(emitter != null ? emitter.nameKey : item));
    }

    /**
     * Each frame of a co-op game: what this player changed in the house since the room last agreed
     * on it (objects, the car, a puddle, a trap set off), where the player is and what they do, a
     * fall, the escape, and a teammate who is down reached with a vitality potion. While the player
     * is down they stay where they fell until revived.
     */
    public static void updateCoop(GameWorld world, double dt) {
        RoomState room = world.roomState;
        if (room == null || !room.sendingInProgress || room.reconnectPending || !GamePlay.isPlayState(world.gameState)) {
            return;
        }
        CoopRun coop = room.coop;
        HashMap now = GameAssets.buildPlayerCache(world.worldState);
        for (Object value : now.entrySet()) {
            Map.Entry entry = (Map.Entry) value;
            ObjState before = (ObjState) room.playerCache.get(entry.getKey());
            Emitter emitter = world.worldState.getObjectById((String) entry.getKey());
            if (before == null && emitter.onEnter != null) {
                // The pursuer's traps come from the room.
                continue;
            }
            if (!entry.getValue().equals(before)) {
                JsonObject change = changeOf(emitter);
                ArrayList from = new ArrayList();
                for (Object item : before != null ? before.contains : new ArrayList()) {
                    from.add(JsonElementKt.JsonPrimitive((String) item));
                }
                send(room, "world", builder -> {
                    ((JsonObjectBuilder) builder).put("change", change);
                    ((JsonObjectBuilder) builder).put("from", new JsonArray(from));
                    return Unit.INSTANCE;
                });
            }
        }
        for (Object id : room.playerCache.keySet()) {
            if (!now.containsKey(id)) {
                send(room, "trap_gone", "id", id);
            }
        }
        room.playerCache = now;
        String signature = stateSignature(world);
        if (!signature.equals(room.pendingText)) {
            room.pendingText = signature;
            ArrayList parts = new ArrayList();
            for (Object part : world.carPartsInstalled.keySet()) {
                parts.add(JsonElementKt.JsonPrimitive((String) part));
            }
            send(room, "car", builder -> {
                ((JsonObjectBuilder) builder).put("parts", new JsonArray(parts));
                JsonElementBuildersKt.put((JsonObjectBuilder) builder, "key", Boolean.valueOf(world.carKeyInserted));
                return Unit.INSTANCE;
            });
        }
        for (Placement puddle : world.puddles) {
            // A puddle the player poured lasts 30 s; those of the others arrive with 6.
            if (coop.puddles.add(puddle) && puddle.scale > 6.0) {
                send(room, "puddle", new PositionMessageBuilder(puddle.originX, puddle.originY, puddle.angle, world.currentPlayer.roomId));
            }
        }
        Player player = world.currentPlayer;
        coop.stateTimer -= dt;
        coop.stateAge += dt;
        if (coop.stateTimer <= 0.0) {
            coop.stateTimer = 0.2;
            KeyState held = world.trapFlags;
            StateMessageBuilder state = new StateMessageBuilder(world, held.up || held.down || held.left || held.right);
            JsonObjectBuilder probe = new JsonObjectBuilder();
            state.c(probe);
            String text = probe.build().toString();
            if (!text.equals(coop.lastState) || coop.stateAge >= 2.0) {
                coop.lastState = text;
                coop.stateAge = 0.0;
                send(room, "state", state);
            }
        }
        GameState gameState = world.gameState;
        if (gameState == GameState.FALLING_CINEMATIC && !coop.fellSent) {
            coop.fellSent = true;
            send(room, "fell", new PositionMessageBuilder(player.getX(), player.getY(), player.getZ(), player.roomId));
        }
        if (gameState == GameState.ESCAPE_CINEMATIC && !coop.escapedSent) {
            coop.escapedSent = true;
            send(room, "escaped", null);
        }
        if (room.friendsLoaded) {
            // Down: no lost day as alone; the player lies still until revived or out.
            coop.down = true;
            world.timedEvents.removeIf(event -> event.name.startsWith("FINISH_CAUGHT") || event.name.startsWith("FINISH_FALLING"));
            if (gameState != GameState.CAUGHT_CINEMATIC && gameState != GameState.FALLING_CINEMATIC) {
                world.setGameState(GameState.CAUGHT_CINEMATIC);
            }
        } else if (coop.down && !room.chatEnabled) {
            coop.down = false;
            coop.fellSent = false;
            // Revived after a fall: off the hole first, so as not to fall through it again.
            for (PriceInfo hole : world.worldState.spawns) {
                if (hole.sku.equals(player.roomId) && hole.monthly.contains(player.getX(), player.getY())) {
                    player.setX(hole.monthly.maxX + 1.0);
                }
            }
            world.setGameState(GameState.PLAYING);
        }
        ItemType potion = player.leftItem != null && "item_vitality_potion".equals(player.leftItem.key) ? player.leftItem
                : player.rightItem != null && "item_vitality_potion".equals(player.rightItem.key) ? player.rightItem : null;
        if (potion != null && !room.friendsLoaded) {
            for (Object value : room.pendingMessages.entrySet()) {
                Map.Entry entry = (Map.Entry) value;
                double[] at = (double[]) entry.getValue();
                if (((Number) entry.getKey()).intValue() != room.localPlayerId && player.roomId.equals(room.friendStatusCache.get(entry.getKey()))
                        && Math.hypot(at[0] - player.getX(), at[1] - player.getY()) <= 2.0) {
                    PlayActions.removeHeld(player, potion);
                    send(room, "revive", new PositionMessageBuilder(player.getX(), player.getY(), player.getZ(), player.roomId));
                    break;
                }
            }
        }
    }

    /** An object's state as the room shares it: the record applyChange reads. */
    static JsonObject changeOf(Emitter emitter) {
        JsonObjectBuilder builder = new JsonObjectBuilder();
        JsonElementBuildersKt.put(builder, "id", emitter.emitterId);
        JsonElementBuildersKt.put(builder, "name_key", emitter.nameKey);
        JsonElementBuildersKt.put(builder, "room_id", emitter.roomId);
        JsonElementBuildersKt.put(builder, "x", Double.valueOf(emitter.x));
        JsonElementBuildersKt.put(builder, "y", Double.valueOf(emitter.y));
        JsonElementBuildersKt.put(builder, "z", Double.valueOf(emitter.z));
        JsonElementBuildersKt.put(builder, "is_locked", Boolean.valueOf(emitter.active));
        JsonElementBuildersKt.put(builder, "is_active", Boolean.valueOf(emitter.enabled));
        JsonElementBuildersKt.put(builder, "is_open", Boolean.valueOf(emitter.muted));
        JsonElementBuildersKt.put(builder, "current_hits", Integer.valueOf(emitter.order));
        JsonElementBuildersKt.put(builder, "is_container", Boolean.valueOf(emitter.solid));
        JsonElementBuildersKt.put(builder, "is_on_floor", Boolean.valueOf(emitter.dirty));
        JsonElementBuildersKt.put(builder, "width", Double.valueOf(emitter.scale));
        JsonElementBuildersKt.put(builder, "depth", Double.valueOf(emitter.range));
        if (emitter.modelName != null) {
            JsonElementBuildersKt.put(builder, "ambient_sound", emitter.modelName);
        }
        if (emitter.onEnter != null) {
            JsonElementBuildersKt.put(builder, "trap_type", emitter.onEnter);
        }
        ArrayList contains = new ArrayList();
        for (Object item : emitter.links) {
            contains.add(JsonElementKt.JsonPrimitive(((ItemType) item).key));
        }
        builder.put("contains", new JsonArray(contains));
        return builder.build();
    }

    /**
     * A shot or throw in a co-op game: the room's server knows where the pursuer is and answers
     * with shot_result or throw_result. False outside a co-op game.
     */
    public static boolean sendShot(GameWorld world, String weaponKey, double[] aim, double range) {
        RoomState room = world.roomState;
        if (room == null || !room.sendingInProgress) {
            return false;
        }
        boolean thrown = !weaponKey.contains("shotgun") && !weaponKey.contains("crossbow");
        String weapon = weaponKey.contains("shotgun") ? "SHOTGUN" : weaponKey.contains("crossbow") ? "CROSSBOW" : "BOTTLE";
        send(room, thrown ? "throw" : "shot", new ShotRequest(weapon, aim[0], aim[1], (int) range));
        return true;
    }

    /** The round summary was closed: the host may publish the team's escape, then back to the online menu. */
    public static void afterRound(GameWorld world) {
        RoomState room = world.roomState;
        if (room != null && room.coop.publish) {
            room.coop.publish = false;
            List choices = CollectionsKt.listOf(new String[]{world.getLocalizedString("yes"), world.getLocalizedString("no")});
            GameActions.showListMenu(world, world.getLocalizedString("publish_prompt"), new Cell(choices, new BooleanCallback(world, 21), new Action(world, 27)));
            return;
        }
        leaveRoomToMenu(world);
    }

    /** The host's answer: the team's escape goes to the leaderboard (mode coop, with the team). */
    public static void publishTeamScore(GameWorld world, boolean publish) {
        if (publish) {
            JsonObject result = GameActions.buildResultPayload(world, true, true);
            GameActions.addPendingResult(world, result);
            world.showLocalizedMessage("leaderboard_uploading", true);
            GameActions.uploadPendingResults(world, ApiHelper.getStringAt(result, "run_id"), true);
        }
        leaveRoomToMenu(world);
    }

    // ---- Helpers ----

    public static void playSfxAt(double x, double y, double z, GameWorld world, String name) {
        GameStateKt.playNamedSound(x, y, z, world, name);
    }

    /** A teammate as a trackable object at their seat, or null without a seat. */
    public static Emitter getTeammateState(GameWorld world, RoomState room, int id) {
        Seat seat = (Seat) room.roomOptions.get(id);
        if (seat == null) {
            return null;
        }
        return new Emitter("player_" + id, seat.name, seat.x, seat.y, seat.width, seat.text);
    }

    public static double getDoubleField(JsonObject json, String key) {
        return SpectatorManager.readNumber(json, key);
    }

    public static Integer getHostId(JsonObject room) {
        return getIntField(room, "host");
    }

    /** The objects of the array json[key]; a missing key or json gives an empty list. */
    public static ArrayList objects(JsonObject json, String key) {
        ArrayList result = new ArrayList();
        JsonElement element = json != null ? (JsonElement) json.get(key) : null;
        if (element != null) {
            Iterator it = JsonElementKt.getJsonArray(element).iterator();
            while (it.hasNext()) {
                result.add(JsonElementKt.getJsonObject((JsonElement) it.next()));
            }
        }
        return result;
    }

    /** The texts of the array json[key]; a missing key gives an empty list. */
    public static ArrayList strings(JsonObject json, String key) {
        ArrayList result = new ArrayList();
        JsonElement element = (JsonElement) json.get(key);
        if (element != null) {
            Iterator it = JsonElementKt.getJsonArray(element).iterator();
            while (it.hasNext()) {
                result.add(JsonElementKt.getJsonPrimitive((JsonElement) it.next()).getContent());
            }
        }
        return result;
    }

    private static Integer getIntField(JsonObject json, String key) {
        String text = ApiHelper.getStringAt(json, key);
        return text != null ? StringsKt.toIntOrNull(text) : null;
    }

    private static String text(JsonObject json, String key, String fallback) {
        String text = ApiHelper.getStringAt(json, key);
        return text != null ? text : fallback;
    }

    /** What the room has settled about the car: the parts in it and whether the key is in. */
    public static String stateSignature(GameWorld world) {
        return new TreeSet(world.carPartsInstalled.keySet()) + "|" + world.carKeyInserted;
    }

    /** The message key of a server error code. */
    public static String mapServerError(String code) {
        return roomErrors.contains(code) ? code : ApiHelper.mapServerError(code);
    }
}
