/*
 * Turns either a menu choice about one friend request or a server reply into follow-up actions,
 * and kind selects the branch in c. Kind 0 backs the accept/decline/back menu, kind 1 backs the
 * cancel/back menu, and any other kind reports the outcome of an ApiResult. In every branch that
 * shows a localized message, the name in it is the second value of the entry Pair.
 */
package app.strings;

import app.actions.CancelRequestAction;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class FriendRequestAction implements p.l_2 {
    public final int kind;
    public final GameWorld game;
    public final Pair entry;

    public FriendRequestAction(GameWorld game, Pair entry, int kind) {
        this.kind = kind;
        this.game = game;
        this.entry = entry;
    }

    @Override
    public final Object c(Object arg) {
        switch (this.kind) {
            case 0:
                int choice = ((Integer) arg).intValue();
                GameWorld game = this.game;
                // Choices 0 and 1 are accept and decline. A choice of 2 or higher reopens the
                // request list.
                if (choice < 2) {
                    boolean accepted = choice == 0;
                    // StateMessageBuilder receives the Pair and the accepted flag, and the same
                    // flag picks the now_friends or request_declined message.
                    FriendActions.sendChatMessage(game, new StateMessageBuilder(this.entry, accepted), game.getLocalizedString(accepted ? "now_friends" : "request_declined", this.entry.getSecond()));
                } else {
                    FriendActions.showFriendRequests(game);
                }
                return Unit.INSTANCE;
            case 1:
                int selection = ((Integer) arg).intValue();
                GameWorld world = this.game;
                // Only 0 cancels the request. Any other selection goes back to the request list.
                if (selection == 0) {
                    FriendActions.sendChatMessage(world, new CancelRequestAction(4, this.entry), world.getLocalizedString("request_cancelled", this.entry.getSecond()));
                } else {
                    FriendActions.showFriendRequests(world);
                }
                return Unit.INSTANCE;
            default:
                ApiResult r = (ApiResult) arg;
                Intrinsics.checkNotNullParameter(r, "r");
                GameWorld gameWorld = this.game;
                // Nothing further happens when handleAuthError returns true. Otherwise a
                // SuccessResult shows pm_sent, and any other result is cast to ErrorResult so that
                // friendErrorKey can map its message to a localized key.
                if (!GameActions.handleAuthError(gameWorld, r)) {
                    if (r instanceof SuccessResult) {
                        gameWorld.showMessage(gameWorld.getLocalizedString("pm_sent", this.entry.getSecond()), true);
                    } else {
                        gameWorld.showLocalizedMessage(FriendActions.friendErrorKey(((ErrorResult) r).message), true);
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
