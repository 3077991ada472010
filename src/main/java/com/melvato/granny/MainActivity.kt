/*
 * Runs the game's single fullscreen activity: it builds the game world from encrypted bundled
 * assets, starts the native audio engine, and ticks the game on a separate "game" thread started
 * at the end of onCreate. Hardware keys, back gestures, permission results and activity results
 * are turned into keys or actions queued on the GameWorld, not applied directly on the UI thread.
 * The volatile flags running, audioPlaying and paused are shared across threads, and game state
 * changes on the UI thread go through lock. onPause and suspendAudio stop sound, onResume wakes
 * it, and paused lets a single pause leave audio running.
 */
package com.melvato.granny

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.view.accessibility.AccessibilityManager
import android.window.OnBackInvokedDispatcher
import app.account.ActivityBridge
import app.account.GameRunnable
import app.account.CrashHandler
import app.account.GameView
import app.account.LangLoader
import app.account.MicrophoneRecorder
import app.account.SubmitAction
import app.account.SpeechSynthesizer
import app.account.BackgroundTask
import app.account.InstallTask
import app.account.UpdateDownloader
import app.account.VibrationHelper
import app.account.ValueTask
import app.account.VoiceProbeTask
import app.achievements.AchievementSync
import util.EntryFactory
import app.core.KeyValueStore
import app.lang.LangCatalog
import app.stats.SessionStats
import app.strings.RoomEventHandler
import app.strings.GameAssets
import app.strings.GameState
import app.strings.GameWorld
import app.strings.Key
import app.strings.MicToggleTask
import app.strings.RemoteClient
import app.strings.TextValue
import app.strings.WorldState
import app.time.Clock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import java.util.Base64

/**
 * Long-lived helpers are lazy fields, so each is created on first use rather than in a fixed order
 * inside onCreate.
 */
class MainActivity : Activity() {
    companion object {
        /** No flags, for the calls that take a flags argument. */
        const val NO_FLAGS = 0
    }

