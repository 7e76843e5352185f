/*
 * Converts text to and from Base64-encoded DES ciphertext, using a key built from a string.
 * encrypt turns UTF-8 text into one-line Base64 ciphertext and decrypt reverses it. Both return ""
 * for empty input and share buildKey, so the same key string must be used on both sides.
 */
package com.norralor.tracking.sync;

import android.text.TextUtils;
import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesCrypto {
  public static String encrypt(String plainText, String desKey) {
    String result = "";
    try {
      // Empty or null input returns "" before any key is built.
      if (TextUtils.isEmpty(plainText)) return result;

      byte[] bytes = plainText.getBytes("UTF-8");
      result = encryptBytes(bytes, desKey);
    } catch (Exception e) {
      // Any failure here or in encryptBytes is rethrown as an unchecked exception that carries
      // only the message.
      throw new RuntimeException(e.getMessage());
    }
    return result;
  }

  private static String encryptBytes(byte[] bytes, String desKey) {
    try {
      Key key = buildKey(desKey);
      // The bare "DES" name takes the provider's default mode and padding; decryptBytes asks for
      // the same string, so the two stay compatible.
      Cipher cipher = Cipher.getInstance("DES"); // 加密对象
      cipher.init(Cipher.ENCRYPT_MODE, key); // 初始化
      byte[] encryptResult = cipher.doFinal(bytes); // 加密
      // NO_WRAP keeps the Base64 on one line, and decryptBytes decodes with the same flag.
      return new String(Base64.encode(encryptResult, Base64.NO_WRAP), "UTF-8");
    } catch (Exception e) {
      throw new RuntimeException(e.getMessage());
    }
  }

  public static String decrypt(String cipherText, String desKey) {
    Logger.logInfo("decrypt" + cipherText);
    String result = "";
    try {
      if (TextUtils.isEmpty(cipherText)) return result;

      byte[] bytes = cipherText.getBytes("UTF-8");
      result = decryptBytes(bytes, desKey);
    } catch (Exception e) {
      throw new RuntimeException(e.getMessage());
    }
    return result;
  }

  /**
   * Unlike encryptBytes, failures here are printed and swallowed, so a wrong key or malformed
   * input yields "" instead of an exception.
   */
  private static String decryptBytes(byte[] bytes, String desKey) {
    String result = "";
    try {
      Key key = buildKey(desKey);
      Cipher cipher = Cipher.getInstance("DES"); // 还原加密对象
      cipher.init(Cipher.DECRYPT_MODE, key); // 初始化
      byte[] decryptedData = Base64.decode(bytes, Base64.NO_WRAP);
      result = new String(cipher.doFinal(decryptedData), "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  // DES key from the first 8 bytes of the string, zero-padded
  private static Key buildKey(String desKey) {
    Key key = null;
    try {
      // getBytes() uses the platform default charset. Keys longer than 8 bytes are cut, so
      // "abcdefghij" gives "abcdefgh", and "abc" gives three bytes followed by five zero bytes.
      byte[] desKeyBytes = desKey.getBytes();
      byte[] bytes = new byte[8];
      for (int i = 0; i < bytes.length && i < desKeyBytes.length; i++) {
        bytes[i] = desKeyBytes[i];
      }
      key = new SecretKeySpec(bytes, "DES");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return key;
  }
}
