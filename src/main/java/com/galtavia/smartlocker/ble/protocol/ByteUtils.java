/*
 * Converts between hex text, bytes, ints and strings, and builds byte arrays by prepending,
 * appending, slicing, concatenating and padding to 16-byte blocks. Several helpers catch
 * exceptions and return null or a fixed fallback array instead of throwing, so callers may get an
 * odd-sized or null result on bad input. CommandBuilder and PacketUtils use these helpers to
 * assemble and check packets.
 */
package com.galtavia.smartlocker.ble.protocol;

import java.io.UnsupportedEncodingException;

public class ByteUtils {

    /**
     * Goes through hex text, and padLeft truncates from the right, so values 0–255 map directly
     * but larger ones keep their leading digits: 300 gives "12c", then "12", so 0x12. A negative
     * int becomes "ffffffff", then "ff", so -1 gives 0xFF.
     */
    public static byte intToByte(int length) {
        String result = Integer.toHexString(length);
        result = padLeft(result, 2);
        byte[] bytes = hexToBytes(result);
        return bytes[0];
    }

    /**
     * Masking with 0xFF keeps negative bytes to two digits: -1 gives "ff", not "ffffffff". A
     * single digit gets a leading zero.
     */
    public static String byteToHex(byte b) {
        String hex = Integer.toHexString(b & 0xFF);
        if (hex.length() == 1) {
            hex = '0' + hex;
        }
        return hex;
    }

