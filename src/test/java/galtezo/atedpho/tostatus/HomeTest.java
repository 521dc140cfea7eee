/*
 * Checks the start screen under the settings the splash would store: which banner slots hold an ad
 * view, the interstitial shown before the gallery, the share, rate, privacy, more-apps and task
 * links, and the exit dialog. home() writes every preference before building the activity, so the
 * screen reads them during setup. tap() clicks a view and returns the intent recorded for the
 * application, or null when nothing was started.
 */
package galtezo.atedpho.tostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import galtezo.atedpho.tostatus.gifactivity.MainActivity;
import galtezo.atedpho.tostatus.myactivity.LoginActivity;
import galtezo.atedpho.tostatus.myactivity.ManyAppActivity;
import galtezo.atedpho.tostatus.myactivity.WorkPageActivity;
import galtezo.atedpho.tostatus.viewclass.PreferenceStore;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home (StartActivity) opened with the settings the splash stores. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One store over the test application, written before each activity is built.
     */
    private final PreferenceStore prefs = new PreferenceStore(app);

    private StartActivity home(String up, String down, String interCode, boolean login) {
        prefs.setBannerCode("banner-unit");
        prefs.setUp(up);
        prefs.setDown(down);
        prefs.setInterCode(interCode);
        prefs.setLogin(login);
        // The referral code and task flag are the same in every case; a test changes the task flag
        // afterwards when it needs to.
        prefs.setRefCode("REF42");
        prefs.setTask("1");
        prefs.setPrivacyLink("https://privacy.example/policy");
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    private Intent tap(StartActivity start, int id) {
        start.findViewById(id).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    private static boolean banner(StartActivity start, int id) {
        ViewGroup layout = (ViewGroup) start.findViewById(id);
        // A slot counts as a banner only when its single child is an ad view; an empty slot, or
        // one with more children, counts as none.
        return layout.getChildCount() == 1 && layout.getChildAt(0) instanceof AdView;
    }

    @Test
    public void homeShowsTopBannerInterstitialBeforeGalleryLinksTaskHubAndExitDialog() throws Exception {
        // Top "0" and bottom "1" with an interstitial code, so only the top slot gets a banner.
        StartActivity start = home("0", "1", "inter-unit", true);
        // Runs posted main-thread work before the banner and ad checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(banner(start, R.id.top_start));
        assertFalse(banner(start, R.id.bottomStart));

        // The interstitial is a private field, so reflection reads it; it is loaded before the
        // start tap and no longer loaded after it.
        Field field = StartActivity.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        InterstitialAd ad = (InterstitialAd) field.get(start);
        assertTrue(ad.isLoaded());
        assertEquals(MainActivity.class.getName(), tap(start, R.id.img_start_app).getComponent().getClassName());
        assertFalse(ad.isLoaded());

        Intent share = tap(start, R.id.shareApp);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the send intent, whose text carries the referral code when the user is
        // logged in.
        String text = share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("this code:REF42"));
        assertTrue(text.contains("id=" + app.getPackageName()));
        assertEquals("market://details?id=" + app.getPackageName(), tap(start, R.id.rateApp).getDataString());
        assertEquals("https://privacy.example/policy", tap(start, R.id.privacyApp).getDataString());
        assertEquals(ManyAppActivity.class.getName(), tap(start, R.id.moreApp).getComponent().getClassName());
        assertEquals(View.VISIBLE, start.findViewById(R.id.img_task_app).getVisibility());
        assertEquals(WorkPageActivity.class.getName(), tap(start, R.id.img_task_app).getComponent().getClassName());
        // With the task flag at "1", the text button starts nothing.
        assertNull(tap(start, R.id.img_app_text));

        start.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button only dismisses the dialog, and the activity keeps running.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(start.isFinishing());
        start.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(start.isFinishing());
    }

    @Test
    public void loggedOutHomeHidesTaskSharesWithoutCodeAndOpensLoginOnlyByTaskFlag() {
        // Up "1" and down "0" reverse the first case, so only the bottom slot gets a banner; the
        // user is logged out.
        StartActivity start = home("1", "0", "", false);
        assertTrue(banner(start, R.id.bottomStart));
        assertFalse(banner(start, R.id.top_start));
        assertEquals(View.GONE, start.findViewById(R.id.img_task_app).getVisibility());
        String text = tap(start, R.id.shareApp).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // Logged out, the share text holds no code at all.
        assertFalse(text, text.contains("code"));
        assertTrue(text.contains("id=" + app.getPackageName()));
        assertEquals(MainActivity.class.getName(), tap(start, R.id.img_start_app).getComponent().getClassName());

        assertNull(tap(start, R.id.img_app_text));
        // The flag changes after setup and the same button now opens login and finishes the start
        // screen, so the flag is read at click time.
        prefs.setTask("0");
        assertEquals(LoginActivity.class.getName(), tap(start, R.id.img_app_text).getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void offlineHomeHasNoBannersAndOnlyToastsOnStart() {
        // Clearing the active network before the build leaves both slots empty and turns the start
        // tap into a toast, with no intent started.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        StartActivity start = home("0", "0", "inter-unit", false);
        assertFalse(banner(start, R.id.top_start));
        assertFalse(banner(start, R.id.bottomStart));
        assertNull(tap(start, R.id.img_start_app));
        assertEquals("network is not available", ShadowToast.getTextOfLatestToast());
    }
}