    /**
     * Set in onCreate before the game thread starts, so createGame and suspendAudio can rely on it
     * being initialized.
     */
    lateinit var speech: SpeechSynthesizer
    /**
     * Null until the game thread builds it. UI-thread handlers check for null: key events fall
     * back to default handling, and results that arrive meanwhile are dropped.
     */
    @JvmField var game: GameWorld? = null
    /**
     * Set true just before the game thread starts and false first thing in onDestroy. It is
     * volatile so that thread sees the UI thread's write.
     */
    @JvmField @Volatile var running = false
    /** True while the game's audio should be making sound: from [onResume] until [suspendAudio]. */
    @JvmField @Volatile var audioPlaying = false
    /** When set, the next [onPause] leaves audio running; cleared again in [onResume]. */
    @JvmField @Volatile var paused = false
    /**
     * Both stay 0 until set elsewhere. applyDisplayMetrics does nothing while either one is 0.
     */
    @JvmField var width = 0
    @JvmField var height = 0
    /** Guards the game state shared between the UI thread and the game thread. */
    @JvmField val lock = Object()
    /**
     * onCreate, onResume and onDestroy all cast the value to UpdateDownloader. It is first created
     * by the access in onCreate.
     */
    @JvmField val updater = lazy(ValueTask(this, 6))
    /** True on a rooted or hooked device (see ValueTask case 1). */
    @JvmField val lazyK = lazy(ValueTask(this, 1))
    /** files/crash.txt, written by CrashHandler and sent at the next start. */
    @JvmField val crashFile = lazy(ValueTask(this, 2))
    /** This build's version name, or null. */
    @JvmField val appVersion = lazy(ValueTask(this, 3))
    /**
     * Read once from the manifest meta-data "granny.run", a URL-safe Base64 string. Only a value of
     * exactly 32 bytes is kept; a missing or differently sized value, or any lookup failure, gives null.
     */
    private val runKeyBytes by lazy {
        // Catching Throwable also turns a Base64 string the URL-safe decoder rejects into null.
        // For example, a 44-character padded value decodes to 32 bytes and is kept, while a
        // 24-character value gives 18 bytes and is dropped.
        try {
            // From API 33, getApplicationInfo takes ApplicationInfoFlags. Older releases use the
            // deprecated int-flags overload.
            if (Build.VERSION.SDK_INT >= 33)
                packageManager.getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong()))
                    .metaData?.getString("granny.run")?.let { Base64.getUrlDecoder().decode(it) }?.takeIf { it.size == 32 }
            else
                @Suppress("DEPRECATION") packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                    .metaData?.getString("granny.run")?.let { Base64.getUrlDecoder().decode(it) }?.takeIf { it.size == 32 }
        } catch (_: Throwable) { null }
    }
    /**
     * Shares the activity's single lazily created keyValueStore.
     */
    val achievementSync by lazy { AchievementSync(keyValueStore) }
    /**
     * Overwritten by postToUi and handed to RoomEventHandler when request 42 returns, so each
     * result is tagged with the most recent purpose.
     */
    @JvmField var purpose = "feedback"
    @JvmField val seen = HashSet<Any>()
    val microphone by lazy { MicrophoneRecorder(this) }
    val keyValueStore by lazy { KeyValueStore(filesDir) }

    /** This build's version code, or 0 if it cannot be read. */
    fun getVersionCode(): Int = runCatching {
        // longVersionCode holds versionCodeMajor in its upper 32 bits. toInt keeps only the lower
        // 32, which equal the plain versionCode when no major code is set.
        packageManager.getPackageInfo(packageName, 0).run { if (Build.VERSION.SDK_INT >= 28) longVersionCode.toInt() else @Suppress("DEPRECATION") versionCode }
    }.getOrDefault(0)

    /**
     * Converts the touch thresholds from dp to pixels. At a density of 2.75, tapSlop becomes 49.5
     * px and swipeThreshold 132 px; screenHeight is the stored height in pixels.
     */
    fun applyDisplayMetrics(g: GameWorld) {
        if (width > 0 && height > 0) {
            val dp = resources.displayMetrics.density
            g.camera.screenHeight = height.toFloat()
            g.camera.tapSlop = 18 * dp
            g.camera.swipeThreshold = 48 * dp
        }
    }

    /** Loads the sound pack, the game data and every bundled language, starts the audio engine and builds the game. */
    fun createGame(): GameWorld {
        // If this call yields null, the game refuses to start. Otherwise its bytes are ASCII
        // Base64 text, trimmed and URL-decoded into GameAssets.key, which decrypt needs further
        // down.
        val blob = NativeAudio.INSTANCE.k(this, 2)
            ?: throw IllegalStateException("this copy of the game is not the official one")
        GameAssets.key = Base64.getUrlDecoder().decode(String(blob, Charsets.US_ASCII).trim())
        NativeAudio.INSTANCE.t()
        // The pack's index is parsed first, because its dataOffset and per-sound entries are
        // passed to the native init call below.
        val sounds = assets.open("sounds.pak").use { GameAssets.readSoundPack(it) }
        val dataBytes = assets.open("gamedata.dat").use { it.readBytes() }
        // decrypt depends on GameAssets.key having been set above. A null result aborts game
        // creation.
        val plain = GameAssets.decrypt(dataBytes) ?: throw IllegalStateException("gamedata.dat is unreadable")
        // The decrypted JSON must be an object at the top level; anything else fails the cast with
        // a ClassCastException.
        val data = (Json.parseToJsonElement(String(plain, Charsets.UTF_8)) as JsonObject).let(::WorldState)
        // Language codes come from asset file names: "de.lang" becomes "de", other files are
        // ignored, and a missing lang folder gives an empty list.
        val codes = (assets.list("lang") ?: emptyArray<String>()).filter { it.endsWith(".lang") }.map { it.removeSuffix(".lang") }
        val langLoader = LangLoader(this, 1)
        val lang = LangCatalog(codes, langLoader)
        val clock = Clock()
        // The native engine reads the sound pack straight from the asset file.
        val rc = assets.openFd("sounds.pak").use { f ->
            NativeAudio.INSTANCE.init(f.parcelFileDescriptor.fd, f.startOffset, f.length,
                sounds.dataOffset,
                LongArray(sounds.noises.size) { sounds.noises[it].timestamp },
                IntArray(sounds.noises.size) { sounds.noises[it].count },
                BooleanArray(sounds.noises.size) { sounds.noises[it].weight > 8.0 })
        }
        // rc is whatever status the native init call returned; it is only logged here.
        Log.i("Granny", "audio started, HRTF status $rc, ${sounds.noises.size} sounds")

        // Diagnostic hooks switched on by intent extras.
        if (intent?.getBooleanExtra("selftest", false) == true) {
            val failures = NativeAudio.INSTANCE.selfTest()
            Log.i("Granny", "selftest: $failures sounds failed to decode")
        }
        if (intent?.getBooleanExtra("ttsprobe", false) == true) {
            // Runs on its own thread. The engine name is null when the "ttsengine" extra is
            // absent.
            Thread(VoiceProbeTask(0, intent?.getStringExtra("ttsengine"), speech)).start()
        }
        // RemoteClient receives the runKey function reference rather than the bytes, so every call
        // hands it a fresh copy.
        return GameWorld(data, lang, sounds, clock, speech, KeyValueStore(filesDir), this,
            VibrationHelper(this), RemoteClient(collectDeviceInfo(), ::runKey), SessionStats(), ActivityBridge(this))
    }

    /**
     * Missing values are handled key by key: android_id falls back to "unknown", and device_name
     * and app_version are left out when unreadable. Values are truncated, so a 150-character
     * device name keeps its first 100.
     */
    fun collectDeviceInfo(): HashMap<String, String> {
        val info = HashMap<String, String>()
        @Suppress("HardwareIds")
        info["android_id"] = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown"
        Settings.Global.getString(contentResolver, Settings.Global.DEVICE_NAME)?.let { info["device_name"] = it.take(100) }
        info["manufacturer"] = Build.MANUFACTURER.take(60)
        info["model"] = Build.MODEL.take(60)
        info["device"] = Build.DEVICE.take(60)
        info["android_version"] = Build.VERSION.RELEASE.take(20)
        runCatching { packageManager.getPackageInfo(packageName, 0).versionName }.getOrNull()?.let { info["app_version"] = it.take(20) }
        return info
    }

    /** Hardware keys: held movement keys update the game's key state, other presses are queued as game keys. */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Before the game exists, every key goes to Android's default handling.
        val g = game ?: return super.dispatchKeyEvent(event)
        val code = event.keyCode
        // Volume keys stay with Android.
        if (code == KeyEvent.KEYCODE_VOLUME_UP || code == KeyEvent.KEYCODE_VOLUME_DOWN || code == KeyEvent.KEYCODE_VOLUME_MUTE)
            return super.dispatchKeyEvent(event)
        // Any action other than ACTION_DOWN, including ACTION_UP, counts as a release for the held
        // keys below.
        val down = event.action == KeyEvent.ACTION_DOWN
        val pendingKeys = g.pendingKeys
        // Movement keys track both press and release, so holding W keeps pendingKeys.up true until
        // it is released. All other keys act only on their first press; auto-repeats are ignored.
        when (code) {
            KeyEvent.KEYCODE_A -> pendingKeys.left = down
            KeyEvent.KEYCODE_D -> pendingKeys.right = down
            KeyEvent.KEYCODE_W -> pendingKeys.up = down
            KeyEvent.KEYCODE_S -> pendingKeys.down = down
            KeyEvent.KEYCODE_PAGE_UP -> pendingKeys.flingUp = down
            KeyEvent.KEYCODE_PAGE_DOWN -> pendingKeys.flingDown = down
            KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_ALT_RIGHT -> pendingKeys.multiTouch = down
            else -> if (down && event.repeatCount <= 0) {
                // Below Android 13, back is turned into ESC here. From 13 on, the callback
                // registered in onCreate does this instead.
                if (code == KeyEvent.KEYCODE_BACK) {
                    // From Android 13 on, back arrives through the OnBackInvokedCallback instead.
                    if (Build.VERSION.SDK_INT < 33) g.queueSound(Key.ESC, -1)
                } else if (code in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 && g.gameState == GameState.NUMBER_ENTRY_MODE)
                    // Only in NUMBER_ENTRY_MODE do digits carry their value: KEYCODE_7 queues
                    // DIGIT with 7. Outside it, only 1 and 2 reach the map below; other digits map
                    // to null and are dropped.
                    g.queueSound(Key.DIGIT, code - KeyEvent.KEYCODE_0)
                else {
                    val shift = event.isShiftPressed
                    val ctrl = event.isCtrlPressed
                    // Only 1, 2 and G have shifted variants, and only H has a ctrl variant.
                    val key = when (code) {
                        KeyEvent.KEYCODE_DPAD_UP -> Key.UP
                        KeyEvent.KEYCODE_DPAD_DOWN -> Key.DOWN
                        KeyEvent.KEYCODE_DPAD_LEFT -> Key.LEFT
                        KeyEvent.KEYCODE_DPAD_RIGHT -> Key.RIGHT
                        KeyEvent.KEYCODE_DPAD_CENTER,
                        KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_NUMPAD_ENTER -> Key.ENTER
                        KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_CTRL_RIGHT -> Key.CTRL
                        KeyEvent.KEYCODE_SPACE -> Key.SPACE
                        KeyEvent.KEYCODE_ESCAPE -> Key.ESC
                        KeyEvent.KEYCODE_F5 -> Key.F5
                        KeyEvent.KEYCODE_DEL -> Key.BACKSPACE
                        KeyEvent.KEYCODE_2 -> if (shift) Key.SHIFT_2 else Key.K2
                        KeyEvent.KEYCODE_1 -> if (shift) Key.SHIFT_1 else Key.K1
                        KeyEvent.KEYCODE_G -> if (shift) Key.SHIFT_G else Key.G
                        KeyEvent.KEYCODE_R -> Key.R
                        KeyEvent.KEYCODE_B -> Key.B
                        KeyEvent.KEYCODE_F -> Key.F
                        KeyEvent.KEYCODE_H -> if (ctrl) Key.CTRL_H else Key.H
                        KeyEvent.KEYCODE_Y -> Key.Y
                        KeyEvent.KEYCODE_N -> Key.N
                        KeyEvent.KEYCODE_J -> Key.J
                        KeyEvent.KEYCODE_K -> Key.K
                        KeyEvent.KEYCODE_L -> Key.L
                        KeyEvent.KEYCODE_X -> Key.X
                        KeyEvent.KEYCODE_V -> Key.V
                        KeyEvent.KEYCODE_M -> Key.POPUP
                        KeyEvent.KEYCODE_C -> Key.C
                        KeyEvent.KEYCODE_T -> Key.T
                        KeyEvent.KEYCODE_U -> Key.U
                        KeyEvent.KEYCODE_COMMA -> Key.COMMA
                        KeyEvent.KEYCODE_EQUALS, KeyEvent.KEYCODE_PLUS -> Key.ADJUST_UP
                        KeyEvent.KEYCODE_MINUS -> Key.ADJUST_DOWN
                        KeyEvent.KEYCODE_E -> Key.TURN_RIGHT
                        KeyEvent.KEYCODE_Q -> Key.TURN_LEFT
                        else -> null
                    }
                    // Keys that map to null are dropped but still consumed.
                    key?.let { g.queueSound(it, -1) }
                }
            }
        }
        // Once the game exists, every key except the volume keys is consumed, so below Android 13
        // back never finishes the activity.
        return true
    }

    /**
     * Called from onCreate, onResume and on focus gain, because the system bars can come back
     * after the app leaves the foreground or loses focus.
     */
    fun hideSystemBars() {
        if (Build.VERSION.SDK_INT >= 30) {
            window.insetsController?.let {
                it.hide(WindowInsets.Type.systemBars())
                it.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
            // Returning here keeps the deprecated flag path below for releases before API 30 only.
            return
        }
        // Immersive sticky, layout stable, fullscreen, hidden navigation.
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = 4358
    }

    /** True when a screen reader with touch exploration (such as TalkBack) is running. */
    fun isTouchExplorationOn(): Boolean {
        // "accessibility" is the value of Context.ACCESSIBILITY_SERVICE. The safe cast returns
        // false when no manager is available.
        val manager = getSystemService("accessibility") as? AccessibilityManager ?: return false
        return manager.isEnabled && manager.isTouchExplorationEnabled
    }

    /** Remembers the purpose and opens the submit screen on the UI thread in the game's language. */
    fun postToUi(purpose: String, strings: Map<String, String>?) {
        // Falls back to "en" before the game is built.
        val lang = game?.languageCode ?: "en"
        this.purpose = purpose
        // If called on the UI thread, the task runs immediately; from the game thread it is
        // posted.
        runOnUiThread(BackgroundTask(this, purpose, strings, lang, 1))
    }

    /** Pauses the game, stops speech and suspends the native audio engine. */
    fun suspendAudio() {
        // Repeated calls do nothing until onResume sets audioPlaying again.
        if (!audioPlaying) return
        audioPlaying = false
        // The game is paused under lock so this does not race the game thread's tick.
        game?.let { g -> synchronized(lock) { g.onPause() } }
        // After onDestroy clears ready, speech is no longer stopped here.
        synchronized(speech.lock) { if (speech.ready) speech.tts.stop() }
        // A failure is only logged, so onPause still reaches super.onPause.
        runCatching { NativeAudio.INSTANCE.suspend() }
            .onFailure { Log.w("Granny", "audio suspend failed", it) }
    }

    /** The game thread: builds the game, then ticks it until the activity ends (GameRunnable). */
    fun gameLoop() = GameRunnable(this, 4).run()

    /** A copy of this build's run key; null if the build carries none. */
    fun runKey(): ByteArray? = runKeyBytes?.copyOf()

    /**
     * Results are not applied here. They are queued on pendingAudio as actions for the game, and
     * dropped if the game does not exist yet.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 41) {
            // A cancelled result or missing data still queues a SubmitAction, with a null token.
            val token = if (resultCode == RESULT_OK && data != null) data.getStringExtra("token") else null
            val g = game
            if (g != null) {
                val name = data?.getStringExtra("name")
                val email = data?.getStringExtra("email")
                g.pendingAudio.add(SubmitAction(g, token, name, email, 3))
            }
        } else if (requestCode == 42) {
            var fields: Map<String, String>? = null
            if (resultCode == RESULT_OK && data != null) {
                // Missing extras become empty strings. A cancelled result leaves fields null.
                fields = mapOf(
                    "title" to (data.getStringExtra("title") ?: ""),
                    "message" to (data.getStringExtra("message") ?: "")
                )
            }
            val g = game
            if (g != null) {
                g.pendingAudio.add(RoomEventHandler(fields, purpose, g))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Hardware volume keys then adjust the music stream, which fits dispatchKeyEvent passing
        // them through.
        volumeControlStream = AudioManager.STREAM_MUSIC
        // Created before the crash handler and the game thread, since both use it.
        speech = SpeechSynthesizer(this)
        // Log any uncaught exception before handing it to the default handler.
        val defaultHandler = CrashHandler(this, Thread.getDefaultUncaughtExceptionHandler())
        // On any uncaught exception: log it, stop speech as a best effort, then pass it to
        // CrashHandler, which wraps the previous default handler.
        Thread.setDefaultUncaughtExceptionHandler { t, ex ->
            Log.e("Granny", "uncaught on ${t.name}", ex)
            runCatching { speech.tts.stop() }
            defaultHandler?.uncaughtException(t, ex)
        }
        val updater = updater.value as UpdateDownloader
        val filter = IntentFilter("com.melvato.granny.UPDATE_STATUS")
        // The flags overload exists from API 33. RECEIVER_NOT_EXPORTED keeps broadcasts from other
        // apps out.
        if (Build.VERSION.SDK_INT >= 33) {
            updater.activity.registerReceiver(updater.observer, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            updater.activity.registerReceiver(updater.observer, filter)
        }
        // Delete downloaded update packages that are not newer than the installed build.
        val packageInfo = updater.activity.packageManager.getPackageInfo(updater.activity.packageName, 0)
        val installed = if (Build.VERSION.SDK_INT >= 28) packageInfo.longVersionCode else @Suppress("DEPRECATION") packageInfo.versionCode.toLong()
        // listFiles returns null when the folder is missing, and then nothing is deleted.
        updater.updateDir.listFiles()?.forEach { file ->
            val version = Regex("granny-(\\d+)\\.apk(\\.part)?").matchEntire(file.name)?.groupValues?.get(1)?.toLongOrNull()
            // Files that do not match the name pattern are deleted too. With installed build 57,
            // granny-57.apk.part is deleted and granny-58.apk is kept.
            if (version == null || version <= installed) file.delete()
        }
        setContentView(GameView(this, this))
        hideSystemBars()
        // On these releases, back arrives here instead of through dispatchKeyEvent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_OVERLAY
            ) { game?.queueSound(Key.ESC, -1) }
        }
        // Set before the thread starts, so the loop never sees a stale false.
        running = true
        Thread({ gameLoop() }, "game").start()
    }

    override fun onDestroy() {
        // Cleared first so the game loop stops, before speech is shut down below.
        running = false
        // Drops the static references to this activity and its callbacks once it is destroyed.
        EntryFactory.activity = null
        EntryFactory.callback = null
        EntryFactory.listener = null
        val updater = updater.value as UpdateDownloader
        // unregisterReceiver throws when the receiver is not registered, so a failure is
        // swallowed.
        runCatching { updater.activity.unregisterReceiver(updater.observer) }
        // ready is cleared under the same lock as shutdown, so suspendAudio and other users skip
        // the engine afterwards.
        synchronized(speech.lock) { speech.ready = false; speech.tts.shutdown() }
        super.onDestroy()
    }

    override fun onPause() {
        // When paused is set, this pause keeps audio running. onResume clears the flag again.
        if (!paused) suspendAudio()
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 43) {
            val g = game
            if (g != null) {
                // An empty grant array, as after a cancelled request, counts as denied.
                val allowed = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                g.pendingAudio.add(MicToggleTask(g, allowed, 0))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        hideSystemBars()
        // Cleared so the next pause stops audio again.
        paused = false
        runCatching { NativeAudio.INSTANCE.wake() }
            .onFailure { Log.w("Granny", "audio resume failed", it) }
        // Set only after wake, so a later suspendAudio has something to stop.
        audioPlaying = true
        // A downloaded update is installed once the activity is visible again.
        val updater = updater.value as UpdateDownloader
        // The file is consumed once and cleared before installing, so a later resume does not
        // start a second install.
        updater.file?.let { apk ->
            updater.file = null
            // Without permission to install packages, the listener gets "install" and no install
            // thread is started.
            if (!updater.activity.packageManager.canRequestPackageInstalls()) {
                updater.listener.invoke(TextValue("install"))
            } else Thread(InstallTask(updater, apk, 0), "update-install").start()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Regaining focus reapplies the hidden bars, because dialogs or the system can bring them
        // back.
        if (hasFocus) {
            hideSystemBars()
        }
    }
}
