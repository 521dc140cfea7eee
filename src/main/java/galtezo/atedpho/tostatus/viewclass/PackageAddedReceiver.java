package galtezo.atedpho.tostatus.viewclass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageAddedReceiver extends BroadcastReceiver {

    public static String tag = "jii";
    /** Sender and listeners of "Package_added" use it, so no other app can send or read the broadcast. */
    public static final String PERMISSION = "galtezo.atedpho.tostatus.permission.PACKAGE_ADDED";

    public static String getIntentTag() {
        return ProgressDialogHelper.tag;
    }

    @Override
    public void onReceive(Context context, Intent intentAdd) {
        String packageName = "";
        try {
            // For a URI like "package:com.example.app" this yields "com.example.app". If getData()
            // is null the exception is swallowed and the name stays "".
            packageName = intentAdd.getData().getEncodedSchemeSpecificPart();
        } catch (Exception ignored) {
        }
        try {
            if (packageName == null && packageName == "") {
                String scheme = intentAdd.getData().toString();
                String[] str = scheme.split(":");
                if (str.length > 1) {
                    packageName = "" + str[1];
                }
            }
        } catch (Exception ignored) {
        }
        // Listeners must register for the action "Package_added" with PERMISSION and read the extra
        // "pack_N".
        Intent addedIntent = new Intent("Package_added");
        // The "" + prefix turns a null name into the text "null".
        addedIntent.putExtra("pack_N", "" + packageName);
        context.sendBroadcast(addedIntent, PERMISSION);
    }
}
