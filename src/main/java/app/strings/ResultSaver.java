/*
 * Clears the game's upload-in-progress flag, prunes runs already submitted for this account from
 * the stored pending results, and then shows the player a message about the submission.
 * localResult and remoteResult are shared references filled before invoke runs, and their contents
 * decide which message, if any, appears.
 */
package app.strings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

public final class ResultSaver implements Function0 {
    public final GameWorld game;
    public final Ref.ObjectRef localResult;
    /**
     * When false, the pending list is still pruned but no message is shown.
     */
    public final boolean replace;
    public final Ref.ObjectRef remoteResult;
    public final String runId;
    public final HashSet submittedRunIds;
    public final String email;

    public ResultSaver(GameWorld game, Ref.ObjectRef localResult, boolean replace, Ref.ObjectRef remoteResult, String runId, HashSet submittedRunIds, String email) {
        this.game = game;
        this.localResult = localResult;
        this.replace = replace;
        this.remoteResult = remoteResult;
        this.runId = runId;
        this.submittedRunIds = submittedRunIds;
        this.email = email;
    }

    @Override
    public final Object invoke() {
        GameWorld gameWorld = this.game;
        gameWorld.uploadInProgress = false;
        Iterable itLoadPendingResults = GameActions.loadPendingResults(gameWorld);
        ArrayList arrayList = new ArrayList();

        // keep every pending result except this account's runs that were already submitted
        Iterator iterator = itLoadPendingResults.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            JsonObject jsonObject = (JsonObject) next;
            // Entries from other emails are always kept; an entry for this email whose body run_id
            // is in submittedRunIds is dropped, while one with another run_id stays.
            if (Intrinsics.areEqual(ApiHelper.getStringAt(jsonObject, "email"), email)) {
                JsonElement parsedCodec = (JsonElement) jsonObject.get("body");
                String str2 = ApiHelper.getStringAt(JsonElementKt.getJsonObject(parsedCodec), "run_id");
                if (submittedRunIds.contains(str2)) {
                    continue;
                }
            }
            arrayList.add(next);
        }
        GameActions.savePendingResults(gameWorld, arrayList);

        Object localResultElement = localResult.element;
        // A local result that handleAuthError reports as handled stops here without a message; a
        // null local result goes on to the checks below.
        if ((localResultElement == null || !GameActions.handleAuthError(gameWorld, (ApiResult) localResultElement)) && replace) {
            ApiResult apiResult3 = (ApiResult) remoteResult.element;
            boolean isSuccess = apiResult3 instanceof SuccessResult;
            if (isSuccess) {
                JsonElement parsedCodec3 = (JsonElement) ((SuccessResult) apiResult3).payload.get((new String[]{"on_leaderboard"})[0]);
                JsonPrimitive parsedCodec2 = parsedCodec3 instanceof JsonPrimitive ? (JsonPrimitive) parsedCodec3 : null;
                // Compares the primitive's content, so both the JSON boolean true and the string
                // "true" count as being on the leaderboard.
                if (Intrinsics.areEqual(parsedCodec2 != null ? parsedCodec2.getContent() : null, "true")) {
                    gameWorld.showLocalizedMessage("leaderboard_success", false);
                    return Unit.INSTANCE;
                }
            }
            if (isSuccess) {
                gameWorld.showLocalizedMessage("leaderboard_review", false);
            } else {
                String id = this.runId;
                // A failed upload whose runId was not confirmed as submitted is reported as saved
                // offline; a null runId or one already in the set gives the fail message.
                if (id != null && !submittedRunIds.contains(id)) {
                    gameWorld.showLocalizedMessage("result_saved_offline", false);
                } else {
                    gameWorld.showLocalizedMessage("leaderboard_fail", false);
                }
            }
        }

        return Unit.INSTANCE;
    }
}
