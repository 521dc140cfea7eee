/*
 * Pushes a message through the app's receiver and notification extender service as a device would,
 * then checks the shown notification, the JSON the app logs for it, and the activity its tap or
 * action button opens. deliver() clears old notifications, sends the broadcast, starts the service
 * the receiver asked for, and polls until a notification exists and a new log under the json tag
 * has appeared. open() fires a PendingIntent and polls for the started activity. Each deliver call
 * uses a distinct id in its custom payload.
 */
package galtezo.atedpho.tostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import galtezo.atedpho.tostatus.viewclass.NoticeExtender;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Push as OneSignal delivers it: a c2dm RECEIVE broadcast to its GcmBroadcastReceiver, which hands
 * the payload to the app's NotificationExtenderService (started here as the system would); the
 * displayed notification's own PendingIntent is its open.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Notification deliver(String id, String custom) throws Exception {
        app.getSystemService(NotificationManager.class).cancelAll();
        // The count of earlier json logs, so the loop can tell when this push's log arrives.
        int received = ShadowLog.getLogsForTag("json").size();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        // custom is built as JSON text: an i field holding the id, followed by whatever fields the
        // caller passes, which must begin with a comma.
        push.putExtra("custom", "{\"i\":\"" + id + "\"" + custom + "}");
        push.putExtra("alert", "New statuses today");
        push.putExtra("title", "tostatus");
        push.putExtra("pri", "10");
        // Sent as an ordered broadcast; idling then runs the receiver on the main looper.
        app.sendOrderedBroadcast(push, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver only asks for the service, so the test builds it from the recorded intent
        // and calls startCommand to run it.
        Robolectric.buildService(NoticeExtender.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // At most 50 rounds of 50 ms; the loop ends once a notification is shown and the log count
        // has grown.
        for (int i = 0; i < 50 && (shown.isEmpty() || ShadowLog.getLogsForTag("json").size() == received); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        }
        // Throws if nothing was shown, because cancelAll emptied the list first.
        return shown.get(0);
    }

    private Intent open(PendingIntent tap) throws Exception {
        tap.send();
        Intent started = null;
        for (int i = 0; i < 50 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            started = shadowOf(app).getNextStartedActivity();
        }
        // A tap may start only one activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        return started;
    }

    private static String lastReceived() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("json");
        // The message of the most recent json log.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void receivedPushIsLoggedColouredShownAndOpensHomeWithItsUrl() throws Exception {
        Notification shown = deliver("5b9c7b1e-0000-4000-8000-000000000001",
                ",\"a\":{\"openURL\":\"https://news.example/today\",\"customkey\":\"k1\"}");
        assertEquals(0xFFFF0000, shown.color);
        assertEquals("New statuses today", shown.extras.getString(Notification.EXTRA_TEXT));
        // The log holds a dash followed by the additional data object as JSON, with its slashes
        // escaped.
        assertEquals("-{\"openURL\":\"https:\\/\\/news.example\\/today\",\"customkey\":\"k1\"}",
                lastReceived());

        Intent home = open(shown.contentIntent);
        assertEquals(StartActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("https://news.example/today", home.getStringExtra("openURL"));
        assertTrue(Robolectric.buildActivity(StartActivity.class, home).setup().get().findViewById(R.id.img_start_app).isShown());
    }

    @Test
    public void pushWithoutDataOrWithAButtonStillOpensHome() throws Exception {
        Notification plain = deliver("5b9c7b1e-0000-4000-8000-000000000002", "");
        // With no a field, the logged data is null and the home intent carries no openURL.
        assertEquals("-null", lastReceived());
        Intent home = open(plain.contentIntent);
        assertEquals(StartActivity.class.getName(), home.getComponent().getClassName());
        assertNull(home.getStringExtra("openURL"));

        Notification withButton = deliver("5b9c7b1e-0000-4000-8000-000000000003",
                ",\"a\":{\"actionButtons\":[{\"id\":\"id1\",\"text\":\"Read\"}]}");
        // The action button's own intent also leads to the start screen, and the press is logged
        // with the button's id.
        home = open(withButton.actions[0].actionIntent);
        assertEquals(StartActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(ShadowLog.getLogsForTag("OneSignalExample").toString().contains("Button pressed with id: id1"));
    }
}
