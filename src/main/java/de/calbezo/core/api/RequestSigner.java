/*
 * Builds a request token by hashing a GMT timestamp cut to the minute, a key and a salt with
 * SHA-256, then hex-encoding the digest. Calls within the same GMT minute give the same token, and
 * the token changes when the minute changes.
 */
package de.calbezo.core.api;

import android.os.Build;

import de.calbezo.core.base.AppLog;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class RequestSigner {

    public static final String APP_ID = "exampledeals";
    private static final String SECRET_SALT = "SECRET_SALT_PLACEHOLDER";

    public static String generateToken() {
        return signWithTimestamp("APP_KEY_PLACEHOLDER", System.currentTimeMillis());

    }

    // SHA-256 over the GMT minute timestamp, the key and the salt
    static String signWithTimestamp(String deviceKey, long timestamp) {
        // The time is cut to the minute, so timestamp 0 formats as "010119700000".
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmm", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String hashData = new StringBuilder(sdf.format(new Date(timestamp)))
                .append(deviceKey).append(SECRET_SALT).toString();
        return sha256Hex(hashData);
    }

    static String sha256Hex(String data) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // Both branches hash the same UTF-8 bytes. The charset-name form can throw
            // UnsupportedEncodingException, which is handled below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                md.update(data.getBytes(StandardCharsets.UTF_8));
            } else {
                md.update(data.getBytes("UTF-8"));
            }
            byte[] raw = md.digest();
            return HexEncoder.toHex(raw);
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            AppLog.error(e);
        }
        // Callers get null when hashing fails.
        return null;
    }
}
