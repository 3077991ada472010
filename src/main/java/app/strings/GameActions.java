/*
 * Handles the online side of the game: menu input for leaderboards, lists and the game-won screen,
 * building and signing run results, and a stored queue of pending results uploaded on background
 * threads. A finished run is first appended to an encoded pending_results.dat, tagged with the
 * session email. uploadPendingResults then sends only the entries that match the current email,
 * and world.uploadInProgress blocks new uploads while it is set. Network work runs on new threads
 * and needs a network client and usually a session token. handleAuthError clears the session on
 * auth failures so that callbacks can stop early.
 */
package app.strings;

import d.e_2;
import kotlin.jvm.internal.Intrinsics;
import d.u_2;
import d.g_2;
import d.f_2;
import P.m_2;
import com.melvato.granny.MainActivity;

import java.security.GeneralSecurityException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonObjectBuilder;
import app.auth.AuthSession;
import kotlinx.serialization.json.JsonElementBuildersKt;
import kotlin.ranges.RangesKt;
import app.core.KeyValueStore;
import app.model.ConfigLambda;
import kotlin.Result.Failure;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.text.Charsets;

public abstract class GameActions {
    public static final Set retryableErrors = u_2.B("network", "server_error", "too_many_requests", "session_expired", "not_logged_in", "banned");
    public static final List feedbackKeys = g_2.D("send_feedback", "add_reply", "prompt_enter_feedback_title", "prompt_enter_feedback_message", "prompt_enter_reply", "send_button", "back_button", "error_feedback_too_short", "prompt_enter_pm");

    public static final void flushPendingResults(GameWorld world) {
        Intrinsics.checkNotNullParameter(world, "<this>");

        // Sends the request described by ConfigLambda(11) through the authenticated path. Without
        // a network client or token nothing is sent.
        sendOnlineRequest(world, new ConfigLambda(11), new BooleanCallback(world, 6));
    }

    public static final void handleLeaderboardInput(GameWorld world, Key input_key) {
        Intrinsics.checkNotNullParameter(world, "<this>");

        if (input_key == Key.UP || input_key == Key.DOWN) {
            List list = world.list;
            int list_length = list.size();

            // Wraps around in both directions. Adding list_length before taking the modulo keeps
            // the result non-negative: UP from 0 in a 3-item list gives (0 - 1 + 3) % 3 = 2, and
            // DOWN from 2 gives 0. The list must be non-empty, since % 0 throws
            // ArithmeticException.
            world.selectedIndex = ((input_key == Key.UP ? (world.selectedIndex - 1) + list_length : world.selectedIndex + 1)) % list_length;
            SoundManager.playSound(world.hudState, "menu_navigate", 6);

            world.showMessage(world.getLocalizedString((String) list.get(world.selectedIndex)), true);
            return;
        }

        if (input_key == Key.ENTER) {
            SoundManager.playSound(world.hudState, "select2", 6);
            String string_mode = world.selectedMode;

            String string_difficulty = (String) world.list.get(world.selectedIndex);
            world.showLocalizedMessage("loading_leaderboard", true);

            // The fetch runs on a thread named "leaderboard" and may start with a null token,
            // unlike sendOnlineRequest. Without a network client the loading message is still
            // shown, but nothing is fetched.
            RemoteClient remoteClient = world.networkClient;
            if (remoteClient != null) {
                new Thread(new FetchTask(remoteClient, string_difficulty, string_mode, (String) world.accountState.token, world), "leaderboard").start();
            }
        }
    }

    public static final void handleGameWonInput(GameWorld world, Key input_key) {
        Intrinsics.checkNotNullParameter(world, "<this>");
        Intrinsics.checkNotNullParameter(input_key, "key");

        List choice_list = world.gameWonChoices;

        // Navigation runs for every key before the ENTER check, so ENTER reads the choice at the
        // current selectedIndex.
        GameAssets.navigateChoices(world, input_key, choice_list);

        if (input_key != Key.ENTER) {
            return;
        }

        String choice = (String) choice_list.get(world.selectedIndex);

        boolean yes = Intrinsics.areEqual(choice, "yes");

        SoundManager.playSound(world.hudState, "select2", 6);

        // The result is queued on disk before any upload is attempted. It therefore stays stored
        // when the upload returns early for lack of a client, token or email, or because another
        // upload is in progress. The uploading message appears only when the player chose to
        // publish.
        addPendingResult(world, buildResultPayload(world, true, yes));

        if (yes) {
            world.showLocalizedMessage("leaderboard_uploading", true);
        }

        uploadPendingResults(world, world.runId, yes);

        world.setGameState(GameState.GAME_WON_SCREEN);
        world.showLocalizedMessage("press_enter_to_continue", false);
    }

