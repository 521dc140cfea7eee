/*
 * Hooks OneSignal's notification processing: each incoming notification is displayed at once, with
 * a fixed accent color applied through a NotificationCompat extender, and the Android id it is
 * shown under is logged.
 */
package galtezo.atedpho.tostatus.viewclass;

import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import java.math.BigInteger;

public class NoticeExtender extends NotificationExtenderService {

    public static String getTag() {
        return PreferenceStore.tag;
    }

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult notification) {
        OverrideSettings overrideSettings = new OverrideSettings();
        overrideSettings.extender = new NotificationCompat.Extender() {
            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {


                // The hex value exceeds Integer.MAX_VALUE, so Integer.parseInt would throw;
                // BigInteger parses it, and intValue keeps the low 32 bits, giving the negative
                // int that setColor takes as ARGB.
                return builder.setColor(new BigInteger("FFFF0000", 16).intValue());
            }
        };

        Log.d("OneSignalExample", "Notification displayed with id: " + displayNotification(overrideSettings).androidNotificationId);
        return true;
    }
}
