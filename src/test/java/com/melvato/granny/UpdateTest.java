/*
 * Tests the update flow against a local server. Releases are added to the server's state with
 * seeded random bytes, and the package manager's shadow is told what it will read from each
 * downloaded granny-N.apk. A check starts from the first main menu or from the game_updates
 * settings entry; the offer shows as a LIST_VIEW, and ENTER downloads into the cache's updates
 * folder. Most waits tick the game until a localized line has been spoken, and text() fails on a
 * key that has no translation. The install permission and the installer session are driven through
 * Robolectric shadows.
 */
package com.melvato.granny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Handler;
import android.os.Looper;

import app.strings.GameScreens;
import app.strings.GameState;
import app.strings.GameStateKt;
import app.strings.Key;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.ServerState.Release;

/**
 * The update jobs against the server stand-in: the check at the first main menu and from the
 * settings, the offer, the download (progress, resume, sha256), the archive checks, the
 * unknown-sources permission and the installer session.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Package name used for the installed app, for each archive's info and for the status
     * broadcast.
     */
    private static final String PKG = "com.melvato.granny";
    /**
     * Signer of the installed build; an archive with the same signer is accepted, and any other
     * signer is refused as foreign.
     */
    private final Signature ours = new Signature(new byte[]{1, 2, 3, 4});
    /**
     * Created here, not as a rule, so that its URL is in the downloads property before the harness
     * is built.
     */
    private Online online;
    private GameHarness game;

    @Before
    public void open() throws Exception {
        online = new Online();
        System.setProperty("granny.downloads", online.server.baseUrl());
        game = new GameHarness();
        game.build(GameHarness.SMALL_WORLD);
        game.world.accountState.guest = true;
        game.world.languageCode = "en";
        game.world.startedUp = true;
        // Robolectric's installed package has no signer; the installed build is signed by ours.
        shadowOf(pm()).getInternalMutablePackageInfo(PKG).signingInfo = signedBy(ours);
    }

    @After
    public void close() {
        game.close();
        online.close();
        // Robolectric keeps this switch across tests.
        shadowOf(pm()).setCanRequestPackageInstalls(false);
        System.clearProperty("granny.downloads");
    }

    @Test
    public void manualCheckSaysUpToDateOrOffersAndLaterGoesBack() {
        // With no release added, the installed 1.0 is the newest, and the settings menu stays
        // open.
        checkFromSettings();
        waitFor("You have the newest version (1.0).");
        assertEquals(GameState.SETTINGS_MENU, game.state());
        // Version code 2, optional, 1000 bytes.
        release(2, false, 1000);
        checkFromSettings();
        Online.tickUntil(game, () -> game.state() == GameState.LIST_VIEW);
        game.press(Key.ESC);
        assertEquals(GameState.SETTINGS_MENU, game.state());
        // Closing the offer leaves no update running.
        assertFalse(game.world.updateInProgress);
    }

    @Test
    public void offerDownloadsChecksAndCommitsTheInstallerSession() throws Exception {
        // 1 << 20 is 1,048,576 bytes, which the offer speaks as 1 megabytes.
        release(2, false, 1 << 20);
        archive(2, ours);
        GameStateKt.startMainMenu(game.world, true);
        Online.tickUntil(game, () -> game.state() == GameState.LIST_VIEW);
        // The second line of the release notes is spoken as well.
        assertTrue(game.spoken().contains("A new version is ready: 2.0, 1 megabytes."));
        assertTrue(game.spoken().contains("Fixed the doors"));
        game.press(Key.ENTER);
        waitFor(text("update_need_permission"));
        // Progress is spoken at 25, 50 and 75 percent; 100 is checked only through lastProgress.
        for (int p = 25; p < 100; p += 25) {
            assertTrue(p + "%", game.spoken().contains(text("update_progress", p)));
        }
        assertTrue(game.spoken().contains(text("update_verifying")));
        assertEquals(100, game.world.lastProgress);
        Intent settings = shadowOf(game.activity).getNextStartedActivity();
        // The system screen for allowing installs from this app was opened.
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.getAction());

        // Back without allowing it: the update ends with the reason, and a second try asks again.
        game.controller.pause().resume();
        // Resuming while the permission is still off ends the update with the install-failed line.
        waitFor(text("update_failed_install"));
        assertFalse(game.world.updateInProgress);
        checkFromSettings();
        Online.tickUntil(game, () -> game.state() == GameState.LIST_VIEW);
        // Drains speech so the wait below can only match the second permission request.
        game.heard();
        game.press(Key.ENTER);
        Online.tickUntil(game, () -> game.heard().contains(text("update_need_permission")));

        // The player allows it and comes back: onResume installs.
        PackageInstaller installer = pm().getPackageInstaller();
        // Collects the success flag of each finished installer session.
        List<Boolean> finished = new ArrayList<>();
        installer.registerSessionCallback(new Callback(finished), new Handler(Looper.getMainLooper()));
        shadowOf(pm()).setCanRequestPackageInstalls(true);
        // Resuming now that installs are allowed commits the downloaded archive to a session.
        game.controller.pause().resume();
        Online.await(() -> !finished.isEmpty());
        assertEquals(List.of(true), finished);
        assertEquals(PKG, installer.getAllSessions().get(0).getAppPackageName());
        // (Robolectric's session then broadcasts no status extra, which the game takes for a failure.)

        // The installer asks the user to confirm: its intent is started and the game says so.
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // Sends the game's own status broadcast by hand, with a pending-user-action status and a
        // confirm intent, as the installer would.
        game.activity.sendBroadcast(new Intent("com.melvato.granny.UPDATE_STATUS").setPackage(PKG)
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm));
        waitFor(text("update_confirm"));
        // That confirm intent is the next activity the game starts.
        assertEquals(confirm.getAction(), shadowOf(game.activity).getNextStartedActivity().getAction());
        assertFalse(game.world.updateInProgress);
    }

    @Test
    public void wrongSha256IsDamagedAndTheNextDownloadReportsItsProgress() {
        Release release = release(2, false, 1 << 20);
        // The real digest is kept so it can be restored for the second download.
        String sha256 = release.sha256;
        release.sha256 = "00".repeat(32);
        archive(2, ours);
        checkFromSettings();
        Online.tickUntil(game, () -> game.state() == GameState.LIST_VIEW);
        game.press(Key.ENTER);
        // The damaged download is deleted, leaving the updates folder empty.
        waitFor(text("update_failed_damaged"));
        assertEquals(0, updateDir().list().length);
        release.sha256 = sha256;
        checkFromSettings();
        Online.tickUntil(game, () -> game.state() == GameState.LIST_VIEW);
        game.heard();
        game.press(Key.ENTER);
        waitFor(text("update_need_permission"));
        // The second download starts from nothing, so its 25 percent line is heard again after the
        // drain above.
        assertTrue(game.heard().contains(text("update_progress", 25)));
    }

    @Test
    public void droppedConnectionResumesWhereItStopped() {
        // 300,000 bytes, and the server cuts the first response after 120,000 of them.
        byte[] apk = release(2, false, 300_000).bytes;
        archive(2, ours);
        online.state.cutAfter = 120_000;
        GameStateKt.startMainMenu(game.world, true);
        Online.tickUntil(game, () -> game.state() == GameState.LIST_VIEW);
        game.press(Key.ENTER);
        waitFor(text("update_need_permission"));
        List<String> ranges = online.state.fileRanges;
        // Two requests: the first without a range, then one resuming at byte 120000, the length
        // already saved.
        assertEquals(ranges.toString(), 2, ranges.size());
        assertEquals("", ranges.get(0));
        assertEquals("bytes=120000-", ranges.get(1));
        // The finished file holds all 300,000 bytes under its final name.
        assertEquals(apk.length, new File(updateDir(), "granny-2.apk").length());
    }

    @Test
    public void laterPutsOffAnOptionalOfferButNotARequiredOne() {
        release(2, false, 1000);
        GameStateKt.startMainMenu(game.world, true);
        Online.tickUntil(game, () -> game.state() == GameState.LIST_VIEW);
        // ESC on an optional offer puts it off and returns to the start screen.
        game.press(Key.ESC);
        assertTrue(game.heard().contains(text("update_later")));
        assertEquals(GameState.START_SCREEN, game.state());
        // The next check, 180 s of game time later, offers it again on the start screen.
        game.world.clock.advance(181);
        Online.tickUntil(game, () -> game.state() == GameState.LIST_VIEW);
        game.press(Key.ESC);

        // Then one finds a required one.
        release(3, true, 1000);
        game.world.clock.advance(181);
        Online.tickUntil(game, () -> game.state() == GameState.LIST_VIEW);
        assertTrue(game.heard().contains(text("update_required_note")));
        game.press(Key.ESC);
        // ESC on a required offer is refused, and the list stays open.
        assertEquals(text("update_required_no_skip"), game.last());
        assertEquals(GameState.LIST_VIEW, game.state());
    }

    @Test
    public void olderOrForeignArchiveIsRefused() {
        release(2, false, 1000);
        PackageInfo older = archive(2, ours);
        // The archive reports version code 1, below the installed build, so it is refused as
        // older.
        older.setLongVersionCode(1);
        checkFromSettings();
        Online.tickUntil(game, () -> game.state() == GameState.LIST_VIEW);
        game.press(Key.ENTER);
        waitFor(text("update_failed_older"));

        // Version code 2 again, but with another signer: it is refused as foreign, and the file is
        // removed.
        archive(2, new Signature(new byte[]{9, 9}));
        checkFromSettings();
        Online.tickUntil(game, () -> game.state() == GameState.LIST_VIEW);
        game.press(Key.ENTER);
        waitFor(text("update_failed_foreign"));
        assertEquals(0, updateDir().list().length);
    }

    @Test
    public void staleUpdateFilesGoAtStart() throws Exception {
        File dir = updateDir();
        dir.mkdirs();
        // An old finished apk and a partial download; after start-up only the partial file is
        // left.
        Files.write(new File(dir, "granny-1.apk").toPath(), new byte[1]);
        Files.write(new File(dir, "granny-2.apk.part").toPath(), new byte[1]);
        // Building a new harness runs the start-up cleanup of the updates folder.
        GameHarness next = new GameHarness();
        try {
            assertEquals(Arrays.asList("granny-2.apk.part"), Arrays.asList(dir.list()));
        } finally {
            next.close();
        }
    }

    // ---- helpers

    private PackageManager pm() {
        return RuntimeEnvironment.getApplication().getPackageManager();
    }

    private File updateDir() {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "updates");
    }

    /**
     * Signing info with a single signer, set through its shadow.
     */
    private static SigningInfo signedBy(Signature signer) {
        SigningInfo info = new SigningInfo();
        shadowOf(info).setSignatures(new Signature[]{signer});
        return info;
    }

    /** A release on the stand-in: code, "code.0", two lines of notes, some bytes. */
    private Release release(int code, boolean required, int size) {
        byte[] bytes = new byte[size];
        // Seeded with the version code, so the same version always gets the same bytes.
        new Random(code).nextBytes(bytes);
        return online.state.addRelease(code, code + ".0", "Faster start\nFixed the doors", required, bytes);
    }

    /** What the package manager reads from the downloaded file of this version code. */
    private PackageInfo archive(int code, Signature signer) {
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.setLongVersionCode(code);
        info.signingInfo = signedBy(signer);
        // Keyed by the path the download is saved under, so reading the downloaded archive returns
        // this info.
        shadowOf(pm()).setPackageArchiveInfo(new File(updateDir(), "granny-" + code + ".apk").getPath(), info);
        return info;
    }

    private void checkFromSettings() {
        // Opens the settings directly, then steps DOWN to game_updates and enters it.
        GameScreens.openSettings(game.world, true);
        int target = GameScreens.settingsOptions.indexOf("game_updates");
        while (game.world.menuIndex != target) {
            game.press(Key.DOWN);
        }
        game.press(Key.ENTER);
    }

    private String text(String key, Object... args) {
        String text = game.world.getLocalizedString(key, args);
        // A key with no text comes back unchanged; failing here stops a wait from looking for a
        // line that is never spoken.
        assertFalse("no text for " + key, text.equals(key));
        return text;
    }

    private void waitFor(String line) {
        // Ticks the game until the line is among everything spoken so far.
        Online.tickUntil(game, () -> game.spoken().contains(line));
    }

    /**
     * Only onFinished records anything; the other overrides are needed because SessionCallback
     * declares them abstract.
     */
    private static final class Callback extends PackageInstaller.SessionCallback {
        private final List<Boolean> finished;

        Callback(List<Boolean> finished) {
            this.finished = finished;
        }

        @Override public void onCreated(int id) { }
        @Override public void onBadgingChanged(int id) { }
        @Override public void onActiveChanged(int id, boolean active) { }
        @Override public void onProgressChanged(int id, float progress) { }
        @Override public void onFinished(int id, boolean success) { finished.add(success); }
    }
}
