/*
 * Runs one of two deferred actions chosen by action. Action 0 opens the leaderboard mode for
 * value. Any other action sends value as a chat message to the current room, but only once the
 * room's player list is known.
 */
package app.strings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;
import kotlinx.serialization.json.JsonElementBuildersKt;
import kotlinx.serialization.json.JsonObjectBuilder;

public final class ChatSendTask implements p.a_2 {
    public final int action;
    
    public final GameWorld game;
    public final java.lang.String value;

    public ChatSendTask(GameWorld g, java.lang.String v, int a) {
        this.action = a;
        this.game = g;
        this.value = v;
    }

    @Override
    public Object a() {
        switch (action) {
            case 0:
                GameActions.openLeaderboardMode(game, value);
                break;
            default:
                // Without a current room, nothing happens at all.
                RoomState room = game.roomState;
                if (room != null) {
                    // Leading and trailing whitespace is trimmed, and a message that is then empty
                    // is dropped with no feedback.
                    String text = StringsKt.trim(value).toString();
                    if (text.length() != 0) {
                        // A room whose player list has not arrived yet is treated as not joined,
                        // so the user is told to join before typing.
                        if (room.playerListData == null) {
                            game.showLocalizedMessage("chat_join_room_to_type", true);
                        } else {
                            JsonObjectBuilder builder = new JsonObjectBuilder();
                            P.m_2.u(builder, "t", "chat");
                            // StringsKt.take keeps only the first 1000 characters of the trimmed
                            // text, so a 1200-character message loses its last 200.
                            P.m_2.u(builder, "text", StringsKt.take(text, 1000));
                            // The built JSON object is serialized to a string and passed to
                            // sendText on the room's connection.
                            String payload = builder.build().toString();
                            room.room.sendText(payload);
                        }
                    }
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
