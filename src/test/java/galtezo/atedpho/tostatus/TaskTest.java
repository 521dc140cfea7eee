/*
 * Robolectric tests of the task screen and the result screen it opens. They cover the limits shown
 * to a new user, how Go ahead picks a view, click or install task from the done counts, how click
 * and install tasks are credited, and a full run from registration through one task to a
 * withdrawal and its history row. The TaskActivity flags are static and steer both screens, so
 * they are reset before each test and again for each case. The AccountSteps helpers create
 * logged-in users, open each next activity and run the main looper.
 */
package galtezo.atedpho.tostatus;

import static galtezo.atedpho.tostatus.AccountSteps.idle;
import static galtezo.atedpho.tostatus.AccountSteps.idleUntil;
import static galtezo.atedpho.tostatus.AccountSteps.newMobile;
import static galtezo.atedpho.tostatus.AccountSteps.newUserLoggedIn;
import static galtezo.atedpho.tostatus.AccountSteps.next;
import static galtezo.atedpho.tostatus.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import galtezo.atedpho.tostatus.myactivity.FormActivity;
import galtezo.atedpho.tostatus.myactivity.ManyAppActivity;
import galtezo.atedpho.tostatus.myactivity.MyResultActivity;
import galtezo.atedpho.tostatus.myactivity.PocketActivity;
import galtezo.atedpho.tostatus.myactivity.TaskActivity;
import galtezo.atedpho.tostatus.myactivity.WorkPageActivity;
import galtezo.atedpho.tostatus.viewclass.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests write limits and done counts straight into the app's preferences to set up cases, and
     * read the credited counts back from here.
     */
    private final PreferenceStore prefs = new PreferenceStore(app);

    /**
     * The flags are static, so values left by an earlier test or case would otherwise steer the
     * next screen; shouldLoadTasks true lets the task screen load its limits itself.
     */
    @Before
    public void resetTaskFlags() {
        TaskActivity.viewShortfall = false;
        TaskActivity.clickShortfall = false;
        TaskActivity.installShortfall = false;
        TaskActivity.shouldLoadTasks = true;
    }

    /**
     * Casts the view to TextView, so an id that names another kind of view fails with a
     * ClassCastException.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** From the home screen of a logged-in user to the task screen with its limits loaded. */
    private static ActivityController<TaskActivity> taskScreen(StartActivity start) throws Exception {
        // Follows the user's path: the task icon on home, then the task icon on the work page,
        // then the task screen.
        start.findViewById(R.id.img_task_app).performClick();
        next(WorkPageActivity.class).get().findViewById(R.id.img_task).performClick();
        ActivityController<TaskActivity> task = next(TaskActivity.class);
        // Three is the first limit a new user sees, so this waits until the screen shows its
        // loaded limits rather than an empty field.
        idleUntil(() -> "3".equals(text(task.get(), R.id.txt_display)));
        return task;
    }

    /** Runs a view task from Go ahead (through the interstitial) until the report finishes the task screen. */
    private static void viewTask(ActivityController<TaskActivity> task) throws Exception {
        task.get().findViewById(R.id.btn_goAhead).performClick();
        // Pausing and resuming the task screen returns the user to it; by then the result screen
        // must have been started.
        task.pause().resume();
        MyResultActivity run = next(MyResultActivity.class).get();
        // The flag shows that Go ahead chose a view task for a user with no views done.
        assertTrue(TaskActivity.viewShortfall);
        // The result screen finishes itself once the view is reported, so waiting for that makes
        // the credit land before any counts are read.
        idleUntil(run::isFinishing);
        // A second return to the task screen makes it show the updated done counts that callers
        // assert on.
        task.pause().resume();
    }

    private static AlertDialog resultDialog() throws Exception {
        // The result dialog appears only after asynchronous work, so the latest dialog is polled
        // until it is an AlertDialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void limitsShownThenGoAheadRunsAViewTask() throws Exception {
        ActivityController<TaskActivity> task = taskScreen(newUserLoggedIn("Viewer", newMobile()));
        TaskActivity screen = task.get();
        // The first three values are the limits (3 views, 2 clicks, 1 install) and the last three
        // the done counts, all zero for a new user.
        assertEquals("3 2 1 0 0 0", String.join(" ", text(screen, R.id.txt_display), text(screen, R.id.txt_touch),
                text(screen, R.id.txt_ins), text(screen, R.id.txt_view), text(screen, R.id.txt_clk), text(screen, R.id.txt_instl)));
        viewTask(task);
        // One finished view task stores a view count of one.
        assertEquals("1", prefs.getSuccV());
        assertEquals("1", text(screen, R.id.txt_view));
    }

    @Test
    public void clickTaskCountsAfterTheUserOpensTheBanner() throws Exception {
        taskScreen(newUserLoggedIn("Clicker", newMobile()));
        // Sets the click flag and builds the result screen directly, skipping Go ahead, so only
        // the click path is exercised.
        TaskActivity.clickShortfall = true;
        MyResultActivity run = Robolectric.buildActivity(MyResultActivity.class).setup().get();
        idle();
        // Advances the main looper by fifteen seconds of clock time to show that waiting alone
        // earns nothing.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(15));
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof AlertDialog)); // nothing counts before the tap
        ((ViewGroup) run.findViewById(R.id.top_All)).getChildAt(0).performClick();
        AlertDialog dialog = resultDialog();
        assertEquals("Watch Done...", ShadowToast.getTextOfLatestToast());
        // A click earns ₹2, so a balance that started at zero reads ₹2.00.
        assertEquals("You earned \u20b92. Balance: \u20b92.00",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Pressing the positive button must also finish the result screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(run.isFinishing());
    }

    @Test
    public void installTaskReportsTheNewlyAddedPackage() throws Exception {
        taskScreen(newUserLoggedIn("Installer", newMobile()));
        TaskActivity.installShortfall = true;
        MyResultActivity run = Robolectric.buildActivity(MyResultActivity.class).setup().get();
        idle();
        ((ViewGroup) run.findViewById(R.id.bottomAll)).getChildAt(0).performClick();
        // Clears earlier toasts so the null check below sees only what the broadcasts cause.
        ShadowToast.reset();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        shadowOf(app.getPackageManager()).installPackage(other);
        // Sent from another package's context with a custom action and an extra naming that
        // package; the result screen must not credit it.
        app.createPackageContext(other.packageName, 0)
                .sendBroadcast(new Intent("Package_added").putExtra("pack_N", other.packageName)); // another app's broadcast
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        // The system package-added broadcast carries the new package in a package: URI; this one
        // earns the ₹5 install credit.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.tostatus.newapp")));
        AlertDialog dialog = resultDialog();
        assertEquals("You earned \u20b95. Balance: \u20b95.00",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Task done, \u20b95 added", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goAheadPicksTheTaskByTheCountsOnlyWhenNextInterIsZero() throws Exception {
        // Limits are 3 views, 2 clicks and 1 install; "3,4" lists the total done counts that lead
        // to a click task and "5" the total that leads to an install task.
        prefs.setVLimit("3");
        prefs.setClickLimit("2");
        prefs.setInsLimit("1");
        prefs.setClickCount("3,4");
        prefs.setInsCount("5");
        // A zero here lets Go ahead start a task; the end of the test shows that a one blocks it.
        prefs.setNextInter("0");
        // views, clicks, installs done -> the screen opened and the task it runs
        String[][] cases = {
                {"0", "0", "0", "view"},
                {"3", "0", "0", "click"},   // total 3 is a click total
                {"3", "2", "0", "install"}, // total 5 is an install total
                {"3", "1", "1", "click"},   // total 5, installs done: the first category short
                {"3", "3", "0", "install"}, // clicks past their limit, installs short
                {"3", "2", "1", "all"},
        };
        // Each case is a fresh screen over the same limits with its own done counts.
        for (String[] c : cases) {
            resetTaskFlags();
            // Keeps the screen from loading limits, so it uses only the values written above.
            TaskActivity.shouldLoadTasks = false;
            prefs.setSuccV(c[0]);
            prefs.setSuccClick(c[1]);
            prefs.setSuccIns(c[2]);
            Robolectric.buildActivity(TaskActivity.class).setup().get().findViewById(R.id.btn_goAhead).performClick();
            // getNextStartedActivity removes the intent it returns, so each case reads only the
            // activity its own click started.
            Intent opened = shadowOf(app).getNextStartedActivity();
            // At most one flag is expected to be set; none set means every category is done.
            String task = TaskActivity.viewShortfall ? "view" : TaskActivity.clickShortfall ? "click"
                    : TaskActivity.installShortfall ? "install" : "all";
            assertEquals(String.join("/", c), c[3], task);
            // The all-done case opens ManyAppActivity; every other case opens the result screen.
            assertEquals((task.equals("all") ? ManyAppActivity.class : MyResultActivity.class).getName(),
                    opened.getComponent().getClassName());
        }
        // The toast comes from the last case, where all three counts reached their limits.
        assertEquals("Task is Completed...", ShadowToast.getTextOfLatestToast());

        // With views still short but this value set to one, Go ahead must start nothing.
        prefs.setNextInter("1");
        prefs.setSuccV("0");
        Robolectric.buildActivity(TaskActivity.class).setup().get().findViewById(R.id.btn_goAhead).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void newUserRegistersLogsInDoesATaskAndWithdraws() throws Exception {
        String mobile = newMobile();
        StartActivity start = newUserLoggedIn("Kiran Shah", mobile);
        viewTask(taskScreen(start));

        start.findViewById(R.id.img_task_app).performClick();
        WorkPageActivity hub = next(WorkPageActivity.class).get();
        hub.findViewById(R.id.img_wallet).performClick();
        PocketActivity wallet = next(PocketActivity.class).get();
        // One view task puts ₹1.00 in the wallet.
        idleUntil(() -> text(wallet, R.id.txt_total).equals("\u20b91.00"));
        assertEquals("\u20b91.00", text(wallet, R.id.txt_total));
        // Withdrawing the whole ₹1 leaves ₹0.00 and sends a request that the history lists.
        type(wallet, R.id.edt_amt, "1");
        wallet.findViewById(R.id.btn_submit).performClick();
        idleUntil(() -> text(wallet, R.id.txt_total).equals("\u20b90.00"));
        assertEquals("\u20b90.00", text(wallet, R.id.txt_total));
        assertEquals("Withdrawal request of \u20b91 sent", ShadowToast.getTextOfLatestToast());

        hub.findViewById(R.id.img_history).performClick();
        FormActivity history = next(FormActivity.class).get();
        GridView grid = history.findViewById(R.id.journal_gridView);
        idleUntil(() -> grid.getAdapter() != null);
        // The grid is read through its adapter, so row 0 is built even though nothing lays the
        // grid out.
        View row = grid.getAdapter().getView(0, null, grid);
        // The row shows the user's name, the payment method text, the mobile number, the amount
        // and a Pending status.
        assertEquals("Kiran Shah Paytm " + mobile + " 1 Pending", String.join(" ", text(row, R.id.rec_name),
                text(row, R.id.rec_method), text(row, R.id.rec_mno), text(row, R.id.rec_amount), text(row, R.id.rec_status)));
    }

    /**
     * Overload for views that are not activities, such as grid rows; it casts the same way.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
