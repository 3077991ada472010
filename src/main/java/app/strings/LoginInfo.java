/*
 * Holds a user id with its access and refresh tokens, plus a mutable saved flag.
 */
package app.strings;

public final class LoginInfo {
    public final java.lang.String userId, accessToken, refreshToken;
    public boolean saved;

    public LoginInfo(java.lang.String name, java.lang.String id, java.lang.String access, java.lang.String refresh, boolean s) {
        this.userId = id;
        this.accessToken = access;
        this.refreshToken = refresh;
        this.saved = s;
    }
}
