/*
 * Handles a tap on a player list whose rows are first the ids in entries, then the pairs in
 * labels, so one index addresses both parts. A row in the first part opens that player's emitter
 * menu only when a seat and a teammate state both exist and the seat is not visible; in any other
 * case it shows the row's text. A row in the second part opens a kick/ban/back menu in banMode, or
 * shows its text otherwise.
 */
package app.strings;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class PlayerMenuHandler implements p.l_2 {
    public final List entries;
    public final ArrayList labels;
    public final boolean banMode;
    public final GameWorld client;
    public final RoomState room;
    public final ArrayList fallbackLabels;

    public PlayerMenuHandler(List visiblePlayerIds, ArrayList allNames, boolean showManageActions, GameWorld client, RoomState connection, ArrayList visibleNames) {
        this.entries = visiblePlayerIds;
        this.labels = allNames;
        this.banMode = showManageActions;
        this.client = client;
        this.room = connection;
        this.fallbackLabels = visibleNames;
    }

    @Override
    public final Object c(Object object) {
        int index = (Integer) object;
        List list = entries;
        if (index >= list.size()) {
            // The index is shifted into labels; for example, with 3 entries, index 4 reads
            // labels[1].
            int i2 = index - list.size();
            Pair allowedEntry = (Pair) labels.get(i2);
            if (banMode) {
                Intrinsics.checkNotNullParameter(client, "<this>");
                Intrinsics.checkNotNullParameter(room, "s");
                Intrinsics.checkNotNullParameter(allowedEntry, "p");
                // Builds a three-row menu titled with the pair's name. BanKickHandler gets mode 2,
                // which kicks for row 0 and bans for row 1, then returns to the teammates list.
                GameActions.showListMenu(client, (String) allowedEntry.getSecond(), new Cell(CollectionsKt.listOf(new String[]{client.getLocalizedString("kick_player"), client.getLocalizedString("ban_player"), client.getLocalizedString("back_button")}), new BanKickHandler(room, client, allowedEntry, 2), new Callback2(client, 28)));
            } else {
                // fallbackLabels is read with the unshifted index in both parts, so it must hold
                // one text for every row of the combined list.
                client.showMessage((String) fallbackLabels.get(index), true);
            }
        } else {
            // The seat is looked up in roomOptions by the same id that getTeammateState receives
            // as an int.
            Seat seat = (Seat) room.roomOptions.get(entries.get(index));
            Emitter teammateEmitter = OnlineMenuKt.getTeammateState(client, room, ((Number) entries.get(index)).intValue());
            if (seat == null || seat.visible || teammateEmitter == null) {
                client.showMessage((String) fallbackLabels.get(index), true);
            } else {
                MenuHelper.openEmitterMenu(client, teammateEmitter);
            }
        }
        return Unit.INSTANCE;
    }
}
