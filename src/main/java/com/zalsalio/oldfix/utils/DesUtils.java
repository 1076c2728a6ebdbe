/*
 * String helpers for the configuration client: Base64 of text or of PNG bitmaps, MD5 and SHA-1 hex
 * digests through one hex helper, and a stream-to-UTF-8 reader.
 */
package com.zalsalio.oldfix.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Encodings and digests for the configuration server's requests.
 */
public class DesUtils {

    /**
     * PNG bytes of the bitmap in Base64, on one line so that it fits in a JSON string.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static String getMD5(String text) {
        return hex("MD5", text);
    }

    /**
     * The request token: SHA-1 of pubKey, priKey and the timestamp in seconds, joined, as hex.
     */
    public static String GetSha1(String pubKey, String priKey, long timestamp) {
        // The parts are joined as plain text, so keys "p" and "k" with timestamp 17 hash the
        // string "pk17"; the digest is 40 hex digits.
        return hex("SHA-1", pubKey + priKey + timestamp);
    }

    public static String is2String(InputStream is) throws IOException {
        // The caller's stream is closed here, even on failure. The bytes are decoded only after
        // all have been read, so multi-byte UTF-8 characters split across buffers stay intact.
        try (InputStream in = is) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public static String text2Base64(String text) {
        // NO_WRAP keeps the output on one line; for example, "abc" gives "YWJj".
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static String hex(String algorithm, String text) {
        try {
            StringBuilder builder = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                // Formatter treats a negative byte as unsigned, so -1 prints as "ff"; an MD5
                // digest gives 32 digits.
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
