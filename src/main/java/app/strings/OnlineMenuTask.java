/*
 * Runs follow-up work once an online request has returned, and caseIndex selects one of four
 * handlers for the stored ApiResult. Case 0 lists the announcements, marks them read and saves
 * settings. Case 1 only counts the announcements newer than the last seen id. Case 2 decides
 * whether to show an update offer, a short notice or nothing. The last case shows the offer, a
 * no-update message or a connection error. Cases 0 and 1 both use lastAnnouncementId and
 * unreadAnnouncements on GameWorld, and cases 2 and 3 both assign pendingUpdate.
 */
package app.strings;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;

import app.model.ConfigLambda;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class OnlineMenuTask implements p.a_2 {
    public final int caseIndex;
    public final ApiResult response;
    public final GameWorld game;

    public OnlineMenuTask(GameWorld game, ApiResult response, int i) {
        this.caseIndex = i;
        this.game = game;
        this.response = response;
    }

    @Override
    public final Object a() {
        boolean offerVisible;
        switch (this.caseIndex) {
            case 0:
                GameWorld game = this.game;
                // If the game is no longer in ONLINE_MENU when this runs, the reply is dropped
                // without any message.
                if (game.gameState != GameState.ONLINE_MENU) {
                    return Unit.INSTANCE;
                }
                if (!(this.response instanceof SuccessResult)) {
                    game.showLocalizedMessage("announcements_error", true);
                } else {
                    JsonElement announcementsElement = (JsonElement) ((SuccessResult) this.response).payload.get("announcements");
                    Collection announcements = announcementsElement != null ? JsonElementKt.getJsonArray(announcementsElement) : null;
                    if (announcements == null) {
                        // A missing announcements key is replaced by d.n_2.a_3, so the loop below
                        // always has a collection to iterate.
                        announcements = d.n_2.a_3;
                    }
                    ArrayList entries = new ArrayList(d.h_2.I(announcements, 10));
                    Iterator it = announcements.iterator();
                    while (it.hasNext()) {
                        // Each announcement must be a JSON object, because getJsonObject throws
                        // for any other kind of element.
                        entries.add(JsonElementKt.getJsonObject((JsonElement) it.next()));
                    }
                    if (entries.isEmpty()) {
                        game.showLocalizedMessage("announcements_empty", true);
                    } else {
                        ArrayList lines = new ArrayList(d.h_2.I(entries, 10));
                        Iterator entryIterator = entries.iterator();
                        while (entryIterator.hasNext()) {
                            JsonObject entry = (JsonObject) entryIterator.next();
                            JsonElement idElement = (JsonElement) entry.get("id");
                            String idText = idElement != null ? JsonElementKt.getJsonPrimitive(idElement).getContent() : null;
                            Integer parsedId = idText != null ? StringsKt.toIntOrNull(idText) : null;
                            // A missing or non-numeric id counts as 0, so such an entry is never
                            // marked new while lastAnnouncementId is zero or more.
                            int id = parsedId != null ? parsedId.intValue() : 0;
                            String postedAt = ApiHelper.getStringAt(entry, "at");
                            if (postedAt == null) {
                                postedAt = "";
                            }
                            // Keeps at most the first 10 characters of the at value. A
                            // 25-character value yields its first 10, and a shorter value is kept
                            // whole.
                            String date = StringsKt.take(postedAt, 10);
                            // The new prefix is decided against the stored lastAnnouncementId, so
                            // it must be computed before that field is raised below.
                            String prefix = id > game.lastAnnouncementId ? game.getLocalizedString("announcement_new_prefix").concat(" ") : "";
                            String text = ApiHelper.getStringAt(entry, "text");
                            StringBuilder sb = new StringBuilder();
                            sb.append(prefix);
                            sb.append(date);
                            sb.append(": ");
                            sb.append(text != null ? text : "");
                            // Each line reads prefix, date, a colon, a space and then the text,
                            // and missing text becomes empty. The lines keep the order of the
                            // server's array.
                            lines.add(sb.toString());
                        }
                        int previousId = game.lastAnnouncementId;
                        Iterator maxIterator = entries.iterator();
                        if (!maxIterator.hasNext()) {
                            // entries was checked to be non-empty above, so this branch is not
                            // reached.
                            throw new NoSuchElementException();
                        }
                        JsonElement firstIdElement = (JsonElement) ((JsonObject) maxIterator.next()).get("id");
                        String firstIdText = firstIdElement != null ? JsonElementKt.getJsonPrimitive(firstIdElement).getContent() : null;
                        Integer parsedFirstId = firstIdText != null ? StringsKt.toIntOrNull(firstIdText) : null;
                        int maxId = parsedFirstId != null ? parsedFirstId.intValue() : 0;
                        while (maxIterator.hasNext()) {
                            JsonElement nextIdElement = (JsonElement) ((JsonObject) maxIterator.next()).get("id");
                            String nextIdText = nextIdElement != null ? JsonElementKt.getJsonPrimitive(nextIdElement).getContent() : null;
                            Integer parsedNextId = nextIdText != null ? StringsKt.toIntOrNull(nextIdText) : null;
                            int nextId = parsedNextId != null ? parsedNextId.intValue() : 0;
                            if (maxId < nextId) {
                                // Finds the largest id, again counting missing or bad ids as 0.
                                // For example, ids 5, 9 and 7 give 9.
                                maxId = nextId;
                            }
                        }
                        // Math.max keeps the stored id from going down. A stored 12 with a list
                        // maximum of 9 leaves 12.
                        game.lastAnnouncementId = Math.max(previousId, maxId);
                        game.unreadAnnouncements = 0;
                        // Opening the list clears the unread count. saveSettings is called only
                        // after both fields have changed.
                        GameStateKt.saveSettings(game);
                        GameActions.showListMenu(game, game.getLocalizedString("announcements"), new Cell(lines, new ConfigLambda(24), new Action(game, 8)));
                    }
                }
                return Unit.INSTANCE;
            case 1:
                // Precondition: this case casts the response to SuccessResult directly, so it must
                // only be created with a successful result.
                JsonElement unreadElement = (JsonElement) ((SuccessResult) this.response).payload.get("announcements");
                Collection unreadList = unreadElement != null ? JsonElementKt.getJsonArray(unreadElement) : null;
                if (unreadList == null) {
                    unreadList = d.n_2.a_3;
                }
                int count = 0;
                if (!unreadList.isEmpty()) {
                    Iterator unreadIterator = unreadList.iterator();
                    while (unreadIterator.hasNext()) {
                        JsonElement unreadIdElement = (JsonElement) JsonElementKt.getJsonObject((JsonElement) unreadIterator.next()).get("id");
                        String unreadIdText = unreadIdElement != null ? JsonElementKt.getJsonPrimitive(unreadIdElement).getContent() : null;
                        Integer parsedUnreadId = unreadIdText != null ? StringsKt.toIntOrNull(unreadIdText) : null;
                        // Counts the announcements whose id is above lastAnnouncementId. Ids 3, 8
                        // and 10 against a stored 7 give 2. The check after the increment throws
                        // if the count wraps past Integer.MAX_VALUE.
                        if ((parsedUnreadId != null ? parsedUnreadId.intValue() : 0) > this.game.lastAnnouncementId && ++count < 0) {
                            throw new ArithmeticException("Count overflow has happened.");
                        }
                    }
                }
                // Unlike case 0, this case leaves lastAnnouncementId unchanged and saves nothing.
                this.game.unreadAnnouncements = count;
                return Unit.INSTANCE;
            case 2:
                if (this.response instanceof SuccessResult) {
                    UpdateOffer offer = UpdateCheckerKt.parseOffer(((SuccessResult) this.response).payload);
                    GameWorld world = this.game;
                    // pendingUpdate is replaced by the parse result even when that result is null.
                    // A failed response leaves pendingUpdate untouched in this case.
                    world.pendingUpdate = offer;
                    if (offer != null && !world.updateDismissed) {
                        GameState gameState = world.gameState;
                        if (gameState == GameState.LIST_VIEW) {
                            Cell choiceDialog = world.choiceDialog;
                            // The offer counts as already on screen only in LIST_VIEW, and only
                            // when choiceDialog is the same object as pendingDialog.
                            offerVisible = choiceDialog != null && choiceDialog == world.pendingDialog;
                        } else {
                            offerVisible = false;
                        }
                        // A required offer is shown unless it is already on screen, whatever its
                        // version code.
                        if (offer.required) {
                            if (!offerVisible) {
                                UpdateCheckerKt.showUpdateOffer(world, offer, false);
                            }
                        } else if (offer.versionCode != world.installedVersionCode) {
                            if (gameState == GameState.START_SCREEN) {
                                UpdateCheckerKt.showUpdateOffer(world, offer, false);
                            } else {
                                world.installedVersionCode = offer.versionCode;
                                SoundManager.playSound(world.hudState, "new_update", 6);
                                world.showMessage(world.getLocalizedString("update_available_notice", offer.versionName), false);
                            }
                        }
                    }
                }
                return Unit.INSTANCE;
            default:
                if (!(this.response instanceof SuccessResult)) {
                    this.game.showLocalizedMessage("error_feedback_connect", true);
                } else {
                    UpdateOffer offer = UpdateCheckerKt.parseOffer(((SuccessResult) this.response).payload);
                    GameWorld world = this.game;
                    world.pendingUpdate = offer;
                    // With no offer, update_none is shown with the appVersion value, or with an
                    // empty string when that value is null.
                    if (offer == null) {
                        String latestVersion = (String) world.activity.appVersion.getValue();
                        GameWorld gameWorld = this.game;
                        if (latestVersion == null) {
                            latestVersion = "";
                        }
                        gameWorld.showMessage(gameWorld.getLocalizedString("update_none", latestVersion), true);
                    } else {
                        // Unlike case 2, this path passes true as the third argument and ignores
                        // both updateDismissed and the current screen.
                        UpdateCheckerKt.showUpdateOffer(world, offer, true);
                    }
                }
                return Unit.INSTANCE;
        }
    }

    /**
     * Sets the same fields as the first constructor, with response and game swapped in the
     * argument list.
     */
    public OnlineMenuTask(ApiResult response, GameWorld game, int i) {
        this.caseIndex = i;
        this.response = response;
        this.game = game;
    }
}
