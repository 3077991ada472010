package app.strings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import kotlinx.serialization.json.JsonElementBuildersKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonObjectBuilder;

/**
 * One-argument callbacks of the game, chosen by kind: 0 shows a feedback thread, 1 passes a touch
 * gesture to the world, 2 lists the player's feedbacks, 3 and 4 are the feedback and leaderboard
 * menus, 5 reports a sent feedback, 6 counts the feedback threads with an unread reply, 7
 * announces the changelog, 8 feeds every sound of the player to the room (for its watchers), 9
 * sends the player's sound effects to the others, 14 takes the social news, 15 the friends list,
 * 16 is the friends menu, 17 and 18 take the "who" list for adding a friend and for the friend
 * list, 19 is the round summary, 20 the microphone start result and 21 the host's
 * answer whether to publish the team's escape. Request results (ApiResult)
 * arrive on the game thread; kind 20 is called on the microphone thread.
 */
public final class BooleanCallback implements Function1 {
    public final GameWorld world;
    public final int kind;

    public BooleanCallback(GameWorld world, int kind) {
        this.world = world;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object arg) {
        GameWorld world = this.world;
        switch (this.kind) {
            case 1:
                world.onGesture((ZoneSlot) arg);
                break;
            case 3:
                if (((Integer) arg).intValue() == 0) {
                    openTextScreen(world, "feedback");
                } else {
                    new Action(world, 1).invoke();
                }
                break;
            case 4:
                world.list = CollectionsKt.listOf(new String[]{"easy", "normal", "hard"});
                GameActions.openLeaderboardMode(world, ((Integer) arg).intValue() == 0 ? "solo" : "coop");
                break;
            case 8: {
                // Every sound the player makes, except the menu and notice sounds, goes to the room,
                // which passes it on to the watchers.
                String name = (String) arg;
                RoomState room = world.roomState;
                if (room != null && room.sendingInProgress && !SpectatorManager.soundEvents.contains(name)) {
                    JsonObjectBuilder builder = new JsonObjectBuilder();
                    JsonElementBuildersKt.put(builder, "t", "feed");
                    JsonElementBuildersKt.put(builder, "name", name);
                    room.room.sendText(builder.build().toString());
                }
                break;
            }
            case 9: {
                // The sounds the player makes are heard by the others where the player stands.
                String name = (String) arg;
                RoomState room = world.roomState;
                if (room != null && room.sendingInProgress && !SpectatorManager.soundEvents.contains(name)) {
                    OnlineMenuKt.send(room, "sfx", new PositionMessageBuilder(name, world.currentPlayer.getX(), world.currentPlayer.getY(), world.currentPlayer.getZ()));
                }
                break;
            }
            case 16: {
                RoomState room = world.roomState;
                int choice = ((Integer) arg).intValue();
                if (room == null) {
                    break;
                }
                if (choice == 1) {
                    FriendActions.showFriendRequests(world);
                } else {
                    // The players online now come with the next "who" message.
                    room.pendingHandler = new BooleanCallback(world, choice == 0 ? 17 : 18);
                    OnlineMenuKt.send(room, "who", null);
                }
                break;
            }
            case 17:
                FriendActions.showAddFriendMenu(world, (List) arg);
                break;
            case 18:
                FriendActions.showAllFriends(world, (List) arg);
                break;
            case 19:
                OnlineMenuKt.afterRound(world);
                break;
            case 21:
                OnlineMenuKt.publishTeamScore(world, ((Integer) arg).intValue() == 0);
                break;
            case 20:
                world.pendingAudio.add(new MicToggleTask(world, ((Boolean) arg).booleanValue(), 1));
                break;
            default:
                onResult(world, (ApiResult) arg);
                break;
        }
        return Unit.INSTANCE;
    }

