package galtezo.atedpho.tostatus.viewclass;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.onesignal.ak;
import com.onesignal.al;
import com.onesignal.an;
import com.onesignal.bd;

import galtezo.atedpho.tostatus.StartActivity;

import org.json.JSONObject;

/**
 * The notification handlers are registered in onCreate, so they are in place before any activity
 * starts.
 */
public class YourApp extends Application {

    public static String tagValue = "eOm";
    @Override
    public void onCreate() {
        super.onCreate();
        bd.b(this)
                .a(new NotificationReceivedHandler())
                .a(new NotificationOpenedHandler())
                .a(bd.n.Notification)
                .a(true)
                .a();
    }

    // Logs the custom data of the result and opens StartActivity with its "openURL" value.
    private class NotificationOpenedHandler implements bd.l {
        @Override
        public void a(an result) {
            al.a_2 notificationAction = result.b.a;
            JSONObject data = result.a.d.f;
            String openUrl = null;
            String customKey = result.a.d.k;

            // When the payload has no custom data, openUrl stays null and is still passed to
            // StartActivity.
            if (data != null) {
                // optString with a null fallback returns null when the key is missing, so the
                // matching log line is skipped.
                String openUrlKey = data.optString("customkey", null);
                openUrl = data.optString("openURL", null);

                if (openUrlKey != null)
                    Log.i("OneSignalExample", "customkey set with value: " + openUrlKey);

                if (openUrl != null)
                    Log.i("OneSignalExample", "openURL to webview with URL value: " + openUrl);
            }

            if (notificationAction == al.a_2.ActionTaken) {
                Log.i("OneSignalExample", "Button pressed with id: " + result.b.b);

                // equals is called on result.b.b directly, so that id must be non-null whenever
                // the action is ActionTaken.
                if (result.b.b.equals("id1"))
                    Log.i("OneSignalExample", "button id called: " + result.b.b);
                else
                    Log.i("OneSignalExample", "button id called: " + result.b.b);
            }

            Intent intent = new Intent(getApplicationContext(), StartActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the Application
            // context, not an Activity. REORDER_TO_FRONT brings a running StartActivity forward
            // instead of stacking another.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // The extra may be null, so StartActivity has to handle a missing URL.
            intent.putExtra("openURL", openUrl);
            Log.i("OneSignalExample", "openURL = " + openUrl);
            startActivity(intent);
        }
    }

    // Reads the payload fields and logs its custom data.
    private class NotificationReceivedHandler implements bd.m {
        @Override
        public void a(ak notification) {


            JSONObject data = notification.d.f;
            // When the payload has no custom data this logs "-null".
            Log.e("json","-"+data);
            String customKey;
            String message = notification.d.a,
                    messageBigText = notification.d.d,
                    messageSummary = notification.d.e,
                    messageExpanded = notification.d.g,
                    smallIconColor = notification.d.h,
                    smallIcon = notification.d.i,
                    largeIcon = notification.d.j,
                    bigPictureUrl = notification.d.l,
                    sound = notification.d.m;
            int ledColor = notification.d.n;
            String actionId = notification.d.o,
                    actionButtons = notification.d.p,
                    rawPayload = notification.d.r,
                    groupKey = notification.d.v;


            if (data != null) {
                customKey = data.optString("customkey", null);
                if (customKey != null)
                    Log.i("OneSignalExample", "customkey set with value: " + customKey);
            }
        }
    }
}
