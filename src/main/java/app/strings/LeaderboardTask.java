/*
 * Turns two server results into a spoken leaderboard menu. Nothing happens unless the game is
 * still on the leaderboard difficulty screen, and a failed entries request is reported as a load
 * failure. Otherwise the code builds an optional rank line plus one label per entry, and for every
 * entry adds one string to a parallel list of team members. The labels open a list menu whose
 * selections go to ConversationAction with action 0, and whose other callback is ChatSendTask with
 * action 0; both carry boardType.
 */
package app.strings;

import app.model.ConfigLambda;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;

public final class LeaderboardTask implements p.a_2 {
    public final GameWorld game;
    public final java.lang.String difficultyKey;
    public final ApiResult rankResult;
    public final ApiResult entriesResult;
    public final java.lang.String boardType;

    public LeaderboardTask(GameWorld g, java.lang.String dk, 
                          ApiResult er, ApiResult rr, java.lang.String bt) {
        this.game = g; this.difficultyKey = dk;
        this.entriesResult = er; this.rankResult = rr; this.boardType = bt;
    }

    @Override
    public Object a() {
        // Results that arrive after the game has left the difficulty screen are ignored.
        if (game.gameState == GameState.LEADERBOARD_DIFFICULTY) {
            if (entriesResult instanceof SuccessResult) {
                ArrayList labels = new ArrayList();
                ArrayList teamNames = new ArrayList();
                
                if (rankResult instanceof SuccessResult) {
                    JsonObject rankData = ((SuccessResult)rankResult).payload;
                    JsonElement rankElem = (JsonElement)rankData.get((String)(new String[]{"rank"})[0]);
                    String rank = rankElem instanceof JsonPrimitive ? ((JsonPrimitive)rankElem).getContent() : null;
                    
                    // A failed rank request leaves the rank line out. A rank that is absent, or
                    // the literal text null, reads as not ranked.
                    labels.add((rank != null && !rank.equals("null")) 
                        ? game.getLocalizedString("your_rank", rank) 
                        : game.getLocalizedString("not_ranked"));
                }
                
                JsonObject payload = ((SuccessResult)entriesResult).payload;
                JsonElement entriesElem = (JsonElement)payload.get("entries");
                List entries = (entriesElem != null) ? JsonElementKt.getJsonArray(entriesElem) : null;
                
                for (Object entryObj : entries != null ? entries : d.n_2.a_3) {
                    JsonObject entry = JsonElementKt.getJsonObject((JsonElement)entryObj);
                    JsonElement timeElem = (JsonElement)entry.get("time_seconds");
                    String timeStr = (timeElem != null) 
                        ? JsonElementKt.getJsonPrimitive(timeElem).getContent() 
                        : null;
                    // Time falls back to 0.0 when time_seconds is absent or not numeric. For
                    // example, "12.5" gives 12.5 and "abc" gives 0.0.
                    Double timeVal = (timeStr != null) ? StringsKt.toDoubleOrNull(timeStr) : null;
                    double time = (timeVal != null) ? timeVal.doubleValue() : 0.0;
                    
                    Object rankElem = entry.get("rank");
                    // rank must be present in every entry, or checkNotNull throws. A rank that is
                    // not an integer becomes null and is passed on as null.
                    Intrinsics.checkNotNull(rankElem);
                    Integer entryRank = JsonElementKt.getIntOrNull(JsonElementKt.getJsonPrimitive((JsonElement)rankElem));
                    String name = ApiHelper.getStringAt(entry, "name");
                    String entryLabel = game.getLocalizedString("leaderboard_rank_entry", 
                        entryRank, (name != null) ? name : "");
                    
                    // For coop boards, the label built above is replaced by the rank plus the team
                    // name and formatted time, with no day or difficulty.
                    if (Intrinsics.areEqual(boardType, "coop")) {
                        Object rankElem2 = entry.get("rank");
                        Intrinsics.checkNotNull(rankElem2);
                        Integer rank2 = JsonElementKt.getIntOrNull(JsonElementKt.getJsonPrimitive((JsonElement)rankElem2));
                        String teamName = ApiHelper.getStringAt(entry, "name");
                        entryLabel = game.getLocalizedString("leaderboard_rank_entry", rank2,
                            game.getLocalizedString("coop_board_team", 
                                (teamName != null) ? teamName : "", 
                                GameStateKt.formatTime(game, time)));
                    } else {
                        // Solo labels keep the rank and name, then add a period followed by the
                        // day, the formatted time and the localized difficulty.
                        String day = ApiHelper.getStringAt(entry, "day");
                        entryLabel += ". " + game.getLocalizedString("leaderboard_details_entry",
                            (day != null) ? day : "",
                            GameStateKt.formatTime(game, time),
                            game.getLocalizedString(difficultyKey));
                    }
                    
                    labels.add(entryLabel);
                    JsonElement teamElem = (JsonElement)entry.get("team");
                    String teamStr = (teamElem != null) 
                        ? d.f_2.T(JsonElementKt.getJsonArray(teamElem), ", ", null, null, new ConfigLambda(10), 30) 
                        : null;
                    // teamNames gets exactly one string per entry, empty when team is absent, so
                    // it stays index-aligned with the entry labels that follow the rank line.
                    teamNames.add((teamStr != null) ? teamStr : "");
                }
                
                JsonElement entries2 = (JsonElement)payload.get("entries");
                JsonArray entryList = (entries2 != null) ? JsonElementKt.getJsonArray(entries2) : null;
                
                // Emptiness is judged on the entries array itself, so a rank line alone never
                // opens the menu.
                if (entryList != null && !entryList.isEmpty()) {
                    // labelOffset is 1 when the rank line was added and 0 otherwise. For example,
                    // one rank line plus 5 entries gives 6 labels and 5 team strings, so the
                    // offset is 1.
                    int labelOffset = labels.size() - teamNames.size();
                    String title = game.getLocalizedString("leaderboard");
                    String subtitle = game.getLocalizedString(
                        Intrinsics.areEqual(boardType, "coop") ? "leaderboard_team" : "leaderboard_solo") 
                        + ", " + game.getLocalizedString(difficultyKey);
                    Cell viewConfig = new Cell(labels, 
                        new ConversationAction(teamNames, labelOffset, boardType, game, labels, 0),
                        new ChatSendTask(game, boardType, 0));
                    GameActions.showListMenu(game, title + ": " + subtitle, viewConfig);
                } else {
                    game.showLocalizedMessage("leaderboard_is_empty", true);
                }
            } else {
                game.showLocalizedMessage("leaderboard_load_failed", true);
            }
        }
        return Unit.INSTANCE;
    }
}
