/*
 * Application subclass that starts OneSignal once at process start with two handlers. One logs the
 * custom payload data when a notification arrives. The other, on open, logs the payload's custom
 * data and any button press, then starts StartActivity with the payload's "openURL" value as an
 * extra. Notifications that arrive while the app is in the foreground are still shown as
 * notifications.
 */
package galtezo.atedpho.tostatus.viewclass;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import galtezo.atedpho.tostatus.StartActivity;

import org.json.JSONObject;

public class YourApp extends Application {

    public static String tagValue = "eOm";
    @Override
    public void onCreate() {
        super.onCreate();
        // Done in onCreate so the handlers are registered before any activity or service starts;
        // unsubscribeWhenNotificationsAreDisabled(true) ends the push subscription while
        // notifications are turned off for the app.
        OneSignal.startInit(this)
                .setNotificationReceivedHandler(new NotificationReceivedHandler())
                .setNotificationOpenedHandler(new NotificationOpenedHandler())
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
    }

    // Logs the custom data of the result and opens StartActivity with its "openURL" value.
    private class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            OSNotificationAction.ActionType notificationAction = result.action.type;
            JSONObject data = result.notification.payload.additionalData;
            // Stays null when the payload has no additional data or no "openURL" key, and that
            // null is still passed to StartActivity.
            String openUrl = null;
            String launchUrl = result.notification.payload.launchURL;

            if (data != null) {
                // optString with a null fallback returns null for a missing key instead of "",
                // which the null checks below rely on.
                String customKey = data.optString("customkey", null);
                openUrl = data.optString("openURL", null);

                if (customKey != null)
                    Log.i("OneSignalExample", "customkey set with value: " + customKey);

                if (openUrl != null)
                    Log.i("OneSignalExample", "openURL to webview with URL value: " + openUrl);
            }

            // ActionTaken means a notification button was pressed; a tap on the notification body
            // skips this block.
            if (notificationAction == OSNotificationAction.ActionType.ActionTaken) {
                Log.i("OneSignalExample", "Button pressed with id: " + result.action.actionID);

                // equals is called on result.action.actionID directly, so that id must be non-null
                // whenever the action is ActionTaken.
                if (result.action.actionID.equals("id1"))
                    Log.i("OneSignalExample", "button id called: " + result.action.actionID);
                else
                    Log.i("OneSignalExample", "button id called: " + result.action.actionID);
            }

            // Started from the Application context, which has no task of its own, so
            // FLAG_ACTIVITY_NEW_TASK is required; REORDER_TO_FRONT brings an existing
            // StartActivity forward instead of stacking a new one.
            Intent intent = new Intent(getApplicationContext(), StartActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // StartActivity has to cope with a null "openURL" extra.
            intent.putExtra("openURL", openUrl);
            Log.i("OneSignalExample", "openURL = " + openUrl);
            startActivity(intent);
        }
    }

    // Reads the payload fields and logs its custom data.
    private class NotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {
        @Override
        public void notificationReceived(OSNotification notification) {


            JSONObject data = notification.payload.additionalData;
            // String concatenation turns a missing payload into the text "-null" instead of
            // throwing.
            Log.e("json","-"+data);
            String customKey;
            String notificationId = notification.payload.notificationID,
                    title = notification.payload.title,
                    body = notification.payload.body,
                    smallIcon = notification.payload.smallIcon,
                    largeIcon = notification.payload.largeIcon,
                    bigPicture = notification.payload.bigPicture,
                    smallIconAccentColor = notification.payload.smallIconAccentColor,
                    sound = notification.payload.sound,
                    ledColor = notification.payload.ledColor;
            int lockScreenVisibility = notification.payload.lockScreenVisibility;
            String groupKey = notification.payload.groupKey,
                    groupMessage = notification.payload.groupMessage,
                    fromProjectNumber = notification.payload.fromProjectNumber,
                    rawPayload = notification.payload.rawPayload;


            // Only customkey is logged; without additional data nothing happens on receipt.
            if (data != null) {
                customKey = data.optString("customkey", null);
                if (customKey != null)
                    Log.i("OneSignalExample", "customkey set with value: " + customKey);
            }
        }
    }
}
