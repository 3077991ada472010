/*
 * Immutable result of parseOffer: version code and name, notes, size in bytes, a 64-character
 * sha256, the full download URL and whether the update is required. The constructor only stores
 * its arguments.
 */
package app.strings;

public final class UpdateOffer {
    public final String downloadUrl;
    public final boolean required;
    public final String releaseNotes;
    public final String sha256;
    public final long sizeBytes;
    public final int versionCode;
    public final String versionName;

    public UpdateOffer(int versionCode, String versionName, String releaseNotes, long sizeBytes, String sha256, String downloadUrl, boolean required) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.releaseNotes = releaseNotes;
        this.sizeBytes = sizeBytes;
        this.sha256 = sha256;
        this.downloadUrl = downloadUrl;
        this.required = required;
    }
}
