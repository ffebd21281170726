package com.pridatro.sdk.auth.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The token that the Grab app hands back, encrypted to the key pair made at login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CryptoUtilsTest {
    private final SecureRandom random = new SecureRandom();

    /** The Grab app's side: a key sent as Base64 of RSA(Base64 of the key bytes). */
    private String sealKey(byte[] key, PublicKey publicKey) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] sealed = rsa.doFinal(Base64.encodeToString(key, Base64.NO_WRAP).getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(sealed, Base64.NO_WRAP);
    }

    private byte[] randomBytes(int size) {
        byte[] bytes = new byte[size];
        random.nextBytes(bytes);
        return bytes;
    }

    @Test
    public void tokenIsDecryptedAndATamperedOneRejected() throws Exception {
        KeyPair keyPair = CryptoUtils.INSTANCE.generateKeyPair();
        byte[] aesKey = randomBytes(16);
        byte[] macKey = randomBytes(32);
        byte[] iv = randomBytes(16);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
        byte[] cipherText = aes.doFinal("grab-access-token".getBytes(StandardCharsets.UTF_8));
        Mac hmac = Mac.getInstance("HmacSHA256");
        hmac.init(new SecretKeySpec(macKey, "HmacSHA256"));
        byte[] mac = hmac.doFinal(CryptoUtils.INSTANCE.ivCipherConcat(iv, cipherText));
        String token = Base64.encodeToString(iv, Base64.NO_WRAP) + ":" + Base64.encodeToString(mac, Base64.NO_WRAP)
                + ":" + Base64.encodeToString(cipherText, Base64.NO_WRAP);

        SecretKey confidentiality = CryptoUtils.INSTANCE.decryptSecretKeys(sealKey(aesKey, keyPair.getPublic()), keyPair.getPrivate());
        SecretKey integrity = CryptoUtils.INSTANCE.decryptSecretKeys(sealKey(macKey, keyPair.getPublic()), keyPair.getPrivate());
        assertEquals("grab-access-token", CryptoUtils.INSTANCE.decryptToken(token, confidentiality, integrity));

        cipherText[0] ^= 1;
        String tampered = token.substring(0, token.lastIndexOf(':') + 1) + Base64.encodeToString(cipherText, Base64.NO_WRAP);
        assertThrows(GeneralSecurityException.class,
                () -> CryptoUtils.INSTANCE.decryptToken(tampered, confidentiality, integrity));
    }
}
