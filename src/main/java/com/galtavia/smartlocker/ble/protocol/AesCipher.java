/*
 * Encrypts bytes with AES under a shared static key: input is zero-padded to whole 16-byte blocks,
 * then ciphered with no further padding, so output is a multiple of 16 bytes.
 */
package com.galtavia.smartlocker.ble.protocol;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    /**
     * Public and mutable; its bytes become the AES key, so their count must be 16, 24 or 32, or
     * cipher.init throws InvalidKeyException.
     */
    public static String secretKey = "REPLACE_WITH_KEY";

    public static byte[] encrypt(byte[] clear) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        byte[] longResult = ByteUtils.padToBlock16(clear);
        SecretKeySpec skeySpec = new SecretKeySpec(secretKey.getBytes(), "AES"); // params: 密匙，加密方式
        // input is already zero-padded to whole 16-byte blocks
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(longResult);
    }
}
