package app.strings;

import java.util.Iterator;
import java.util.List;

/**
 * Acts on one chosen player entry. Modes 0 and default kick or ban, and mode 1 unbans. Choice
 * indices follow the order of the menu that opened this handler.
 */
public final class BanKickHandler implements p.l_2 {
    public final int mode;
    public final RoomState connection;
    public final GameContext client;
    public final c.e_2 entry;

    public BanKickHandler(RoomState roomState, GameContext gameContext, c.e_2 stringEntry, int mode) {
        this.mode = mode;
        this.connection = roomState;
        this.client = gameContext;
        this.entry = stringEntry;
    }

    @Override
    public final Object c(Object obj) {
        int choice = (Integer) obj;
        switch (mode) {
            case 0: {
                // Choice 0 sends kick, 1 sends ban, and any other choice sends nothing; manage
                // players opens in every case.
                if (choice == 0) {
                    J.c_2 socket = connection.chatSession;
                    E.v_2 builder = new E.v_2();
                    P.m_2.u(builder, "t", "kick");
                    P.m_2.t(builder, "target", (Number) entry.a);
                    // Commands are sent as text with key t naming the command and target set to
                    // the entry's first value.
                    socket.b(builder.a().toString());
                } else if (choice == 1) {
                    J.c_2 socket = connection.chatSession;
                    E.v_2 builder = new E.v_2();
                    P.m_2.u(builder, "t", "ban");
                    P.m_2.t(builder, "target", (Number) entry.a);
                    socket.b(builder.a().toString());
                }
                SocialMenus.showManagePlayers(client);
                return c.q_2.b;
            }
            case 1: {
                // Only choice 1 unbans and confirms with a message. Other choices just navigate.
                if (choice == 1) {
                    J.c_2 socket = connection.chatSession;
                    E.v_2 builder = new E.v_2();
                    P.m_2.u(builder, "t", "unban");
                    P.m_2.t(builder, "target", (Number) entry.a);
                    socket.b(builder.a().toString());
                    client.showMessage(client.getLocalizedString("unbanned", entry.b), true);
                }
                int targetId = ((Number) entry.a).intValue();
                List list = connection.currentItems;
                // An empty list, or one holding only this player's id, returns to manage players.
                if (!list.isEmpty()) {
                    // Stay on the banned list while anyone other than this player is still on it
                    Iterator it = list.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            SocialMenus.showManagePlayers(client);
                            break;
                        }
                        if (((Number) ((c.e_2) it.next()).a).intValue() != targetId) {
                            SocialMenus.showBannedPlayers(client);
                            break;
                        }
                    }
                } else {
                    SocialMenus.showManagePlayers(client);
                }
                return c.q_2.b;
            }
            // Sends the same kick and ban as mode 0, but returns to the teammate list instead.
            default: {
                if (choice == 0) {
                    J.c_2 socket = connection.chatSession;
                    E.v_2 builder = new E.v_2();
                    P.m_2.u(builder, "t", "kick");
                    P.m_2.t(builder, "target", (Number) entry.a);
                    socket.b(builder.a().toString());
                } else if (choice == 1) {
                    J.c_2 socket = connection.chatSession;
                    E.v_2 builder = new E.v_2();
                    P.m_2.u(builder, "t", "ban");
                    P.m_2.t(builder, "target", (Number) entry.a);
                    socket.b(builder.a().toString());
                }
                OnlineMenuKt.showTeammates(client);
                return c.q_2.b;
            }
        }
    }
}
