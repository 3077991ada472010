/*
 * Update helpers. startUpdateCheck schedules the next check and starts a background request.
 * parseOffer turns the server's JSON reply into an UpdateOffer, or null when a field is unusable.
 * showUpdateOffer presents an offer as a list menu, records it in the world and leaves the user's
 * choice to UpdateChoiceAction.
 */
package app.strings;

import app.account.ActionHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.serialization.json.JsonObject;

public abstract class UpdateCheckerKt {
    /**
     * Fixed set of six reason strings, built once at class load.
     */
    public static final Set retryReasons = d.u_2.B(new String[]{"network", "damaged", "foreign", "space", "install", "older"});

    public static final void showUpdateOffer(GameWorld hud, UpdateOffer offer, boolean forceDownload) {
        UpdateChoiceAction onChoice = new UpdateChoiceAction(hud, offer, forceDownload);
        ArrayList entries = new ArrayList();
        // Size in mebibytes with no decimals; for example, 52428800 bytes gives "50".
        // String.format uses the default locale.
        String sizeMb = String.format("%.0f", offer.sizeBytes / 1048576.0d);
        entries.add(hud.getLocalizedString("update_available", offer.versionName, sizeMb));
        if (offer.required) {
            entries.add(hud.getLocalizedString("update_required_note"));
        }
        String notes = offer.releaseNotes;
        // Notes are split into lines, trimmed, and empty lines dropped, so blank notes add no
        // entries.
        if (!StringsKt.isBlank(notes)) {
            Iterable from = StringsKt.lines(notes);
            ArrayList<String> trimmed = new ArrayList<>(d.h_2.I(from, 10));
            for (String line : (Iterable<String>) from) {
                trimmed.add(StringsKt.trim(line).toString());
            }
            ArrayList justNotes = new ArrayList();
            for (String line : trimmed) {
                if (line.length() > 0) {
                    justNotes.add(line);
                }
            }
            entries.addAll(justNotes);
        }
        entries.add(hud.getLocalizedString(offer.required ? "update_download_required" : "update_download_now"));
        // The sound plays only while updateNotified is false, and this method does not set it.
        if (!hud.updateNotified) {
            SoundManager.playSound(hud.hudState, "new_update", 6);
        }
        // pendingUpdateVersion and pendingDialog hold the offer shown now, replacing any earlier
        // one.
        hud.pendingUpdateVersion = offer.versionCode;
        hud.pendingDialog = new Cell(entries, new ActionHandler(5, hud, offer), onChoice);
        GameActions.showListMenu(hud, hud.getLocalizedString("game_updates"), hud.pendingDialog);
        for (String line : (Iterable<String>) d.f_2.M(entries)) {
            hud.showMessage(line, false);
        }
    }

    /**
     * Returns null unless available is exactly "true" and version_code, size, a 64-character
     * sha256 and url are all present and parse. A missing version_name or notes becomes an empty
     * string.
     */
    public static final UpdateOffer parseOffer(JsonObject json) {
        if (!Intrinsics.areEqual(ApiHelper.getStringAt(json, "available"), "true")) {
            return null;
        }
        String codeText = ApiHelper.getStringAt(json, "version_code");
        // Non-numeric or out-of-range text, such as "12a" or "99999999999", parses to null and
        // rejects the offer.
        Integer code = codeText != null ? StringsKt.toIntOrNull(codeText) : null;
        if (code == null) {
            return null;
        }
        int code2 = code.intValue();
        String versionName = ApiHelper.getStringAt(json, "version_name");
        if (versionName == null) {
            versionName = "";
        }
        String versionName2 = versionName;
        String releaseNotes = ApiHelper.getStringAt(json, "notes");
        if (releaseNotes == null) {
            releaseNotes = "";
        }
        String releaseNotes2 = releaseNotes;
        String sizeText = ApiHelper.getStringAt(json, "size");
        Long sizeBytes = sizeText != null ? StringsKt.toLongOrNull(sizeText) : null;
        if (sizeBytes == null) {
            return null;
        }
        long size = sizeBytes.longValue();
        String sha256 = ApiHelper.getStringAt(json, "sha256");
        // Only the length of sha256 is checked, not its characters.
        if (sha256 == null || sha256.length() != 64) {
            return null;
        }
        String path = ApiHelper.getStringAt(json, "url");
        // The url field is a path joined to the download base; required is true only for exactly
        // "true".
        return path != null ? new UpdateOffer(code2, versionName2, releaseNotes2, size, sha256, System.getProperty("granny.downloads", "https://downloads.example").concat(path), Intrinsics.areEqual(ApiHelper.getStringAt(json, "required"), "true")) : null;
    }

    /**
     * Does nothing without a network client or a positive version code. Otherwise nextUpdateCheck
     * moves 180 past getNow2 before the thread starts, so it is set even if the request fails.
     */
    public static final void startUpdateCheck(GameWorld hud) {
        RemoteClient client = hud.networkClient;
        if (client == null) {
            return;
        }
        int versionCode = hud.activity.getVersionCode();
        if (versionCode <= 0) {
            return;
        }
        hud.nextUpdateCheck = hud.getNow2() + 180.0d;
        // The request runs on its own named thread so the network call does not block the caller;
        // the result returns through pendingAudio.
        new Thread(new UpdateCheckTask(client, versionCode, hud, 0), "update-check").start();
    }
}
