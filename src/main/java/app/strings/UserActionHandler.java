/*
 * Handles a selection in a list menu, with action choosing how the index is used. With action 1,
 * the list holds pairs whose second value is a player name. A valid index then opens a kick, ban
 * or back menu for that player, while an index past the list shows the banned players. With action
 * 0, the list holds JSON objects, and the chosen object's id is stored and sent as a request. Any
 * other action speaks the string at the index.
 */
package app.strings;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonElementKt;

public final class UserActionHandler implements p.l_2 {

    public final GameWorld controller;
    public final java.util.ArrayList list;
    public final int action;

    public UserActionHandler(GameWorld c, java.util.ArrayList l, int a) {
        this.controller = c; this.list = l; this.action = a;
    }

    /**
     * This constructor always selects action 1.
     */
    public UserActionHandler(java.util.ArrayList l, GameWorld c) {
        this.action = 1; this.list = l; this.controller = c;
    }

    @Override
    public Object c(Object index) {
        int idx = (Integer)index;
        
        switch (action) {
            case 1:
                // getOrNull returns null for an index outside the list. For example, with 3 pairs,
                // index 3 shows the banned players.
                Pair entry = (Pair)CollectionsKt.getOrNull(list, idx);
                if (entry != null) {
                    RoomState room = controller.roomState;
                    // For a player entry, nothing happens when there is no current room.
                    if (room != null) {
                        String playerName = (String)entry.getSecond();
                        Cell config = new Cell(
                            d.g_2.D(new String[]{
                                controller.getLocalizedString("kick_player"),
                                controller.getLocalizedString("ban_player"),
                                controller.getLocalizedString("back_button")
                            }),
                            new BanKickHandler(room, controller, entry, 0),
                            new Action(controller, 17)
                        );
                        GameActions.showListMenu(controller, playerName, config);
                    }
                } else {
                    FriendActions.showBannedPlayers(controller);
                }
                break;
                
            case 0:
                Object idObj = ((JsonObject)list.get(idx)).get("id");
                // id must be present, or checkNotNull throws. A non-integer id becomes a null
                // playerId, which is still stored in pendingReplyId and sent.
                Intrinsics.checkNotNull(idObj);
                Integer playerId = JsonElementKt.getIntOrNull(JsonElementKt.getJsonPrimitive((JsonElement)idObj));
                controller.pendingReplyId = playerId;
                
                // Request code 0 is sent for the player, and the reply goes to a BooleanCallback
                // built with 0.
                ApiRequest request = new ApiRequest(playerId, 0);
                BooleanCallback callback = new BooleanCallback(controller, 0);
                GameActions.sendOnlineRequest(controller, request, callback);
                break;
                
            default:
                String message = (String)list.get(idx);
                controller.showMessage(message, true);
        }
        
        return Unit.INSTANCE;
    }
}
