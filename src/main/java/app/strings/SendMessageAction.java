/*
 * Handles the choice from a confirm menu for one target. Choice 0 shows a sending message, then
 * calls sendOnlineRequest with ApiRequest(targetId, 2) and a ServerReplyHandler that carries the
 * name. Any other choice reopens the add-friend menu with the stored items.
 */
package app.strings;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SendMessageAction implements p.l_2 {
    public final GameWorld game;
    public final int targetId;
    public final String name;
    public final List items;

    public SendMessageAction(GameWorld game, int targetId, String name, List items) {
        this.game = game;
        this.targetId = targetId;
        this.name = name;
        this.items = items;
    }

    @Override
    public final Object c(Object arg) {
        int intValue = ((Integer) arg).intValue();
        GameWorld game = this.game;
        // Only 0 sends the request. Every other row leads back to showAddFriendMenu.
        if (intValue == 0) {
            game.showLocalizedMessage("sending", true);
            int targetId = this.targetId;
            String name = this.name;
            GameActions.sendOnlineRequest(game, new ApiRequest(targetId, 2), new ServerReplyHandler(game, name, 1));
        } else {
            FriendActions.showAddFriendMenu(game, this.items);
        }
        return Unit.INSTANCE;
    }
}
