/*
 * Defers one piece of client work behind the a() method of p.a_2. In mode 0 it either shows the
 * prompt for a form or, once the form map exists, turns it into a request passed to
 * GameActions.sendOnlineRequest. In mode 1 it parses one JSON message from the server and applies
 * it to the GameWorld and its RoomState. A mode 1 message acts only while the captured RoomState
 * is still world.roomState, so messages for a replaced room are dropped. The "t" field picks the
 * handler: FriendActions.handleBanEvent first, then four social types, then a large switch over
 * room and game types. Those handlers share state, such as the down positions that "down" records
 * and that "out" and "revived" remove.
 */
package app.strings;

import kotlin.Pair;
import kotlin.Result;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

import app.account.ActionHandler;
import app.account.VoiceFilter;
import app.feedback.SendFeedbackAction;
import app.model.ConfigLambda;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs one deferred piece of work, chosen by mode: either sending an outgoing feedback, reply or
 * private message, or applying one server message to the current room. a() always returns Unit.INSTANCE.
 */
public final class RoomEventHandler implements p.a_2 {
    // 0: send a pending feedback, reply or private message; 1: handle a server message for the room
    public final int mode;
    /**
     * In mode 0 this is a Map of form fields, or null. In mode 1 it is a Ref.ObjectRef whose element is
     * read as the RoomState the message was meant for.
     */
    public final Object payload;
    /**
     * In mode 0 this names the form kind and is compared with "pm", "feedback" and "reply" as
     * given, with no trimming or case folding, so "PM" matches nothing. In mode 1 it holds the raw
     * server message that a() parses as JSON. When a mode 0 payload is non-null, text must not be
     * null, because sendMessage calls hashCode() on it.
     */
    public final String text;
    /**
     * The game world that both modes read and write. Mode 1 also compares its roomState with the
     * captured one before applying anything.
     */
    public final GameWorld world;

    /**
     * Builds a mode 0 task. A null payload makes a() show the prompt for the form named by text,
     * and a non-null map makes it send that form. The parameter order (Map, String, GameWorld) is
     * what tells this constructor apart from the mode 1 one.
     */
    public RoomEventHandler(Map payload, String text, GameWorld world) {
        mode = 0;
        this.payload = payload;
        this.text = text;
        this.world = world;
    }

    /**
     * Builds a mode 1 task from a reference cell and the message text. The cell's element is read
     * only when a() runs, so whatever RoomState is in the cell at that moment is what gets
     * compared with world.roomState.
     */
    public RoomEventHandler(Ref.ObjectRef payload, GameWorld world, String text) {
        mode = 1;
        this.payload = payload;
        this.world = world;
        this.text = text;
    }

