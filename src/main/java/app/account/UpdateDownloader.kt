package app.account

import android.app.Activity
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import app.strings.IntValue
import app.strings.TextValue
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

/** The receiver of the installer's status broadcasts. */
typealias UpdateObserver = InstallStatusReceiver

/** Hears the download's progress and outcome as Values; LangLoader(activity, 0) passes them to the game. */
typealias UpdateListener = Function1<Any?, Any?>

private fun UpdateListener.load(value: Any) {
    invoke(value)
}

/** Downloads update APKs into the cache and verifies them. */
class UpdateDownloader(
    @JvmField val activity: Activity,
    @JvmField val listener: UpdateListener,
) {
    val updateDir = File(activity.cacheDir, "updates")
    val observer = UpdateObserver(this)

    @JvmField var file: File? = null

    @JvmField @Volatile var active = false

    /**
     * Checks that the archive is a newer build of this very app signed with the same certificates.
     * Returns the failure reason, or null if the archive passes.
     */
    fun checkArchive(file: File): String? {
        val context = activity
        val pm = context.packageManager
        val flags =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) PackageManager.GET_SIGNING_CERTIFICATES
            else @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES
        val archive = pm.getPackageArchiveInfo(file.path, flags) ?: return "damaged"
        if (archive.packageName != context.packageName) return "foreign"
        val archiveCode =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) archive.longVersionCode
            else @Suppress("DEPRECATION") archive.versionCode.toLong()
        val installed = context.packageManager.getPackageInfo(context.packageName, 0)
        val installedCode =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) installed.longVersionCode
            else @Suppress("DEPRECATION") installed.versionCode.toLong()
        // An equal version code is rejected too; only strictly newer builds pass.
        if (archiveCode <= installedCode) return "older"
        val archiveSigners = signatureDigests(archive)
        val installedSigners = signatureDigests(pm.getPackageInfo(context.packageName, flags))
        // An empty signer set never matches, so an archive without readable certificates is
        // rejected even if the installed app also yields none.
        return if (archiveSigners.isNotEmpty() && archiveSigners == installedSigners) null else "foreign"
    }

    /** Fetches the APK into the cache, checking the announced size first and the sha256 after. */
    fun fetchApk(url: String, sha256: String, size: Long, versionCode: Int): File? {
        updateDir.mkdirs()
        // Named by version code, so a partial of another version is never resumed.
        val target = File(updateDir, "granny-$versionCode.apk")
        if (target.isFile && target.length() == size && sha256Hex(target) == sha256) return target
        // A partial file of the same version code carries bytes over into the next attempt — after
        // an interruption the download resumes instead of starting again.
        val part = File(updateDir, "granny-$versionCode.apk.part")
        // A part longer than the expected size cannot be a prefix of it, so it is discarded and
        // the download restarts.
        if (part.length() > size) part.delete()
        val free = updateDir.usableSpace
        val remaining = size - part.length()
        // Needs the remaining bytes, a second full copy of the file and 50 MiB of headroom: for
        // 100 MiB with 40 MiB already in the part, 60 + 100 + 50 = 210 MiB must be free.
        if (free < remaining + size + (50 shl 20)) {
            listener.load(TextValue("space"))
            return null
        }
        var failures = 0
        while (part.length() < size) {
            try {
                val before = part.length()
                downloadAt(url, part, size)
                // Only consecutive failures count; a call that returns normally and grows the
                // part resets the count, one that does not grow it counts as a failure.
                if (part.length() > before) failures = 0 else throw IOException("no progress")
            } catch (e: IOException) {
                // Partial progress remains in the .part file; the retry resumes from there.
                Log.w("GrannyUpdate", "download interrupted at ${part.length()}", e)
                failures++
                if (failures >= 5) {
                    listener.load(TextValue("network"))
                    return null
                }
                // Pauses 2, 4, 6 and 8 seconds; the fifth failure returns without waiting.
                Thread.sleep(failures * 2000L)  // growing pause before the next try
            }
        }
        if (part.length() != size || sha256Hex(part) != sha256) {
            part.delete()  // a faulty partial is not resumed again
            listener.load(TextValue("damaged"))
            return null
        }
        // renameTo does not reliably replace an existing file, so the old target is removed first.
        target.delete()
        if (!part.renameTo(target)) {
            listener.load(TextValue("space"))
            return null
        }
        return target
    }

    /** Downloads to the announced length. An existing partial file is continued via HTTP Range;
     *  if the server answers with the whole file instead, writing starts from scratch. */
    fun downloadAt(url: String, file: File, announcedSize: Long) {
        var got = file.length()
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = 15_000
        connection.readTimeout = 30_000
        if (got > 0) connection.setRequestProperty("Range", "bytes=$got-")
        try {
            val code = connection.responseCode
            // A 206 only counts as a resume if a Range was sent; a 200 means the whole file
            // follows, so counting restarts at 0 and the file is overwritten instead of appended.
            val resumed = code == HttpURLConnection.HTTP_PARTIAL && got > 0
            if (code != HttpURLConnection.HTTP_OK && !resumed) throw IOException("HTTP $code")
            if (!resumed) got = 0
            connection.inputStream.use { input ->
                FileOutputStream(file, resumed).use { output ->
                    var lastPercent = -1
                    val buffer = ByteArray(65_536)
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        got += n
                        // Throws before writing the excess chunk, so the file on disk never grows
                        // past the announced size.
                        if (got > announcedSize) throw IOException("longer than announced")
                        output.write(buffer, 0, n)
                        // 30 MiB of 120 MiB gives 25; the listener hears each percent step once,
                        // not every chunk.
                        val percent = (got * 100 / announcedSize).toInt()
                        if (percent != lastPercent) {
                            lastPercent = percent
                            listener.load(IntValue(percent))
                        }
                    }
                }
            }
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        /** Certificate digests of a package's signer chain — empty if it has none. */
        @JvmStatic
        fun signatureDigests(info: PackageInfo): Set<String> {
            val chain = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val signing = info.signingInfo ?: return emptySet()
                // Single-signer takes the signing history, multi-signer the current signers.
                if (signing.hasMultipleSigners()) signing.apkContentsSigners
                else signing.signingCertificateHistory
            } else {
                @Suppress("DEPRECATION") info.signatures
            } ?: return emptySet()
            // One digest is reused; each digest() call resets it for the next certificate.
            val digest = MessageDigest.getInstance("SHA-256")
            return chain.map { signature ->
                digest.digest(signature.toByteArray()).joinToString("") { "%02x".format(it) }
            }.toSet()
        }

        @JvmStatic
        fun sha256Hex(file: File): String {
            val digest = MessageDigest.getInstance("SHA-256")
            file.inputStream().use { input ->
                val buffer = ByteArray(256 shl 10)
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    digest.update(buffer, 0, n)
                }
            }
            return digest.digest().joinToString("") { "%02x".format(it) }
        }
    }
}
