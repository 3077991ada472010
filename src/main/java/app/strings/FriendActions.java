/*
 * Builds the friend, chat and room-moderation menus and handles incoming chat, kick, ban and
 * friend-request events for an online room. Every method reads or updates the RoomState held by
 * GameWorld. currentItems holds the ban list as (id, name) pairs, playerListData holds the room's
 * player JSON, friendsData holds the friend lists, and managePlayersOpen marks whether the
 * manage-players list is showing. Server lists are turned into (Integer id, String name) pairs by
 * the same parsing used in parsePlayerList, and menus are shown as a Cell of labels together with
 * handlers that index into the same lists. handleBanEvent and refreshListView rebuild an open menu
 * in place when the ban list changes.
 */
package app.strings;

import app.account.ActionHandler;
import app.account.ChatLauncher;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.EmptySet;
import kotlin.Pair;
import kotlin.ranges.RangesKt;
import app.model.ConfigLambda;
import app.core.TaskRunnable;
import kotlin.text.StringsKt;
import com.melvato.granny.MainActivity;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonPrimitive;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class FriendActions {
    /**
     * Localization keys whose translated text announceChatUi hands to the chat screen, in this
     * order.
     */
    public static final List chatStringKeys = CollectionsKt.listOf(new String[]{"chat_messages", "chat_filter", "chat_filter_all", "chat_filter_chat", "chat_filter_room", "chat_filter_server", "chat_history", "chat_empty", "chat_type_here", "send_button", "close_button", "chat_join_room_to_type"});

    /**
     * Labels are built from the names in currentItems in list order, and the same pairs go to
     * ActionHandler, so row i acts on ban entry i.
     */
    public static final Cell bannedPlayersMenu(GameWorld gameWorld, RoomState state) {
        Iterable iterable = (Iterable) state.currentItems;
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            arrayList.add((String) ((Pair) it.next()).getSecond());
        }
        return new Cell(arrayList, new ActionHandler(2, iterable, gameWorld), new Callback2(gameWorld, 20));
    }

    public static final void openChat(GameWorld game) {
        // Opens the chat by sending an online request; the reply goes to the Callback built with
        // code 14.
        GameActions.sendOnlineRequest(game, new ConfigLambda(29), new Callback(game, 14));
    }

    public static final void sendChatMessage(GameWorld game, Function2 sendRequest, String text) {
        // The "sending" notice is shown before the request goes out. The ServerReplyHandler
        // receives the original text along with the server reply.
        game.showLocalizedMessage("sending", true);
        GameActions.sendOnlineRequest(game, sendRequest, new ServerReplyHandler(game, text, 3));
    }

    /**
     * Maps the server's friend error codes to localization keys; for example "not_friends" becomes
     * "not_friends_any_more". Any unknown code goes to ApiHelper.mapServerError.
     */
    public static final String friendErrorKey(String code) {
        switch (code) {
            case "already_friends":
                return "already_friends";
            case "not_found":
                return "friend_not_found";
            case "already_requested":
                return "already_requested";
            case "not_friends":
                return "not_friends_any_more";
            default:
                return ApiHelper.mapServerError(code);
        }
    }

    public static final void onFriendRequestReceived(GameWorld game, String name) {
        SoundManager.playSound(game.hudState, "sent_you_request", 6);
        game.showMessage(game.getLocalizedString("friend_request_received", name), false);
        RoomState roomState = game.roomState;
        // The unread counter is only bumped when a room state exists; the sound and message play
        // either way.
        if (roomState != null) {
            roomState.unreadCount++;
        }
    }

    /**
     * Lists the room's players other than the local one, then appends one extra label showing the
     * banned-player count. The labels therefore have one entry more than candidates, and the last
     * row stands for the banned list. For example, players A, B and the local player with two bans
     * give labels [A, B, banned_players(2)]. Players whose id is missing or not an integer are
     * dropped, and a missing "players" array gives only the banned row.
     */
    public static final Cell buildManagePlayersMenu(GameWorld game, RoomState roomState) {
        Iterable iterable;
        Iterable players = null;
        JsonObject jsonObject = roomState.playerListData;
        if (jsonObject != null) {
            JsonElement jsonElement = (JsonElement) jsonObject.get("players");
            if (jsonElement != null) {
                players = JsonElementKt.getJsonArray(jsonElement);
            }
        }
        if (players == null) {
            iterable = EmptyList.INSTANCE;
        } else {
            iterable = players;
        }
        ArrayList arrayList = new ArrayList();
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            JsonObject player = JsonElementKt.getJsonObject((JsonElement) it.next());
            String idText = ApiHelper.getStringAt(player, "id");
            Integer id;
            Pair stringEntry = null;
            if (idText != null && (id = StringsKt.toIntOrNull(idText)) != null) {
                String name = ApiHelper.getStringAt(player, "name");
                if (name == null) {
                    name = "";
                }
                stringEntry = new Pair(id, name);
            }
            if (stringEntry != null) {
                arrayList.add(stringEntry);
            }
        }
        ArrayList candidates = new ArrayList();
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            Object next = it2.next();
            // The local player is filtered out by id. While localPlayerId is still its default of
            // -1, no player is excluded unless one has id -1.
            if (((Number) ((Pair) next).getFirst()).intValue() != roomState.localPlayerId) {
                candidates.add(next);
            }
        }
        ArrayList displayLabels = new ArrayList(CollectionsKt.collectionSizeOrDefault(candidates, 10));
        Iterator it3 = candidates.iterator();
        while (it3.hasNext()) {
            displayLabels.add((String) ((Pair) it3.next()).getSecond());
        }
        List labels = CollectionsKt.plus(displayLabels, game.getLocalizedString("banned_players", ((List) roomState.currentItems).size()));
        // UserActionHandler receives candidates, not labels, so it can tell the extra
        // banned-players row apart by its index.
        return new Cell(labels, new UserActionHandler(candidates, game), new TaskRunnable(4, roomState, game));
    }

    public static final void onGameChatMessage(GameWorld gameWorld, RoomState roomState, JsonObject payload) {
        String name = ApiHelper.getStringAt(payload, "name");
        if (name == null) {
            name = "";
        }
        String text = ApiHelper.getStringAt(payload, "text");
        // A payload without "text" is ignored completely; nothing is logged or played.
        if (text != null) {
            String line = gameWorld.getLocalizedString("message_line", name, text);
            // The line is logged before the sender check, so the local player's own messages still
            // appear in the chat log.
            ChatLog.append(gameWorld.getChatLog(), "chat", line);
            String idText = ApiHelper.getStringAt(payload, "id");
            // A missing or non-numeric sender id is treated as another player's message, so it is
            // announced.
            if (idText != null) {
                Integer senderId = StringsKt.toIntOrNull(idText);
                int ownId = roomState.localPlayerId;
                // Own messages are not announced again
                if (senderId != null && senderId.intValue() == ownId) {
                    return;
                }
            }
            SoundManager.playSound(gameWorld.hudState, "gamechat", 6);
            gameWorld.audioSettings.speak(line, false);
            return;
        }
    }

    /**
     * Returns true only for the five event types it handles ("banned", "kicked", "banned_out",
     * "kicked_out", "bans") and false for any other type. "bans" replaces the stored ban list. The
     * "_out" events announce that someone else was removed. "kicked" and "banned" remove the local
     * player from the room.
     */
    public static final boolean handleBanEvent(GameWorld gameWorld, RoomState roomState, String type, JsonObject payload) {
        String messageId;
        int hashCode = type.hashCode();
        // "kicked" and "banned" concern the local player and leave this block; the "_out" variants concern someone else
        otherPlayer:
        {
            // The case labels are the String.hashCode values of the type names; the equals check
            // in each case guards against other strings with the same hash.
            switch (hashCode) {
                case -1396343010:
                    if (type.equals("banned")) {
                        break otherPlayer;
                    } else {
                        return false;
                    }
                case -1131623067:
                    if (type.equals("kicked")) {
                        break otherPlayer;
                    } else {
                        return false;
                    }
                case -1044275539:
                    if (type.equals("banned_out")) {
                        // A plain break leaves the switch but stays inside the labeled block, so
                        // control goes on to the announcement about another player.
                        break;
                    } else {
                        return false;
                    }
                case -451251852:
                    if (type.equals("kicked_out")) {
                        break;
                    } else {
                        return false;
                    }
                case 3016260:
                    if (type.equals("bans")) {
                        JsonElement jsonElement = (JsonElement) payload.get("list");
                        Iterable iterable = null;
                        if (jsonElement != null) {
                            iterable = JsonElementKt.getJsonArray(jsonElement);
                        }
                        Iterable items = iterable == null ? EmptyList.INSTANCE : iterable;
                        ArrayList arrayList = new ArrayList();
                        Iterator it = items.iterator();
                        while (it.hasNext()) {
                            JsonObject jsonObject = JsonElementKt.getJsonObject((JsonElement) it.next());
                            String idText = ApiHelper.getStringAt(jsonObject, "id");
                            Integer id;
                            Pair stringEntry = null;
                            if (idText != null && (id = StringsKt.toIntOrNull(idText)) != null) {
                                String name = ApiHelper.getStringAt(jsonObject, "name");
                                if (name == null) {
                                    name = "";
                                }
                                stringEntry = new Pair(id, name);
                            }
                            if (stringEntry != null) {
                                arrayList.add(stringEntry);
                            }
                        }
                        // The freshly parsed list replaces currentItems, which the banned-players
                        // menu and the banned count in the manage-players menu both read.
                        roomState.currentItems = arrayList;
                        // A dirty flag means the list was asked for on purpose. The flag is
                        // cleared, and the manage-players list is shown only if the game is still
                        // on the options screen. Otherwise any open list view is rebuilt in place.
                        if (roomState.banListDirty) {
                            roomState.banListDirty = false;
                            if (gameWorld.gameState == GameState.GAME_OPTIONS) {
                                showManagePlayers(gameWorld);
                            }
                            return true;
                        }
                        refreshListView(gameWorld);
                        return true;
                    } else {
                        return false;
                    }
                default:
                    return false;
            }
            SoundManager.playSound(gameWorld.hudState, "pll", 6);
            String by = ApiHelper.getStringAt(payload, "by");
            if (by == null) {
                by = "";
            }
            String nameValue = ApiHelper.getStringAt(payload, "name");
            String name = nameValue != null ? nameValue : "";
            // When the remover is the local player, the message uses the "you" form. For example,
            // "kicked_out" with by equal to localPlayerName gives you_kicked_x, and a "banned_out"
            // event gives you_banned_x.
            if (by.equals(roomState.localPlayerName) && type.equals("kicked_out")) {
                messageId = gameWorld.getLocalizedString("you_kicked_x", name);
            } else if (by.equals(roomState.localPlayerName)) {
                messageId = gameWorld.getLocalizedString("you_banned_x", name);
            } else {
                if (type.equals("kicked_out")) {
                    messageId = gameWorld.getLocalizedString("x_kicked_y", by, name);
                } else {
                    messageId = gameWorld.getLocalizedString("x_banned_y", by, name);
                }
            }
            // The same text goes to the room chat log and to the on-screen message.
            ChatLog.append(gameWorld.getChatLog(), "room", messageId);
            gameWorld.showMessage(messageId, false);
            return true;
        }
        SoundManager.playSound(gameWorld.hudState, "pll", 6);
        String messageKey = type.equals("kicked") ? "you_were_kicked" : "you_were_banned";
        // Unlike the other branch, "by" is read only when it is a JSON primitive, and payload is
        // checked for null first.
        JsonElement byElement = payload != null ? (JsonElement) payload.get("by") : null;
        JsonPrimitive byValue = byElement instanceof JsonPrimitive ? (JsonPrimitive) byElement : null;
        String byName = byValue != null ? byValue.getContent() : null;
        String message = gameWorld.getLocalizedString(messageKey, byName != null ? byName : "");
        ChatLog.append(gameWorld.getChatLog(), "room", message);
        // The match is left before the message is shown and the room menu reopened.
        if (roomState.inMatch) {
            OnlineMenuKt.leaveMatch(gameWorld, roomState);
        }
        gameWorld.showMessage(message, true);
        // Clearing playerListData makes the manage-players list empty and makes announceChatUi
        // treat the player as outside any room. Clearing managePlayersOpen stops refreshListView
        // from rebuilding that menu.
        roomState.playerListData = null;
        roomState.managePlayersOpen = false;
        OnlineMenuKt.showRoomMenu(gameWorld);
        return true;
    }

    public static final void showBannedPlayers(GameWorld game) {
        RoomState roomState = game.roomState;
        if (roomState == null) {
            return;
        }
        if (((List) roomState.currentItems).isEmpty()) {
            game.showLocalizedMessage("no_banned_players", true);
        } else {
            GameActions.showListMenu(game, game.getLocalizedString("banned_players_title"), bannedPlayersMenu(game, roomState));
        }
    }

    public static final void announceChatUi(GameWorld game) {
        RoomState roomState = game.roomState;
        if (roomState == null) {
            return;
        }
        MainActivity activity = game.activity;
        // The TalkBack hint is only a notice; the chat screen still opens when touch exploration
        // is off.
        if (!activity.isTouchExplorationOn()) {
            game.showLocalizedMessage("talkback_for_chat", true);
        }
        Iterable iterable = chatStringKeys;
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        // The LinkedHashMap keeps the order of chatStringKeys, and its initial capacity is at
        // least 16.
        LinkedHashMap strings = new LinkedHashMap(capacity < 16 ? 16 : capacity);
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            strings.put(str, game.getLocalizedString(str));
        }
        // Having player-list data is what counts as being in a room for the chat screen.
        boolean inRoom = roomState.playerListData != null;
        GameWorld activityGame = activity.game;
        String lang;
        // The language falls back to "en" when the activity has no game or that game has no
        // language code.
        if (activityGame == null || (lang = activityGame.languageCode) == null) {
            lang = "en";
        }
        // The chat screen is started through the activity's runOnUiThread with the localized
        // strings, the room flag and the language.
        activity.runOnUiThread(new ChatLauncher(activity, strings, inRoom, lang));
    }

    public static final void loadFriends(GameWorld game) {
        // Nothing is loaded without a room state; otherwise a loading notice is shown and the
        // reply goes to the Callback built with code 15.
        if (game.roomState == null) {
            return;
        }
        game.showLocalizedMessage("loading_friends", true);
        GameActions.sendOnlineRequest(game, new FriendsFetcher(), new Callback(game, 15));
    }

    /**
     * Reads the array under key and returns (id, name) pairs in array order. A missing key gives
     * an empty list, an entry whose id is missing or not integer text is skipped, and a missing
     * name becomes "". For example, [{"id":"7"},{"id":"x"}] gives [(7, "")].
     */
    public static final ArrayList parsePlayerList(JsonObject json, String key) {
        JsonElement jsonElement = (JsonElement) json.get(key);
        Iterable iterable = null;
        if (jsonElement != null) {
            iterable = JsonElementKt.getJsonArray(jsonElement);
        }
        Iterable items = iterable == null ? EmptyList.INSTANCE : iterable;
        ArrayList result = new ArrayList();
        Iterator it = items.iterator();
        while (it.hasNext()) {
            JsonObject entry = JsonElementKt.getJsonObject((JsonElement) it.next());
            String idText = ApiHelper.getStringAt(entry, "id");
            Integer id;
            Pair stringEntry = null;
            if (idText != null && (id = StringsKt.toIntOrNull(idText)) != null) {
                String name = ApiHelper.getStringAt(entry, "name");
                if (name == null) {
                    name = "";
                }
                stringEntry = new Pair(id, name);
            }
            if (stringEntry != null) {
                result.add(stringEntry);
            }
        }
        return result;
    }

    public static final void refreshListView(GameWorld game) {
        RoomState roomState = game.roomState;
        if (roomState == null) {
            return;
        }
        // The list is only rebuilt while a list view is showing and the manage-players flow is
        // open. Which list is showing is found by comparing the current title with each localized
        // title.
        if (game.gameState == GameState.LIST_VIEW && roomState.managePlayersOpen) {
            if (Intrinsics.areEqual(game.currentTitle, game.getLocalizedString("manage_players_title"))) {
                game.choiceDialog = buildManagePlayersMenu(game, roomState);
            } else if (Intrinsics.areEqual(game.currentTitle, game.getLocalizedString("banned_players_title"))) {
                // When the last ban is removed, the banned list would be empty, so the
                // manage-players list is shown instead.
                if (((List) roomState.currentItems).isEmpty()) {
                    showManagePlayers(game);
                    return;
                }
                game.choiceDialog = bannedPlayersMenu(game, roomState);
            } else {
                return;
            }
            int lastIndex = ((List) game.choiceDialog.initial).size() - 1;
            // Keeps the selection inside the rebuilt list. For example, index 4 with three rows
            // becomes 2. An empty list gives lastIndex -1, so the upper bound is raised to 0 and
            // coerceIn does not get a maximum below its minimum.
            game.selectedIndex = RangesKt.coerceIn(game.selectedIndex, 0, lastIndex < 0 ? 0 : lastIndex);
        }
    }

    public static final void showAddFriendMenu(GameWorld game, List people) {
        RoomState roomState = game.roomState;
        if (roomState == null) {
            return;
        }
        // people holds the online players as JSON objects; an empty list only shows a notice.
        if (people.isEmpty()) {
            game.showLocalizedMessage("nobody_online", true);
            return;
        }
        // Friend and outgoing-request ids come from friendsData. Without friendsData, both sets
        // are empty, so no label gets a suffix.
        JsonObject jsonObject = roomState.friendsData;
        Collection friendIds = null;
        if (jsonObject != null) {
            ArrayList friendEntries = parsePlayerList(jsonObject, "friends");
            ArrayList ids = new ArrayList(CollectionsKt.collectionSizeOrDefault(friendEntries, 10));
            Iterator it = friendEntries.iterator();
            while (it.hasNext()) {
                ids.add(Integer.valueOf(((Number) ((Pair) it.next()).getFirst()).intValue()));
            }
            friendIds = CollectionsKt.toSet(ids);
        }
        Collection emptySet = EmptySet.INSTANCE;
        if (friendIds == null) {
            friendIds = emptySet;
        }
        Collection requestedIds = null;
        if (jsonObject != null) {
            ArrayList outgoingEntries = parsePlayerList(jsonObject, "outgoing");
            ArrayList ids = new ArrayList(CollectionsKt.collectionSizeOrDefault(outgoingEntries, 10));
            Iterator it2 = outgoingEntries.iterator();
            while (it2.hasNext()) {
                ids.add(Integer.valueOf(((Number) ((Pair) it2.next()).getFirst()).intValue()));
            }
            requestedIds = CollectionsKt.toSet(ids);
        }
        if (requestedIds == null) {
            requestedIds = emptySet;
        }
        ArrayList labels = new ArrayList(CollectionsKt.collectionSizeOrDefault(people, 10));
        Iterator it3 = people.iterator();
        while (it3.hasNext()) {
            JsonObject person = (JsonObject) it3.next();
            String idText = ApiHelper.getStringAt(person, "id");
            Integer id = null;
            if (idText != null) {
                id = StringsKt.toIntOrNull(idText);
            }
            String name = ApiHelper.getStringAt(person, "name");
            if (name == null) {
                name = "";
            }
            String label = game.getLocalizedString("person_status", name, describePersonStatus(game, person));
            // A person who is already a friend gets only the friend suffix, even if a request to
            // them is also listed. A person with no usable id gets a null id, which is in neither
            // set.
            if (friendIds.contains(id)) {
                label = label + ". " + game.getLocalizedString("already_your_friend");
            } else if (requestedIds.contains(id)) {
                label = label + ". " + game.getLocalizedString("request_already_sent");
            }
            labels.add(label);
        }
        // The labels follow the order of people, and ActionHandler receives people itself, so row
        // i acts on person i.
        GameActions.showListMenu(game, game.getLocalizedString("add_friend_title"), new Cell(labels, new ActionHandler(4, people, game), new Callback2(game, 24)));
    }

    /**
     * Lists every friend from friendsData. A friend who appears in people shows that person's live
     * status, and any other friend is shown as offline. A positive unread count is appended to the
     * label. With no friends, only a notice is shown.
     */
    public static final void showAllFriends(GameWorld game, List people) {
        RoomState roomState = game.roomState;
        if (roomState == null) {
            return;
        }
        JsonObject jsonObject = roomState.friendsData;
        Iterable friendList = null;
        if (jsonObject != null) {
            JsonElement jsonElement = (JsonElement) jsonObject.get("friends");
            if (jsonElement != null) {
                friendList = JsonElementKt.getJsonArray(jsonElement);
            }
        }
        if (friendList == null) {
            friendList = EmptyList.INSTANCE;
        }
        ArrayList friends = new ArrayList(CollectionsKt.collectionSizeOrDefault(friendList, 10));
        Iterator it = friendList.iterator();
        while (it.hasNext()) {
            friends.add(JsonElementKt.getJsonObject((JsonElement) it.next()));
        }
        if (friends.isEmpty()) {
            game.showLocalizedMessage("no_friends_yet", true);
            return;
        }
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(people, 10));
        if (capacity < 16) {
            capacity = 16;
        }
        // Online players are indexed by integer id; a missing or non-numeric id becomes a null
        // key, and a later duplicate id overwrites an earlier one.
        LinkedHashMap onlineById = new LinkedHashMap(capacity);
        Iterator it2 = people.iterator();
        while (it2.hasNext()) {
            Object next = it2.next();
            JsonObject person = (JsonObject) next;
            JsonElement value = null;
            if (person != null) {
                value = (JsonElement) person.get("id");
            }
            JsonPrimitive primitive = value instanceof JsonPrimitive ? (JsonPrimitive) value : null;
            String content = null;
            if (primitive != null) {
                content = primitive.getContent();
            }
            onlineById.put(content != null ? StringsKt.toIntOrNull(content) : null, next);
        }
        ArrayList labels = new ArrayList(CollectionsKt.collectionSizeOrDefault(friends, 10));
        Iterator it3 = friends.iterator();
        while (it3.hasNext()) {
            JsonObject friend = (JsonObject) it3.next();
            String idText = ApiHelper.getStringAt(friend, "id");
            Integer id = null;
            if (idText != null) {
                id = StringsKt.toIntOrNull(idText);
            }
            String name = ApiHelper.getStringAt(friend, "name");
            if (name == null) {
                name = "";
            }
            String unreadText = ApiHelper.getStringAt(friend, "unread");
            Integer unreadValue;
            int unread;
            // A missing or non-numeric unread value counts as 0, so no new-messages suffix is
            // added.
            if (unreadText != null && (unreadValue = StringsKt.toIntOrNull(unreadText)) != null) {
                unread = unreadValue;
            } else {
                unread = 0;
            }
            JsonObject online = (JsonObject) onlineById.get(id);
            String label;
            if (online != null) {
                label = game.getLocalizedString("person_status", name, describePersonStatus(game, online));
            } else {
                label = game.getLocalizedString("person_status", name, game.getLocalizedString("status_offline"));
            }
            if (unread > 0) {
                label = label + ". " + game.getLocalizedString("new_messages", unread);
            }
            labels.add(label);
        }
        // FriendItemClickAction gets the friends list in label order plus the online people, with
        // mode 1.
        GameActions.showListMenu(game, game.getLocalizedString("all_friends_title"), new Cell(labels, new FriendItemClickAction(friends, game, people, 1), new Callback2(game, 26)));
    }

    public static final void showFriendRequests(GameWorld game) {
        RoomState roomState = game.roomState;
        if (roomState == null) {
            return;
        }
        JsonObject jsonObject = roomState.friendsData;
        // Without friendsData nothing is shown, not even the no-requests notice.
        if (jsonObject == null) {
            return;
        }
        List incoming = parsePlayerList(jsonObject, "incoming");
        List outgoing = parsePlayerList(jsonObject, "outgoing");
        if (incoming.isEmpty() && outgoing.isEmpty()) {
            game.showLocalizedMessage("no_friend_requests", true);
            return;
        }
        ArrayList incomingLabels = new ArrayList(CollectionsKt.collectionSizeOrDefault(incoming, 10));
        Iterator it = incoming.iterator();
        while (it.hasNext()) {
            Object fromName = ((Pair) it.next()).getSecond();
            incomingLabels.add(game.getLocalizedString("request_from", fromName));
        }
        ArrayList outgoingLabels = new ArrayList(CollectionsKt.collectionSizeOrDefault(outgoing, 10));
        Iterator it2 = outgoing.iterator();
        while (it2.hasNext()) {
            Object toName = ((Pair) it2.next()).getSecond();
            outgoingLabels.add(game.getLocalizedString("request_to", toName));
        }
        // Incoming labels come first and outgoing labels after them. Row i is therefore incoming
        // entry i when i is below incoming.size(), and an outgoing entry otherwise.
        // FriendItemClickAction receives both lists with mode 0.
        List labels = CollectionsKt.plus(incomingLabels, outgoingLabels);
        GameActions.showListMenu(game, game.getLocalizedString("friend_requests_title"), new Cell(labels, new FriendItemClickAction(incoming, game, outgoing, 0), new Callback2(game, 25)));
    }

    public static final void showManagePlayers(GameWorld game) {
        RoomState roomState = game.roomState;
        if (roomState == null) {
            return;
        }
        // Setting the flag before showing the menu lets refreshListView and handleBanEvent rebuild
        // this list when updates arrive.
        roomState.managePlayersOpen = true;
        GameActions.showListMenu(game, game.getLocalizedString("manage_players_title"), buildManagePlayersMenu(game, roomState));
    }

    /**
     * Builds "status, platform" from two localized keys, using "menu" and "android" for missing
     * fields. For example, status "playing" with no platform gives the text for status_playing,
     * then ", ", then the text for platform_android.
     */
    public static final String describePersonStatus(GameWorld game, JsonObject json) {
        String key;
        String status = ApiHelper.getStringAt(json, "status");
        String str = game.getLocalizedString("status_".concat(status == null ? "menu" : status));
        String platform = ApiHelper.getStringAt(json, "platform");
        StringBuilder sb = new StringBuilder();
        sb.append((Object) str);
        sb.append(", ");
        if (platform == null) {
            key = "android";
        } else {
            key = platform;
        }
        sb.append(game.getLocalizedString("platform_".concat(key)));
        return sb.toString();
    }
}
