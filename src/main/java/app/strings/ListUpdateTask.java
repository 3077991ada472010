/*
 * Reopens a friends screen with a stored list when run. Kind 0 calls showAddFriendMenu, and any
 * other kind calls showAllFriends; both calls pass the same game and items.
 */
package app.strings;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ListUpdateTask implements p.a_2 {
    public final int kind;
    public final GameWorld game;
    public final List items;

    public ListUpdateTask(GameWorld game, List list, int i) {
        this.kind = i;
        this.game = game;
        this.items = list;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                FriendActions.showAddFriendMenu(this.game, this.items);
                return Unit.INSTANCE;
            // Every kind other than 0 lands here, including kind 1 as created by
            // FriendItemClickAction.
            default:
                FriendActions.showAllFriends(this.game, this.items);
                return Unit.INSTANCE;
        }
    }
}