    public static String bytesToHex(byte[] bs) {
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < bs.length; i++) {
            sb.append(byteToHex(bs[i]));
        }
        return sb.toString().toUpperCase().trim();
    }

    /**
     * Strips every "0x" and space, then parses two characters per byte; an odd trailing character
     * is dropped by the length/2. Empty text gives an empty array; a non-hex pair is logged and a
     * one-byte zero array is returned, not null.
     */
    public static byte[] hexToBytes(String hexString) {
        byte[] results = new byte[1];
        try {
            hexString = hexString.replaceAll("0x", "");
            hexString = hexString.replaceAll(" ", "");
            int length = hexString.length() / 2;
            byte[] b = new byte[length];
            for (int i = 0; i < length; i++) {
                String s = hexString.substring(i * 2, i * 2 + 1) + hexString.substring(i * 2 + 1, i * 2 + 2);
                int val = Integer.parseInt(s, 16);
                b[i] = (byte) val;
            }
            results = b;
        } catch (Exception ex) {
            AppLog.logError("sean", "^^^^^:" + ex.toString());
        }
        return results;
    }

    /**
     * Decodes hex by hand. Odd-length text gets a leading "0", so "abc" reads as 0x0A, 0xBC.
     * Digits map by subtracting '0', lowercase letters by subtracting 'a' and adding 10, and all
     * other characters by subtracting 'A' and adding 10. Any exception, such as null input, yields
     * a six-byte zero array.
     */
    public static byte[] asciiHexToBytes(String hexString) {
        byte[] results = new byte[6];
        try {
            int length = hexString.length();
            if (length % 2 != 0) {
                hexString = "0" + hexString;
                length = hexString.length();
            }
            if (length >= 2) {
                length = length / 2;
            }
            byte[] b = new byte[length];
            byte[] a1 = hexString.getBytes();
            for (int i = 0; i < hexString.length() / 2; i++) {
                int x, y;
                if (a1[2 * i] >= '0' && a1[2 * i] <= '9') {
                    x = a1[2 * i] - '0';
                }
                else if (a1[2 * i] >= 'a' && a1[2 * i] <= 'z') {
                    x = a1[2 * i] - 'a';
                    x += 10;
                }
                else {
                    x = a1[2 * i] - 'A';
                    x += 10;
                }
                if (a1[2 * i + 1] >= '0' && a1[2 * i + 1] <= '9') {
                    y = a1[2 * i + 1] - '0';
                }
                else if (a1[2 * i + 1] >= 'a' && a1[2 * i + 1] <= 'z') {
                    y = a1[2 * i + 1] - 'a';
                    y += 10;
                }
                else {
                    y = a1[2 * i + 1] - 'A';
                    y += 10;
                }
                b[i] = (byte) ((x << 4) + y);
            }
            results = b;
        } catch (Exception ex) {
            AppLog.logError("sean", "^^^^^:" + ex.toString());
        }

        return results;
    }

    /**
     * Left-pads with '0' or cuts from the right to exactly length hex characters, then decodes.
     * Length 12 always gives six bytes: "1A2" becomes "0000000001A2", which decodes to 00 00 00 00
     * 01 A2.
     */
    public static byte[] padHexToBytes(String hexString, int length) {
        String result = hexString;
        if (hexString.length() < length) {
            int m = length - hexString.length();
            for (int i = 0; i < m; i++) {
                result = "0" + result;
            }
        }
        else if (hexString.length() > length) {
            result = hexString.substring(0, length);
        }
        return ByteUtils.asciiHexToBytes(result);
    }

    /**
     * Produces ASCII characters, not a binary double. It pads with '0' on the left or truncates to
     * length: 31.2 at width 10 gives "00000031.2", and -1.5 at width 6 gives "00-1.5", with the
     * zeros before the sign.
     */
    public static byte[] doubleToBytes(double value, int length) {
        String result = String.valueOf(value);
        if (result.length() < length) {
            int m = length - result.length();
            for (int i = 0; i < m; i++) {
                result = "0" + result;
            }
        }
        else if (result.length() > length) {
            result = result.substring(0, length);
        }
        return result.getBytes();
    }

    public static byte[] packTwo(byte unpacked, byte xor) {
        final byte[] result = new byte[2];
        result[0] = unpacked;
        result[1] = xor;
        return result;
    }

    public static byte[] prepend(byte a, byte[] ary) {
        byte[] newAry = new byte[1 + ary.length];
        try {
            newAry[0] = a;
            System.arraycopy(ary, 0, newAry, 1, ary.length);
        } catch (Exception e) {
            return null;
        }
        return newAry;
    }

    public static byte[] append(byte[] data, byte a) {
        byte[] newAry = new byte[data.length + 1];
        try {
            System.arraycopy(data, 0, newAry, 0, data.length);
        } catch (Exception e) {
            return null;
        }
        newAry[data.length] = a;
        return newAry;
    }

    /**
     * A negative length, an out-of-range start or length, or a null source is caught and returns
     * null rather than throwing.
     */
    public static byte[] subBytes(byte[] b1, int start, int length) {
        try {

            AppLog.logDebug("byte cut: ", "b1： " + b1.length + " start: " + start + " len: " + length);

            byte[] newAry = new byte[length];
            System.arraycopy(b1, start, newAry, 0, length);
            return newAry;
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] concat(byte[] b1, byte[] b2) {
        byte[] b3 = new byte[b1.length + b2.length];
        try {
            System.arraycopy(b1, 0, b3, 0, b1.length);
            System.arraycopy(b2, 0, b3, b1.length, b2.length);
        } catch (Exception e) {
            return null;
        }
        return b3;
    }

    /**
     * Gives 0–255, so (byte) -127 reads as 129.
     */
    public static int unsignedByte(byte b) {
        int b1 = b & 0xFF;
        return b1;
    }

    /**
     * Pads with '0' on the left or keeps the first length characters: "7" at width 2 gives "07",
     * and "123" gives "12".
     */
    public static String padLeft(String date, int length) {
        String result = date;
        if (date.length() < length) {
            int m = length - date.length();
            for (int i = 0; i < m; i++) {
                result = "0" + result;
            }
        }
        else if (date.length() > length) {
            result = date.substring(0, length);
        }
        return result;
    }

    /**
     * Splits n big-endian into four bytes and keeps the last length of them. 0x12345678 with
     * length 2 gives 0x56, 0x78. A length above 4 indexes below zero and throws.
     */
    public static byte[] intToBytes(int n, int length) {
        byte[] b = new byte[length];
        byte[] a = new byte[4];

        for (int i = 0; i < 4; i++) {
            a[i] = (byte) (n >> (24 - i * 8));
        }
        for (int i = 0; i < length; i++) {
            b[i] = a[4 + i - length];
        }
        return b;
    }

    /**
     * Rounds up to whole 16-byte blocks with a minimum of one: 0 bytes give 16, 16 give 16, and 17
     * give 32. Bytes past the input are zero.
     */
    public static byte[] padToBlock16(byte[] data) {

        int lens = data.length / 16;
        if ((data.length % 16 != 0) || (lens == 0)) {
            lens = lens + 1;
        }
        byte[] newAry = new byte[16 * lens];
        try {
            System.arraycopy(data, 0, newAry, 0, data.length);
            for (int i = data.length; i < newAry.length; i++) {
                newAry[i] = 0;
            }
        } catch (Exception e) {
            return null;
        }
        return newAry;
    }

    /**
     * Subtracts the code of '0', so '7' gives 7; bytes outside '0'–'9' give values outside 0–9.
     */
    public static int asciiDigitToInt(byte asciiDigit) {
        return asciiDigit - 48;
    }

    /**
     * Keeps the first eight characters and hex-decodes the rest into a string in the platform
     * default charset: "ABCDEFGH4142" gives "ABCDEFGHAB". Input under eight characters throws.
     */
    public static String decodeMixed(String message) {
        String head = message.substring(0, 8);
        String hiddenMessage = message.substring(8, message.length());

        byte[] hiddenBytes = ByteUtils.hexToBytes(hiddenMessage);
        String bodyMessage = new String(hiddenBytes);

        String result = head + bodyMessage;
        return result;
    }

    public static String bytesToUtf8(byte[] bytes) {
        String data = "";
        try {
            data = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return data;
    }

    /**
     * XOR of every byte. An empty array gives 0, and a single byte gives itself. A null array is
     * logged and gives 0.
     */
    public static byte xorChecksum(byte[] buff) {
        byte sum = 0;
        try {
            for (byte b : buff) {
                sum ^= b;
            }
        } catch (Exception ex) {
            AppLog.logError("sean", "^^^^^:" + ex.toString());
        }
        return sum;
    }

    /**
     * The loop alone would return true for an empty string, so inputs the StringUtils check flags
     * return false first; otherwise true only if every character is '0'.
     */
    public static boolean isAllZeros(String input) {

        if (StringUtils.isNullOrEmpty(input)) {
            return false;
        }

        for (int i = 0; i < input.length(); i++) {
            if (input.charAt(i) != '0') {
                return false;
            }
        }

        return true;
    }
}
