/*
 * Callbacks for login results, unban prompts, player menus, update downloads, microphone frames
 * and message posts, all in one class that picks its behaviour from the kind value set at
 * construction. The target and argument slots have no fixed type; each branch casts them to what
 * it needs, so a caller must pair each kind with the right objects. For example, kind 0 holds the
 * account screen and the typed email, and kind 5 holds the game world and an update offer. Every
 * branch of the one-argument invoke returns Unit and is run only for its side effects. The
 * two-argument branches return the result of a POST request made with the given client and token.
 */
package app.account;

import app.achievements.AchievementSync;
import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import app.model.ConfigLambda;
import app.strings.Action;
import app.strings.ApiHelper;
import app.strings.ApiResult;
import app.strings.BanKickHandler;
import app.strings.Cell;
import app.strings.ErrorResult;
import app.strings.GameActions;
import app.strings.GameState;
import app.strings.GameStateKt;
import app.strings.GameWorld;
import app.strings.ListUpdateTask;
import app.strings.RemoteClient;
import app.strings.RoomState;
import app.strings.SendMessageAction;
import app.strings.SoundLevelGate;
import app.strings.SuccessResult;
import app.strings.UpdateOffer;
import app.strings.VoiceState;
import kotlin.text.StringsKt;
import kotlinx.serialization.json.JsonElementBuildersKt;

import com.melvato.granny.AccountActivity;
import com.melvato.granny.MainActivity;
import com.melvato.granny.NativeAudio;

import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One Function/BiFunction class whose behavior is picked by kind: invoke(Object) handles kinds
 * 0, 2, 4, 5 and any other value as the voice-frame callback; invoke(Object, Object) handles kind 1
 * and any other value as the message post.
 */
public final class ActionHandler implements Function1, Function2 {

    /**
     * Selects the branch in both invoke methods; values not matched by a case fall through to the
     * default branch of each.
     */
    public final int kind;

    /**
     * First untyped slot. It is the account screen, a list, the game world, the voice state, a
     * difficulty string or an id/text pair, depending on kind.
     */
    public final Object target;

    /**
     * Second untyped slot. It is the email, the game world, an update offer, the value checked as
     * "io", a run id or message text, depending on kind.
     */
    public final Object argument;

    public ActionHandler(int i, Object obj, Object obj2) {
        this.kind = i;
        this.target = obj;
        this.argument = obj2;
    }

    /**
     * Kind 1 constructor. The first parameter is the run id and goes to argument, and the second
     * is the difficulty and goes to target; that is the order in which the two-argument invoke
     * reads them.
     */
    public ActionHandler(String argument, String target) {
        this.kind = 1;
        this.argument = argument;
        this.target = target;
    }