    public static final void handleListInput(GameWorld world, Key input_key) {
        Intrinsics.checkNotNullParameter(world, "<this>");

        Cell list_choices = world.choiceDialog;

        if (list_choices != null) {
            List items = (List) list_choices.initial;

            // Returning on an empty list also keeps the modulo below from dividing by zero.
            if (items.isEmpty()) {
                return;
            }

            if (input_key == Key.UP || input_key == Key.DOWN) {
                int list_length = items.size();

                world.selectedIndex = ((input_key == Key.UP ? world.selectedIndex - 1 + list_length : world.selectedIndex + 1)) % list_length;
                SoundManager.playSound(world.hudState, "menu_navigate", 6);

                world.showMessage((String) items.get(world.selectedIndex), true);
                return;
            }

            // ENTER hands the selected index to the dialog's pending callback, which decides what
            // the choice does.
            if (input_key == Key.ENTER) {
                SoundManager.playSound(world.hudState, "select2", 6);
                ((Function1) list_choices.pending).invoke(world.selectedIndex);
            }
        }
    }

    /**
     * Gives an empty list when the file is absent, cannot be decoded, is not valid JSON, is not an
     * array, or contains any element that is not an object. One bad element discards every entry,
     * not just itself.
     */
    public static final List loadPendingResults(GameWorld world) {
        List resultList;
        byte[] fileBytes = world.soundBank.readFile("pending_results.dat");
        if (fileBytes != null) {
            byte[] decoded = GameAssets.decodeFile(fileBytes);

            if (decoded == null) {
                return new ArrayList();
            }

            Object parsed = null;

            try {
                JsonElement element = Json.Default.parseToJsonElement(new String(decoded, Charsets.UTF_8));

                JsonArray jSONArray = JsonElementKt.getJsonArray(element);

                ArrayList results = new ArrayList(CollectionsKt.collectionSizeOrDefault(jSONArray, 10));
                Iterator it = jSONArray.iterator();
                while (it.hasNext()) {
                    results.add(JsonElementKt.getJsonObject((JsonElement) it.next()));
                }

                resultList = f_2.f0(results);
                parsed = resultList;
            } catch (Throwable th) {
                // Catching Throwable and wrapping it as a Failure routes every parse error to the
                // empty list below.
                parsed = new Failure(th);
            }
            List pending = new ArrayList();

            if (!(parsed instanceof Failure)) {
                pending = (List) parsed;
            }

            return pending;
        }
        return new ArrayList();
    }

    /**
     * Returns true only for error results with the codes not_logged_in, session_expired or banned.
     * In those cases it wipes token, display name and email, saves the session and shows the
     * mapped message; for example "banned" shows "error_account_banned". All other errors and all
     * successes return false and leave the session untouched.
     */
    public static final boolean handleAuthError(GameWorld world, ApiResult r) {
        Intrinsics.checkNotNullParameter(world, "<this>");
        Intrinsics.checkNotNullParameter(r, "r");
        if (r instanceof ErrorResult) {
            String code = ((ErrorResult) r).message;

            switch (code) {
                case "not_logged_in":
                case "session_expired":
                case "banned":
                    AuthSession authSession = world.accountState;

                    authSession.token = null;
                    authSession.displayName = null;
                    authSession.email = null;
                    authSession.save();

                    String string = ApiHelper.mapServerError(code);
                    Object[] objArr = new Object[0];
                    world.showLocalizedMessage(string, true, objArr);

                    return true;
            }
        }
        return false;
    }

    public static final void handleBroadcast(GameWorld world, String message) {
        Intrinsics.checkNotNullParameter(world, "<this>");

        SoundManager.playSound(world.hudState, "broadcast", 6);

        String string = world.getLocalizedString("admin_message_received", message);
        ChatLog.append(world.getChatLog(), "server", string);

        world.showMessage(string, false);
        // The counter advances only while it is non-negative, so a negative value stays as it is.
        int count = world.lastIndex;
        if (count >= 0) {
            world.lastIndex = count + 1;
        }
    }

