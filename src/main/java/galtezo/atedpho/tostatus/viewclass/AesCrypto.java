package galtezo.atedpho.tostatus.viewclass;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC decryption of Base64 encoded strings.
 */
public class AesCrypto {

    public static String tag = "SmXy";


    public static String getExtraKey() { return Constants.extraKey;}

    /**
     * Decrypts a Base64 encoded AES/CBC string. Only the key argument is used, both for the IV and the AES key.
     *
     * @param encrypted The AES encrypted string, encoded by Base64 with default flags
     * @return The decrypted string
     * @throws Exception Can fail on Base64 decoding, decryption or string encoding to UTF-8
     */
    public static String decrypt(String password,String key,String encrypted) throws Exception {

        // A null input throws here, and the exception reaches the caller.
        final byte[] decodedBytes = Base64.decode(encrypted.getBytes("UTF-8"), Base64.DEFAULT);

        final byte[] decryptedBytes = deriveAndDecrypt(key,key, decodedBytes);

        return new String(decryptedBytes, "UTF-8");
    }

    /**
     * Uses the MD5 of the password as IV and the SHA-256 of the key as AES key.
     */

    private static byte[] deriveAndDecrypt(String password,String key, byte[] decodedData) throws Exception {


        MessageDigest md5 = MessageDigest.getInstance("MD5");
        // getBytes() uses the platform default charset, not the UTF-8 named in decrypt.
        md5.update(password.getBytes());

        // MD5 yields 16 bytes, which is the AES block size that a CBC IV must have.
        byte[] passwordbytes = md5.digest();

        MessageDigest digest3 = MessageDigest.getInstance("SHA-256");
        digest3.update(key.getBytes());
       // SHA-256 yields 32 bytes, so the cipher runs with a 256-bit AES key.
       return aesDecrypt(passwordbytes, digest3.digest(), decodedData);
    }

    /**
     * Decrypts data with AES/CBC/PKCS5Padding.
     *
     * @param iv         The 16 bytes used as IV for the decryption
     * @param derivedKey The key for the decryption
     * @param data       The encrypted data
     * @return The decrypted data
     */
    private static byte[] aesDecrypt(byte[] iv, byte[] derivedKey, byte[] data) throws Exception {
        IvParameterSpec ivParams = new IvParameterSpec(iv);
        SecretKeySpec keySpec = new SecretKeySpec(derivedKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParams);
        // Input that is not a multiple of 16 bytes throws IllegalBlockSizeException. A wrong key
        // usually fails the padding check with BadPaddingException.
        return cipher.doFinal(data);
    }
}
