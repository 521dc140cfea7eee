/*
 * Robolectric tests of the image and GIF viewer screens, opened either from their grids or from
 * the GIF tag list. They check titles and start pages, sharing to apps through ACTION_SEND intents
 * with FileProvider URIs, saving into folders under external storage, closing by menu or up, the
 * end of the loaded list, which image loader fills a page, failure toasts, and the Cache-Control
 * header set by connectivity. Each test starts with the stub servers prepared and STORAGE emptied
 * and set as Robolectric's external storage, which file() uses to resolve shared URIs. The helpers
 * open viewers by tapping grid items and capture the toasts and intents each button causes.
 */
package galtezo.atedpho.tostatus;

import static galtezo.atedpho.tostatus.GalleryTest.tap;
import static galtezo.atedpho.tostatus.GalleryTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import galtezo.atedpho.tostatus.gifactivity.ExploreCategoryActivity;
import galtezo.atedpho.tostatus.gifactivity.ExploreGifNewActivity;
import galtezo.atedpho.tostatus.gifactivity.GIFExploreActivity;
import galtezo.atedpho.tostatus.gifactivity.SliderActivity;
import galtezo.atedpho.tostatus.gifactivity.SliderGIFsActivity;
import galtezo.atedpho.tostatus.gifactivity.SliderGifsNewActivity;
import galtezo.atedpho.tostatus.gifactivity.StatusActivity;
import galtezo.atedpho.tostatus.gifactivity.StatusSliderActivity;
import galtezo.atedpho.tostatus.models.WallModel;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 16-18: the viewers opened from their grids, the GIF tag list and intents; their actions, menu close and up. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    /** One folder for the JVM: FileProvider keeps the roots it first saw for its authority. */
    static final File STORAGE = new File("target/storage").getAbsoluteFile();

    @Before
    public void setUp() throws Exception {
        Servers.startContent();
        Servers.settings();
        // Deletes deepest paths first, because reverse order puts children before their parent and
        // a folder can be deleted only once it is empty; folder counts in the tests then start at
        // zero.
        if (STORAGE.exists()) {
            try (java.util.stream.Stream<Path> files = Files.walk(STORAGE.toPath())) {
                files.sorted(java.util.Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        STORAGE.mkdirs();
        // Both external-storage roots point at STORAGE, so every saved or shared file lands under
        // it.
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE.toPath());
    }

    @Test
    public void categoryViewerSharesToWhatsAppAndInstagramSavesSharesAndCloses() throws Exception {
        // Taps item 1 of the category grid; the extras are the ones that grid needs to load this
        // category.
        Activity viewer = open(ExploreCategoryActivity.class, 1, "1", "16", "Love DP");
        assertEquals("Love DP", ((TextView) viewer.findViewById(R.id.title)).getText().toString());
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.myviewpager)).getCurrentItem());
        // The stub image served for the tapped item; shared files must hold exactly these bytes.
        byte[] blue = Files.readAllBytes(Path.of("stubs/content/images/blue.jpg"));

        // Before the target package is installed, sharing to it only toasts.
        assertEquals("WhatsApp not Installed", toastAfter(viewer, R.id.btn_whatsapp));
        assertEquals("Instagram not Installed", toastAfter(viewer, R.id.btn_instagram));
        install("com.whatsapp");
        install("com.instagram.android");
        // With the package installed, the intent names it and its stream points at an exact copy
        // of the download under Pictures/DP.
        Intent whatsapp = sentAfter(viewer, R.id.btn_whatsapp);
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertArrayEquals(blue, Files.readAllBytes(file(whatsapp, "Pictures/DP").toPath()));
        Intent instagram = sentAfter(viewer, R.id.btn_instagram);
        assertEquals("com.instagram.android", instagram.getPackage());
        assertArrayEquals(blue, Files.readAllBytes(file(instagram, "Pictures/Image").toPath()));

        // Saving writes a re-encoded PNG rather than a copy of the download.
        assertEquals("Image Saved Successfully!", toastAfter(viewer, R.id.fab_save));
        File[] saved = new File(STORAGE, "Pictures/Gif for Whatsapp").listFiles();
        assertEquals(1, saved.length);
        // The name is Gif, eight date digits, then three two-digit fields and .png.
        assertTrue(saved[0].getName().matches("Gif\\d{8}_\\d\\d_\\d\\d_\\d\\d\\.png"));
        byte[] png = Files.readAllBytes(saved[0].toPath());
        // Bytes 1 to 3 of a PNG file spell PNG in its signature.
        assertEquals("PNG", new String(png, 1, 3, java.nio.charset.StandardCharsets.US_ASCII));
        Intent share = sentAfter(viewer, R.id.fab_share);
        // The generic share names no package, so any app may take it; its file lies under
        // Download/Image.
        assertEquals(null, share.getPackage());
        assertTrue(file(share, "Download/Image").length() > 0);

        // The cancel menu item must finish the viewer.
        shadowOf(viewer).clickMenuItem(R.id.action_cancle);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void statusAndNewGifViewersOpenOnTheTappedItemSaveItAndGoUp() throws Exception {
        Activity status = open(StatusActivity.class, 2, "4", "YOUR_APP_ID", "Morning Status");
        assertEquals(2, ((ViewPager) status.findViewById(R.id.myviewpager)).getCurrentItem());
        assertEquals("Image Saved Successfully!", toastAfter(status, R.id.fab_save));
        // The status viewer prefixes its saved PNG names with StatusImage.
        assertTrue(new File(STORAGE, "Pictures/Gif for Whatsapp").list()[0].matches("StatusImage.*\\.png"));
        Toolbar bar = status.findViewById(R.id.appbar);
        // The toolbar's up button is an ImageButton child, so clicking each ImageButton presses
        // up.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof android.widget.ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        assertTrue(status.isFinishing());

        Activity gifs = open(ExploreGifNewActivity.class, 1, "6", "23", "Birthday GIF");
        assertEquals(1, ((ViewPager) gifs.findViewById(R.id.myviewpager)).getCurrentItem());
        assertEquals("GIF Saved Successfully!", toastAfter(gifs, R.id.fab_save));
        // Only .gif files are kept, because the status viewer above already saved a PNG in the
        // same folder.
        File[] saved = new File(STORAGE, "Pictures/Gif for Whatsapp").listFiles((dir, name) -> name.endsWith(".gif"));
        // GIFs are saved as the original downloaded bytes, not re-encoded.
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/content/images/purple.gif")), Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void swipingToTheLastLoadedItemBouncesBackWithoutACrash() {
        // The three grid viewers, each with the extras its grid needs.
        Class<?>[] grids = {ExploreCategoryActivity.class, StatusActivity.class, ExploreGifNewActivity.class};
        String[][] extras = {{"1", "16", "Love DP"}, {"4", "YOUR_APP_ID", "Morning Status"}, {"6", "23", "Birthday GIF"}};
        for (int i = 0; i < 3; i++) {
            Activity viewer = open(grids[i], 0, extras[i]);
            ViewPager pager = viewer.findViewById(R.id.myviewpager);
            ShadowToast.reset();
            // Swipes forward one page at a time and stops at the first toast, or at page 22 so the
            // loop cannot run without end.
            for (int item = 1; ShadowToast.getTextOfLatestToast() == null && item < 23; item++) {
                pager.setCurrentItem(item);
                GalleryTest.idle();
            }
            assertEquals(viewer.getString(R.string.goback), ShadowToast.getTextOfLatestToast());
            // The count of items loaded is read from each screen's static list.
            int loaded = (i == 0 ? ExploreCategoryActivity.wallList : i == 1 ? StatusActivity.wallModels
                    : ExploreGifNewActivity.wallList).size();
            // Fewer than 23 loaded items shows that the stop came from the end of the loaded list.
            assertTrue(loaded < 23);
            // The pager bounces back to two before the end; with 20 items loaded it rests on page
            // 18.
            assertEquals(loaded - 2, pager.getCurrentItem());
        }
    }

    @Test
    public void gifsLoadThroughGlideOtherImagesThroughPicasso() {
        Activity gifs = open(ExploreGifNewActivity.class, 0, "6", "23", "Birthday GIF");
        // Glide stores its Request as the view's tag; Picasso leaves the tag null but sets a
        // drawable.
        assertTrue(image(gifs).getTag() instanceof com.bumptech.glide.request.Request);
        Activity pictures = open(StatusActivity.class, 0, "4", "YOUR_APP_ID", "Morning Status");
        ImageView picture = image(pictures);
        assertEquals(null, picture.getTag());
        assertTrue(picture.getDrawable() != null);
        // Giving page 3 a .gif URL makes that page load through Glide, so the loader is chosen by
        // the URL.
        items(pictures).get(3).setImageUrl("https://content-server.example/images/purple.gif");
        ((ViewPager) pictures.findViewById(R.id.myviewpager)).setCurrentItem(3, false);
        GalleryTest.idle();
        assertTrue(image(pictures).getTag() instanceof com.bumptech.glide.request.Request);
        // The LoveGif tag loads through Glide, while the Sunset tag viewer loads through Picasso.
        assertTrue(image(gifViewer("LoveGif", 12, 0)).getTag() instanceof com.bumptech.glide.request.Request);
        ImageView sunset = image(gifViewer("Sunset", 3, 0));
        assertEquals(null, sunset.getTag());
        assertTrue(sunset.getDrawable() != null);
    }

    @Test
    public void gifTagListOpensTheGifViewerWithItsActions() throws Exception {
        Activity viewer = gifViewer("LoveGif", 12, 1);
        ViewPager pager = viewer.findViewById(R.id.myviewpager);
        assertEquals("LoveGif", ((TextView) viewer.findViewById(R.id.title)).getText().toString());
        // The adapter reports 12000 pages for the tag's 12 items.
        assertEquals(12000, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        byte[] orange = Files.readAllBytes(Path.of("stubs/content/images/orange.gif"));

        assertEquals("WhatsApp not Installed", toastAfter(viewer, R.id.btn_whatsapp));
        install("com.whatsapp");
        Intent whatsapp = sentAfter(viewer, R.id.btn_whatsapp);
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertArrayEquals(orange, Files.readAllBytes(file(whatsapp, "Pictures/gifImage").toPath()));
        assertEquals("GIF Saved Successfully!", toastAfter(viewer, R.id.fab_save));
        // The GIF viewer saves into its own folder and keeps the original bytes.
        File[] saved = new File(STORAGE, "Pictures/Funny Gif for Whatsapp").listFiles();
        assertArrayEquals(orange, Files.readAllBytes(saved[0].toPath()));
        Intent share = sentAfter(viewer, R.id.fab_share);
        assertArrayEquals(orange, Files.readAllBytes(file(share, "Pictures/gifImage").toPath()));
        shadowOf(viewer).clickMenuItem(R.id.action_cancle);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void gifViewerActsOnTheShownItemAfterSwipingPastTheLast() throws Exception {
        // Item 11 is the last of 12; swiping to page 13 goes past it, and the save must still
        // write the shown item's image.
        Activity viewer = gifViewer("LoveGif", 12, 11);
        ((ViewPager) viewer.findViewById(R.id.myviewpager)).setCurrentItem(13);
        GalleryTest.idle();
        assertEquals("GIF Saved Successfully!", toastAfter(viewer, R.id.fab_save));
        File[] saved = new File(STORAGE, "Pictures/Funny Gif for Whatsapp").listFiles();
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/content/images/orange.gif")), Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void wallpaperViewerSharesToWhatsAppSavesAndShares() throws Exception {
        // The wallpaper viewer is built directly from an intent carrying a WallModel (category
        // Sunset, count 3) and a start position.
        WallModel info = new WallModel();
        info.setImageCategory("Sunset");
        info.setCount(3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SliderActivity.class);
        intent.putExtra("info", info).putExtra("position", 1);
        Activity viewer = Robolectric.buildActivity(SliderActivity.class, intent).setup().get();
        ViewPager pager = viewer.findViewById(R.id.myviewpager);
        waitFor(() -> pager.getAdapter() != null);
        // The title adds " Wallpaper" to the category.
        assertEquals("Sunset Wallpaper", ((TextView) viewer.findViewById(R.id.title)).getText().toString());
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(4);
        GalleryTest.idle();
        byte[] blue = Files.readAllBytes(Path.of("stubs/content/images/blue.jpg"));

        install("com.whatsapp");
        Intent whatsapp = sentAfter(viewer, R.id.img_whatsapp);
        assertArrayEquals(blue, Files.readAllBytes(file(whatsapp, "Download/Image").toPath()));
        assertEquals("Image Saved Successfully!", toastAfter(viewer, R.id.img_save));
        String[] saved = new File(STORAGE, "Pictures/Gif for Whatsapp").list();
        // Names are eight date digits, three two-digit fields and new.png.
        assertTrue(saved[0].matches("\\d{8}_\\d\\d_\\d\\d_\\d\\dnew\\.png"));
        Intent share = sentAfter(viewer, R.id.img_share);
        assertTrue(file(share, "Pictures/Image").length() > 0);
    }

    @Test
    public void gifViewerSavesEveryCategoryItSharesAsAGif() throws Exception {
        byte[] purple = Files.readAllBytes(Path.of("stubs/content/images/purple.gif"));
        String[] tags = {"MissyouGif", "MotherDayGif", "HappyFriendshipDay"};
        // Each tag's save adds one file to the same folder, so after tag i there are i + 1 files,
        // all with the same purple GIF bytes.
        for (int i = 0; i < tags.length; i++) {
            Activity viewer = gifViewer(tags[i], 1, 0);
            assertEquals("GIF Saved Successfully!", toastAfter(viewer, R.id.fab_save));
            File[] saved = new File(STORAGE, "Pictures/Funny Gif for Whatsapp").listFiles();
            assertEquals(tags[i], i + 1, saved.length);
            for (File file : saved) {
                assertArrayEquals(purple, Files.readAllBytes(file.toPath()));
            }
        }
    }

    @Test
    public void viewersSaySomethingWrongWhenADownloadFailsAndShareOrSaveNothing() throws Exception {
        // Answers with the start of a GIF, then closes the connection in the middle of the body.
        ServerSocket dropping = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Reads the request once, then sends headers announcing a chunk of 0x100 = 256 bytes but
        // writes only six, and closing the socket cuts the body short.
        Thread server = new Thread(() -> {
            while (true) {
                try (Socket socket = dropping.accept()) {
                    socket.getInputStream().read(new byte[8192]);
                    socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: image/gif\r\n"
                            + "Transfer-Encoding: chunked\r\n\r\n100\r\nGIF89a").getBytes(StandardCharsets.US_ASCII));
                } catch (IOException e) {
                    // accept throws once the finally block closes the socket, which ends this
                    // loop.
                    return;
                }
            }
        });
        // A daemon thread does not keep the JVM alive if the server is never closed.
        server.setDaemon(true);
        server.start();
        // The three failures: a download that does not exist, one cut off mid-body, and a response
        // that is a list page, not an image.
        String missing = "https://content.example/images/missing.gif";
        String dropped = "http://127.0.0.1:" + dropping.getLocalPort() + "/images/orange.gif";
        String notAnImage = "https://content.example/whole_list.php?action=Sunset";
        // As on a device, data that is no image decodes to no bitmap.
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
        install("com.whatsapp");
        install("com.instagram.android");
        try {
            WallModel info = new WallModel();
            info.setImageCategory("Sunset");
            info.setCount(3);
            Intent wallpaper = new Intent(RuntimeEnvironment.getApplication(), SliderActivity.class);
            wallpaper.putExtra("info", info).putExtra("position", 1);
            Activity[] viewers = {open(ExploreCategoryActivity.class, 1, "1", "16", "Love DP"),
                    open(StatusActivity.class, 1, "4", "YOUR_APP_ID", "Morning Status"),
                    open(ExploreGifNewActivity.class, 1, "6", "23", "Birthday GIF"),
                    gifViewer("LoveGif", 12, 1), gifViewer("Sunset", 3, 1),
                    Robolectric.buildActivity(SliderActivity.class, wallpaper).setup().get()};
            // Per viewer: the buttons that send the downloaded bytes (tried with a missing and a cut-off
            // download), then those that decode them (tried with a missing download and one that is no image).
            int[][] raw = {{R.id.btn_whatsapp, R.id.btn_instagram}, {R.id.btn_whatsapp, R.id.btn_instagram},
                    {R.id.btn_whatsapp, R.id.btn_instagram, R.id.fab_save, R.id.fab_share},
                    {R.id.btn_whatsapp, R.id.btn_instagram, R.id.fab_save, R.id.fab_share},
                    {R.id.btn_whatsapp, R.id.btn_instagram}, {R.id.img_whatsapp}};
            // The second and third viewers share and save only raw bytes, so none of their buttons
            // decode.
            int[][] decoded = {{R.id.fab_save, R.id.fab_share}, {R.id.fab_save, R.id.fab_share}, {}, {},
                    {R.id.fab_save, R.id.fab_share}, {R.id.img_save, R.id.img_share}};
            for (int v = 0; v < viewers.length; v++) {
                Activity viewer = viewers[v];
                // Each viewer's list must be in before its items can be pointed at a failing URL.
                waitFor(() -> ((ViewPager) viewer.findViewById(R.id.myviewpager)).getAdapter() != null);
                for (String url : new String[] {missing, dropped, notAnImage}) {
                    for (WallModel item : items(viewer)) {
                        // Changes every item, so whichever page is current downloads from the
                        // failing URL.
                        item.setImageUrl(url);
                    }
                    // A missing download must fail every button, a cut-off one the buttons that
                    // send raw bytes, and non-image data the buttons that decode.
                    for (int button : url.equals(missing) ? concat(raw[v], decoded[v]) : url.equals(dropped) ? raw[v] : decoded[v]) {
                        assertEquals(url, "Something Wrong...", toastAfter(viewer, button));
                    }
                }
                // No failure may start a share intent.
                assertEquals(null, shadowOf(viewer.getApplication()).getNextStartedActivity());
            }
            // list() returns null for a folder that does not exist, so neither save folder was
            // ever created.
            assertEquals(null, new File(STORAGE, "Pictures/Gif for Whatsapp").list());
            assertEquals(null, new File(STORAGE, "Pictures/Funny Gif for Whatsapp").list());
        } finally {
            // Closing the socket makes accept throw, which stops the server thread.
            dropping.close();
        }
    }

    @Test
    public void statusAndNewGifPagersMarkPostsForTheNetworkWhenConnectedAndForTheCacheOffline() throws Exception {
        // Opening these viewers creates the static pager adapters whose cache interceptors are
        // tested.
        open(StatusActivity.class, 0, "4", "YOUR_APP_ID", "Morning Status");
        open(ExploreGifNewActivity.class, 0, "6", "23", "Birthday GIF");
        okhttp3.Interceptor[] interceptors = {StatusSliderActivity.adapter.cacheInterceptor,
                SliderGifsNewActivity.pagerAdapter.cacheInterceptor};
        for (okhttp3.Interceptor interceptor : interceptors) {
            for (boolean connected : new boolean[] {true, false}) {
                GalleryTest.network(connected);
                okhttp3.Request[] sent = new okhttp3.Request[1];
                // The interceptor under test runs first; the second records the request it passes
                // on and answers with a canned 200, so nothing goes out on the network.
                okhttp3.OkHttpClient client = new okhttp3.OkHttpClient.Builder().addInterceptor(interceptor)
                        .addInterceptor(chain -> {
                            sent[0] = chain.request();
                            return new okhttp3.Response.Builder().request(chain.request()).protocol(okhttp3.Protocol.HTTP_1_1)
                                    .code(200).message("OK").body(okhttp3.ResponseBody.create(null, "{}")).build();
                        }).build();
                client.newCall(new okhttp3.Request.Builder().url("http://content.example/wapi.php")
                        .post(okhttp3.RequestBody.create(null, "{}")).build()).execute().close();
                // Online requests may use a cached response up to 900 seconds stale; offline ones
                // are told to use only the cache.
                assertEquals(connected ? "public, max-stale=900" : "only-if-cached", sent[0].header("Cache-Control"));
            }
        }
        // Restores connectivity so later tests start online.
        GalleryTest.network(true);
    }

    /** GIFExploreActivity for a tag, its grid's item tapped and the viewer it starts once its list is in. */
    static Activity gifViewer(String tag, int total, int item) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GIFExploreActivity.class).putExtra("tag", tag);
        Activity tags = Robolectric.buildActivity(GIFExploreActivity.class, intent).setup().get();
        assertEquals(tag, ((Toolbar) tags.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView list = tags.findViewById(R.id.recyclerView);
        // Waits until the tag's whole list is in before tapping.
        waitFor(() -> list.getAdapter().getItemCount() == total);
        // Scrolling makes sure the item has a view; after a scroll the child index need not match
        // the adapter position, so the loop looks for the child at that position.
        list.scrollToPosition(item);
        GalleryTest.idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAdapterPosition(list.getChildAt(i)) == item) {
                tap(list, i);
            }
        }
        Intent opened = shadowOf(tags).getNextStartedActivity();
        // The viewer's intent must carry the tapped position and a WallModel whose category is the
        // tag.
        assertEquals(item, opened.getIntExtra("position", -1));
        assertEquals(tag, ((WallModel) opened.getSerializableExtra("info")).getImageCategory());
        Activity viewer = Robolectric.buildActivity(SliderGIFsActivity.class, opened).setup().get();
        ViewPager pager = viewer.findViewById(R.id.myviewpager);
        waitFor(() -> pager.getAdapter() != null);
        return viewer;
    }

    /** The image of the viewer's current page. */
    static ImageView image(Activity viewer) {
        ViewPager pager = viewer.findViewById(R.id.myviewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The current page is the child whose left edge sits at the pager's scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i).findViewById(R.id.pagerImg);
            }
        }
        // Reached when no laid-out child lines up with the scroll offset, for example before the
        // pager is laid out.
        throw new AssertionError("no current page");
    }

    static Activity open(Class<?> gridType, int item, String... extras) {
        // GalleryTest builds the grid screen of this type with the given extras.
        Activity grid = GalleryTest.grid(gridType, extras);
        RecyclerView list = grid.findViewById(R.id.recyclerView);
        // The grid loads its second page (of the categories' 23 items) as soon as the first is laid out.
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        tap(list, item);
        Intent intent = shadowOf(grid).getNextStartedActivity();
        // The viewer is built from the exact intent the grid started, so it receives the same
        // extras a real tap sends.
        Activity viewer = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        GalleryTest.idle();
        return viewer;
    }

    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // A class name that cannot be loaded fails the test as an AssertionError.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void install(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        // Registering the package with the shadow PackageManager makes the app see it as
        // installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static String toastAfter(Activity viewer, int button) {
        // Clears the last toast first, so a toast left by an earlier button cannot satisfy the
        // wait.
        ShadowToast.reset();
        viewer.findViewById(button).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // By the time the toast shows, the action must have hidden its progress bar.
        assertEquals(View.GONE, viewer.findViewById(R.id.progressBar).getVisibility());
        return ShadowToast.getTextOfLatestToast();
    }

    static Intent sentAfter(Activity viewer, int button) {
        viewer.findViewById(button).performClick();
        // Peeks so the intent stays queued until it is taken below, which also keeps it from being
        // seen by the next call.
        waitFor(() -> shadowOf(viewer.getApplication()).peekNextStartedActivity() != null);
        Intent sent = shadowOf(viewer.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getType().startsWith("image/"));
        return sent;
    }

    /** The file an intent's EXTRA_STREAM names, checked to lie under the given storage path prefix. */
    File file(Intent sent, String prefix) {
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("galtezo.atedpho.tostatus.fileprovider", uri.getAuthority());
        // FileProvider paths start with the root name /ext/; removing it leaves a path relative to
        // STORAGE, so /ext/Pictures/DP/a.jpg maps to STORAGE/Pictures/DP/a.jpg.
        String path = uri.getPath().replaceFirst("^/ext/", "");
        assertTrue(path, path.startsWith(prefix));
        return new File(STORAGE, path);
    }

    /** The list the viewer's pages show and its actions download from (its pages are given the same list). */
    @SuppressWarnings("unchecked")
    static List<WallModel> items(Activity viewer) {
        for (Fragment page : ((FragmentActivity) viewer).getSupportFragmentManager().getFragments()) {
            // Returns the list from the first fragment that has an "info" argument.
            if (page.getArguments() != null && page.getArguments().containsKey("info")) {
                return (List<WallModel>) page.getArguments().getSerializable("info");
            }
        }
        throw new AssertionError("no page");
    }

    static int[] concat(int[] a, int[] b) {
        // Joins the two id arrays, a's ids first, for the missing-download case that presses every
        // button.
        return java.util.stream.IntStream.concat(java.util.Arrays.stream(a), java.util.Arrays.stream(b)).toArray();
    }
}
