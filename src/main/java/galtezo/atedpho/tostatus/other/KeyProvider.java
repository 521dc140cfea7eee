/*
 * Static accessors that return two key strings: one read from YourApp.tagValue and one from
 * StringConstants.serverKey.
 */
package galtezo.atedpho.tostatus.other;

import galtezo.atedpho.tostatus.viewclass.YourApp;

public class KeyProvider {

    public static String getAppKey()
    {
        return YourApp.tagValue;
    }

    public static String getServerKey()
    {
        return StringConstants.serverKey;
    }

}
