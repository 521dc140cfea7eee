/*
 * Robolectric tests that drive the app's account screens against the local servers that Servers
 * starts, checking toasts, field errors, dialogs, started intents and what PreferenceStore holds
 * afterwards. Most screens are reached through AccountSteps: splash() serves the settings and
 * waits for the launcher's reply, and next() builds whichever activity the app started last. The
 * account server refuses a mobile it already knows, so every new account takes a number from
 * newMobile(). Tests that change the served settings call Servers.settings() again in a finally
 * block.
 */
package galtezo.atedpho.tostatus;

import static galtezo.atedpho.tostatus.AccountSteps.idle;
import static galtezo.atedpho.tostatus.AccountSteps.idleUntil;
import static galtezo.atedpho.tostatus.AccountSteps.login;
import static galtezo.atedpho.tostatus.AccountSteps.newMobile;
import static galtezo.atedpho.tostatus.AccountSteps.newUserLoggedIn;
import static galtezo.atedpho.tostatus.AccountSteps.next;
import static galtezo.atedpho.tostatus.AccountSteps.register;
import static galtezo.atedpho.tostatus.AccountSteps.splash;
import static galtezo.atedpho.tostatus.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import galtezo.atedpho.tostatus.myactivity.CrewActivity;
import galtezo.atedpho.tostatus.myactivity.FormActivity;
import galtezo.atedpho.tostatus.myactivity.LoginActivity;
import galtezo.atedpho.tostatus.myactivity.ManyAppActivity;
import galtezo.atedpho.tostatus.myactivity.NoticeActivity;
import galtezo.atedpho.tostatus.myactivity.PocketActivity;
import galtezo.atedpho.tostatus.myactivity.RegisterActivity;
import galtezo.atedpho.tostatus.myactivity.TaskActivity;
import galtezo.atedpho.tostatus.myactivity.WorkPageActivity;
import galtezo.atedpho.tostatus.viewclass.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric gives each test a fresh application with empty preferences, which is why every test
 * that needs settings or a login runs splash() or a login itself.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built on the same application the activities use, so it reads exactly what the screens
     * stored.
     */
    private final PreferenceStore prefs = new PreferenceStore(app);

    @Test
    public void splashStoresSettingsThenOpensStart() throws Exception {
        // The values below come from the default settings reply, which the splash copies into the
        // preferences; next() then checks that StartActivity was opened.
        splash();
        assertEquals("ca-app-pub-0000000000000000/1111111111", prefs.getBannerCode());
        assertEquals("ca-app-pub-0000000000000000/2222222222", prefs.getInterCode());
        assertEquals("https://t.me/tostatus_tasks", prefs.getTeleLink());
        assertEquals("3,4", prefs.getClickCount());
        assertEquals("0", prefs.getNextInter());
        next(StartActivity.class);
    }

    @Test
    public void splashOffersUpdateWhenVersionsDiffer() throws Exception {
        // Installing a lower versionName makes the app's version differ from the one in the reply,
        // so the splash stops at an update AlertDialog, which splash() also waits for.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.versionName = "0.9";
        shadowOf(app.getPackageManager()).installPackage(info);
        SplashActivity splash = splash();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button starts a view intent whose data is the market URI built from the
        // package name.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=galtezo.atedpho.tostatus",
                shadowOf(app).getNextStartedActivity().getData().toString());
        // The negative button finishes the splash without starting another screen.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void wrongRequestKeyIsRefused() throws Exception {
        // Servers are set up by hand here because the key must change after the settings are
        // served and before the activity is built.
        Servers.startAccount();
        try {
            Servers.settings();
            // With gifwhat.words set to another value the splash request is refused: an error
            // toast, and the banner code keeps its empty default.
            System.setProperty("gifwhat.words", "AAAAbbbbCCCCdddd");
            shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
            Robolectric.buildActivity(SplashActivity.class).setup();
            idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Something Wrong...", ShadowToast.getTextOfLatestToast());
            assertEquals("", prefs.getBannerCode());
        } finally {
            // Runs even if an assertion failed; the splash() that follows shows requests
            // succeeding again.
            Servers.settings();
        }
        splash();
        assertEquals("ca-app-pub-0000000000000000/1111111111", prefs.getBannerCode());
    }

    @Test
    public void registerFromTheLoginScreenRefusesAKnownMobile() throws Exception {
        splash();
        // Reaches the register form as a user does: start screen, then login screen, then its
        // sign-in link.
        next(StartActivity.class).get().findViewById(R.id.img_app_text).performClick();
        next(LoginActivity.class).get().findViewById(R.id.txt_signin).performClick();
        String mobile = newMobile();
        RegisterActivity first = register(next(RegisterActivity.class).get(), "Ravi Kumar", mobile, "pass123", "TS101");
        assertEquals("Registered successfully, please log in", ShadowToast.getTextOfLatestToast());
        assertTrue(first.isFinishing());
        // A second, directly built form with the same mobile but other name and password is
        // refused and stays open.
        RegisterActivity again = register(Robolectric.buildActivity(RegisterActivity.class).setup().get(),
                "Ravi K", mobile, "other12", "TS101");
        assertEquals("Mobile number is already registered", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void registerFormChecks() throws Exception {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each row holds five field values in form order plus the expected error; the rows fail on
        // name, mobile, password, confirm and referral in that order.
        String[][] cases = {
                {"Ra", "9876543210", "pass123", "pass123", "TS101", "username must have 3 character!"},
                {"Ravi", "98765", "pass123", "pass123", "TS101", "Mobile phone must have 10 digit!!"},
                {"Ravi", "9876543210", "pass", "pass", "TS101", "password must have 6 character long!"},
                {"Ravi", "9876543210", "pass123", "pass124", "TS101", "retype your password correctly!"},
                {"Ravi", "9876543210", "pass123", "pass123", "", "Plz Enter Referral Code.."},
        };
        int[] fields = {R.id.input_name, R.id.input_number, R.id.input_password, R.id.input_conpassword, R.id.input_refcode};
        for (String[] c : cases) {
            for (int i = 0; i < fields.length; i++) {
                type(screen, fields[i], c[i]);
            }
            screen.findViewById(R.id.btn_signup).performClick();
            // Errors from earlier rows may still be set, so the error of the last field in form
            // order is kept; since each row fails later in the form than the one before, that is
            // this row's error, e.g. row two's mobile error wins over a leftover name error.
            String shown = null;
            for (int field : fields) {
                CharSequence error = ((TextView) screen.findViewById(field)).getError();
                shown = error != null ? error.toString() : shown;
            }
            assertEquals(c[5], shown);
        }
        // With errors cleared and every field valid, only the unticked privacy box remains, so the
        // click must stop at its toast.
        for (int field : fields) {
            ((TextView) screen.findViewById(field)).setError(null);
        }
        type(screen, R.id.input_refcode, "TS101");
        type(screen, R.id.input_conpassword, "pass123");
        screen.findViewById(R.id.btn_signup).performClick();
        assertEquals("you must agree privacy policy..", ShadowToast.getTextOfLatestToast());
        // No dialog at all shows no request was sent, since requests open a progress dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void loginStoresTheUserAndReturnsToStart() throws Exception {
        String mobile = newMobile();
        StartActivity start = newUserLoggedIn("Meena Rao", mobile);
        // After login the preferences hold a numeric id, a referral code of TS plus that id (id 57
        // gives TS57), and the registered name and number.
        assertEquals("Successfully Log in...", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.isLogin());
        assertTrue(prefs.getUserId().matches("\\d+"));
        assertEquals("TS" + prefs.getUserId(), prefs.getRefCode());
        assertEquals("Meena Rao", prefs.getUserName());
        assertEquals(mobile, prefs.getPhone());
        assertEquals(View.VISIBLE, start.findViewById(R.id.img_task_app).getVisibility());

        // A wrong password on a fresh login screen is refused by toast and the screen stays open.
        LoginActivity again = login(Robolectric.buildActivity(LoginActivity.class).setup().get(), mobile, "wrong12");
        assertEquals("Wrong mobile number or password", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void loginFormChecks() throws Exception {
        // Both checks fail before any request: eight digits, then a five-character password.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(screen, R.id.input_user, "98765432");
        type(screen, R.id.input_password, "pass123");
        screen.findViewById(R.id.btn_login).performClick();
        assertEquals("Mobile Number must have 10 digit!!!", ((TextView) screen.findViewById(R.id.input_user)).getError());
        type(screen, R.id.input_user, "9876543210");
        type(screen, R.id.input_password, "pass1");
        screen.findViewById(R.id.btn_login).performClick();
        assertEquals("Password must have 6 character long..!!", ((TextView) screen.findViewById(R.id.input_password)).getError());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void taskHubOpensTelegramAndSubscribeLinks() throws Exception {
        newUserLoggedIn("Hub User", newMobile()).findViewById(R.id.img_task_app).performClick();
        WorkPageActivity hub = next(WorkPageActivity.class).get();
        assertEquals(View.VISIBLE, hub.findViewById(R.id.img_join).getVisibility());
        // Without the messenger package installed the join button only toasts; once a PackageInfo
        // with that name is installed it opens the link the splash stored.
        hub.findViewById(R.id.img_join).performClick();
        assertEquals("Telegram Not Installed...", ShadowToast.getTextOfLatestToast());
        PackageInfo telegram = new PackageInfo();
        telegram.packageName = "org.telegram.messenger";
        shadowOf(app.getPackageManager()).installPackage(telegram);
        hub.findViewById(R.id.img_join).performClick();
        assertEquals("https://t.me/tostatus_tasks", shadowOf(app).getNextStartedActivity().getDataString());
        hub.findViewById(R.id.img_subs).performClick();
        assertEquals("https://www.youtube.com/@tostatus", shadowOf(app).getNextStartedActivity().getDataString());
        hub.findViewById(R.id.img_wallet).performClick();
        next(PocketActivity.class);

        // The hide flags are read when the hub is created, so only a hub built after setting them
        // hides both buttons.
        prefs.setHideTele("1");
        prefs.setHideSubs("1");
        WorkPageActivity hidden = Robolectric.buildActivity(WorkPageActivity.class).setup().get();
        assertEquals(View.GONE, hidden.findViewById(R.id.img_join).getVisibility());
        assertEquals(View.GONE, hidden.findViewById(R.id.img_subs).getVisibility());
    }

    @Test
    public void noticesSwipeAwayAndUndo() throws Exception {
        newUserLoggedIn("Notice User", newMobile()).findViewById(R.id.img_task_app).performClick();
        next(WorkPageActivity.class).get().findViewById(R.id.img_notification).performClick();
        NoticeActivity notices = next(NoticeActivity.class).get();
        RecyclerView list = notices.findViewById(R.id.recyclerView);
        // The adapter appears once the notices arrive; the extra idle lets the list lay out rows
        // before a holder is looked up.
        idleUntil(() -> list.getAdapter() != null);
        idle();
        assertEquals(3, list.getAdapter().getItemCount());
        // Calls the swipe callback directly with the first row's holder instead of simulating a
        // gesture.
        notices.onItemSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
        // The snackbar shows the removed notice's text plus removed from list!, and its action
        // restores the count from 2 to 3.
        assertEquals("Welcome to the task club: earn by viewing, clicking and installing. removed from list!",
                ((TextView) notices.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        notices.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void walletWithdrawsWithinTheBalance() throws Exception {
        splash();
        // Uses a login the account server already holds with a balance above 2, instead of a new
        // user.
        login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "9000000001", "asha123");
        PocketActivity wallet = Robolectric.buildActivity(PocketActivity.class).setup().get();
        TextView total = wallet.findViewById(R.id.txt_total);
        // The wait ends when the total shows the rupee sign; the rest parses as the balance, e.g.
        // ₹12.50 gives 12.5.
        idleUntil(() -> total.getText().toString().startsWith("\u20b9"));
        double before = Double.parseDouble(total.getText().toString().substring(1));
        // An empty amount is refused at once; 1000 is refused by a toast that arrives later.
        wallet.findViewById(R.id.btn_submit).performClick();
        assertEquals("Enter Valid Amount", ShadowToast.getTextOfLatestToast());
        type(wallet, R.id.edt_amt, "1000");
        wallet.findViewById(R.id.btn_submit).performClick();
        idleUntil(() -> "Amount is more than your balance".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Amount is more than your balance", ShadowToast.getTextOfLatestToast());
        type(wallet, R.id.edt_amt, "2");
        wallet.findViewById(R.id.btn_submit).performClick();
        // Waits for the total to change, then expects it exactly 2 lower in the same format:
        // ₹12.50 becomes ₹10.50.
        idleUntil(() -> !total.getText().toString().equals(String.format("\u20b9%.2f", before)));
        assertEquals("Withdrawal request of \u20b92 sent", ShadowToast.getTextOfLatestToast());
        assertEquals(String.format("\u20b9%.2f", before - 2), total.getText().toString());
    }

    @Test
    public void historyOfANewUserIsEmpty() throws Exception {
        newUserLoggedIn("History User", newMobile()).findViewById(R.id.img_task_app).performClick();
        next(WorkPageActivity.class).get().findViewById(R.id.img_history).performClick();
        FormActivity history = next(FormActivity.class).get();
        idleUntil(() -> history.findViewById(R.id.noInfo).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, history.findViewById(R.id.noInfo).getVisibility());
    }

    @Test
    public void teamListsUsersRegisteredWithMyCode() throws Exception {
        newUserLoggedIn("Team Lead", newMobile()).findViewById(R.id.img_task_app).performClick();
        next(WorkPageActivity.class).get().findViewById(R.id.img_team).performClick();
        CrewActivity empty = next(CrewActivity.class).get();
        idleUntil(() -> empty.findViewById(R.id.noGroup).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noGroup).getVisibility());

        // The lead stays the stored user after this registration, so a new CrewActivity lists the
        // one member who used the lead's code.
        register(Robolectric.buildActivity(RegisterActivity.class).setup().get(), "Team Member", newMobile(), "pass123",
                prefs.getRefCode());
        CrewActivity team = Robolectric.buildActivity(CrewActivity.class).setup().get();
        GridView grid = team.findViewById(R.id.grid_group);
        idleUntil(() -> grid.getAdapter() != null);
        assertEquals(1, grid.getAdapter().getCount());
        // getView with no view to reuse builds the first row.
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("Team Member", ((TextView) row.findViewById(R.id.teamName)).getText().toString());
    }

    @Test
    public void moreAppsOpensTheTappedAppsLink() throws Exception {
        splash();
        next(StartActivity.class).get().findViewById(R.id.moreApp).performClick();
        ManyAppActivity apps = next(ManyAppActivity.class).get();
        GridView grid = apps.findViewById(R.id.app_gridView);
        idleUntil(() -> grid.getAdapter() != null);
        // Tapping position 1 of the three apps starts a view intent for the second app's page.
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.tostatus.gifmaker", open.getDataString());
    }

    @Test
    public void linksThatNoAppOpensShowAMessage() throws Exception {
        // Every screen is opened before activity checks are switched on; the installed package
        // sends the join button down its link path.
        StartActivity start = newUserLoggedIn("Link User", newMobile());
        PackageInfo telegram = new PackageInfo();
        telegram.packageName = "org.telegram.messenger";
        shadowOf(app.getPackageManager()).installPackage(telegram);
        start.findViewById(R.id.img_task_app).performClick();
        WorkPageActivity hub = next(WorkPageActivity.class).get();
        start.findViewById(R.id.moreApp).performClick();
        GridView grid = next(ManyAppActivity.class).get().findViewById(R.id.app_gridView);
        idleUntil(() -> grid.getAdapter() != null);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // With checkActivities on, startActivity throws ActivityNotFoundException when nothing
        // resolves the intent, so each tap below must catch it and show the toast.
        shadowOf(app).checkActivities(true); // nothing on this device opens a link
        Runnable[] taps = {
                () -> start.findViewById(R.id.privacyApp).performClick(),
                () -> register.findViewById(R.id.txt_privacy).performClick(),
                () -> grid.performItemClick(null, 1, 1),
                () -> hub.findViewById(R.id.img_join).performClick(),
                () -> hub.findViewById(R.id.img_subs).performClick(),
        };
        for (Runnable tap : taps) {
            // Resetting first makes each assertion depend on that tap's own toast.
            ShadowToast.reset();
            tap.run();
            assertEquals("No App Found...", ShadowToast.getTextOfLatestToast());
        }
    }

    /** A refused connection, then an HTTP error (the account server has no such path under /logo/). */
    @Test
    public void failedRequestsCloseTheProgressAndSaySo() throws Exception {
        splash();
        String[] servers = {"http://127.0.0.1:1/", "http://127.0.0.1:" + Servers.ACCOUNT_PORT + "/logo/"};
        try {
            for (String url : servers) {
                // Register and login then fail against this address, as the assertions show.
                prefs.setGifWhatsapp(url);
                register(Robolectric.buildActivity(RegisterActivity.class).setup().get(), "Ravi", newMobile(), "pass123", "TS101");
                // The url labels the assertion; register's toast ends in two dots, the others in
                // three, and each failure must also close the progress dialog.
                assertEquals(url, "Something Wrong..", ShadowToast.getTextOfLatestToast());
                assertFalse(url, ShadowDialog.getLatestDialog().isShowing());
                login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "9000000001", "asha123");
                assertEquals(url, "Something Wrong...", ShadowToast.getTextOfLatestToast());
                assertFalse(url, ShadowDialog.getLatestDialog().isShowing());
                Servers.settings(url);
                ShadowToast.reset();
                Robolectric.buildActivity(SplashActivity.class).setup();
                idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
                assertEquals(url, "Something Wrong...", ShadowToast.getTextOfLatestToast());
                assertFalse(url, ShadowDialog.getLatestDialog().isShowing());
            }
            // The refused address is stored again and TaskActivity.shouldLoadTasks set true before
            // each screen is built without an intent; each must toast the failure with its dialog
            // closed.
            prefs.setGifWhatsapp(servers[0]);
            TaskActivity.shouldLoadTasks = true;
            Class<?>[] screens = {TaskActivity.class, ManyAppActivity.class, CrewActivity.class, FormActivity.class,
                    NoticeActivity.class, PocketActivity.class};
            for (Class<?> screen : screens) {
                ShadowToast.reset();
                Robolectric.buildActivity(screen.asSubclass(android.app.Activity.class)).setup();
                idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
                assertEquals(screen.getName(), "Something Wrong...", ShadowToast.getTextOfLatestToast());
                assertFalse(screen.getName(), ShadowDialog.getLatestDialog().isShowing());
            }
        } finally {
            // Restores the default settings so later tests are unaffected even after a failure.
            Servers.settings();
        }
    }
}
