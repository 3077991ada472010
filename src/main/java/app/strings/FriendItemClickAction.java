/*
 * Handles a numeric choice from a list menu, and the int kind selects one of three behaviours in
 * c. Kind 0 maps a row index onto the incoming requests followed by the sent requests, then opens
 * an accept/decline/back menu or a cancel/back menu wired to FriendRequestAction. Kind 1 reads a
 * friend's id, name and unread count from a JSON object and opens a per-friend menu wired to
 * ConversationAction and ListUpdateTask. The remaining kind stores a callback on the game's voice
 * chat and passes a DeferredAction for the recorder to the activity's runOnUiThread.
 */
package app.strings;

import java.util.ArrayList;
import java.util.List;
import app.account.DeferredAction;
import app.account.MicrophoneRecorder;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import kotlinx.serialization.json.JsonObject;

/**
 * kind 2 comes only from the first constructor, where payload is a callback and extra a recorder.
 * With kind 0, payload holds incoming and extra sent requests as Pairs. With kind 1, payload holds
 * friend objects and extra the friends list.
 */
public final class FriendItemClickAction implements p.l_2 {
    public final int kind;
    public final GameWorld game;
    public final Object payload;
    public final Object extra;

    public FriendItemClickAction(GameWorld game, kotlin.jvm.functions.Function0 callback, MicrophoneRecorder microphoneRecorder) {
        this.kind = 2;
        this.game = game;
        this.payload = callback;
        this.extra = microphoneRecorder;
    }

    @Override
    public final Object c(Object arg) {
        switch (this.kind) {
            case 0:
                int intValue = ((Integer) arg).intValue();
                List list = (List) this.payload;
                // Rows are numbered with incoming requests first and sent requests after them.
                // getOrNull yields null once the index passes the end of the incoming list, which
                // sends control to the else branch.
                Pair entry = (Pair) CollectionsKt.getOrNull(list, intValue);
                GameWorld gameWorld = this.game;
                if (entry != null) {
                    // The menu rows are accept, decline and back, so FriendRequestAction kind 0
                    // receives choices 0, 1 and 2 in that order. The Pair's second value is the
                    // menu title.
                    GameActions.showListMenu(gameWorld, (String) entry.getSecond(), new Cell(CollectionsKt.listOf(new String[]{gameWorld.getLocalizedString("accept_request"), gameWorld.getLocalizedString("decline_request"), gameWorld.getLocalizedString("back_button")}), new FriendRequestAction(gameWorld, entry, 0), new Action(gameWorld, 18)));
                } else {
                    // Shifts the row index into the sent list. With 3 incoming requests, row 4
                    // becomes sent index 1. An index past both lists makes get throw.
                    int size = intValue - list.size();
                    Pair sentEntry = (Pair) ((List) this.extra).get(size);
                    // There are only two rows here, cancel and back. FriendRequestAction kind 1
                    // treats 0 as cancel and any other value as back.
                    GameActions.showListMenu(gameWorld, (String) sentEntry.getSecond(), new Cell(CollectionsKt.listOf(new String[]{gameWorld.getLocalizedString("cancel_request"), gameWorld.getLocalizedString("back_button")}), new FriendRequestAction(gameWorld, sentEntry, 1), new Action(gameWorld, 19)));
                }
                return Unit.INSTANCE;
            case 1:
                int index = ((Integer) arg).intValue();
                JsonObject friend = (JsonObject) ((ArrayList) this.payload).get(index);
                // The id arrives as text. A missing id or a non-numeric id ends the click without
                // a menu, returning Unit.
                String idText = ApiHelper.getStringAt(friend, "id");
                if (idText != null) {
                    Integer parsedId = StringsKt.toIntOrNull(idText);
                    if (parsedId != null) {
                        int friendId = parsedId.intValue();
                        String friendName = ApiHelper.getStringAt(friend, "name");
                        if (friendName == null) {
                            friendName = "";
                        }
                        String unreadText = ApiHelper.getStringAt(friend, "unread");
                        Integer parsedUnread = unreadText != null ? StringsKt.toIntOrNull(unreadText) : null;
                        // A missing or unparsable unread count becomes 0, which selects the plain
                        // conversation label below.
                        int unread = parsedUnread != null ? parsedUnread.intValue() : 0;
                        final GameWorld world = this.game;
                        final RoomState roomState = world.roomState;
                        // No menu is shown while the game has no room state.
                        if (roomState != null) {
                            // The row order is send message, conversation, remove friend, back.
                            // The conversation label carries the count only when it is above zero:
                            // 3 unread gives conversation_new with 3, and 0 gives plain
                            // conversation.
                            List options = d.g_2.D(new String[]{world.getLocalizedString("send_private_message"), unread > 0 ? world.getLocalizedString("conversation_new", Integer.valueOf(unread)) : world.getLocalizedString("conversation"), world.getLocalizedString("remove_friend"), world.getLocalizedString("back_button")});
                            List friends = (List) this.extra;
                            Cell choiceDialog = new Cell(options, new ConversationAction(roomState, friendId, friendName, world, friends, 1), new ListUpdateTask(world, friends, 1));
                            String title = friendName;
                            GameActions.showListMenu(world, title, choiceDialog);
                        }
                    }
                }
                return Unit.INSTANCE;
            // The argument is only checked to be a non-null Integer, through the cast and
            // getClass, and is otherwise ignored.
            default:
                ((Integer) arg).getClass();
                GameWorld owner = this.game;
                // The payload callback is assigned as onDenied before the recorder's
                // DeferredAction is posted to the UI thread.
                owner.voiceChat.onDenied = (Function0) this.payload;
                MicrophoneRecorder microphoneRecorder = (MicrophoneRecorder) this.extra;
                microphoneRecorder.getClass();
                microphoneRecorder.activity.runOnUiThread(new DeferredAction(2, microphoneRecorder));
                return Unit.INSTANCE;
        }
    }

    /**
     * Used for kinds 0 and 1. The game is the second argument here, unlike in the other
     * constructor.
     */
    public FriendItemClickAction(List arrayList, GameWorld game, List list, int i) {
        this.kind = i;
        this.payload = arrayList;
        this.game = game;
        this.extra = list;
    }
}