    private void onResult(GameWorld world, ApiResult result) {
        if (GameActions.handleAuthError(world, result)) {
            return;
        }
        JsonObject payload = result instanceof SuccessResult ? ((SuccessResult) result).payload : null;
        switch (this.kind) {
            case 0: {
                if (payload == null) {
                    world.showLocalizedMessage("error_feedback_connect", true);
                    return;
                }
                // The thread oldest first, then the line that opens the reply screen.
                ArrayList lines = new ArrayList();
                for (Object value : OnlineMenuKt.objects(payload, "messages")) {
                    JsonObject message = (JsonObject) value;
                    String from = world.getLocalizedString("me".equals(ApiHelper.getStringAt(message, "from")) ? "feedback_from_you" : "feedback_from_admin");
                    String text = ApiHelper.getStringAt(message, "text");
                    lines.add(world.getLocalizedString("message_line", from, text != null ? text : ""));
                }
                lines.add(world.getLocalizedString("add_reply"));
                String title = ApiHelper.getStringAt(payload, "title");
                GameActions.showListMenu(world, title != null ? title : world.getLocalizedString("my_feedbacks"), new Cell(lines, new ChatReplyAction(false, lines, world), new Action(world, 1)));
                return;
            }
            case 2: {
                if (payload == null) {
                    world.showLocalizedMessage("error_feedback_connect", true);
                    return;
                }
                ArrayList items = OnlineMenuKt.objects(payload, "feedback");
                ArrayList labels = new ArrayList();
                for (Object item : items) {
                    String title = ApiHelper.getStringAt((JsonObject) item, "title");
                    boolean unread = "true".equals(ApiHelper.getStringAt((JsonObject) item, "unread"));
                    labels.add((title != null ? title : "") + ", " + world.getLocalizedString(unread ? "feedback_unread_mark" : "feedback_read_mark"));
                }
                GameActions.showListMenu(world, world.getLocalizedString("my_feedbacks"), new Cell(labels, new UserActionHandler(world, items, 0), new Action(world, 2)));
                return;
            }
            case 5:
                world.showLocalizedMessage(payload != null ? "feedback_sent" : "error_feedback_send", true);
                return;
            case 6:
                if (payload != null) {
                    int unread = 0;
                    for (Object item : OnlineMenuKt.objects(payload, "feedback")) {
                        if ("true".equals(ApiHelper.getStringAt((JsonObject) item, "unread"))) {
                            unread++;
                        }
                    }
                    world.lastIndex = unread;
                }
                return;
            case 7: {
                String version = payload != null ? ApiHelper.getStringAt(payload, "version") : null;
                if (version == null || version.equals(world.changelogSeen)) {
                    return;
                }
                world.changelogSeen = version;
                GameStateKt.saveSettings(world);
                String notes = ApiHelper.getStringAt(payload, "notes");
                world.showMessage(world.getLocalizedString("whats_new", version) + ". " + (notes != null ? notes : ""), false);
                return;
            }
            case 14: {
                if (payload == null) {
                    return;
                }
                int requests = number(payload, "friend_requests");
                int unread = number(payload, "new_messages");
                if (world.roomState != null) {
                    world.roomState.unreadCount = requests;
                }
                if (requests > 0) {
                    world.showLocalizedMessage("friend_requests", false, requests);
                }
                if (unread > 0) {
                    world.showLocalizedMessage("new_messages", false, unread);
                }
                return;
            }
            case 15: {
                RoomState room = world.roomState;
                if (room == null) {
                    return;
                }
                if (payload == null) {
                    world.showLocalizedMessage(FriendActions.friendErrorKey(((ErrorResult) result).message), true);
                    return;
                }
                room.friendsData = payload;
                int incoming = OnlineMenuKt.objects(payload, "incoming").size();
                room.unreadCount = incoming;
                List labels = CollectionsKt.listOf(new String[]{world.getLocalizedString("add_friend"), world.getLocalizedString("friend_requests", incoming), world.getLocalizedString("all_friends", OnlineMenuKt.objects(payload, "friends").size())});
                GameActions.showListMenu(world, world.getLocalizedString("friends_title"), new Cell(labels, new BooleanCallback(world, 16), new Action(world, 23)));
                return;
            }
            default:
                return;
        }
    }

    /** Opens the text screen for purpose with the texts it shows, after the typing hint. */
    static void openTextScreen(GameWorld world, String purpose) {
        if (!world.activity.isTouchExplorationOn()) {
            world.showLocalizedMessage("talkback_for_typing", true);
        }
        Map texts = new LinkedHashMap();
        for (Object key : GameActions.feedbackKeys) {
            texts.put(key, world.getLocalizedString((String) key));
        }
        world.activity.postToUi(purpose, texts);
    }

    private static int number(JsonObject json, String key) {
        String text = ApiHelper.getStringAt(json, key);
        Integer value = text != null ? StringsKt.toIntOrNull(text) : null;
        return value != null ? value.intValue() : 0;
    }
}
