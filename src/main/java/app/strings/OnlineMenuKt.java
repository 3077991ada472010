package app.strings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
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
        ref.element = room;
        world.roomState = room;
        world.online = true;
        send(room, "hello", new ServerReplyHandler(world, token));
        if (world.networkClient != null) {
            new Thread(new AnnouncementFetcher(world.networkClient, world, 0), "online").start();
        }
        // A reconnect during a game keeps the game on screen.
        if (!SpectatorManager.modeStates.contains(world.gameState) && world.gameState != GameState.SPECTATING) {
            showOnlineMenu(world);
        }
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
        if (room == null) {
            return;
        }
        GameState state = world.gameState;
        List options = state == GameState.ROOM_LIST ? world.playerList : world.menuOptions;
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
                    room.managePlayersOpen = true;
                    FriendActions.showManagePlayers(world);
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
        world.teamId = ApiHelper.getStringAt(room.playerListData, "id");
        world.teamMembers = team;
        world.difficulty = room.chatMode;
        GameAssets.initWorld(world, RandomKt.Random(room.roomId != null ? room.roomId.longValue() : 0L), true);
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
        room.pendingText = stateSignature(world);
    }

    /** The server's verdict on the player's own shot or throw. */
    public static void handleHitResult(GameWorld world, JsonObject event, boolean thrown) {
        if ("true".equals(ApiHelper.getStringAt(event, "hit"))) {
            GameStateKt.playNamedSound(getDoubleField(event, "x"), getDoubleField(event, "y"), getDoubleField(event, "z"), world, thrown ? "arrow_impact_granny" : "granny_hit");
        }
    }

    /** The team escaped: who made it, then the round summary. */
    public static void onEscaped(GameWorld world, RoomState room, JsonObject event) {
        ArrayList names = new ArrayList();
        for (Object name : strings(event, "names")) {
            names.add(name);
        }
        String list = String.join(", ", names);
        world.showLocalizedMessage(names.contains(room.localPlayerName) ? "coop_escaped_together" : "left_behind", true, list);
        endMatch(world, room);
        SpectatorManager.onRoundEnded(world, event);
    }

    /** Everyone fell: the round's time and each player's statistics. */
    public static void onRoundOver(GameWorld world, RoomState room, JsonObject event) {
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
        world.showLocalizedMessage("item_taken_by_other", true, world.getLocalizedString(emitter != null ? emitter.nameKey : item));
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
