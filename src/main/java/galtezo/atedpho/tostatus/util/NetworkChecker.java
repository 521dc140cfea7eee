/*
 * Reports whether the device's active network is Wi-Fi or mobile data and is connected or
 * connecting. It also exposes a static string that other classes read.
 */
package galtezo.atedpho.tostatus.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import galtezo.atedpho.tostatus.viewclass.AesCrypto;

/**
 * Permission required:
 * @  android.permission.ACCESS_NETWORK_STATE
 *
 * Check internet connection
 */
public class NetworkChecker {

    /**
     * Returned by ApiClient.getSaltKey.
     */
    public static String code = "CH2YD";
    /**
     * Persists between calls. If an exception is thrown before it is reset, isConnected returns
     * the previous result.
     */
    private boolean connected = false;
    private Context context;

    public NetworkChecker(Context context) {
        this.context = context;
    }

    /**
     * check internet connection
     */
    public boolean isConnected() {
        // Needs ACCESS_NETWORK_STATE; without it the SecurityException is caught.
        try{
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            connected = false;
            if (activeNetworkInfo != null) {
                // Other active network types, such as Ethernet, leave the result false.
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI && activeNetworkInfo.isConnectedOrConnecting()) {
                    connected = true;
                }
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE && activeNetworkInfo.isConnectedOrConnecting()) {
                    connected = true;
                }
            } else {
                connected = false;
            }
            return connected;
        }catch (Exception e){

        }
        return connected;
    }

    /**
     * getCode
     */
    public static String getCode() {
        // Returns AesCrypto.tag, not this class's code field.
        return AesCrypto.tag;
    }
}