    /**
     * Hands request, client, token, world and callback to a FetchTask on a new thread named
     * "online". With no client or no token the call is dropped silently, and the callback is never
     * invoked.
     */
    public static final void sendOnlineRequest(GameWorld world, Function2 request, Function1 callback) {
        Intrinsics.checkNotNullParameter(world, "<this>");
        RemoteClient remoteClient = world.networkClient;

        if (remoteClient != null) {

            String string_auth_token = (String) world.accountState.token;

            if (string_auth_token == null) {
                return;
            }
            new Thread(new FetchTask(request, remoteClient, string_auth_token, world, callback), "online").start();
        }
    }

    public static final void showFeedbackMenu(GameWorld world) {
        Intrinsics.checkNotNullParameter(world, "<this>");
        // A logged-out user gets a message instead of the menu.
        if (!world.accountState.isLoggedIn()) {
            world.showLocalizedMessage("feedback_login_needed", true);
            return;
        }
        showListMenu(world, world.getLocalizedString("feedback_menu"), new Cell(g_2.D(world.getLocalizedString("send_feedback"), world.getLocalizedString("my_feedbacks")), new BooleanCallback(world, 3), new Action(world, 3)));
    }

    public static final void openLeaderboardMode(GameWorld world, String mode) {
        Intrinsics.checkNotNullParameter(world, "<this>");
        Intrinsics.checkNotNullParameter(mode, "mode");
        world.selectedMode = mode;
        world.setGameState(GameState.LEADERBOARD_DIFFICULTY);

        // A remembered selection for this state takes priority. Otherwise the current difficulty
        // is preselected, and index 0 is used when that difficulty is not in the list.
        boolean hasSavedSelection = world.roomSounds.containsKey(GameState.LEADERBOARD_DIFFICULTY);

        List<String> list = world.list;

        int selection = 0;

        if (hasSavedSelection) {
            selection = GameAssets.findMenuIndex(world, GameState.LEADERBOARD_DIFFICULTY);
        } else {
            int difficultyIndex = list.indexOf(world.difficulty);
            if (difficultyIndex >= 0) {
                selection = difficultyIndex;
            }
        }
        world.selectedIndex = selection;

        // The title depends on mode: "coop" gives leaderboard_team, and any other mode gives
        // leaderboard_solo.
        GameAssets.showMenu(world, world.getLocalizedString(Intrinsics.areEqual(mode, "coop") ? "leaderboard_team" : "leaderboard_solo"), world.getLocalizedString(list.get(world.selectedIndex)), null, false, 12);
    }

    public static final void showLeaderboardMenu(GameWorld world) {
        Intrinsics.checkNotNullParameter(world, "<this>");
        showListMenu(world, world.getLocalizedString("leaderboard"), new Cell(g_2.D(world.getLocalizedString("leaderboard_solo"), world.getLocalizedString("leaderboard_team")), new BooleanCallback(world, 4), new Action(world, 4)));
    }

    public static void showListMenu(GameWorld world, String title_string, Cell cell) {
        Intrinsics.checkNotNullParameter(world, "<this>");
        Intrinsics.checkNotNullParameter(title_string, "title");

        world.choiceDialog = cell;
        world.currentTitle = title_string;
        world.setGameState(GameState.LIST_VIEW);

        // The last selection is remembered per title in lastRoomSpeech, and an unseen title starts
        // at 0. The index then passes through m_2.g with bounds 0 and size - 1; the upper bound is
        // raised to 0 for an empty list.
        Integer num = (Integer) world.lastRoomSpeech.get(title_string);
        int savedIndex = num != null ? num.intValue() : 0;
        List items = (List) cell.initial;
        int last_index = items.size() - 1;
        if (last_index < 0) {
            last_index = 0;
        }
        world.selectedIndex = m_2.g(savedIndex, 0, last_index);
        // If no item is found at the index, an empty string is shown as the menu text.
        String string = (String) f_2.Q(items, world.selectedIndex);
        GameAssets.showMenu(world, title_string, string != null ? string : "", null, true, 4);
    }

    /**
     * Without a session email the result is dropped, not queued. Each entry is stored as {"email":
     * ..., "body": ...} so that uploads can pick only this account's results. The whole list is
     * reloaded and rewritten on each call.
     */
    public static final void addPendingResult(GameWorld world, JsonObject body) {
        Intrinsics.checkNotNullParameter(world, "<this>");

        String string_email = (String) world.accountState.email;
        if (string_email == null) {
            return;
        }
        List list = loadPendingResults(world);
        JsonObjectBuilder builder = new JsonObjectBuilder();

        m_2.u(builder, "email", string_email);

        builder.put("body", body);

        list.add(builder.build());

        savePendingResults(world, list);
    }

