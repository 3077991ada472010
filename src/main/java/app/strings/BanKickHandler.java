/*
 * Acts on a row index picked from a player-management menu by sending kick, ban or unban JSON
 * commands over the room socket, then reopening a follow-up menu. Each command is an object whose
 * "t" names the action and whose "target" is the player id held as the first half of entry. The
 * second half is used only as the name in the unbanned message. Mode 0 and the default branch both
 * send kick for index 0 and ban for index 1, and differ only in which menu comes back. Mode 1
 * treats index 1 as unban.
 */
package app.strings;

import app.achievements.AchievementSync;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.serialization.json.JsonElementBuildersKt;
import kotlinx.serialization.json.JsonObjectBuilder;

import java.util.Iterator;
import java.util.List;

public final class BanKickHandler implements p.l_2 {
    public final int mode;
    public final RoomState connection;
    public final GameWorld client;
    public final Pair entry;

    public BanKickHandler(RoomState roomState, GameWorld gameContext, Pair stringEntry, int mode) {
        this.mode = mode;
        this.connection = roomState;
        this.client = gameContext;
        this.entry = stringEntry;
    }

    @Override
    public final Object c(Object obj) {
        // The boxed Integer is the chosen row; indices that no branch handles send nothing but
        // still reopen the follow-up menu.
        int choice = (Integer) obj;
        switch (mode) {
            case 0: {
                if (choice == 0) {
                    AchievementSync socket = connection.room;
                    JsonObjectBuilder builder = new JsonObjectBuilder();
                    P.m_2.u(builder, "t", "kick");
                    // entry.getFirst() must be numeric, because it is cast to Number; a pair with
                    // any other first type throws ClassCastException here.
                    JsonElementBuildersKt.put(builder, "target", (Number) entry.getFirst());
                    socket.sendText(builder.build().toString());
                } else if (choice == 1) {
                    AchievementSync socket = connection.room;
                    JsonObjectBuilder builder = new JsonObjectBuilder();
                    P.m_2.u(builder, "t", "ban");
                    JsonElementBuildersKt.put(builder, "target", (Number) entry.getFirst());
                    socket.sendText(builder.build().toString());
                }
                // This runs for every choice, so any index other than 0 or 1 just returns to the
                // manage-players screen.
                FriendActions.showManagePlayers(client);
                return Unit.INSTANCE;
            }
            case 1: {
                if (choice == 1) {
                    AchievementSync socket = connection.room;
                    JsonObjectBuilder builder = new JsonObjectBuilder();
                    P.m_2.u(builder, "t", "unban");
                    JsonElementBuildersKt.put(builder, "target", (Number) entry.getFirst());
                    socket.sendText(builder.build().toString());
                    // The localized unbanned text receives the pair's second half as its argument.
                    client.showMessage(client.getLocalizedString("unbanned", entry.getSecond()), true);
                }
                // The decision uses currentItems as it stands now, and this handler does not
                // remove targetId from it. Example: with ids [7, 9] and 7 unbanned, the loop
                // passes 7, meets 9, and shows the banned list. With only [7] it reaches the end
                // and shows manage players.
                int targetId = ((Number) entry.getFirst()).intValue();
                List list = (List) connection.currentItems;
                if (!list.isEmpty()) {
                    // Stay on the banned list while anyone other than this player is still on it
                    Iterator it = list.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            FriendActions.showManagePlayers(client);
                            break;
                        }
                        if (((Number) ((Pair) it.next()).getFirst()).intValue() != targetId) {
                            FriendActions.showBannedPlayers(client);
                            break;
                        }
                    }
                } else {
                    FriendActions.showManagePlayers(client);
                }
                return Unit.INSTANCE;
            }
            default: {
                if (choice == 0) {
                    AchievementSync socket = connection.room;
                    JsonObjectBuilder builder = new JsonObjectBuilder();
                    P.m_2.u(builder, "t", "kick");
                    JsonElementBuildersKt.put(builder, "target", (Number) entry.getFirst());
                    socket.sendText(builder.build().toString());
                } else if (choice == 1) {
                    AchievementSync socket = connection.room;
                    JsonObjectBuilder builder = new JsonObjectBuilder();
                    P.m_2.u(builder, "t", "ban");
                    JsonElementBuildersKt.put(builder, "target", (Number) entry.getFirst());
                    socket.sendText(builder.build().toString());
                }
                // PlayerMenuHandler builds this handler with mode 2 for its kick/ban/back menu;
                // after any choice it returns to the teammates list instead of manage players.
                OnlineMenuKt.showTeammates(client);
                return Unit.INSTANCE;
            }
        }
    }
}
