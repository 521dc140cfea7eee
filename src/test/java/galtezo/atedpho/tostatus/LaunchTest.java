/*
 * Checks that the launcher intent resolves to the splash, that the splash asks for phone-state
 * permission, and how it handles a denial: it asks again while the rationale flag is true and
 * stops asking once that flag is false. deny() feeds a denial back as the system's permission
 * result, and the test compares the last recorded request object before and after each denial.
 */
package galtezo.atedpho.tostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import galtezo.atedpho.tostatus.viewclass.YourApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherStartsSplashWhichAsksForPhoneState() {
        Application app = RuntimeEnvironment.getApplication();
        // The application object must be the manifest's YourApp class.
        assertTrue(app instanceof YourApp);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);

        // denied: asked again while the system still shows the request, not after "don't ask again"
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        // A different request object after the denial means the splash asked again.
        Object asked = shadowOf(splash).getLastRequestedPermission();
        deny(splash);
        assertNotSame(asked, shadowOf(splash).getLastRequestedPermission());
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, false);
        asked = shadowOf(splash).getLastRequestedPermission();
        deny(splash);
        // The same object means no new request followed the denial.
        assertSame(asked, shadowOf(splash).getLastRequestedPermission());
    }

    /** The system's answer to the pending request: denied. */
    private static void deny(SplashActivity splash) {
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.READ_PHONE_STATE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED});
        // Routes the answer through the activity-result path that permission requests use, so the
        // splash receives one denied entry for the phone-state permission.
        shadowOf(splash).internalCallDispatchActivityResult("@android:requestPermissions:", 1001, Activity.RESULT_OK, answer);
    }
}