    /**
     * Queues a result with escaped and publish both false, then tries to upload everything queued
     * for this account. Nothing is queued without a network client or a login.
     */
    public static final void submitResult(GameWorld world) {
        Intrinsics.checkNotNullParameter(world, "<this>");

        if (world.networkClient == null) {
            return;
        }

        if (!world.accountState.isLoggedIn()) {
            return;
        }

        addPendingResult(world, buildResultPayload(world, false, false));

        uploadPendingResults(world, null, false);
    }

    public static final JsonObject buildResultPayload(GameWorld world, boolean escaped, boolean publish) {
        double played_seconds_in_double_2;

        Intrinsics.checkNotNullParameter(world, "<this>");

        Object obj = world.stats.get("time");
        Double doubleValue = obj instanceof Double ? (Double) obj : null;
        if (doubleValue != null) {
            played_seconds_in_double_2 = doubleValue.doubleValue();
        } else {
            // Without a stored "time" stat, played seconds are getNow2() minus the pause timer's
            // value, plus the start timer's value.
            double round_time_seconds = world.startTimer.getValue(GameWorld.gameProperties[3]);
            double historical_pause_seconds = world.getNow2();
            played_seconds_in_double_2 = (historical_pause_seconds - world.pauseTimer.getValue(GameWorld.gameProperties[2])) + round_time_seconds;
        }

        // Rounds to two decimals: 123.456 gives Math.round(12345.6) = 12346, which becomes 123.46.
        double rounded_seconds = Math.round(played_seconds_in_double_2 * 100) / 100.0d;
        JsonObjectBuilder builder = new JsonObjectBuilder();

        String string_run_id = world.runId;

        // Team runs always get a fresh id; solo runs reuse the current run id when there is one.
        String runIdValue = world.teamId != null ? UUID.randomUUID().toString() : 
                (string_run_id != null ? string_run_id : UUID.randomUUID().toString());

        m_2.u(builder, "run_id", runIdValue);

        m_2.u(builder, "difficulty", world.difficulty);

        m_2.u(builder, "mode", world.teamId != null ? "coop" : "solo");

        m_2.s(builder, "escaped", escaped);

        // The day passes through m_2.g with bounds 1 and 5, and the signature block repeats the
        // same call, so both use the same inputs. times_caught likewise uses bounds 0 and 10.
        int current_day_1_indexed = m_2.g(world.getCurrentDay2(), 1, 5);

        m_2.t(builder, "day", current_day_1_indexed);

        m_2.t(builder, "time_seconds", rounded_seconds);
        // time_seconds and play_seconds carry the same rounded value.
        m_2.t(builder, "play_seconds", rounded_seconds);

        Object catch_count_box = world.stats.get("times_caught");
        Integer catch_count = catch_count_box instanceof Integer ? (Integer) catch_count_box : null;
        int times_caught = catch_count != null ? catch_count.intValue() : 0;

        m_2.t(builder, "times_caught", m_2.g(times_caught, 0, 10));

        String finished_at = Instant.now().toString();

        m_2.u(builder, "finished_at", finished_at);

        // Only checked menu items are added to achievements, each represented by its text.
        Iterable achievements_raw = (List) world.gameFlow.delegate;
        ArrayList achievements = new ArrayList();
        for (Object next : achievements_raw) {
            if (((MenuItem) next).checked) {
                achievements.add(next);
            }
        }
        ArrayList json_achievements = new ArrayList(CollectionsKt.collectionSizeOrDefault(achievements, 10));
        for (Object achievement : achievements) {
            json_achievements.add(JsonElementKt.JsonPrimitive(((MenuItem) achievement).text));
        }

        builder.put("achievements", new JsonArray(json_achievements));

        m_2.s(builder, "publish", publish);

        MainActivity state_from_activity = world.activity;

        // Reading the activity's lazy value may trigger its computation, and the resulting Boolean
        // is sent as the rooted flag.
        boolean safety_state_rooted_flag = ((Boolean) state_from_activity.lazyK.getValue()).booleanValue();

        m_2.s(builder, "rooted", safety_state_rooted_flag);

        m_2.t(builder, "tamper", GameAssets.tamperScore(world));

        // Team member names are included only for team runs.
        if (world.teamId != null) {
            Object team_raw = world.teamMembers;

            ArrayList team_json = new ArrayList(CollectionsKt.collectionSizeOrDefault((Iterable) team_raw, 10));

            for (Object member : (Iterable) team_raw) {
                team_json.add(JsonElementKt.JsonPrimitive((String) member));
            }
            builder.put("team", new JsonArray(team_json));
        }

        TimelineBuilder sb_timeline = world.journal;

        String string_run_key = world.runId;

        // The journal and signature are added only for solo runs that have both a journal and a
        // run id. The signature also needs a non-null run key from the activity; without one, the
        // payload has a journal but no sig.
        if (world.teamId == null && sb_timeline != null && string_run_key != null) {
            StringBuilder sb_journal = sb_timeline.buffer;

            String journal = sb_journal.toString();
            Intrinsics.checkNotNullExpressionValue(journal, "toString(...)");

            m_2.u(builder, "journal", journal);

            byte[] mutable_byte_array_x_non_null = state_from_activity.runKey();
            if (mutable_byte_array_x_non_null != null) {

                int current_day_1_indexed_2 = m_2.g(world.getCurrentDay2(), 1, 5);

                String journal_copy_for_hmac = sb_journal.toString();
                Intrinsics.checkNotNullExpressionValue(journal_copy_for_hmac, "toString(...)");

                // Signs run id, escape flag, day, rounded time and journal with the run key.
                Mac mac;
                try {
                    mac = Mac.getInstance("HmacSHA256");
                    mac.init(new SecretKeySpec(mutable_byte_array_x_non_null, "HmacSHA256"));
                } catch (GeneralSecurityException e) {
                    throw sneakyThrow(e);
                }

                Object[] objArr = {Double.valueOf(rounded_seconds)};
                // The signed text is run id, escaped ("true" or "false"), day, time and journal,
                // joined by '|'. Locale.ROOT with %.2f always writes 123.46 with a dot, never a
                // comma. In this branch the run id is the same value placed in run_id, because the
                // branch requires a solo run with a non-null runId.
                byte[] result_bytes = (string_run_id + "|" + escaped + "|" + current_day_1_indexed_2 + "|" + String.format(Locale.ROOT, "%.2f", Arrays.copyOf(objArr, 1)) + "|" + journal_copy_for_hmac).getBytes(Charsets.UTF_8);
                Intrinsics.checkNotNullExpressionValue(result_bytes, "getBytes(...)");
                mac.update(result_bytes);

                byte[] bytes_final = mac.doFinal();
                Intrinsics.checkNotNullExpressionValue(bytes_final, "doFinal(...)");

                m_2.u(builder, "sig", e_2.l0(bytes_final, new ConfigLambda(28)));
            }
        }
        return builder.build();
    }

