/*
 * Handles client-side decryption of a token. generateKeyPair makes a 2048-bit RSA pair.
 * decryptSecretKey unwraps an AES key with the private key. decryptToken checks an HMAC-SHA256
 * over the iv followed by the ciphertext using the integrity key, and only when it matches does it
 * decrypt with AES-CBC under the confidentiality key. Key generation and unwrapping give null on
 * any failure, while decryptToken throws.
 */
package com.pridatro.sdk.auth.crypto

import android.util.Base64
import java.security.GeneralSecurityException
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.PrivateKey
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.experimental.xor

internal object CryptoUtils {

  fun generateKeyPair(): KeyPair? {
    return try {
      val kpg = KeyPairGenerator.getInstance("RSA")
      kpg.initialize(2048)
      kpg.genKeyPair()
    } catch (e: Exception) {
      null
    }

  }

  /**
   * encryptedKey is Base64 of RSA ciphertext whose plaintext is itself Base64 of the AES key bytes,
   * so it is decoded twice. Any failure gives null.
   */
  fun decryptSecretKey(encryptedKey: String?, privateKey: PrivateKey?): SecretKey? {
    if (privateKey == null || encryptedKey.isNullOrEmpty()) {
      return null
    }

    return try {
      val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
      cipher.init(Cipher.DECRYPT_MODE, privateKey)
      val decryptedBytes = cipher.doFinal(Base64.decode(encryptedKey, Base64.DEFAULT))
      val decryptedKey = String(decryptedBytes)
      // The decrypted bytes become text, and that text is Base64-decoded into the raw AES key
      // bytes.
      SecretKeySpec(Base64.decode(decryptedKey, Base64.DEFAULT), "AES")
    } catch (e: Exception) {
      null
    }

  }

  fun decryptToken(
    encryptedToken: String,
    confidentialityKey: SecretKey,
    integrityKey: SecretKey): String {

    val civ = CipherTextIvMac(encryptedToken)
    // The MAC input is the iv bytes followed by the ciphertext bytes, so a 16-byte iv and a
    // 32-byte ciphertext give a 48-byte input. The MAC is checked before decryption, so a token
    // that fails the check never reaches the cipher.
    val provided = generateMac(ivCipherConcat(civ.iv, civ.cipherText), integrityKey)
    if (!constantTimeEq(provided, civ.mac)) {
      throw GeneralSecurityException("MAC stored in civ does not match computed MAC.")
    }
    val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
    cipher.init(Cipher.DECRYPT_MODE, confidentialityKey, IvParameterSpec(civ.iv))
    val decrypted = cipher.doFinal(civ.cipherText)
    return String(decrypted)
  }

  private fun generateMac(byteCipherText: ByteArray, integrityKey: SecretKey): ByteArray {
    val sha256_HMAC = Mac.getInstance("HmacSHA256")
    sha256_HMAC.init(integrityKey)
    return sha256_HMAC.doFinal(byteCipherText)
  }

  fun constantTimeEq(a: ByteArray, b: ByteArray): Boolean {
    // Unequal lengths return at once. For equal lengths every byte is visited, so the time taken
    // does not depend on where the first difference is.
    if (a.size != b.size) {
      return false
    }
    var result = 0
    for (i in a.indices) {
      // XOR is zero only for equal bytes, and OR keeps any set bit. For example, 0x0F xor 0x0E
      // gives 0x01, which leaves result non-zero for good.
      result = result or (a[i] xor b[i]).toInt()
    }
    return result == 0
  }

  fun ivCipherConcat(iv: ByteArray, cipherText: ByteArray): ByteArray {
    val combined = ByteArray(iv.size + cipherText.size)
    System.arraycopy(iv, 0, combined, 0, iv.size)
    System.arraycopy(cipherText, 0, combined, iv.size, cipherText.size)
    return combined
  }

}
