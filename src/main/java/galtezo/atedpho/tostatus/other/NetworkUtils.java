/*
 * Static helpers for callers that hold only a Context: a connectivity check made through a new
 * NetworkChecker, and two getters returning StringConstants.appKey and Actors.juice.
 */
package galtezo.atedpho.tostatus.other;

import android.content.Context;

import galtezo.atedpho.tostatus.models.Actors;
import galtezo.atedpho.tostatus.util.NetworkChecker;

/**
 * Static connectivity check for callers that hold only a Context.
 */
public class NetworkUtils {

    public static boolean isConnected(Context context) {
        return new NetworkChecker(context).isConnected();
    }

    public static String getAppKey() {
        return StringConstants.appKey;
    }

    public static String getNoticeKey() {
        return Actors.juice;
    }
}
