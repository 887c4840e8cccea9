/*
 * Computes MD5 digests of strings and renders them as hex; MD5Encode8 only delegates to MD5.
 */
package com.kuaike.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lower-case hex characters of the UTF-8 bytes.
 */
public final class MD5Utils {

    private MD5Utils() {
    }

    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // Writes the high nibble, then the low one. The 0xF mask drops the sign of
                // negative bytes, so byte -1 (0xFF) gives "ff" and every byte stays two
                // characters.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * MD5 of the text encoded as UTF-8.
     */
    public static String MD5Encode8(String text) {
        return MD5(text);
    }
}
