/*
 * Holds a static key string and two helpers. One builds a random string from characters stored in
 * app resources; the other turns Base64 text back into UTF-8 text.
 */
package galtezo.atedpho.tostatus.util;

import android.content.Context;
import android.util.Base64;

import galtezo.atedpho.tostatus.R;
import galtezo.atedpho.tostatus.apiclass.ApiConfig;

import java.io.UnsupportedEncodingException;
import java.util.Random;

public final class DeviceIdProvider {

    private final String algorithm = "AESCrypt";
    private final String transformation = "AES/CBC/PKCS7Padding";
    private final String charsetName = "UTF-8";
    private final String hashAlgorithm = "SHA-256";
    private final byte[] iv = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0
    };
    /**
     * Read by ApiClient.getSessionKey.
     */
    public static String apiKey = "Qa2DLW9JsXU";
    private boolean initialized = false;


    /**
     * Returns ApiConfig's apiKey, not this class's field of the same name.
     */
    public static String getApiKey() {
        return ApiConfig.apiKey;
    }

    /**
     * Returns a random string based on a combination of elements
     */
    public String randomString(Context context) {
        // Draws hexa_num characters from big_num with replacement. With a pool of three characters
        // and a count of four, each draw picks one of the three and repeats are allowed. A missing
        // resource, or an empty pool where nextInt(0) throws, returns an empty string.
        try{
            char[] key = context.getResources().getString(R.string.big_num).toCharArray();
            StringBuilder string_key = new StringBuilder();
            Random random = new Random();
            int num = context.getResources().getInteger(R.integer.hexa_num);
            for (int i = 0; i < num; i++) {
                char c = key[random.nextInt(key.length)];
                string_key.append(c);
            }
            return string_key.toString();
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Decodes a Base64 string as UTF-8 text
     */
    public String decodeBase64(String data) {
        // Invalid Base64 throws an IllegalArgumentException here, which is not caught. Null is
        // returned only if UTF-8 is reported unsupported.
        byte []decodeBytes = Base64.decode(data, Base64.DEFAULT);
        String message = null;
        try {
            message = new String(decodeBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return message;
    }
}
