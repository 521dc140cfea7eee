package galtezo.atedpho.tostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import galtezo.atedpho.tostatus.myactivity.LoginActivity;
import galtezo.atedpho.tostatus.myactivity.RegisterActivity;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Steps the account tests share: the app's start against the account stand-in, register, log in. */
final class AccountSteps {
    private static final AtomicInteger NUMBERS = new AtomicInteger((int) (System.currentTimeMillis() / 1000 % 100000) * 1000);

    private AccountSteps() {
    }

    /** A 10-digit mobile number not used before in this server's life. */
    static String newMobile() {
        return String.format("8%09d", NUMBERS.incrementAndGet());
    }

    /** Lets the app's threads and the main looper run until done (or about 8 s). */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The launcher activity with the phone permission granted; returns it once the splash reply is handled. */
    static SplashActivity splash() throws Exception {
        Servers.startAccount();
        Servers.settings();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        idleUntil(() -> splash.isFinishing() || shadowOf(app).peekNextStartedActivity() != null
                || ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        return splash;
    }

    /** Builds the activity the app started last, checking its class. */
    static <T extends Activity> ActivityController<T> next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Fills the register form (privacy ticked) and sends it; returns the screen after the reply. */
    static RegisterActivity register(RegisterActivity screen, String name, String mobile, String password, String refCode)
            throws Exception {
        org.robolectric.shadows.ShadowToast.reset();
        type(screen, R.id.input_name, name);
        type(screen, R.id.input_number, mobile);
        type(screen, R.id.input_password, password);
        type(screen, R.id.input_conpassword, password);
        type(screen, R.id.input_refcode, refCode);
        screen.findViewById(R.id.check_privacy).performClick();
        screen.findViewById(R.id.btn_signup).performClick();
        idleUntil(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        return screen;
    }

    static LoginActivity login(LoginActivity screen, String mobile, String password) throws Exception {
        org.robolectric.shadows.ShadowToast.reset();
        type(screen, R.id.input_user, mobile);
        type(screen, R.id.input_password, password);
        screen.findViewById(R.id.btn_login).performClick();
        idleUntil(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        return screen;
    }

    /** A new user registered (with the seed user's code) and logged in from the app's start; returns the home screen. */
    static StartActivity newUserLoggedIn(String name, String mobile) throws Exception {
        splash();
        StartActivity start = next(StartActivity.class).get();
        start.findViewById(R.id.img_app_text).performClick();
        LoginActivity login = next(LoginActivity.class).get();
        login.findViewById(R.id.txt_signin).performClick();
        register(next(RegisterActivity.class).get(), name, mobile, "pass123", "TS101");
        login(login, mobile, "pass123");
        return next(StartActivity.class).get();
    }
}
