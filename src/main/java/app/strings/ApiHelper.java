/*
 * Turns server error codes into localization keys, signs outgoing requests with HMAC-SHA256, and
 * reads strings out of nested JSON. signRequest draws a new random nonce on every call. It returns
 * that nonce, the timestamp and the signature as header pairs, which together are what a receiver
 * needs to recompute the signature. getStringAt walks a key path and yields null instead of
 * throwing when a step is missing.
 */
package app.strings;

import kotlin.jvm.internal.Intrinsics;
import d.e_2;
import d.t_2;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;
import app.model.ConfigLambda;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.text.Charsets;

public final class ApiHelper {
    /**
     * Several codes share one key ("wrong_code" and "code_expired"), and "session_expired" maps to
     * itself. Any unlisted code gives "error_auth_general". A null code throws, because a String
     * switch dereferences its argument.
     */
    public static String mapServerError(String code) {
        switch (code) {
            case "not_logged_in":
                return "session_expired";
            case "email_taken":
                return "error_email_in_use";
            case "wrong_login":
                return "error_login_failed";
            case "invalid_email":
                return "error_invalid_email";
            case "wrong_code":
            case "code_expired":
                return "error_code_invalid_or_expired";
            case "weak_password":
                return "error_weak_password";
            case "wait_before_resend":
                return "error_wait_resend";
            case "email_not_verified":
                return "error_email_not_verified";
            case "banned":
                return "error_account_banned";
            case "too_many_requests":
                return "error_too_many";
            case "session_expired":
                return "session_expired";
            case "network":
                return "error_no_connection";
            case "name_taken":
                return "error_name_taken";
            case "invalid_name":
                return "error_name_too_short";
            default:
                return "error_auth_general";
        }
    }

    // Builds the time, nonce and HMAC signature headers over method, path, time, nonce and body hash.
    public static Map signRequest(byte[] key, String method, String path, byte[] body, long timestamp) throws IOException {
        byte[] nonceBytes = new byte[16];
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(nonceBytes);
        String string_to_hex_lowercase = e_2.l0(nonceBytes, new ConfigLambda(25));
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(string_to_hex_lowercase, "nonce");
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            // A null body is hashed as an empty array, so it signs exactly like an empty body.
            if (body == null) {
                body = new byte[0];
            }
            byte[] bodyHash = messageDigest.digest(body);
            Intrinsics.checkNotNull(bodyHash);
            Pair[] headers = new Pair[3];
            // The signed text joins method, path, timestamp, nonce and the formatted body hash
            // with newlines, in this order. A verifier must rebuild the identical string, so
            // changing the order or the separators breaks every signature.
            mac.update(new StringBuilder().append(method).append("\n").append(path).append("\n").append(timestamp).append("\n").append(string_to_hex_lowercase).append("\n").append(e_2.l0(bodyHash, new ConfigLambda(27))).toString().getBytes(Charsets.UTF_8));
            byte[] signature = mac.doFinal();
            headers[0] = new Pair("X-Granny-Time", String.valueOf(timestamp));
            headers[1] = new Pair("X-Granny-Nonce", string_to_hex_lowercase);
            Intrinsics.checkNotNull(signature);
            headers[2] = new Pair("X-Granny-Sig", e_2.l0(signature, new ConfigLambda(26)));
            return t_2.m0(headers);
        } catch (GeneralSecurityException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Each key steps one level down. A non-object or missing key turns current into null for the
     * rest of the path. Example: ("user","name") on {"user":{"name":"a"}} gives "a", and on
     * {"user":5} gives null. An empty path tests body itself, which is an object, so it gives
     * null.
     */
    public static String getStringAt(JsonObject body, String... path) {
        Intrinsics.checkNotNullParameter(body, "body");
        Object current = body;
        for (String str : path) {
            JsonObject object = current instanceof JsonObject ? 
                    (JsonObject) current :  null;
            current = object != null ? 
                    (JsonElement) object.get(str) :  null;
        }
        JsonPrimitive primitive = current instanceof JsonPrimitive ? 
                (JsonPrimitive) current :  null;
        if (primitive != null) {
            return primitive.getContent();
        }
        return null;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original checked exception propagates unchanged. The
        // RuntimeException return type exists only so that callers can write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
