package com.ralredex.openlock.util;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a request payload for the lock gateway (form field "in"), keyed by the request's seed
 * (form field "seed"): AES/CBC/PKCS5Padding under the first 16 bytes of SHA-256(seed), a random
 * 16-byte IV, and the result is Base64 (no line breaks) of IV followed by the ciphertext of the
 * UTF-8 JSON text.
 */
public class RequestEncryptor {
    private static final RequestEncryptor instance = new RequestEncryptor();
    private final SecureRandom random = new SecureRandom();

    private RequestEncryptor() {
    }

    public static RequestEncryptor getInstance() {
        return instance;
    }

    public String encrypt(JSONObject payload, String seed) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(payload.toJSONString().getBytes(StandardCharsets.UTF_8));
            byte[] result = Arrays.copyOf(iv, iv.length + encrypted.length);
            System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
