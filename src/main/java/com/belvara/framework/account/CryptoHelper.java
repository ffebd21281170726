/*
 * Turns a request string into a JSON payload of the form {"value": hex}. buildPayload hashes the
 * text joined by "&" to a cached string from getIvKey, appends that hash, encrypts the result with
 * the shared Cipher and hex-encodes it. The key, IV, cipher transformation, charset and digest
 * algorithm names all come from SecureConfig, and the key and IV-key strings get a version suffix.
 * fetchEncrypted picks the thread: short packets are built on the caller's thread and longer ones
 * through EncryptTask. The Cipher and MessageDigest are single shared instances, so the methods
 * that use them are synchronized.
 */
package com.belvara.framework.account;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.belvara.utils.SecureConfig;

import java.security.MessageDigest;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHelper {

    /**
     * Created during class initialization, so the SecureConfig lookups in the field initializers
     * and the constructor run at that point.
     */
    private static final CryptoHelper instance = new CryptoHelper();

    private Cipher cipher;

    private Gson gson;


    /**
     * Field initializers run before the constructor body, so the key is built from getAesKey once,
     * when the singleton is created; getValue1() is passed as the key's algorithm name.
     */
    private SecretKeySpec secretKey = new SecretKeySpec(getSecretKeyBytes(), SecureConfig.getInstance().getValue1());

    private MessageDigest digester;


    private CryptoHelper() {

        try {

            // getValue2() is used as the Cipher transformation; any exception here is swallowed.
            cipher = Cipher.getInstance(getCipherAlgorithm());

        } catch (Exception e) {
            // no-op
        }

        //生成Json工具
        gson = new Gson();
    }


    public static CryptoHelper getInstance() {
        return instance;
    }

    private String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder("");
        if (data == null) {
            return null;
        }

        for (int i = 0; i < data.length; i++) {

            // 将byte表示为long,然后去掉前56位,只保留后8位,现在应该是:0X0000000000xxxxxx
            // 需要的就是xxxxxx
            String tmp = java.lang.Long.toHexString((long) data[i] & 0xFF);

            // Values below 16 give one digit, e.g. 10 gives "a", padded to "0a" so every byte
            // takes exactly two characters.
            if (tmp.length() == 1) {
                //高位0
                tmp = "0" + tmp;
            }
            sb.append(tmp.toLowerCase());

        }
        return sb.toString();
    }


    private String getCipherAlgorithm() {
        return SecureConfig.getInstance().getValue2();
    }


    private String keyCache;

    private String getAesKey() {

        // Computed once: after the suffix is appended the cache is non-empty, so later calls
        // return it unchanged.
        if (TextUtils.isEmpty(keyCache)) {

            keyCache = SecureConfig.getInstance().getValue3();

            String version = "2.5.5";//应用版本号

            if (!TextUtils.isEmpty(version)) {

                version = version.replace(".", "");

            }

            // With "2.5.5" the dots are stripped to "255", and its last three characters "255" are
            // appended to the configured string.
            if (version.length() >= 3) {

                keyCache += version.substring(version.length() - 3, version.length());

            }

        }

        return keyCache;
    }

    /**
     * 加密AES
     */
    private synchronized byte[] encryptAes(String content) {

        // Synchronized because the single Cipher is re-initialized with key and IV on each call;
        // empty content or any exception yields null, and encrypt then returns the input.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            // getValue4() is the charset name for the plaintext bytes; digest uses the same one.
            byte[] dataBytes = content.getBytes(SecureConfig.getInstance().getValue4());
            IvParameterSpec ivSpec = new IvParameterSpec(getIvSource().getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
            return cipher.doFinal(dataBytes);
        } catch (Exception e) {
            //no log
        }
        return null;
    }


    private String getIvSource() {

        return SecureConfig.getInstance().getValue5();
    }


    private byte[] getSecretKeyBytes() {
        String key = getAesKey();

        byte[] keyData;//先默认为保留24个字节的空白区域

        // An empty key falls back to a blank 24-byte array.
        if (!TextUtils.isEmpty(key)) {

            keyData = key.getBytes();

        } else {
            keyData = new byte[24];
        }

        return keyData;
    }


    /**
     * Returns the lowercase hex digest of key, or key itself when it is empty or hashing throws.
     */
    public synchronized String digest(String key) {

        if (TextUtils.isEmpty(key)) {

            return key;
        }

        try {

            // Created lazily on first use; digest() resets it after each call, so the shared
            // instance can be reused.
            if (digester == null) {

                digester = MessageDigest.getInstance(SecureConfig.getInstance().getValue6());

            }

            digester.update(key.getBytes(SecureConfig.getInstance().getValue4()));

            byte[] bye_data = digester.digest();

            char str[] = new char[bye_data.length * 2];

            int k = 0;
            for (int i = 0; i < bye_data.length; i++) {
                byte byte0 = bye_data[i];
                // byte0 is sign-extended to int, so >>> 4 followed by & 0xf keeps only the high
                // nibble: byte 0xAB gives 'a', then 'b'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }


            return new String(str);

        } catch (Exception e) {
            // fall through and return the input unchanged
        }

        return key;

    }

    private static final char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};


    /**
     * A null packet reports null at once. Over 128 characters, the payload is built on an
     * EncryptTask worker and delivered later; otherwise buildPayload runs on the calling thread. A
     * null callback still starts the work for long packets.
     */
    public void fetchEncrypted(String packet, EncryptCallback callback) {

        if (packet == null) {
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }
        if (packet.length() > 128) {
            new EncryptTask(callback).execute(packet);
            return;
        }
        if (callback != null) {
            callback.onResult(buildPayload(packet));
        }

    }

    public interface EncryptCallback {
        void onResult(String result);
    }

    /**
     * AES加密后转为十六进制串，失败时返回原串
     */
    public String encrypt(String packet) {
        byte[] bytesEncrypted = encryptAes(packet);
        String str_encrypt = toHex(bytesEncrypted);
        if (TextUtils.isEmpty(str_encrypt)) {
            return packet;
        } else {
            return str_encrypt;
        }
    }

    /**
     * Package-private so EncryptTask can call it on its worker thread; the logs appear only in
     * test mode.
     */
    String buildPayload(String packet) {
        DebugLog.info("origin: " + packet);
        long time = System.currentTimeMillis();
        // Example: packet "a" and IV key k hash "a&k"; its hex h is appended, "a&h" is encrypted,
        // and the JSON is {"value":"<hex>"}.
        String sha = digest(packet + "&" + getIvKey());
        String result = encrypt(packet + "&" + sha);
        HashMap<String, Object> params = new HashMap<>();
        params.put("value", result);
        String json = gson.toJson(params);
        DebugLog.info("encrypt cost: " + (System.currentTimeMillis() - time) + " ms");
        return json;
    }

    private String ivCache;

    /**
     * Same once-only suffix rule as getAesKey, but built from getValue7() and synchronized.
     */
    private synchronized String getIvKey() {

        if (TextUtils.isEmpty(ivCache)) {

            ivCache = SecureConfig.getInstance().getValue7();

            String version = "2.5.5";

            if (!TextUtils.isEmpty(version)) {

                version = version.replace(".", "");

            }

            if (version.length() >= 3) {
                ivCache += version.substring(version.length() - 3, version.length());

            }

        }

        return ivCache;
    }

}
