/*
 * Builds random Token and EncodingAESKey strings, drawing each character independently from CHARS
 * with one shared SecureRandom.
 */
package com.kuaike.scrm.token.utils;

import java.security.SecureRandom;

/**
 * Random Token and EncodingAESKey for a WeChat Work callback: letters and digits, 32 and 43 long.
 */
public final class TokenGen {

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static final SecureRandom RANDOM = new SecureRandom();

    private TokenGen() {
    }

    public static String getRandomToken() {
        return random(32);
    }

    public static String getRandomAESKey() {
        return random(43);
    }

    /**
     * Each position uses nextInt(62), uniform over the 62 characters, so a 32-character token has
     * 62^32 possible values.
     */
    private static String random(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