    @Override
    public Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                // Kind 0 receives the login result. Success closes the screen with that result.
                ApiResult apiResult = (ApiResult) obj;
                int i = AccountActivity.resultCanceled;
                Intrinsics.checkNotNullParameter(apiResult, "r");
                boolean z = apiResult instanceof SuccessResult;
                AccountActivity accountActivity = (AccountActivity) this.target;
                if (z) {
                    accountActivity.finishWithResult((SuccessResult) apiResult);
                } else if ((apiResult instanceof ErrorResult) && ((ErrorResult) apiResult).message.equals("email_not_verified")) {
                    String email = (String) this.argument;
                    accountActivity.runAccountRequest("sending_verification_email", new EmailRequestAction(accountActivity, email, 2), new AccountResultHandler(accountActivity, 5));
                } else {
                    // Every other result, including errors other than "email_not_verified", is
                    // shown as a status on the screen.
                    accountActivity.showResultStatus(apiResult);
                }
                return Unit.INSTANCE;
            }
            case 2: {
                int iIntValue = (Integer) obj;
                // obj is a row index into a list of pairs. getOrNull yields null for an
                // out-of-range index, so an invalid index does nothing.
                Pair stringEntry = (Pair) CollectionsKt.getOrNull((List) this.target, iIntValue);
                if (stringEntry == null) {
                    return Unit.INSTANCE;
                }
                GameWorld gameWorld = (GameWorld) this.argument;
                RoomState roomState = gameWorld.roomState;
                // Without a current room there is nothing to unban, so the menu is not shown.
                if (roomState == null) {
                    return Unit.INSTANCE;
                }
                HashMap map = gameWorld.lastRoomSpeech;
                Object[] objArr = new Object[1];
                Object[] objArr2 = new Object[1];
                // Both argument arrays hold the pair's second value, the name shown to the user.
                // The prompt built on the next lines is therefore the same string that is used as
                // the key to remove.
                objArr[0] = objArr2[0] = stringEntry.getSecond();
                // Drops the lastRoomSpeech entry keyed by this confirmation text before the same
                // text is shown again as the menu title.
                map.remove(gameWorld.getLocalizedString("confirm_unban", objArr2));
                String localizedString = gameWorld.getLocalizedString("confirm_unban", objArr);
                // "no" sits at index 0 and "yes" at index 1. The handler built next receives the
                // selected pair together with these choices.
                List listFromArray = CollectionsKt.listOf(new String[]{gameWorld.getLocalizedString("no"), gameWorld.getLocalizedString("yes")});
                BanKickHandler banKickHandler = new BanKickHandler(roomState, gameWorld, stringEntry, 1);
                Action action = new Action(gameWorld, 21);
                GameActions.showListMenu(gameWorld, localizedString, new Cell(listFromArray, banKickHandler, action));
                return Unit.INSTANCE;
            }
            case 4: {
                int iIntValue2 = (Integer) obj;
                List list = (List) this.target;
                // Unlike case 2, this uses get, so an index outside the list throws instead of
                // being ignored.
                JsonObject jsonObject = (JsonObject) list.get(iIntValue2);
                String stringAt = ApiHelper.getStringAt(jsonObject, "id");
                if (stringAt == null) {
                    return Unit.INSTANCE;
                }
                // The id is read as a string and must parse as an int. A missing or non-numeric
                // id, such as "abc", makes the tap do nothing.
                Integer numParseIntOrNull = StringsKt.toIntOrNull(stringAt);
                if (numParseIntOrNull == null) {
                    return Unit.INSTANCE;
                }
                int iIntValue3 = numParseIntOrNull;
                String string = ApiHelper.getStringAt(jsonObject, "name");
                if (string == null) {
                    // A missing name does not block the menu. It becomes an empty title and an
                    // empty name for the request action.
                    string = "";
                }
                String[] strArr = new String[2];
                Object[] objArr3 = new Object[0];
                GameWorld gameWorld2 = (GameWorld) this.argument;
                strArr[0] = gameWorld2.getLocalizedString("send_friend_request", objArr3);
                strArr[1] = gameWorld2.getLocalizedString("back_button");
                List listFromArray2 = CollectionsKt.listOf(strArr);
                // The first menu entry sends a friend request to the parsed id. The list is also
                // passed along, and ListUpdateTask receives the same list for the back path.
                SendMessageAction sendMessageAction = new SendMessageAction(gameWorld2, iIntValue3, string, list);
                ListUpdateTask listUpdateTask = new ListUpdateTask(gameWorld2, list, 0);
                GameActions.showListMenu(gameWorld2, string, new Cell(listFromArray2, sendMessageAction, listUpdateTask));
                return Unit.INSTANCE;
            }
            case 5: {
                GameWorld gameWorld4 = (GameWorld) this.target;
                UpdateOffer updateOffer = (UpdateOffer) this.argument;
                ((Integer) obj).getClass();
                // A second tap while an update is running only shows a message. It does not start
                // a second download.
                if (gameWorld4.updateInProgress) {
                    gameWorld4.showLocalizedMessage("update_in_progress", true);
                    return Unit.INSTANCE;
                }
                // The flag and both progress counters are set before the download starts, so
                // progress reporting begins from zero.
                gameWorld4.updateInProgress = true;
                gameWorld4.lastProgress = 0;
                gameWorld4.lastMilestone = 0;
                // A required update keeps the player in a one-line menu and stores that menu in
                // pendingDialog. An optional update only shows a message and, if a list is open,
                // returns to the main menu.
                if (updateOffer.required) {
                    List listSingleton = CollectionsKt.listOf(gameWorld4.getLocalizedString("update_downloading_required"));
                    Action action = new Action(gameWorld4, 29);
                    ConfigLambda configLambda = new ConfigLambda(24);
                    Cell choiceDialog = gameWorld4.pendingDialog = new Cell(listSingleton, configLambda, action);
                    GameActions.showListMenu(gameWorld4, gameWorld4.getLocalizedString("game_updates"), choiceDialog);
                } else {
                    gameWorld4.showLocalizedMessage("update_downloading", true);
                    if (gameWorld4.gameState == GameState.LIST_VIEW) {
                        GameStateKt.startMainMenu(gameWorld4, false);
                    }
                }
                MainActivity mainActivity = gameWorld4.activity;
                String str = updateOffer.downloadUrl;
                String str2 = updateOffer.sha256;
                long j = updateOffer.sizeBytes;
                int i2 = updateOffer.versionCode;
                mainActivity.getClass();
                Intrinsics.checkNotNullParameter(str, "url");
                UpdateDownloader updateDownloader = (UpdateDownloader) mainActivity.updater.getValue();
                updateDownloader.getClass();
                // The downloader's own active flag makes sure only one "update" thread runs at a
                // time, even if updateInProgress was cleared.
                if (!updateDownloader.active) {
                    updateDownloader.active = true;
                    UpdateCheckTask updateCheckTask = new UpdateCheckTask(updateDownloader, str, str2, j, i2);
                    new Thread(updateCheckTask, "update").start();
                }
                return Unit.INSTANCE;
            }
            default: {
                VoiceState voiceState = (VoiceState) this.target;
                Object obj7 = this.argument;
                short[] sArr = (short[]) obj;
                Intrinsics.checkNotNullParameter(sArr, "pcm");
                // The whole frame is handled while holding the voice state's monitor, so the
                // recording and sending fields never change partway through a frame.
                synchronized (voiceState) {
                    Intrinsics.checkNotNullParameter(obj7, "io");
                    ArrayList arrayList = voiceState.blocks;
                    // When a blocks list exists, frames are recorded rather than sent. A frame is
                    // kept only while countdown is above zero, and loudestDb keeps the maximum RMS
                    // level seen.
                    if (arrayList != null) {
                        if (voiceState.countdown > 0.0d) {
                            byte[] bArrVoiceEncode = NativeAudio.INSTANCE.voiceEncode(sArr);
                            if (bArrVoiceEncode == null) {
                                // A frame the encoder cannot encode is still stored as an empty
                                // block, so the block count stays equal to the frame count.
                                bArrVoiceEncode = new byte[0];
                            }
                            arrayList.add(bArrVoiceEncode);
                            voiceState.loudestDb = Math.max(voiceState.loudestDb, SoundLevelGate.rmsDb(sArr));
                        }
                    } else {
                        int i3 = voiceState.sendState;
                        AchievementSync achievementSync = voiceState.socket;
                        // A frame is sent only if a socket exists and either sendState is 1
                        // (always send) or sendState is 2 and the detector finds speech in this
                        // frame.
                        boolean z2 = achievementSync != null && (i3 == 1 || (i3 == 2 && voiceState.sensitivity.detectSpeech(sArr)));
                        if (z2) {
                            // On the first frame sent after a silent stretch, the encoder is
                            // reset. The one frame held back during silence is then sent ahead of
                            // the current one, so the start of speech is not cut off.
                            if (!voiceState.resetPending) {
                                voiceState.resetPending = true;
                                NativeAudio nativeAudio = NativeAudio.INSTANCE;
                                nativeAudio.voiceEncoderReset();
                                short[] sArr2 = voiceState.samples;
                                if (sArr2 != null) {
                                    Intrinsics.checkNotNull(achievementSync);
                                    int i4 = voiceState.packetSeq;
                                    // The sequence number is masked to 16 bits. For example, 65535
                                    // becomes 0, and the packet carrying 65535 gets header bytes
                                    // 0xFF 0xFF.
                                    voiceState.packetSeq = (i4 + 1) & 65535;
                                    byte[] bArrVoiceEncode2 = nativeAudio.voiceEncode(sArr2);
                                    if (bArrVoiceEncode2 == null) {
                                        bArrVoiceEncode2 = new byte[0];
                                    }
                                    // 4-byte header: two marker bytes, then the 16-bit sequence number
                                    byte[] bArr = new byte[bArrVoiceEncode2.length + 4];
                                    bArr[0] = 1;
                                    bArr[1] = 0;
                                    bArr[2] = (byte) (i4 >> 8);
                                    bArr[3] = (byte) i4;
                                    ArraysKt.copyInto(bArrVoiceEncode2, bArr, 4, 0, bArrVoiceEncode2.length);
                                    achievementSync.sendBinary(bArr);
                                }
                            }
                            // The held-back frame is cleared once sending starts, so it is never
                            // sent twice.
                            voiceState.samples = null;
                            Intrinsics.checkNotNull(achievementSync);
                            int i5 = voiceState.packetSeq;
                            voiceState.packetSeq = (i5 + 1) & 65535;
                            byte[] bArrVoiceEncode3 = NativeAudio.INSTANCE.voiceEncode(sArr);
                            if (bArrVoiceEncode3 == null) {
                                bArrVoiceEncode3 = new byte[0];
                            }
                            // The current frame uses the same 4-byte header as the held-back
                            // frame, with the next sequence number.
                            byte[] bArr2 = new byte[bArrVoiceEncode3.length + 4];
                            bArr2[0] = 1;
                            bArr2[1] = 0;
                            bArr2[2] = (byte) (i5 >> 8);
                            bArr2[3] = (byte) i5;
                            ArraysKt.copyInto(bArrVoiceEncode3, bArr2, 4, 0, bArrVoiceEncode3.length);
                            achievementSync.sendBinary(bArr2);
                        } else {
                            // In speech-detect mode each silent frame replaces the held-back
                            // frame, so only the latest one is kept. sendReset runs on every
                            // silent frame.
                            if (i3 == 2) {
                                voiceState.samples = sArr;
                            }
                            voiceState.sendReset();
                        }
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * obj is the remote client and obj2 is the token, which is passed as the last argument to
     * requestWithRetry.
     */
    @Override
    public Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        RemoteClient remoteClient = (RemoteClient) obj;
        String str = (String) obj2;
        switch (i) {
            case 1: {
                Intrinsics.checkNotNullParameter(remoteClient, "s");
                Intrinsics.checkNotNullParameter(str, "t");
                String str2 = (String) this.argument;
                Intrinsics.checkNotNullParameter(str2, "runId");
                String str3 = (String) this.target;
                Intrinsics.checkNotNullParameter(str3, "difficulty");
                JsonObjectBuilder jsonObjectBuilder = new JsonObjectBuilder();
                JsonElementBuildersKt.put(jsonObjectBuilder, "run_id", str2);
                JsonElementBuildersKt.put(jsonObjectBuilder, "difficulty", str3);
                // app_version is sent only when the client has it among its headers. Otherwise the
                // body holds just run_id and difficulty.
                String str4 = (String) remoteClient.headers.get("app_version");
                if (str4 != null) {
                    JsonElementBuildersKt.put(jsonObjectBuilder, "app_version", str4);
                }
                return remoteClient.requestWithRetry("POST", "/v1/runs/start", jsonObjectBuilder.build(), str);
            }
            default: {
                Intrinsics.checkNotNullParameter(remoteClient, "svc");
                Intrinsics.checkNotNullParameter(str, "tk");
                // The message id is the first value of the pair in target. For example, a pair
                // whose first value is 42 posts to "/v1/messages/42" with argument as the text.
                int iIntValue = ((Number) ((Pair) this.target).getFirst()).intValue();
                String str5 = (String) this.argument;
                String strConcatInt = NullCheckKt.concatInt("/v1/messages/", iIntValue);
                JsonObjectBuilder jsonObjectBuilder2 = new JsonObjectBuilder();
                JsonElementBuildersKt.put(jsonObjectBuilder2, "text", str5);
                return remoteClient.requestWithRetry("POST", strConcatInt, jsonObjectBuilder2.build(), str);
            }
        }
    }
}
