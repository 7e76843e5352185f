/*
 * Turns Base64 text into a string by DES-decrypting it with a key taken from a string and decoding
 * the result as UTF-8.
 */
package braneno.util;

import android.text.TextUtils;
import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesCrypto {


    public static String  decrypt( String cipherText,String key){
        String result = "";

        try {
            // Null or empty input returns an empty string without any decryption.
            if(TextUtils.isEmpty(cipherText)) return result;
            byte[] src = cipherText.getBytes("UTF-8");
            return decryptBase64(src,key);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }

    }

    //服务端内容为Base64编码，先做Base64解密
    private static String decryptBase64(byte[] src,String key) {
        String result = "";

        try {
            byte[] decryptBase64Bytes = Base64.decode(src,Base64.NO_WRAP);
            Key desKey = buildKey(key);
            // The bare "DES" transformation uses the provider's default mode and padding.
            Cipher des = Cipher.getInstance("DES");
            des.init(Cipher.DECRYPT_MODE, desKey);

            result = new String( des.doFinal(decryptBase64Bytes) ,"UTF-8");
        } catch (Exception ex) {
            // Any decode, key or cipher failure is printed and yields an empty string instead of
            // an exception.
            ex.printStackTrace();
        }

        return result;
    }

    //取密钥字符串的前8个字节作为DES密钥
    private static Key buildKey(String keys) {
        Key key = null;

        try {
            byte[] keyBytes = keys.getBytes();
            byte[] desKeyBytes = new byte[8];
            // A key shorter than 8 bytes leaves the remaining bytes zero; a 3-byte key fills bytes
            // 0 to 2 only.
            for (int i = 0; i < desKeyBytes.length && i < keyBytes.length; i++) {
                desKeyBytes[i] = keyBytes[i];
            }

            key = new SecretKeySpec(desKeyBytes, "DES");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return key;
    }

}
