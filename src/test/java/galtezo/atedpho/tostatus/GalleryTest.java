/*
 * Drives the gallery screens under Robolectric against local content servers started in setUp: the
 * home activity's three tab pages, the three category grid activities and their paging, the error
 * panel with its retry button, and the adapter of a single category tile. Each test builds
 * activities with Robolectric and then polls with waitFor, which sleeps in real time and advances
 * the main looper, so that network replies posted to the main thread arrive before the assertions
 * run. Static helpers find a tab page by its fragment class, build a grid activity from three
 * intent extras, switch the shadow connectivity state, collect the views that are shown, and tap a
 * grid cell with a synthetic touch. Tests that switch the network off switch it back on before
 * they retry.
 */
package galtezo.atedpho.tostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import galtezo.atedpho.tostatus.adapter.ActorListAdapter;
import galtezo.atedpho.tostatus.carousel.CategoriesFragment;
import galtezo.atedpho.tostatus.carousel.ExploreCategoryFragment;
import galtezo.atedpho.tostatus.carousel.NewGifCategoryFragment;
import galtezo.atedpho.tostatus.gifactivity.ExploreCategoryActivity;
import galtezo.atedpho.tostatus.gifactivity.ExploreGifNewActivity;
import galtezo.atedpho.tostatus.gifactivity.GIFExploreActivity;
import galtezo.atedpho.tostatus.gifactivity.MainActivity;
import galtezo.atedpho.tostatus.gifactivity.SliderCategoryActivity;
import galtezo.atedpho.tostatus.gifactivity.SliderGifsNewActivity;
import galtezo.atedpho.tostatus.gifactivity.StatusActivity;
import galtezo.atedpho.tostatus.gifactivity.StatusSliderActivity;
import galtezo.atedpho.tostatus.models.Actors;
import galtezo.atedpho.tostatus.viewclass.PreferenceStore;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Jobs 14 and 15: the gallery home's three tabs and the three category grids, on the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Before
    public void setUp() throws Exception {
        // Starts the content server process only on the first call in this JVM; every call then
        // blocks until ports 80 and 443 accept connections.
        Servers.startContent();
        // Writes the system properties the app reads for its settings, with the account base URL
        // on the local account port; it only sets properties, so running it before each test is
        // harmless.
        Servers.settings();
    }

    @Test
    public void homeTabsFillWithCategoriesAndOpenTheirGrids() {
        // setup() runs create, start and resume, so the start screen's click handlers are in place
        // before the click.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.img_start_app).performClick();
        // Runs the posted main-thread work so that the started intent is recorded before it is
        // read.
        idle();
        Intent gallery = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), gallery.getComponent().getClassName());
        // The recorded intent is reused, so MainActivity is built with exactly what the start
        // screen sent.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, gallery).setup().get();
        // The storage request it makes at once may come back interrupted, with empty arrays.
        assertEquals(1, shadowOf(home).getLastRequestedPermission().requestCode);
        // Answering with empty arrays covers the interrupted request; the tabs checked below must
        // still be built without any grant.
        home.onRequestPermissionsResult(1, new String[0], new int[0]);
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        String[] grids = {ExploreCategoryActivity.class.getName(), StatusActivity.class.getName(),
                ExploreGifNewActivity.class.getName()};
        // Expected first title and category id for each tab, matched by index with grids; for
        // example, tab 1 shows "Morning Status" first and opens StatusActivity with cat id "4".
        String[] first = {"Love DP", "Morning Status", "Birthday GIF"};
        String[] ids = {"1", "4", "6"};
        for (int tab = 0; tab < 3; tab++) {
            tabs.getTabAt(tab).select();
            assertEquals(tab, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
            // HOME_PAGES lists the fragments in tab order, so the fragment class selects this
            // tab's page view.
            RecyclerView grid = page(home, HOME_PAGES[tab]).findViewById(R.id.recyclerView);
            // Rows appear only after the reply is posted to the main thread, so a single idle is
            // not enough and the test polls.
            waitFor(() -> grid.getChildCount() > 0);
            // texts collects only views that are shown, in depth-first order, so index 0 is the
            // first visible title.
            assertEquals(first[tab], texts(grid).get(0));
            tap(grid, 0);
            // Reads the next started intent recorded for the application.
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(grids[tab], opened.getComponent().getClassName());
            assertEquals(first[tab], opened.getStringExtra("title"));
            assertEquals(ids[tab], opened.getStringExtra("cat id"));
        }
    }

    @Test
    public void homeOfflineShowsTheErrorPanelAndRetryLoads() {
        // Turned off before the build, so the home's first load during setup sees no active
        // network.
        network(false);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        View panel = home.findViewById(R.id.error_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(home.getString(R.string.network_error), ((TextView) home.findViewById(R.id.err_msg)).getText().toString());
        network(true);
        // The retry runs after reconnecting; shownGrid then returns the RecyclerView of the
        // visible tab, because find skips views that are not shown.
        home.findViewById(R.id.err_btn).performClick();
        RecyclerView grid = shownGrid(home);
        waitFor(() -> grid.getChildCount() > 0);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void categoryGridsShowBannersTheirFirstPageAndOpenTheViewerOnTheTappedItem() {
        Class<?>[] grids = {ExploreCategoryActivity.class, StatusActivity.class, ExploreGifNewActivity.class};
        Class<?>[] viewers = {SliderCategoryActivity.class, StatusSliderActivity.class, SliderGifsNewActivity.class};
        // Each row holds the cat id, app id and title, in the order grid() puts them; the viewer
        // intent must carry the title and cat id back.
        String[][] extras = {{"1", "16", "Love DP"}, {"4", "YOUR_APP_ID", "Morning Status"}, {"6", "23", "Birthday GIF"}};
        PreferenceStore settings = new PreferenceStore(RuntimeEnvironment.getApplication());
        // Up and down are both "0" and a banner code is set, the values under which the top and
        // bottom slots below must each hold an ad view.
        settings.setUp("0");
        settings.setDown("0");
        settings.setBannerCode("banner-unit");
        for (int i = 0; i < 3; i++) {
            Activity grid = grid(grids[i], extras[i]);
            assertTrue(((ViewGroup) grid.findViewById(R.id.top_explore)).getChildAt(0) instanceof AdView);
            assertTrue(((ViewGroup) grid.findViewById(R.id.bottomExplore)).getChildAt(0) instanceof AdView);
            RecyclerView list = grid.findViewById(R.id.recyclerView);
            // Two pages of ten: the first is laid out short of the grid's end, which loads the next.
            waitFor(() -> list.getAdapter().getItemCount() == 20);
            // Child 1 is the second laid-out cell, so the viewer must receive position 1.
            tap(list, 1);
            Intent opened = shadowOf(grid).getNextStartedActivity();
            assertEquals(viewers[i].getName(), opened.getComponent().getClassName());
            assertEquals(1, opened.getIntExtra("position", -1));
            assertEquals(extras[i][2], opened.getStringExtra("title"));
            assertEquals(extras[i][0], opened.getStringExtra("cat"));
            // 23 is the category total, not the 20 rows loaded so far; the paging test below ends
            // at the same 23.
            assertEquals(23, opened.getIntExtra("count", -1));
        }
    }

    @Test
    public void scrollingLoadsTheNextPageUntilTheCategoryEnds() {
        Activity grid = grid(ExploreCategoryActivity.class, "1", "16", "Love DP");
        RecyclerView list = grid.findViewById(R.id.recyclerView);
        // The first page is laid out short of the grid's end, which loads the second at once.
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        // Scrolling far past the end triggers the next page; the last page holds only three items,
        // so 20 + 3 = 23.
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 23);
        // A further scroll past a finished category must not add items: the load-more footer ends
        // up hidden and the list stays at 23.
        list.scrollBy(0, 100000);
        idle();
        waitFor(() -> grid.findViewById(R.id.load_more_view).getVisibility() == View.GONE);
        // wallList is static on the activity, so the loaded items are read directly; index 22 is
        // the last of the 23.
        assertEquals(23, ExploreCategoryActivity.wallList.size());
        assertEquals("https://gifstatus.example/images/blue.jpg", ExploreCategoryActivity.wallList.get(22).getImageUrl());
    }

    @Test
    public void gridsOfflineShowTheErrorPanelAndRetryLoads() {
        Class<?>[] grids = {ExploreCategoryActivity.class, StatusActivity.class, ExploreGifNewActivity.class};
        for (Class<?> type : grids) {
            network(false);
            // The same three extras serve every grid type.
            Activity grid = grid(type, "4", "YOUR_APP_ID", "Morning Status");
            View panel = grid.findViewById(R.id.error_layout);
            assertEquals(View.VISIBLE, panel.getVisibility());
            network(true);
            grid.findViewById(R.id.err_btn).performClick();
            RecyclerView list = grid.findViewById(R.id.recyclerView);
            waitFor(() -> list.getChildCount() > 0);
            // The class name is the assertion message, so a failure names the grid it happened in.
            assertEquals(type.getName(), View.GONE, panel.getVisibility());
        }
    }

    @Test
    public void gridsShowTheErrorPanelWithRetryWhenTheServerFails() {
        // The stand-in answers category 90 with HTTP 500 and no JSON, and drops the connection of
        // category (and tag) 91 unanswered.
        List<Activity> grids = new ArrayList<>();
        // Each failing category is opened in two grid types, and a tag view for 91 is added, five
        // activities in all.
        for (String category : new String[] {"90", "91"}) {
            grids.add(grid(ExploreCategoryActivity.class, category, "16", "Broken"));
            grids.add(grid(ExploreGifNewActivity.class, category, "23", "Broken"));
        }
        Intent tag = new Intent(RuntimeEnvironment.getApplication(), GIFExploreActivity.class).putExtra("tag", "91");
        grids.add(Robolectric.buildActivity(GIFExploreActivity.class, tag).setup().get());
        for (Activity grid : grids) {
            View panel = grid.findViewById(R.id.error_layout);
            // The panel appears only once the failure has been delivered, so the test waits for
            // it; at that point the progress bar must be hidden and the retry button shown.
            waitFor(() -> panel.getVisibility() == View.VISIBLE);
            // Labels each failure with the activity class and its extras.
            String at = grid.getClass().getSimpleName() + " " + grid.getIntent().getExtras();
            assertEquals(at, View.GONE, grid.findViewById(R.id.progressBar).getVisibility());
            assertEquals(at, View.VISIBLE, grid.findViewById(R.id.err_btn).getVisibility());
        }
    }

    @Test
    public void homeTabsShowTheErrorPanelWhenTheirRequestFailsAndRetryLoads() throws Exception {
        // Every connection goes through a proxy address where nothing listens, so each request fails.
        ProxySelector system = ProxySelector.getDefault();
        int closed;
        // Binding port 0 takes a free port from the system; closing the socket at once leaves that
        // port with no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every URI, whatever its host or scheme, is routed to that dead proxy, so every
                // connection attempt fails.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        // Declared outside the try, so the retry loop after finally can use the same home.
        MainActivity home;
        try {
            home = Robolectric.buildActivity(MainActivity.class).setup().get();
            for (Class<?> type : HOME_PAGES) {
                View page = page(home, type);
                waitFor(() -> page.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
                assertEquals(type.getName(), View.GONE, page.findViewById(R.id.progressBar).getVisibility());
                assertEquals(View.VISIBLE, page.findViewById(R.id.err_btn).getVisibility());
                assertEquals(home.getString(R.string.network_error),
                        ((TextView) page.findViewById(R.id.err_msg)).getText().toString());
            }
        } finally {
            // Restored in finally, so a failed assertion does not leave the JVM-wide selector in
            // place, and so that the retries below can reach the server.
            ProxySelector.setDefault(system);
        }
        for (Class<?> type : HOME_PAGES) {
            View page = page(home, type);
            page.findViewById(R.id.err_btn).performClick();
            RecyclerView grid = page.findViewById(R.id.recyclerView);
            // Each retry goes through the restored selector and must fill its page's list.
            waitFor(() -> grid.getAdapter().getItemCount() > 0);
            assertEquals(type.getName(), View.GONE, page.findViewById(R.id.error_layout).getVisibility());
        }
    }

    @Test
    public void homeClosedBeforeItsTabsRepliesArriveDoesNotCrash() throws Exception {
        // Offline during setup, all three tabs end on the error panel; once back online, each
        // retry click sends a fresh request.
        network(false);
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        network(true);
        for (Class<?> type : HOME_PAGES) {
            page(closed.get(), type).findViewById(R.id.err_btn).performClick();
        }
        // Closed before the replies to those requests can be delivered.
        closed.destroy();
        // A second home asks the same after the first closed; once its tabs are filled, the closed
        // home's replies have come too.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Class<?> type : HOME_PAGES) {
            RecyclerView grid = page(home, type).findViewById(R.id.recyclerView);
            waitFor(() -> grid.getAdapter().getItemCount() > 0);
        }
        // Roughly another second of real sleep, with 100 ms of looper time per round, lets any
        // late replies for the destroyed home be delivered; the test passes as long as none of
        // them throws.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(40);
            idle();
        }
    }

    @Test
    public void categoryTileWithoutAnImageDropsTheImageOfItsRecycledRow() {
        Context context = RuntimeEnvironment.getApplication();
        Actors actor = new Actors();
        actor.setTitle("Sad DP");
        // An empty image URL is the case under test.
        actor.setImage("");
        ActorListAdapter adapter = new ActorListAdapter(context, Collections.singletonList(actor), R.layout.item_list_gifview);
        // A FrameLayout is enough as the parent for inflation; the row is never attached to it.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        ImageView image = row.itemView.findViewById(R.id.image);
        // What the row showed for the category it was bound to before.
        Drawable previous = new ColorDrawable(Color.RED);
        image.setImageDrawable(previous);
        // Binding must replace the red drawable the reused row still held, so the previous
        // category's image does not stay on screen.
        adapter.onBindViewHolder(row, 0);
        assertEquals("Sad DP", ((TextView) row.itemView.findViewById(R.id.title)).getText().toString());
        assertNotSame(previous, image.getDrawable());
        // It then polls until some drawable is set, so the image is not simply left empty.
        waitFor(() -> image.getDrawable() != null);
    }

    /**
     * Same order as the home tabs: index 0 is the first tab.
     */
    static final Class<?>[] HOME_PAGES = {ExploreCategoryFragment.class, CategoriesFragment.class, NewGifCategoryFragment.class};

    /**
     * Compares exact classes, not subclasses, and throws if no attached fragment matches, so a
     * missing page fails the test at once.
     */
    static View page(MainActivity home, Class<?> type) {
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (page.getClass() == type) {
                return page.getView();
            }
        }
        throw new AssertionError(type.getName());
    }

    /**
     * extras needs at least three values, cat id, app id and title in that order; a shorter array
     * throws ArrayIndexOutOfBoundsException.
     */
    static Activity grid(Class<?> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtra("cat id", extras[0]).putExtra("app id", extras[1]).putExtra("title", extras[2]);
        // asSubclass throws ClassCastException at once if type is not an Activity.
        return Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
    }

    static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // true installs a connected Wi-Fi network; false clears the active network, so
        // connectivity checks find none.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Idles first so the layout is current, then returns the first shown RecyclerView in
     * depth-first order; it throws IndexOutOfBoundsException if none is shown.
     */
    static RecyclerView shownGrid(Activity activity) {
        idle();
        List<View> found = new ArrayList<>();
        find(activity.getWindow().getDecorView(), RecyclerView.class, found);
        return (RecyclerView) found.get(0);
    }

    static void find(View view, Class<?> type, List<View> out) {
        // isShown is false for every descendant of a hidden view, so returning here prunes the
        // whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (type.isInstance(view)) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    static List<String> texts(View view) {
        List<View> views = new ArrayList<>();
        find(view, TextView.class, views);
        List<String> out = new ArrayList<>();
        for (View v : views) {
            out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    static void tap(RecyclerView grid, int child) {
        View cell = grid.getChildAt(child);
        // The centre of the cell in the RecyclerView's coordinates, because getLeft and getTop are
        // relative to the parent that receives the events.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up 20 ms apart at the same point register as a click, well short of a long
        // press.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static void idle() {
        // Advances the main looper's clock by 100 ms and runs every task that falls due, including
        // delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void waitFor(BooleanSupplier done) {
        // At most 150 rounds of 40 ms real sleep plus 100 ms of looper time, about 6 s of wall
        // clock, which gives background threads time to deliver.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
            idle();
        }
        // Checked once more, so a condition met only in the last round still passes.
        assertTrue("timed out", done.getAsBoolean());
    }
}
