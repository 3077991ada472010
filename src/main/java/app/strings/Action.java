/*
 * Bundles many small no-argument callbacks into one Function0, where the fixed id picks which
 * action runs against the owning GameWorld. Most branches trigger menu, online, friend or message
 * actions and return Unit, while ids 11 to 16 return a value the caller is meant to use.
 */
package app.strings;

import app.model.ConfigLambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class Action implements Function0 {
    /**
     * Selects the switch branch; 0 to 28 have explicit cases and every other value falls to the
     * default.
     */
    public final int id;
    public final GameWorld owner;

    public Action(GameWorld owner, int id) {
        this.id = id;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        GameWorld gameWorld;
        // Several ids share a body; for example, 0 and 4 both open the main menu, and 9, 10 and 27
        // all leave the room to the menu.
        switch (this.id) {
            case 0:
                GameStateKt.startMainMenu(this.owner, true);
                return Unit.INSTANCE;
            case 1:
                GameWorld gameWorld2 = this.owner;
                Intrinsics.checkNotNullParameter(gameWorld2, "<this>");
                // The localized message is shown before the online request is sent, so the user
                // sees it while the request is pending.
                gameWorld2.showLocalizedMessage("my_feedbacks", true);
                GameActions.sendOnlineRequest(gameWorld2, new ConfigLambda(8), new BooleanCallback(gameWorld2, 2));
                return Unit.INSTANCE;
            case 2:
                GameActions.showFeedbackMenu(this.owner);
                return Unit.INSTANCE;
            case 3:
                GameAssets.backToMenu(this.owner);
                return Unit.INSTANCE;
            case 4:
                GameStateKt.startMainMenu(this.owner, true);
                return Unit.INSTANCE;
            case 5:
                // Unlike id 6, this clears the voice chat's onDenied handler before connecting
                // online.
                this.owner.voiceChat.onDenied = null;
                OnlineMenuKt.connectOnline(this.owner);
                return Unit.INSTANCE;
            case 6:
                OnlineMenuKt.connectOnline(this.owner);
                return Unit.INSTANCE;
            case 7:
                gameWorld = this.owner;
                gameWorld.setGameState(GameState.PLAYING);
                // The message key is built from the current player's room id, so roomId 3 looks up
                // "room_3"; the state is set to PLAYING first.
                gameWorld.showMessage(gameWorld.getLocalizedString("room_" + gameWorld.currentPlayer.roomId), true);
                return Unit.INSTANCE;
            case 8:
                OnlineMenuKt.showMenuAt(this.owner, "announcements");
                return Unit.INSTANCE;
            case 9:
                OnlineMenuKt.leaveRoomToMenu(this.owner);
                return Unit.INSTANCE;
            case 10:
                OnlineMenuKt.leaveRoomToMenu(this.owner);
                return Unit.INSTANCE;
            // Ids 11, 12, 14, 15 and 16 return whatever provideValue yields instead of Unit.
            case 11:
                return this.owner.provideValue();
            case 12:
                return this.owner.provideValue();
            case 13:
                // Builds a fresh ChatLog that persists through the owner's soundBank as its
                // key-value store; each call returns a new instance.
                return new ChatLog(this.owner.soundBank);
            case 14:
                return this.owner.provideValue();
            case 15:
                return this.owner.provideValue();
            case 16:
                return this.owner.provideValue();
            case 17:
                FriendActions.showManagePlayers(this.owner);
                return Unit.INSTANCE;
            case 18:
                FriendActions.showFriendRequests(this.owner);
                return Unit.INSTANCE;
            case 19:
                FriendActions.showFriendRequests(this.owner);
                return Unit.INSTANCE;
            case 20:
                FriendActions.showManagePlayers(this.owner);
                return Unit.INSTANCE;
            case 21:
                FriendActions.showBannedPlayers(this.owner);
                return Unit.INSTANCE;
            case 22:
                FriendActions.loadFriends(this.owner);
                return Unit.INSTANCE;
            case 23:
                OnlineMenuKt.showMenuAt(this.owner, "friends");
                return Unit.INSTANCE;
            case 24:
                FriendActions.loadFriends(this.owner);
                return Unit.INSTANCE;
            case 25:
                FriendActions.loadFriends(this.owner);
                return Unit.INSTANCE;
            case 26:
                FriendActions.loadFriends(this.owner);
                return Unit.INSTANCE;
            case 27:
                OnlineMenuKt.leaveRoomToMenu(this.owner);
                return Unit.INSTANCE;
            case 28:
                OnlineMenuKt.showTeammates(this.owner);
                return Unit.INSTANCE;
            // Any id without its own case, including negative ones, shows the
            // update_required_no_skip message with an empty argument array.
            default:
                Object[] objArr = new Object[0];
                this.owner.showLocalizedMessage("update_required_no_skip", true, objArr);
                return Unit.INSTANCE;
        }
    }
}
