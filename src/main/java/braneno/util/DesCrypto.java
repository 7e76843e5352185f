package braneno.util;

import android.text.TextUtils;
import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesCrypto {


    public static String  decrypt( String des,String key){
        String result = "";

        try {
            if(TextUtils.isEmpty(des)) return result;
            byte[] src = des.getBytes("UTF-8");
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
            Cipher des = Cipher.getInstance("DES");
            des.init(Cipher.DECRYPT_MODE, desKey);

            result = new String( des.doFinal(decryptBase64Bytes) ,"UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    //取密钥字符串的前8个字节作为DES密钥
    private static Key buildKey(String keys) {
        Key key = null;

        try {
            int Version = 8;
            String KeyString = keys;

            byte[] Key = KeyString.getBytes();
            byte[] KeyStr = new byte[Version];
            for (int i = 0; i < KeyStr.length && i < Key.length; i++) {
                KeyStr[i] = Key[i];
            }

            key = new SecretKeySpec(KeyStr, "DES");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return key;
    }

}