    /**
     * Overwrites the whole file with the encoded array, so any entry missing from the list passed
     * in is lost.
     */
    public static final void savePendingResults(GameWorld world, List list) {
        KeyValueStore soundBank = world.soundBank;
        JsonArray jSONArray = new JsonArray(list);
        String string = jSONArray.toString();
        byte[] bytes = string.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        soundBank.writeFile("pending_results.dat", GameAssets.encodeFile(bytes));
    }

    /**
     * Returns without doing anything when the client, token or email is missing, or when an upload
     * is already marked in progress. Entries stored under other emails are neither sent nor
     * removed here.
     */
    public static final void uploadPendingResults(GameWorld world, String runId, boolean publish) {
        Intrinsics.checkNotNullParameter(world, "<this>");

        RemoteClient remoteClient = world.networkClient;
        if (remoteClient == null) {
            return;
        }
        String string_auth_token = (String) world.accountState.token;
        if (string_auth_token == null) {
            return;
        }
        String string_session_email = (String) world.accountState.email;
        if (string_session_email == null || world.uploadInProgress) {
            return;
        }

        Iterable pending_results = loadPendingResults(world);

        ArrayList matching_results = new ArrayList();

        for (Object next : pending_results) {
            JsonObject result_json = (JsonObject) next;

            Intrinsics.checkNotNullParameter(result_json, "body");
            String str3 = (String) ApiHelper.getStringAt(result_json, "email");

            if (Intrinsics.areEqual(str3, string_session_email)) {
                matching_results.add(next);
            }
        }
        if (matching_results.isEmpty()) {
            return;
        }
        // The flag is set before the thread starts, so later calls return early until it is
        // cleared.
        world.uploadInProgress = true;

        new Thread(new FinishRunsTask(matching_results, remoteClient, string_auth_token, runId, world, publish, string_session_email), "results").start();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
