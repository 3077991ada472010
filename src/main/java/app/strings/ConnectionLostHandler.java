/*
 * Handles a lost room connection in two steps. Mode 0, set by the (GameWorld, ObjectRef)
 * constructor, only queues a mode-1 copy on the world's pendingAudio list, and that copy does the
 * work. Mode 1 ignores the event unless the room in the shared ObjectRef is still the world's
 * current room and autoRefresh is off. While a send is in progress it retries, up to 12 attempts,
 * by scheduling a COOP_RECONNECT event 5 seconds ahead. Otherwise it drops the room, marks the
 * world offline and may return to the main menu.
 */
package app.strings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

import java.util.List;

public final class ConnectionLostHandler implements p.a_2 {
    public final int mode;
    public final GameWorld client;
    public final Ref.ObjectRef connection;

    public ConnectionLostHandler(GameWorld gameContext, Ref.ObjectRef objectRef) {
        this.mode = 0;
        this.client = gameContext;
        this.connection = objectRef;
    }

    public ConnectionLostHandler(Ref.ObjectRef objectRef, GameWorld gameContext) {
        this.mode = 1;
        this.connection = objectRef;
        this.client = gameContext;
    }

    @Override
    public final Object a() {
        if (this.mode != 0) {
            RoomState roomState = (RoomState) this.connection.element;
            // A null reference means no room was ever stored, so nothing happens.
            if (roomState != null) {
                GameWorld gameContext = this.client;
                if (gameContext.roomState == roomState && !roomState.autoRefresh) {
                    // retryCount counts attempts across losses. At 11 one more retry is scheduled,
                    // making it 12, and the next loss takes the give-up branch. The retrying
                    // message appears only on the first attempt.
                    if (roomState.sendingInProgress && gameContext.retryCount < 12) {
                        if (gameContext.retryCount == 0) {
                            gameContext.showLocalizedMessage("connection_lost_retrying", false);
                        }
                        gameContext.retryCount = gameContext.retryCount + 1;
                        gameContext.roomState = null;
                        List<AnalyticsEvent> pendingEvents = gameContext.timedEvents;
                        double now = gameContext.getNow2();
                        // The event time is the current getNow2 value plus 5.0, so the reconnect
                        // fires five time units after this loss.
                        pendingEvents.add(new AnalyticsEvent("COOP_RECONNECT", now + 5.0d, null, null, 12));
                        gameContext.lastRoomState = roomState;
                    } else {
                        gameContext.roomState = null;
                        gameContext.online = false;
                        gameContext.showLocalizedMessage("connection_lost", true);
                        GameState menuPage = gameContext.gameState;
                        // The main menu is forced from the online menu or room lobby, or whenever
                        // a send was in progress. In other states only the connection_lost message
                        // is shown.
                        if (menuPage == GameState.ONLINE_MENU || menuPage == GameState.ROOM_LOBBY || roomState.sendingInProgress) {
                            GameStateKt.startMainMenu(gameContext, false);
                        }
                    }
                }
            }
        } else {
            GameWorld gameContext2 = this.client;
            gameContext2.pendingAudio.add(new ConnectionLostHandler(this.connection, gameContext2));
        }
        return Unit.INSTANCE;
    }
}
