/*
 * Encrypts and decrypts strings with AES in CBC mode plus Base64, and exposes static values held
 * by other classes. ApiClient calls encrypt to build its request bodies.
 */
package galtezo.atedpho.tostatus.util;

import android.util.Base64;

import galtezo.atedpho.tostatus.models.WallModel;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class for cryptographic operations
 * @encrypt AES methods to AES encrypt information
 * @decrypt AES methods to AES decrypt information
 */
public class TokenUtils {

    public TokenUtils(){}


    public static String getUser() {
        return WallModel.usr;
    }

    /**
     * encrypt
     */
    public static String encrypt(String information,String key) {
        byte[] crypted = null;
        try {
            // The transformation's first segment gives the algorithm name AES. The key's bytes
            // serve as both key and IV, so the key must encode to exactly 16 bytes, for example a
            // 16-character ASCII string.
            SecretKeySpec skey = new SecretKeySpec(key.getBytes(), "AES/CBC/PKCS5Padding".split("/")[0]);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skey, new IvParameterSpec(key.getBytes()));
            crypted = cipher.doFinal(information.getBytes());
        } catch (Exception e) {
        }
        // Base64.DEFAULT inserts a line break every 76 characters and ends the output with a
        // newline.
        String encoded = new String(Base64.encodeToString(crypted,Base64.DEFAULT));
        return encoded;
    }

    /**
     * getSaltKey
     */
    public static String getSaltKey() {
        return ApiClient.saltKey;
    }

    /**
     * decrypt
     */
    public static String decrypt(String information,String key) {
        byte[] output = null;
        try {
            SecretKeySpec skey = new SecretKeySpec(key.getBytes(), "AES/CBC/PKCS5Padding".split("/")[0]);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skey, new IvParameterSpec(key.getBytes()));
            // Reverses encrypt: with the same key, decrypt(encrypt(s, k), k) returns s.
            // Base64.DEFAULT decoding skips the line breaks that encrypt adds.
            output = cipher.doFinal(Base64.decode(information.getBytes(), Base64.DEFAULT));
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        return new String(output);
    }
}