    /**
     * Handles mode 0 and returns Unit.INSTANCE whether or not anything was shown or sent. A null
     * payload means the form is not filled in yet, so only a prompt is shown. Otherwise the form
     * map is wrapped into a request object chosen by text and handed to
     * GameActions.sendOnlineRequest, together with a callback object built from the world.
     */
    private final Object sendMessage() {
        Object payload = this.payload;
        String text = this.text;
        GameWorld world = this.world;
        if (payload == null) {
            // For "pm" the prompt is the second element of roomState.lastTarget. It is shown as it
            // is, not looked up as a localized key.
            if (Intrinsics.areEqual(text, "pm")) {
                List entries = FriendActions.chatStringKeys;
                RoomState roomState = world.roomState;
                // The pm prompt needs both a current room state and a lastTarget. If either
                // is missing, nothing is shown.
                if (roomState != null) {
                    Pair target = roomState.lastTarget;
                    if (target != null) {
                        world.showMessage((String) target.getSecond(), true);
                    }
                }
            } else {
                // Any text other than "pm" lands here. "feedback" shows the send_feedback string.
                // Every other value, including "reply" and a null text, shows add_reply.
                world.showMessage(world.getLocalizedString(Intrinsics.areEqual(text, "feedback") ? "send_feedback" : "add_reply"), true);
            }
        } else {
            // The "sending" notice is shown before text is matched. So it also appears when no
            // request follows, for example for "reply" while pendingReplyId is null, or for a kind
            // that matches none of the three.
            world.showLocalizedMessage("sending", true);
            // The kind is found by comparing text.hashCode() with the hash codes of the known
            // kinds and then confirming with equals. A different string that happens to share a
            // hash therefore sends nothing.
            int hashCode = text.hashCode();
            if (hashCode != -191501435) {
                if (hashCode != 3581) {
                    if (hashCode == 108401386 && text.equals("reply")) {
                        // A reply needs the id stored in world.pendingReplyId; with no id, the
                        // filled form is dropped without a request. The same id goes into both the
                        // request object built from the form and the callback object built from
                        // the world.
                        Integer num = world.pendingReplyId;
                        if (num != null) {
                            int intValue = num;
                            GameActions.sendOnlineRequest(world, new FeedbackReplyAction(intValue, (Map) payload), new FeedbackReplyAction(world, intValue));
                        }
                    }
                } else if (text.equals("pm")) {
                    // A missing "message" entry is sent as an empty string; the request is not
                    // skipped.
                    String message = (String) ((Map) payload).get("message");
                    if (message == null) {
                        message = "";
                    }
                    List entries = FriendActions.chatStringKeys;
                    RoomState roomState = world.roomState;
                    if (roomState != null) {
                        Pair target = roomState.lastTarget;
                        // The private message goes to the room's lastTarget. When there is
                        // no room state or no such player, the form is dropped.
                        if (target != null) {
                            // The request and the callback are both given the same Pair read from
                            // lastTarget now. A later change of roomState.lastTarget does not
                            // affect them.
                            GameActions.sendOnlineRequest(world, new ActionHandler(3, target, message), new FriendRequestAction(world, target, 2));
                        }
                    }
                }
            } else if (text.equals("feedback")) {
                // Feedback passes the whole payload map into SendFeedbackAction, while "pm" takes
                // only the "message" entry. The callback here is a BooleanCallback built from
                // world.
                GameActions.sendOnlineRequest(world, new SendFeedbackAction(payload), new BooleanCallback(world, 5));
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * Entry point for both modes: mode 0 goes to sendMessage, and any other mode value is handled
     * as a server message. A message must pass these gates in order before dispatch: the captured
     * room state exists, it is still current, the text parses to a JSON object, "t" is present,
     * and the ban handler does not consume it.
     */
    @Override
    public final Object a() {
        // Shared empty fallback for arrays the message may omit ("list", "items", "parts",
        // "rooms"), so the loops below simply run zero times.
        EmptyList emptyList = EmptyList.INSTANCE;
        switch (mode) {
            case 0:
                return sendMessage();
            default: {
                String text = this.text;
                // Only mode 1 reaches this cast, and the mode 1 constructor is the only one that
                // stores a Ref.ObjectRef. A null element means there is no room state to apply the
                // message to, so the message is ignored.
                RoomState roomState = (RoomState) ((Ref.ObjectRef) payload).element;
                if (roomState != null) {
                    GameWorld world = this.world;
                    // This is a reference comparison. If world.roomState has been replaced or
                    // cleared since the message was captured, the message is dropped, even if the
                    // new state holds equal data.
                    if (world.roomState == roomState) {
                        Object parsed;
                        // Both a syntax error and a top-level value that is not a JSON object,
                        // such as an array or a bare string, throw inside this try, because
                        // getJsonObject rejects non-objects. Either failure becomes a
                        // Result.Failure and then a null event, so bad text is ignored and nothing
                        // is thrown out of a().
                        try {
                            parsed = JsonElementKt.getJsonObject(Json.Default.parseToJsonElement(text));
                        } catch (Throwable e) {
                            parsed = new Result.Failure(e);
                        }
                        JsonObject event = (JsonObject) (parsed instanceof Result.Failure ? null : parsed);
                        if (event != null) {
                            // The "t" field drives all dispatch below; a message without it is
                            // ignored.
                            String type = ApiHelper.getStringAt(event, "t");
                            // FriendActions.handleBanEvent sees every typed message first. When it
                            // returns true, the message counts as consumed and none of the
                            // handlers below run, even for types they also know.
                            if (type != null && !FriendActions.handleBanEvent(world, roomState, type, event)) {
                                // This name is used by the four social types, with an empty string
                                // as default. Most room cases below read "name" again themselves,
                                // with the same default.
                                String name = ApiHelper.getStringAt(event, "name");
                                if (name == null) {
                                    name = "";
                                }
                                // First stage: the social types are matched by hash and then by
                                // equals, as in sendMessage. A matched social type sets handled to
                                // 1 and skips the room switch, so a type is processed by at most
                                // one stage.
                                int hashCode = type.hashCode();
                                // set to 1 when a social event was handled
                                int handled;
                                if (hashCode != -889772562) {
                                    // Social notices play through world.hudState, while most room
                                    // notices below use world.getSoundPlayer().
                                    SoundManager hud = world.hudState;
                                    if (hashCode != 3581) {
                                        if (hashCode != 117694) {
                                            // friend_accepted plays the acceptedrequest sound and
                                            // fills the sender's name into
                                            // friend_request_accepted.
                                            if (hashCode == 728553512 && type.equals("friend_accepted")) {
                                                SoundManager.playSound(hud, "acceptedrequest", 6);
                                                world.showMessage(world.getLocalizedString("friend_request_accepted", name), false);
                                                handled = 1;
                                            } else {
                                                handled = 0;
                                            }
                                        } else if (type.equals("who")) {
                                            // A "who" reply goes to the callback stored in
                                            // roomState.pendingHandler, as a list of JSON objects.
                                            // The field is cleared before invoke, so each stored
                                            // callback runs at most once. A later "who" with no
                                            // callback waiting is consumed without effect, because
                                            // handled is set to 1 either way.
                                            Function1 listCallback = roomState.pendingHandler;
                                            if (listCallback != null) {
                                                roomState.pendingHandler = null;
                                                JsonElement listElement = (JsonElement) event.get("list");
                                                Iterable iterable;
                                                // A missing "list" gives the callback an empty list.
                                                // A "list" that is not an array, or an entry that is
                                                // not an object, throws from getJsonArray or
                                                // getJsonObject; this is outside the parse try, so
                                                // the exception leaves a().
                                                if (listElement != null) {
                                                    iterable = JsonElementKt.getJsonArray(listElement);
                                                } else {
                                                    iterable = null;
                                                }
                                                if (iterable == null) {
                                                    iterable = emptyList;
                                                }
                                                ArrayList arrayList = new ArrayList<>(d.h_2.I(iterable, 10));
                                                for (JsonElement element : (Iterable<JsonElement>) iterable) {
                                                    arrayList.add(JsonElementKt.getJsonObject(element));
                                                }
                                                listCallback.invoke(arrayList);
                                            }
                                            handled = 1;
                                        } else {
                                            handled = 0;
                                        }
                                    } else if (type.equals("pm")) {
                                        // An incoming pm plays the "pm" sound and shows
                                        // pm_received with two values, the sender's name and the
                                        // text, each empty when absent. Nothing is written to the
                                        // chat log for it.
                                        String pmText = ApiHelper.getStringAt(event, "text");
                                        String message = pmText == null ? "" : pmText;
                                        SoundManager.playSound(hud, "pm", 6);
                                        world.showMessage(world.getLocalizedString("pm_received", name, message), false);
                                        handled = 1;
                                    } else {
                                        handled = 0;
                                    }
                                } else if (type.equals("friend_request")) {
                                    // Only the sender's name is passed to
                                    // FriendActions.onFriendRequestReceived; no other field of the
                                    // message is used.
                                    FriendActions.onFriendRequestReceived(world, name);
                                    handled = 1;
                                } else {
                                    handled = 0;
                                }
                                // Second stage: every type the social stage did not take goes to
                                // this switch. Each case value is the hash code of the type string
                                // that the case then confirms with equals. A hash match whose
                                // equals fails, and any type with no case, fall to break, so
                                // unknown types are ignored without error.
                                if (handled == 0) {
                                    int eventHash = type.hashCode();
                                    // roomOptions maps a player id to that player's Seat, and
                                    // pendingMessages maps a player id to the x, y, z where that
                                    // player went down. "down" fills the second map, and "out" and
                                    // "revived" remove from it.
                                    LinkedHashMap roomOptions = roomState.roomOptions;
                                    LinkedHashMap positions = roomState.pendingMessages;
                                    switch (eventHash) {
                                        case -2132551719:
                                            if (!type.equals("spectate")) {
                                                break;
                                            }
                                            // The whole message goes to
                                            // SpectatorManager.startSpectating; none of its fields
                                            // are read here.
                                            SpectatorManager.startSpectating(world, roomState, event);
                                            break;
                                        case -1998712879:
                                            if (!type.equals("spotted")) {
                                                break;
                                            }
                                            // No field of a spotted message is used; it only
                                            // queues a PLAYER_SPOTTED TypedData through
                                            // world.processEvents.
                                            world.processEvents(P.m_2.q(new TypedData("PLAYER_SPOTTED", null, null, null, 14)));
                                            break;
                                        case -1941230026: {
                                            if (!type.equals("reconnected")) {
                                                break;
                                            }
                                            // reconnected only shows player_back with the name;
                                            // nothing in the room state changes.
                                            String playerName = ApiHelper.getStringAt(event, "name");
                                            world.showMessage(world.getLocalizedString("player_back", playerName == null ? "" : playerName), false);
                                            break;
                                        }
                                        case -1897185151: {
                                            if (!type.equals("started")) {
                                                break;
                                            }
                                            // The "room" object replaces roomState.playerListData,
                                            // or clears it when absent. Its "difficulty" becomes
                                            // chatMode, which defaults to "normal" when either the
                                            // room or the field is missing.
                                            JsonElement roomElement = (JsonElement) event.get("room");
                                            JsonObject roomData;
                                            if (roomElement != null) {
                                                roomData = JsonElementKt.getJsonObject(roomElement);
                                            } else {
                                                roomData = null;
                                            }
                                            roomState.playerListData = roomData;
                                            String difficulty;
                                            if (roomData == null || (difficulty = ApiHelper.getStringAt(roomData, "difficulty")) == null) {
                                                difficulty = "normal";
                                            }
                                            roomState.chatMode = difficulty;
                                            String seed = ApiHelper.getStringAt(event, "seed");
                                            // The seed is parsed as a long. A missing or
                                            // non-numeric seed, such as "abc", sets the room id to
                                            // null rather than failing.
                                            roomState.setRoomId(seed != null ? StringsKt.toLongOrNull(seed) : null);
                                            roomState.closeManagePlayers();
                                            // The log line and startCoopGame are skipped while
                                            // sendingInProgress is set. The room data, difficulty
                                            // and id above are stored either way, and
                                            // closeManagePlayers always runs first.
                                            if (!roomState.sendingInProgress) {
                                                ChatLog.append(world.getChatLog(), "room", world.getLocalizedString("log_game_started"));
                                                OnlineMenuKt.startCoopGame(world, roomState);
                                            }
                                            break;
                                        }
                                        case -1548612125: {
                                            if (!type.equals("offline")) {
                                                break;
                                            }
                                            // online and offline use the login sounds and write to
                                            // the "server" chat channel, while joined and left
                                            // write to "room". Each also shows the same text on
                                            // screen.
                                            SoundManager.playSound(world.getSoundPlayer(), "login_off", 6);
                                            String playerName = ApiHelper.getStringAt(event, "name");
                                            String localizedString = world.getLocalizedString("player_disconnected", playerName == null ? "" : playerName);
                                            ChatLog.append(world.getChatLog(), "server", localizedString);
                                            world.showMessage(localizedString, false);
                                            break;
                                        }
                                        case -1513117932: {
                                            if (!type.equals("not_driver")) {
                                                break;
                                            }
                                            // not_driver shows only_driver_starts with the name.
                                            String playerName = ApiHelper.getStringAt(event, "name");
                                            world.showMessage(world.getLocalizedString("only_driver_starts", playerName == null ? "" : playerName), true);
                                            break;
                                        }
                                        case -1464627197:
                                            if (!type.equals("escaped")) {
                                                break;
                                            }
                                            // While reconnectPending is set, an "escaped" message
                                            // resets the sending state and ends the round through
                                            // SpectatorManager.onRoundEnded; otherwise it goes to
                                            // OnlineMenuKt.onEscaped. The same message type takes
                                            // one of two unrelated paths depending on that flag.
                                            if (roomState.reconnectPending) {
                                                roomState.resetSending();
                                                SpectatorManager.onRoundEnded(world, event);
                                                break;
                                            }
                                            OnlineMenuKt.onEscaped(world, roomState, event);
                                            break;
                                        case -1381388741: {
                                            if (!type.equals("disconnected")) {
                                                break;
                                            }
                                            // Unlike "offline", a disconnected message plays no
                                            // sound and writes nothing to the chat log.
                                            String playerName = ApiHelper.getStringAt(event, "name");
                                            world.showMessage(world.getLocalizedString("player_lost_connection", playerName == null ? "" : playerName), false);
                                            break;
                                        }
                                        case -1367608793:
                                            if (!type.equals("car_ok")) {
                                                break;
                                            }
                                            // refreshingCar is true exactly while
                                            // GameAssets.refreshCarState runs for a car_ok
                                            // message. With no finally block, an exception from
                                            // that call would leave the flag true.
                                            world.refreshingCar = true;
                                            GameAssets.refreshCarState(world);
                                            world.refreshingCar = false;
                                            break;
                                        case -1367511940: {
                                            if (!type.equals("caught")) {
                                                break;
                                            }
                                            // The local branch needs an "id" that parses to the
                                            // value of getLocalPlayerId(). A missing id, an id
                                            // such as "x" that does not parse, or another player's
                                            // id all fall through to the granny_caught_x message
                                            // with the name.
                                            String idText = ApiHelper.getStringAt(event, "id");
                                            if (idText != null) {
                                                Integer parsedId = StringsKt.toIntOrNull(idText);
                                                int localPlayerId = roomState.getLocalPlayerId();
                                                if (parsedId != null && parsedId.intValue() == localPlayerId) {
                                                    String catchesText = ApiHelper.getStringAt(event, "catches");
                                                    Integer catches;
                                                    int catchCount;
                                                    // The new count comes from "catches" when it is
                                                    // numeric. Otherwise it is one more than
                                                    // getPlayerLimit(): with a current value of 2 and no
                                                    // catches field, playerLimit becomes 3.
                                                    if (catchesText != null && (catches = StringsKt.toIntOrNull(catchesText)) != null) {
                                                        catchCount = catches;
                                                    } else {
                                                        catchCount = roomState.getPlayerLimit() + 1;
                                                    }
                                                    roomState.playerLimit = catchCount;
                                                    // The fall effect plays unless "fell" is exactly
                                                    // "true"; a missing field or "TRUE" still plays it.
                                                    if (!Intrinsics.areEqual(ApiHelper.getStringAt(event, "fell"), "true")) {
                                                        GameAssets.playFallEffect(world);
                                                    }
                                                    break;
                                                }
                                            }
                                            String playerName = ApiHelper.getStringAt(event, "name");
                                            world.showMessage(world.getLocalizedString("granny_caught_x", playerName == null ? "" : playerName), true);
                                            break;
                                        }
                                        case -1335395429: {
                                            if (!type.equals("denied")) {
                                                break;
                                            }
                                            // Each entry of "items" is taken as a primitive's
                                            // content, so the number 5 and the string "5" both
                                            // become "5". A non-primitive entry throws from
                                            // getJsonPrimitive outside the parse try. The names
                                            // are collected first and then passed one at a time,
                                            // in array order, to OnlineMenuKt.onItemTakenByOther.
                                            JsonElement itemsElement = (JsonElement) event.get("items");
                                            Iterable iterable;
                                            if (itemsElement != null) {
                                                iterable = JsonElementKt.getJsonArray(itemsElement);
                                            } else {
                                                iterable = null;
                                            }
                                            if (iterable == null) {
                                                iterable = emptyList;
                                            }
                                            ArrayList items = new ArrayList<>(d.h_2.I(iterable, 10));
                                            for (JsonElement element : (Iterable<JsonElement>) iterable) {
                                                items.add(JsonElementKt.getJsonPrimitive(element).getContent());
                                            }
                                            int size = items.size();
                                            int index = 0;
                                            while (index < size) {
                                                Object item = items.get(index);
                                                index++;
                                                OnlineMenuKt.onItemTakenByOther(world, (String) item);
                                            }
                                            break;
                                        }
                                        case -1323526104: {
                                            if (!type.equals("driver")) {
                                                break;
                                            }
                                            // When the id matches the local player, you_drive is
                                            // shown. Any other, missing or unparseable id shows
                                            // x_drives with the name.
                                            String idText = ApiHelper.getStringAt(event, "id");
                                            if (idText != null) {
                                                Integer parsedId = StringsKt.toIntOrNull(idText);
                                                int localPlayerId = roomState.getLocalPlayerId();
                                                if (parsedId != null && parsedId.intValue() == localPlayerId) {
                                                    world.showLocalizedMessage("you_drive", false);
                                                    break;
                                                }
                                            }
                                            String playerName = ApiHelper.getStringAt(event, "name");
                                            world.showMessage(world.getLocalizedString("x_drives", playerName == null ? "" : playerName), false);
                                            break;
                                        }
                                        case -1154529463: {
                                            if (!type.equals("joined")) {
                                                break;
                                            }
                                            // joined plays "plj", writes player_joined_room to the
                                            // "room" channel and shows the same text.
                                            SoundManager.playSound(world.getSoundPlayer(), "plj", 6);
                                            String playerName = ApiHelper.getStringAt(event, "name");
                                            String localizedString = world.getLocalizedString("player_joined_room", playerName == null ? "" : playerName);
                                            ChatLog.append(world.getChatLog(), "room", localizedString);
                                            world.showMessage(localizedString, false);
                                            break;
                                        }
                                        case -1151246745:
                                            if (!type.equals("revive_failed")) {
                                                break;
                                            }
                                            world.showLocalizedMessage("revive_failed", true);
                                            break;
                                        case -1087262826:
                                            if (!type.equals("throw_result")) {
                                                break;
                                            }
                                            // throw_result and shot_result share
                                            // OnlineMenuKt.handleHitResult and differ only in the
                                            // flag: true here, false for shot_result.
                                            OnlineMenuKt.handleHitResult(world, event, true);
                                            break;
                                        case -1012222381: {
                                            if (!type.equals("online")) {
                                                break;
                                            }
                                            SoundManager.playSound(world.getSoundPlayer(), "login_in", 6);
                                            String playerName = ApiHelper.getStringAt(event, "name");
                                            String localizedString = world.getLocalizedString("player_connected", playerName == null ? "" : playerName);
                                            ChatLog.append(world.getChatLog(), "server", localizedString);
                                            world.showMessage(localizedString, false);
                                            break;
                                        }
                                        case -977371778: {
                                            if (!type.equals("puddle")) {
                                                break;
                                            }
                                            // Each puddle is appended to world.getPuddles() as a
                                            // Placement at the message's x, y and z, with 6.0 as
                                            // the fourth value. Nothing in this method removes
                                            // older entries.
                                            world.getPuddles().add(new Placement(OnlineMenuKt.getDoubleField(event, "x"), OnlineMenuKt.getDoubleField(event, "y"), OnlineMenuKt.getDoubleField(event, "z"),
                                                    6.0));
                                            break;
                                        }
                                        case -899072212:
                                            if (!type.equals("watcher_joined")) {
                                                break;
                                            }
                                            // watcher_joined and watcher_left share
                                            // SpectatorManager.announceWatcher and differ only in
                                            // the final flag.
                                            SpectatorManager.announceWatcher(world, roomState, event, true);
                                            break;
                                        case -733576941:
                                            if (!type.equals("server_restart")) {
                                                break;
                                            }
                                            // server_restart leaves the room with the
                                            // server_restarting text as the reason. cheat_kicked,
                                            // maintenance and two error codes below do the same
                                            // with their own texts.
                                            OnlineMenuKt.leaveRoom(world, roomState, world.getLocalizedString("server_restarting"));
                                            break;
                                        case -532728662:
                                            if (!type.equals("watcher_left")) {
                                                break;
                                            }
                                            SpectatorManager.announceWatcher(world, roomState, event, false);
                                            break;
                                        case -493567566:
                                            if (!type.equals("players")) {
                                                break;
                                            }
                                            // The whole players message goes to
                                            // OnlineMenuKt.applyRoomUpdate.
                                            OnlineMenuKt.applyRoomUpdate(world, roomState, event);
                                            break;
                                        case -435913470:
                                            if (!type.equals("shot_result")) {
                                                break;
                                            }
                                            OnlineMenuKt.handleHitResult(world, event, false);
                                            break;
                                        case -150810242: {
                                            if (!type.equals("granny_event")) {
                                                break;
                                            }
                                            // A granny_event without "type" is ignored. Entries of
                                            // "pos" whose content is not a number are skipped, so
                                            // ["1", "a", "2"] yields 1.0 and 2.0. The remaining
                                            // values, with no length check, are turned into the
                                            // double[] passed in TypedData.
                                            String eventType = ApiHelper.getStringAt(event, "type");
                                            if (eventType == null) {
                                                break;
                                            }
                                            JsonElement posElement = (JsonElement) event.get("pos");
                                            double[] position;
                                            if (posElement != null) {
                                                JsonArray posArray = JsonElementKt.getJsonArray(posElement);
                                                ArrayList coords = new ArrayList<>();
                                                for (Iterator iterator = posArray.iterator(); iterator.hasNext();) {
                                                    JsonElement element = (JsonElement) iterator.next();
                                                    Double value = StringsKt.toDoubleOrNull(JsonElementKt.getJsonPrimitive(element).getContent());
                                                    if (value != null) {
                                                        coords.add(value);
                                                    }
                                                }
                                                position = d.f_2.d0(coords);
                                            } else {
                                                position = null;
                                            }
                                            String emitterId = ApiHelper.getStringAt(event, "id");
                                            // The event is queued with its "id" and "trap" fields,
                                            // as nulls when missing, before the cache below is
                                            // touched.
                                            world.processEvents(CollectionsKt.listOf(new TypedData(eventType, emitterId, ApiHelper.getStringAt(event, "trap"), position)));
                                            // If the id names a world object, a cache entry is
                                            // written for every door that getDoorsById returns for
                                            // that object's priority, or for the object alone when
                                            // that list is empty. roomState.playerCache is keyed
                                            // by emitter id, so a later event replaces the entry
                                            // for the same emitter.
                                            Emitter findEmitter = world.getWorld().getObjectById(emitterId);
                                            if (findEmitter != null) {
                                                ArrayList<Emitter> related = world.getWorld().getDoorsById(findEmitter.priority);
                                                for (Emitter emitter : related.isEmpty() ? CollectionsKt.listOf(findEmitter) : related) {
                                                    roomState.playerCache.put(emitter.getEmitterId(), GameAssets.createCacheEntry(emitter));
                                                }
                                            }
                                            break;
                                        }
                                        case -146076443:
                                            if (!type.equals("round_over")) {
                                                break;
                                            }
                                            // The whole round_over message goes to
                                            // OnlineMenuKt.onRoundOver.
                                            OnlineMenuKt.onRoundOver(world, roomState, event);
                                            break;
                                        case -11825408: {
                                            if (!type.equals("car_wait")) {
                                                break;
                                            }
                                            // carWaiting is cleared before the names are read.
                                            // car_waiting_for is shown with the entries of
                                            // "names", or with an empty string when the array is
                                            // missing.
                                            world.carWaiting = false;
                                            JsonElement namesElement = (JsonElement) event.get("names");
                                            String names;
                                            if (namesElement == null || (names = d.f_2.T(JsonElementKt.getJsonArray(namesElement), ", ", null, null,
                                                    new ConfigLambda(16), 30)) == null) {
                                                names = "";
                                            }
                                            world.showMessage(world.getLocalizedString("car_waiting_for", names), true);
                                            break;
                                        }
                                        case 98260: {
                                            if (!type.equals("car")) {
                                                break;
                                            }
                                            JsonElement partsElement = (JsonElement) event.get("parts");
                                            List parts;
                                            if (partsElement != null) {
                                                parts = JsonElementKt.getJsonArray(partsElement);
                                            } else {
                                                parts = null;
                                            }
                                            // Parts are only ever added here, so carPartsInstalled grows
                                            // over successive "car" events. A missing "parts"
                                            // array adds nothing.
                                            for (JsonElement part : (Iterable<JsonElement>) (parts == null ? emptyList : parts)) {
                                                // Each part's content becomes a key set to TRUE, so
                                                // a part name that repeats just sets the same key
                                                // again.
                                                world.carPartsInstalled.put(JsonElementKt.getJsonPrimitive(part).getContent(), Boolean.TRUE);
                                            }
                                            // carKeyInserted is true only when "key" is a
                                            // primitive whose content is "true". A missing key, an
                                            // object, or JSON null (whose content is "null") all
                                            // clear it, so each car message sets the flag afresh.
                                            JsonElement keyElement = (JsonElement) event.get((new String[]{"key"})[0]);
                                            JsonPrimitive keyPrimitive;
                                            if (keyElement instanceof JsonPrimitive) {
                                                keyPrimitive = (JsonPrimitive) keyElement;
                                            } else {
                                                keyPrimitive = null;
                                            }
                                            world.carKeyInserted = Intrinsics.areEqual(keyPrimitive != null ? keyPrimitive.getContent() : null, "true");
                                            // The signature is taken after carPartsInstalled and
                                            // carKeyInserted are updated, so pendingText reflects
                                            // this event.
                                            String signature = OnlineMenuKt.stateSignature(world);
                                            roomState.pendingText = signature;
                                            break;
                                        }
                                        case 110414: {
                                            if (!type.equals("out")) {
                                                break;
                                            }
                                            // An "out" message whose id is missing or unparseable
                                            // changes nothing. Otherwise the player's down
                                            // position is dropped and the seat, if one is
                                            // recorded, is made visible. The local player gets
                                            // chatEnabled and you_are_out; other players produce
                                            // player_out with the name.
                                            String idText = ApiHelper.getStringAt(event, "id");
                                            if (idText != null) {
                                                Integer parsedId = StringsKt.toIntOrNull(idText);
                                                if (parsedId != null) {
                                                    int playerId = parsedId;
                                                    positions.remove(parsedId);
                                                    Seat seat = (Seat) roomOptions.get(parsedId);
                                                    if (seat != null) {
                                                        seat.visible = true;
                                                    }
                                                    if (playerId == roomState.getLocalPlayerId()) {
                                                        roomState.chatEnabled = true;
                                                        world.showLocalizedMessage("you_are_out", true);
                                                        break;
                                                    }
                                                    String playerName = ApiHelper.getStringAt(event, "name");
                                                    world.showMessage(world.getLocalizedString("player_out", playerName == null ? "" : playerName), true);
                                                }
                                            }
                                            break;
                                        }
                                        case 113797: {
                                            if (!type.equals("sfx")) {
                                                break;
                                            }
                                            // A sound without a name is ignored. While
                                            // reconnectPending is set, a sound whose "by" id
                                            // equals roomState.lastMessageId is skipped, for
                                            // example by "7" with lastMessageId 7. If
                                            // lastMessageId is null, a missing or non-numeric "by"
                                            // also matches and the sound is skipped.
                                            String soundName = ApiHelper.getStringAt(event, "name");
                                            if (soundName == null) {
                                                break;
                                            }
                                            if (roomState.reconnectPending) {
                                                String byText = ApiHelper.getStringAt(event, "by");
                                                if (Intrinsics.areEqual(byText != null ? StringsKt.toIntOrNull(byText) : null, roomState.lastMessageId)) {
                                                    break;
                                                }
                                            }
                                            GameStateKt.playNamedSound(OnlineMenuKt.getDoubleField(event, "x"), OnlineMenuKt.getDoubleField(event, "y"), OnlineMenuKt.getDoubleField(event, "z"), world, soundName);
                                            break;
                                        }
                                        case 3052376:
                                            if (!type.equals("chat")) {
                                                break;
                                            }
                                            // Chat lines go to FriendActions.onGameChatMessage
                                            // with the room state and the whole message.
                                            FriendActions.onGameChatMessage(world, roomState, event);
                                            break;
                                        case 3089570: {
                                            if (!type.equals("down")) {
                                                break;
                                            }
                                            // For a parseable id, the down position and the "room"
                                            // value (empty when absent) are recorded under that id
                                            // for every player, the local one included. The local
                                            // player then gets friendsLoaded set and playerLimit
                                            // 5, with the fall effect unless "fell" is "true".
                                            // Other players produce player_fell with the name.
                                            String idText = ApiHelper.getStringAt(event, "id");
                                            if (idText != null) {
                                                Integer parsedId = StringsKt.toIntOrNull(idText);
                                                if (parsedId != null) {
                                                    int playerId = parsedId;
                                                    positions.put(parsedId,
                                                            new double[]{OnlineMenuKt.getDoubleField(event, "x"), OnlineMenuKt.getDoubleField(event, "y"),
                                                            OnlineMenuKt.getDoubleField(event, "z")});
                                                    HashMap friendStatusCache = roomState.friendStatusCache;
                                                    String roomName = ApiHelper.getStringAt(event, "room");
                                                    friendStatusCache.put(parsedId, roomName == null ? "" : roomName);
                                                    if (playerId == roomState.getLocalPlayerId()) {
                                                        roomState.friendsLoaded = true;
                                                        roomState.playerLimit = 5;
                                                        if (!Intrinsics.areEqual(ApiHelper.getStringAt(event, "fell"), "true")) {
                                                            GameAssets.playFallEffect(world);
                                                        }
                                                        break;
                                                    }
                                                    String playerName = ApiHelper.getStringAt(event, "name");
                                                    world.showMessage(world.getLocalizedString("player_fell", playerName == null ? "" : playerName), true);
                                                }
                                            }
                                            break;
                                        }
                                        case 3138974:
                                            if (!type.equals("feed")) {
                                                break;
                                            }
                                            // feed messages go to SpectatorManager.handleMoveEvent
                                            // unchanged.
                                            SpectatorManager.handleMoveEvent(world, roomState, event);
                                            break;
                                        case 3317767: {
                                            if (!type.equals("left")) {
                                                break;
                                            }
                                            // A missing or unparseable id removes the null key
                                            // from roomOptions, which a LinkedHashMap allows. That
                                            // case then counts as another player, so the departure
                                            // sound, log line and message still run.
                                            String idText = ApiHelper.getStringAt(event, "id");
                                            Integer parsedId;
                                            if (idText != null) {
                                                parsedId = StringsKt.toIntOrNull(idText);
                                            } else {
                                                parsedId = null;
                                            }
                                            roomOptions.remove(parsedId);
                                            int localPlayerId = roomState.getLocalPlayerId();
                                            if (parsedId == null || parsedId.intValue() != localPlayerId) {
                                                SoundManager.playSound(world.getSoundPlayer(), "pll", 6);
                                                // The text is player_left while sendingInProgress is
                                                // set, and player_left_room otherwise.
                                                String messageKey = roomState.sendingInProgress ? "player_left" : "player_left_room";
                                                String playerName = ApiHelper.getStringAt(event, "name");
                                                String localizedString = world.getLocalizedString(messageKey, playerName == null ? "" : playerName);
                                                ChatLog.append(world.getChatLog(), "room", localizedString);
                                                world.showMessage(localizedString, false);
                                            }
                                            break;
                                        }
                                        case 3506395: {
                                            if (!type.equals("room")) {
                                                break;
                                            }
                                            // The old room object is kept before the new one is
                                            // stored, so showRoomMenu can be told two things:
                                            // firstRoom when there was no earlier room, and
                                            // hostChanged when OnlineMenuKt.getHostId differs
                                            // between the old and new room. If an old room exists
                                            // and the message has no "room", checkNotNull throws
                                            // and the exception leaves a().
                                            JsonObject previousRoom = roomState.playerListData;
                                            JsonElement roomElement = (JsonElement) event.get("room");
                                            roomState.playerListData = roomElement != null ? JsonElementKt.getJsonObject(roomElement) : null;
                                            if (!roomState.sendingInProgress) {
                                                boolean firstRoom = previousRoom == null;
                                                boolean hostChanged;
                                                if (previousRoom != null) {
                                                    Integer previousHost = OnlineMenuKt.getHostId(previousRoom);
                                                    JsonObject currentRoom = roomState.playerListData;
                                                    Intrinsics.checkNotNull(currentRoom);
                                                    if (!Intrinsics.areEqual(previousHost, OnlineMenuKt.getHostId(currentRoom))) {
                                                        hostChanged = true;
                                                    } else {
                                                        hostChanged = false;
                                                    }
                                                } else {
                                                    hostChanged = false;
                                                }
                                                OnlineMenuKt.showRoomMenu(world, firstRoom, hostChanged);
                                            }
                                            // The room menu is redrawn only while
                                            // sendingInProgress is false, but refreshListView runs
                                            // in both cases.
                                            FriendActions.refreshListView(world);
                                            break;
                                        }
                                        case 11728892: {
                                            if (!type.equals("granny_slowed")) {
                                                break;
                                            }
                                            // granny_slowed only plays the "debuf" sound at the
                                            // message's x, y and z.
                                            GameStateKt.playNamedSound(OnlineMenuKt.getDoubleField(event, "x"), OnlineMenuKt.getDoubleField(event, "y"), OnlineMenuKt.getDoubleField(event, "z"), world, "debuf");
                                            break;
                                        }
                                        case 94623726: {
                                            if (!type.equals("chase")) {
                                                break;
                                            }
                                            // Nothing is shown when the id is the local player's.
                                            // A missing or unparseable id counts as another player
                                            // and shows granny_chasing_x.
                                            String idText = ApiHelper.getStringAt(event, "id");
                                            if (idText != null) {
                                                Integer parsedId = StringsKt.toIntOrNull(idText);
                                                int localPlayerId = roomState.getLocalPlayerId();
                                                if (parsedId != null && parsedId.intValue() == localPlayerId) {
                                                    break;
                                                }
                                            }
                                            String playerName = ApiHelper.getStringAt(event, "name");
                                            world.showMessage(world.getLocalizedString("granny_chasing_x", playerName == null ? "" : playerName), true);
                                            break;
                                        }
                                        case 96784904: {
                                            if (!type.equals("error")) {
                                                break;
                                            }
                                            // Two codes leave the room. cheat_banned shows the
                                            // first 10 characters of "until", so "abcdefghijklmn"
                                            // becomes "abcdefghij". root_blocked shows its own
                                            // text.
                                            String code = ApiHelper.getStringAt(event, "code");
                                            if (Intrinsics.areEqual(code, "cheat_banned")) {
                                                String until = ApiHelper.getStringAt(event, "until");
                                                OnlineMenuKt.leaveRoom(world, roomState,
                                                        world.getLocalizedString("cheat_banned",
                                                        StringsKt.take(until == null ? "" : until, 10)));
                                                break;
                                            }
                                            if (Intrinsics.areEqual(code, "root_blocked")) {
                                                OnlineMenuKt.leaveRoom(world, roomState, world.getLocalizedString("root_blocked"));
                                                break;
                                            }
                                            // Every other code, with a missing one read as an
                                            // empty string, is mapped by
                                            // OnlineMenuKt.mapServerError to a localized key; that
                                            // text is shown and the player stays in the room.
                                            String errorCode = ApiHelper.getStringAt(event, "code");
                                            world.showLocalizedMessage(OnlineMenuKt.mapServerError(errorCode == null ? "" : errorCode), true);
                                            break;
                                        }
                                        case 108698360: {
                                            if (!type.equals("rooms")) {
                                                break;
                                            }
                                            // Each "rooms" entry must be an object. A missing
                                            // array stores an empty list in selectionKey.
                                            JsonElement roomsElement = (JsonElement) event.get("rooms");
                                            ArrayList rooms;
                                            if (roomsElement != null) {
                                                JsonArray roomsArray = JsonElementKt.getJsonArray(roomsElement);
                                                rooms = new ArrayList<>(d.h_2.I(roomsArray, 10));
                                                for (Iterator iterator = roomsArray.iterator(); iterator.hasNext();) {
                                                    JsonElement element = (JsonElement) iterator.next();
                                                    rooms.add(JsonElementKt.getJsonObject(element));
                                                }
                                            } else {
                                                rooms = null;
                                            }
                                            roomState.selectionKey = rooms == null ? emptyList : rooms;
                                            // The online menu is redrawn only while
                                            // banUpdatePending is false, and this method only ever
                                            // sets that flag to true. A later rooms message
                                            // therefore redraws the menu only if something else
                                            // has cleared the flag. The room list screen is
                                            // refreshed every time.
                                            if (world.gameState == GameState.ONLINE_MENU && !roomState.banUpdatePending) {
                                                OnlineMenuKt.showOnlineMenu(world);
                                            }
                                            if (world.gameState == GameState.ROOM_LIST) {
                                                OnlineMenuKt.refreshRoomList(world);
                                            }
                                            roomState.banUpdatePending = true;
                                            break;
                                        }
                                        case 112386354:
                                            if (!type.equals("voice")) {
                                                break;
                                            }
                                            // Voice stays enabled unless "enabled" is exactly
                                            // "false", so a missing field enables it. The last
                                            // argument is true here and false in the welcome case.
                                            VoiceControl.setVoiceEnabled(world, !Intrinsics.areEqual(ApiHelper.getStringAt(event, "enabled"), "false"), true);
                                            break;
                                        case 113318802: {
                                            if (!type.equals("world")) {
                                                break;
                                            }
                                            // A world message without "change" does nothing.
                                            // ownChange uses the same test that sfx uses to skip
                                            // sounds: reconnectPending is set and "by" equals
                                            // lastMessageId. Here the change is still applied, and
                                            // only the flag tells applyItemUpdate about the match.
                                            JsonElement changeElement = (JsonElement) event.get("change");
                                            if (changeElement != null) {
                                                JsonObject change = JsonElementKt.getJsonObject(changeElement);
                                                boolean ownChange;
                                                if (roomState.reconnectPending) {
                                                    String byText = ApiHelper.getStringAt(event, "by");
                                                    if (Intrinsics.areEqual(byText != null ? StringsKt.toIntOrNull(byText) : null, roomState.lastMessageId)) {
                                                        ownChange = true;
                                                    } else {
                                                        ownChange = false;
                                                    }
                                                } else {
                                                    ownChange = false;
                                                }
                                                OnlineMenuKt.applyItemUpdate(world, roomState, change, ownChange);
                                            }
                                            break;
                                        }
                                        case 156781895: {
                                            if (!type.equals("announcement")) {
                                                break;
                                            }
                                            // An announcement plays "broadcast", writes
                                            // announcement_received to the "server" channel and
                                            // shows it.
                                            SoundManager.playSound(world.getSoundPlayer(), "broadcast", 6);
                                            String announcement = ApiHelper.getStringAt(event, "text");
                                            String localizedString = world.getLocalizedString("announcement_received", announcement == null ? "" : announcement);
                                            ChatLog.append(world.getChatLog(), "server", localizedString);
                                            world.showMessage(localizedString, false);
                                            break;
                                        }
                                        case 317649683: {
                                            if (!type.equals("maintenance")) {
                                                break;
                                            }
                                            // A missing or blank message, such as "  ", leaves the
                                            // room with the generic online_closed text. Otherwise
                                            // the server text is filled into
                                            // online_closed_message.
                                            String message = ApiHelper.getStringAt(event, "message");
                                            if (message == null) {
                                                message = "";
                                            }
                                            OnlineMenuKt.leaveRoom(world, roomState,
                                                    StringsKt.isBlank(message) ? world.getLocalizedString("online_closed")
                                                    : world.getLocalizedString("online_closed_message", message));
                                            break;
                                        }
                                        case 545152567: {
                                            if (!type.equals("watchers")) {
                                                break;
                                            }
                                            // The watcher count is stored in roomState.tickCount;
                                            // a missing or non-numeric count stores 0.
                                            String countText = ApiHelper.getStringAt(event, "count");
                                            Integer count;
                                            int watcherCount;
                                            if (countText != null && (count = StringsKt.toIntOrNull(countText)) != null) {
                                                watcherCount = count;
                                            } else {
                                                watcherCount = 0;
                                            }
                                            roomState.tickCount = watcherCount;
                                            break;
                                        }
                                        case 701520759: {
                                            // The granny_hit sound plays only when "weapon" is
                                            // exactly "SHOTGUN"; any other or missing weapon plays
                                            // arrow_impact_granny. A GRANNY_FALL AnalyticsEvent is
                                            // then added to world.timedEvents, timed at getNow2()
                                            // + 1.
                                            String hitSound = "granny_hit";
                                            if (!type.equals("granny_hit")) {
                                                break;
                                            }
                                            String sound = !Intrinsics.areEqual(ApiHelper.getStringAt(event, "weapon"), "SHOTGUN")
                                                    ? "arrow_impact_granny" : hitSound;
                                            GameStateKt.playNamedSound(OnlineMenuKt.getDoubleField(event, "x"), OnlineMenuKt.getDoubleField(event, "y"), OnlineMenuKt.getDoubleField(event, "z"), world, sound);
                                            String playerName = ApiHelper.getStringAt(event, "name");
                                            world.showMessage(world.getLocalizedString("granny_stunned_by", playerName == null ? "" : playerName), false);
                                            world.timedEvents.add(new AnalyticsEvent("GRANNY_FALL", world.getNow2() + 1, null, null, 12));
                                            break;
                                        }
                                        case 955164778: {
                                            if (!type.equals("correct")) {
                                                break;
                                            }
                                            // A missing "room" means the player's current room.
                                            // GameStateKt.changeRoom is used only when "room"
                                            // names a different room that is present in
                                            // world.rooms. An unknown room, or the current one,
                                            // just moves the player within the current room.
                                            // edgeOffsets records the corrected position in both
                                            // cases.
                                            String roomId = ApiHelper.getStringAt(event, "room");
                                            if (roomId == null) {
                                                roomId = world.getPlayer().getRoomId();
                                            }
                                            double posX = OnlineMenuKt.getDoubleField(event, "x");
                                            double posY = OnlineMenuKt.getDoubleField(event, "y");
                                            double posZ = OnlineMenuKt.getDoubleField(event, "z");
                                            if (!Intrinsics.areEqual(roomId, world.getPlayer().getRoomId()) && world.getWorld().rooms.containsKey(roomId)) {
                                                GameStateKt.changeRoom(posX, posY, posZ, world, roomId);
                                            } else {
                                                world.getPlayer().setX(posX);
                                                world.getPlayer().setY(posY);
                                                world.getPlayer().setZ(posZ);
                                            }
                                            roomState.edgeOffsets = new double[]{posX, posY, posZ};
                                            break;
                                        }
                                        case 960428917:
                                            if (!type.equals("spectate_end")) {
                                                break;
                                            }
                                            // spectate_end goes to
                                            // SpectatorManager.onSpectateEnded with no fields
                                            // read.
                                            SpectatorManager.onSpectateEnded(world, roomState);
                                            break;
                                        case 1091321529: {
                                            if (!type.equals("trap_back")) {
                                                break;
                                            }
                                            // A trap is recreated only when "id" and "trap" are
                                            // present and "pos" holds exactly three numeric values
                                            // after non-numbers are dropped. The coordinates must
                                            // also fall inside a room, and no emitter with that id
                                            // may exist yet, so a repeated trap_back adds nothing.
                                            // For example, pos [1, "a", 2, 3] gives 1.0, 2.0, 3.0
                                            // and is accepted.
                                            String trapId = ApiHelper.getStringAt(event, "id");
                                            if (trapId == null) {
                                                break;
                                            }
                                            String trapType = ApiHelper.getStringAt(event, "trap");
                                            if (trapType == null) {
                                                break;
                                            }
                                            JsonElement posElement = (JsonElement) event.get("pos");
                                            if (posElement != null) {
                                                JsonArray posArray = JsonElementKt.getJsonArray(posElement);
                                                ArrayList coords = new ArrayList<>();
                                                for (Iterator iterator = posArray.iterator(); iterator.hasNext();) {
                                                    JsonElement element = (JsonElement) iterator.next();
                                                    Double value = StringsKt.toDoubleOrNull(JsonElementKt.getJsonPrimitive(element).getContent());
                                                    if (value != null) {
                                                        coords.add(value);
                                                    }
                                                }
                                                Room findRoomAt;
                                                if (coords.size() == 3) {
                                                    findRoomAt = world.getWorld()
                                                            .findRoomAt(((Number) coords.get(0)).doubleValue(),
                                                            ((Number) coords.get(1)).doubleValue(),
                                                            ((Number) coords.get(2)).doubleValue());
                                                } else {
                                                    findRoomAt = null;
                                                }
                                                if (findRoomAt != null && GameAssets.findEmitterById(world.getWorld(), trapId) == null) {
                                                    // A trap value of "motion_sensor" creates an
                                                    // item_motion_sensor, and every other value creates
                                                    // an item_freeze_trap. The raw trap value is kept in
                                                    // onEnter.
                                                    Emitter trap = new Emitter(trapId,
                                                            Intrinsics.areEqual(trapType, "motion_sensor") ? "item_motion_sensor"
                                                            : "item_freeze_trap",
                                                            ((Number) coords.get(0)).doubleValue(),
                                                            ((Number) coords.get(1)).doubleValue(),
                                                            ((Number) coords.get(2)).doubleValue(), findRoomAt.id);
                                                    trap.onEnter = trapType;
                                                    world.getWorld().registerObject(trap);
                                                }
                                            }
                                            break;
                                        }
                                        case 1091484273: {
                                            if (!type.equals("trap_gone")) {
                                                break;
                                            }
                                            // The alert sound plays only for a motion_sensor with
                                            // exactly three numeric coordinates. The loop over all
                                            // rooms afterwards runs for any trap type and even
                                            // without "pos", passing each room's emitters and a
                                            // VoiceFilter made from the id to d.l_2.K.
                                            String trapId = ApiHelper.getStringAt(event, "id");
                                            if (trapId == null) {
                                                break;
                                            }
                                            JsonElement posElement = (JsonElement) event.get("pos");
                                            ArrayList coords;
                                            if (posElement != null) {
                                                JsonArray posArray = JsonElementKt.getJsonArray(posElement);
                                                coords = new ArrayList<>();
                                                for (Iterator iterator = posArray.iterator(); iterator.hasNext();) {
                                                    JsonElement element = (JsonElement) iterator.next();
                                                    Double value = StringsKt.toDoubleOrNull(JsonElementKt.getJsonPrimitive(element).getContent());
                                                    if (value != null) {
                                                        coords.add(value);
                                                    }
                                                }
                                            } else {
                                                coords = null;
                                            }
                                            // This reads the "trap" key. A missing or
                                            // non-primitive value counts as not being a motion
                                            // sensor.
                                            JsonElement trapElement = (JsonElement) event.get((new String[]{"trap"})[0]);
                                            JsonPrimitive trapPrimitive;
                                            if (trapElement instanceof JsonPrimitive) {
                                                trapPrimitive = (JsonPrimitive) trapElement;
                                            } else {
                                                trapPrimitive = null;
                                            }
                                            if (Intrinsics.areEqual(trapPrimitive != null ? trapPrimitive.getContent() : null, "motion_sensor")
                                                    && coords != null && coords.size() == 3) {
                                                GameStateKt.playNamedSound(((Number) coords.get(0)).doubleValue(),
                                                        ((Number) coords.get(1)).doubleValue(),
                                                        ((Number) coords.get(2)).doubleValue(), world, "alerte1");
                                            }
                                            for (Object room : world.getWorld().rooms.values()) {
                                                d.l_2.K(((Room) room).emitters, new VoiceFilter(trapId, 1));
                                            }
                                            break;
                                        }
                                        case 1099968943: {
                                            if (!type.equals("revived")) {
                                                break;
                                            }
                                            // The revive sound plays where the player went down.
                                            // When no down position was stored, it falls back to
                                            // the local player's current position. The stored
                                            // position is then removed.
                                            String idText = ApiHelper.getStringAt(event, "id");
                                            if (idText != null) {
                                                Integer parsedId = StringsKt.toIntOrNull(idText);
                                                if (parsedId != null) {
                                                    int playerId = parsedId;
                                                    double[] position = (double[]) positions.get(parsedId);
                                                    if (position == null) {
                                                        position = new double[]{world.getPlayer().getX(), world.getPlayer().getY(), world.getPlayer().getZ()};
                                                    }
                                                    GameStateKt.playNamedSound(position[0], position[1], position[2], world, "revive_potion");
                                                    positions.remove(parsedId);
                                                    // Reviving the local player reverses the down state:
                                                    // friendsLoaded is cleared, playerLimit becomes 4,
                                                    // vertical speed is zeroed, and dead and paused are
                                                    // cleared. The state becomes ON_STAIRS when a door
                                                    // is found at the current position in the current
                                                    // room, and NORMAL otherwise.
                                                    if (playerId == roomState.getLocalPlayerId()) {
                                                        roomState.friendsLoaded = false;
                                                        roomState.playerLimit = 4;
                                                        Player player = world.getPlayer();
                                                        String currentRoom = world.getPlayer().getRoomId();
                                                        player.setState(GameStateKt.findDoorAt(world.getPlayer().getX(), world.getPlayer().getY(), world.getPlayer().getZ(), world,
                                                                currentRoom) != null ? "ON_STAIRS" : "NORMAL");
                                                        world.getPlayer().velocityY = 0.0;
                                                        world.getPlayer().dead = false;
                                                        world.getPlayer().paused = false;
                                                        SoundManager.playSound(world.getSoundPlayer(), "success", 6);
                                                        String byName = ApiHelper.getStringAt(event, "by_name");
                                                        world.showMessage(world.getLocalizedString("you_were_revived", byName == null ? "" : byName),
                                                                true);
                                                        break;
                                                    }
                                                    // For other players, player_revived gets two values,
                                                    // the revived name and "by_name", each empty when
                                                    // absent.
                                                    String revivedText = ApiHelper.getStringAt(event, "name");
                                                    String revivedName = revivedText == null ? "" : revivedText;
                                                    String byName = ApiHelper.getStringAt(event, "by_name");
                                                    world.showMessage(world.getLocalizedString("player_revived", revivedName, byName == null ? "" : byName),
                                                            true);
                                                }
                                            }
                                            break;
                                        }
                                        case 1233099618: {
                                            if (!type.equals("welcome")) {
                                                break;
                                            }
                                            // A missing or non-numeric id stores -1 as
                                            // localPlayerId. The name falls back to
                                            // accountState.displayName and then to an empty
                                            // string. retryCount is reset, voice is enabled unless
                                            // "voice" is exactly "false", and
                                            // FriendActions.openChat runs last.
                                            String idText = ApiHelper.getStringAt(event, "id");
                                            Integer parsedId;
                                            int playerId;
                                            if (idText != null && (parsedId = StringsKt.toIntOrNull(idText)) != null) {
                                                playerId = parsedId;
                                            } else {
                                                playerId = -1;
                                            }
                                            roomState.localPlayerId = playerId;
                                            String playerName = ApiHelper.getStringAt(event, "name");
                                            if (playerName == null) {
                                                playerName = (String) world.accountState.displayName;
                                                if (playerName == null) {
                                                    playerName = "";
                                                }
                                            }
                                            roomState.localPlayerName = playerName;
                                            world.retryCount = 0;
                                            VoiceControl.setVoiceEnabled(world, !Intrinsics.areEqual(ApiHelper.getStringAt(event, "voice"), "false"), false);
                                            FriendActions.openChat(world);
                                            break;
                                        }
                                        case 1282000416: {
                                            if (!type.equals("potion_appeared")) {
                                                break;
                                            }
                                            double posX = OnlineMenuKt.getDoubleField(event, "x");
                                            double posY = OnlineMenuKt.getDoubleField(event, "y");
                                            double posZ = OnlineMenuKt.getDoubleField(event, "z");
                                            // The volume is 0.6 times the y of
                                            // GameStateKt.computeProximity for the drop position,
                                            // with 120.0 as the last argument; a y of 0.5 gives
                                            // 0.3. The sound goes through world.hudState, not
                                            // world.getSoundPlayer().
                                            double volume = GameStateKt.computeProximity(world, posX, posY, posZ, 120.0).y * 0.6;
                                            SoundManager.playPositioned(world.hudState, "glass_drop", posX, posY, posZ, volume);
                                            break;
                                        }
                                        case 1936452375: {
                                            if (!type.equals("admin_message")) {
                                                break;
                                            }
                                            // An admin_message passes only its "title", empty when
                                            // absent, to GameActions.handleBroadcast.
                                            String title = ApiHelper.getStringAt(event, "title");
                                            GameActions.handleBroadcast(world, title == null ? "" : title);
                                            break;
                                        }
                                        case 1971872337:
                                            if (!type.equals("cheat_kicked")) {
                                                break;
                                            }
                                            // cheat_kicked leaves the room with the cheat_kicked
                                            // text, and no field of the message is read.
                                            OnlineMenuKt.leaveRoom(world, roomState, world.getLocalizedString("cheat_kicked"));
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }
                // Mode 1 returns Unit.INSTANCE whether the message was applied, ignored as stale,
                // unparseable or unknown, or consumed by the ban handler.
                return Unit.INSTANCE;
            }
        }
    }
}
