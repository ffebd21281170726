/*
 * Decrypts seven configuration strings that CBridge supplies as hex text and caches each non-empty
 * result. The singleton takes its key text and both cipher names from string resources, read
 * through BelvaRaSDK's context. Each getValueN fetches the hex string from CBridge, converts it to
 * bytes, decrypts it with the shared cipher and decodes the plaintext with the platform charset.
 * If decryption fails, the hex string itself is returned and cached.
 */
package com.belvara.utils;

import android.text.TextUtils;

import com.belvara.framework.BelvaRaSDK;
import com.belvara.framework.R;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SecureConfig
{
  private static final SecureConfig instance = new SecureConfig();
  private String cache1;
  private String cache2;
  private String cache3;
  private String cache4;
  private String cache5;
  private String cache6;
  private String cache7;
  private Cipher cipher;
  private SecretKeySpec keySpec;
  private String keyText;

  /**
   * Key text and transformation name come from string resources. BelvaRaSDK must therefore hold a
   * context before this class first loads.
   */
  private SecureConfig()
  {
    this.keySpec = new SecretKeySpec(getKeyBytes(), getString2(R.string.demon_hunter));
    try
    {
      // If Cipher.getInstance throws, cipher stays null. decrypt then fails inside its try and
      // returns null, so every value falls back to its hex input.
      this.cipher = Cipher.getInstance(getString2(R.string.blade_master));
      return;
    }
    catch (Exception e)
    {
    }
  }

  public static SecureConfig getInstance()
  {
    return instance;
  }

  private byte[] decrypt(byte[] data) {
    try
    {
      // Mode 2 is Cipher.DECRYPT_MODE. init runs on every call, so each value starts from a
      // freshly initialized cipher.
      this.cipher.init(2, this.keySpec);
      byte[] decrypted = this.cipher.doFinal(data);
      return decrypted;
    }
    catch (Exception e)
    {
    }
    return null;
  }

  // Decrypts a hex-encoded value; on failure the input is returned unchanged.
  private String decryptString(String hex) {
    byte[] decrypted = decrypt(hexToBytes(hex));
    if (decrypted == null)
      return hex;
    // Decodes with the platform default charset, so the text depends on the device's default
    // encoding.
    return new String(decrypted);
  }

  private String getKeyText()
  {
    if (TextUtils.isEmpty(this.keyText))
      this.keyText = getString2(R.string.dried_mango);
    return this.keyText;
  }

  private byte[] getKeyBytes()
  {
    String text = getKeyText();
    // The key is the resource text's bytes in the default charset, so its length is the encoded
    // byte count of that text.
    if (!TextUtils.isEmpty(text))
      return text.getBytes();
    return new byte[24];
  }

  private String getString2(int resId)
  {
    return BelvaRaSDK.getInstance().getContext().getString(resId);
  }

  private byte[] hexToBytes(String hex) {
    if (TextUtils.isEmpty(hex)) {
      return null;
    }
    // Two hex digits make one byte, high digit first: "4f" gives 16*4 + 15 = 79. An odd trailing
    // digit is dropped by the halving. A non-hex character throws NumberFormatException, and
    // decryptString does not catch it.
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; ; ++i) {
      if (i >= hex.length() / 2)
        return bytes;
      bytes[i] = ((byte)(16 * Integer.parseInt(hex.substring(i * 2, i * 2 + 1), 16) + Integer.parseInt(hex.substring(i * 2 + 1, i * 2 + 2), 16)));
    }
  }

  public String getValue1()
  {
    // Only an empty cache triggers a fetch, so an empty result is fetched and decrypted again on
    // every call. A non-empty result, including the hex fallback, stays cached. The other six
    // getters follow the same pattern.
    if (TextUtils.isEmpty(this.cache1))
      this.cache1 = decryptString(CBridge.getInstance().getVar1());
    return this.cache1;
  }

  public String getValue2()
  {
    if (TextUtils.isEmpty(this.cache2))
      this.cache2 = decryptString(CBridge.getInstance().getVar2());
    return this.cache2;
  }

  public String getValue3()
  {
    if (TextUtils.isEmpty(this.cache3))
      this.cache3 = decryptString(CBridge.getInstance().getVar3());
    return this.cache3;
  }

  public String getValue4()
  {
    if (TextUtils.isEmpty(this.cache4))
      this.cache4 = decryptString(CBridge.getInstance().getVar4());
    return this.cache4;
  }

  public String getValue5()
  {
    if (TextUtils.isEmpty(this.cache5))
      this.cache5 = decryptString(CBridge.getInstance().getVar5());
    return this.cache5;
  }

  public String getValue6()
  {
    if (TextUtils.isEmpty(this.cache6))
      this.cache6 = decryptString(CBridge.getInstance().getVar6());
    return this.cache6;
  }

  public String getValue7()
  {
    if (TextUtils.isEmpty(this.cache7))
      this.cache7 = decryptString(CBridge.getInstance().getVar7());
    return this.cache7;
  }
}
