/*
 * Holds the three byte parts of an encrypted token. It is parsed from, and printed back to,
 * colon-separated Base64 text. CryptoUtils.decryptToken builds one from the token string, then
 * reads iv and cipherText to check mac and to decrypt. equals and hashCode compare array contents,
 * not references, so two tokens parsed from the same text are equal.
 */
package com.pridatro.sdk.auth.crypto

import android.util.Base64
import java.util.Arrays

internal class CipherTextIvMac(base64IvAndCiphertext: String) {
  // base64(iv):base64(mac):base64(ciphertext)
  val iv: ByteArray
  val mac: ByteArray
  val cipherText: ByteArray

  init {
    // Trailing empty pieces are dropped, so "a:b:c:" still gives three parts. An empty middle
    // piece, as in "a::c", is kept.
    val civComponents = base64IvAndCiphertext.split(":".toRegex())
        .dropLastWhile { it.isEmpty() }
        .toTypedArray()
    if (civComponents.size != 3) {
      throw IllegalArgumentException("Cannot parse iv:ciphertext:mac")
    }
    // If a piece is not valid Base64, Base64.decode throws IllegalArgumentException.
    iv = Base64.decode(civComponents[0], Base64.NO_WRAP)
    mac = Base64.decode(civComponents[1], Base64.NO_WRAP)
    cipherText = Base64.decode(civComponents[2], Base64.NO_WRAP)
  }

  /**
   * Rebuilds the same three-part form in the same order, so the text round-trips through the
   * constructor.
   */
  override fun toString(): String {
    return String.format(Base64.encodeToString(iv, Base64.NO_WRAP) + ":"
        + Base64.encodeToString(mac, Base64.NO_WRAP) + ":"
        + Base64.encodeToString(cipherText, Base64.NO_WRAP))
  }

  override fun hashCode(): Int {
    val prime = 31
    var result = 1
    result = prime * result + Arrays.hashCode(cipherText)
    result = prime * result + Arrays.hashCode(iv)
    result = prime * result + Arrays.hashCode(mac)
    return result
  }

  override fun equals(obj: Any?): Boolean {
    if (this === obj)
      return true
    if (obj == null)
      return false
    if (javaClass != obj.javaClass)
      return false
    val other = obj as CipherTextIvMac
    if (!Arrays.equals(cipherText, other.cipherText))
      return false
    if (!Arrays.equals(iv, other.iv))
      return false
    return Arrays.equals(mac, other.mac)
  }
}
