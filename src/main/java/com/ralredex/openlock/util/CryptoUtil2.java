/*
 * Small helpers: lowercase hex encoding, an MD5 digest of UTF-8 text built on that encoding, and
 * random alphanumeric strings, which the request code uses as seeds.
 */
package com.ralredex.openlock.util;

import java.security.MessageDigest;
import java.security.SecureRandom;

public class CryptoUtil2 {
    private static final String[] HEX_DIGITS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a",
            "b", "c", "d", "e", "f"};

    public static String toHex(byte[] bytes) {
        StringBuilder ret = new StringBuilder();
        for (byte b : bytes) {
            ret.append(byteToHex(b));
        }
        return ret.toString();
    }

    /**
     * Java bytes are signed, so negative values are shifted by 256: -1 becomes 255 and gives ff,
     * while 10 gives 0a, two characters per byte.
     */
    private static String byteToHex(byte b) {
        int n = b;
        if (n < 0) {
            n += 256;
        }
        int d1 = n / 16;
        int d2 = n % 16;
        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }

    /**
     * Returns a 32-character hex string; if hashing fails, the input comes back unchanged.
     */
    public static String md5(String origin) {
        String resultString = null;
        try {
            resultString = origin;
            MessageDigest md = MessageDigest.getInstance("MD5");

            md.update(resultString.getBytes("UTF-8"));
            resultString = toHex(md.digest());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resultString;
    }


    /**
     * Each character is drawn with SecureRandom from 62 letters and digits; a length of 0 gives an
     * empty string.
     */
    public static String randomString(int length) {
        String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(str.length());
            stringBuffer.append(str.charAt(number));
        }
        return stringBuffer.toString();
    }


}
