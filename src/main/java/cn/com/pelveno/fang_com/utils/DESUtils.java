/*
 * Both directions build a fresh Cipher from the key string, so encrypt and decrypt must be given
 * the same key string. Plain text is UTF-8, and ciphertext is Base64 text without line breaks.
 */
package cn.com.pelveno.fang_com.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 接口参数的DES加解密：DES/CBC/PKCS5Padding，密钥和向量都取密钥字符串的前8个字节，密文用Base64编码
 */
public class DESUtils {

    private DESUtils() {
    }

    private static Cipher getCipher(int mode, String key) throws Exception {
        // DESKeySpec reads the first 8 bytes, and the IV also takes bytes 0 to 7. A key shorter
        // than 8 UTF-8 bytes therefore throws, and bytes after the eighth have no effect.
        byte[] keyBytes = key.getBytes("UTF-8");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)),
                new IvParameterSpec(keyBytes, 0, 8));
        return cipher;
    }

    /**
     * 加密
     */
    public static String encrypt(String data, String key) throws Exception {
        // NO_WRAP produces a single line of Base64 with no newlines.
        return Base64.encodeToString(getCipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * 解密
     */
    public static String decrypt(String data, String key) throws Exception {
        // DEFAULT decoding accepts input with or without line breaks. A wrong key or altered
        // ciphertext can make doFinal throw.
        return new String(getCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
    }
}
