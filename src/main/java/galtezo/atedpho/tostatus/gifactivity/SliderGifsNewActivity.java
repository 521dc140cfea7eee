/*
 * Shows a swipeable carousel of GIFs taken from ExploreGifNewActivity.wallList, opened at the
 * index passed in the launching intent, with optional top and bottom banner ads. Four buttons each
 * start an AsyncTask that downloads the GIF at the current page on a background thread, reading it
 * fully through readStream. Back on the UI thread, the task writes the bytes to a timestamped file
 * under the public Pictures directory and then either starts a send intent carrying a FileProvider
 * URI or just reports the save. The tasks share the static progressBar, gifBytes and the
 * inputStream field, so onCreate must run before any task starts.
 */
package galtezo.atedpho.tostatus.gifactivity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import galtezo.atedpho.tostatus.R;
import galtezo.atedpho.tostatus.adapter.GifsNewCarouselPagerAdapter;
import galtezo.atedpho.tostatus.util.NetworkChecker;
import galtezo.atedpho.tostatus.models.WallModel;
import galtezo.atedpho.tostatus.viewclass.PreferenceStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SliderGifsNewActivity extends AppCompatActivity {
    /**
     * Static views and values are assigned in onCreate and read by the nested tasks, so they hold
     * whichever instance of this activity was created last.
     */
    public static ViewPager viewPager;
    public static GifsNewCarouselPagerAdapter pagerAdapter;
    /**
     * Set to the size of the shared list at creation and not updated when that list changes later.
     */
    public static int gifCount;
    public static int slidePosition;
    public static String titleText;
    public static String category, appName;
    public static TextView titleView;
    public static ProgressBar progressBar;
    /**
     * Holds the bytes of the most recent download; every task's downloadGif overwrites it, so
     * concurrent tasks see each other's results.
     */
    public static byte[] gifBytes;
    Toolbar toolbar;
    /**
     * Replaced in onCreate by the very list object ExploreGifNewActivity holds, so the pager and
     * the download tasks index the same data.
     */
    List<WallModel> gifList = new ArrayList<>();
    /**
     * Reassigned by each downloadGif call to the response stream of the connection it just opened.
     */
    public InputStream inputStream;
    private Context context;
    private NetworkChecker connectionChecker;
    private PreferenceStore appSettings;

    public byte[] readStream(InputStream inputStream) {
        // Reads the whole stream into memory using a 3 MiB chunk (3 * 1024 * 1024 = 3,145,728
        // bytes). The output buffer starts at that size and grows for larger GIFs. An IOException
        // gives null.
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream(3 * 1024 * 1024);
        int bufferSize = 3 * 1024 * 1024;
        byte[] buffer = new byte[bufferSize];
        int len;
        // Both paths inside the loop return, so the body runs exactly once.
        while (true) {
            try {
                // read returns -1 at end of stream, which ends the loop; a zero-length read writes
                // nothing and reads again.
                while ((len = inputStream.read(buffer)) >= 0) {
                    byteBuffer.write(buffer, 0, len);
                }
            } catch (IOException e) {
                // a failed read gives null
                return null;
            }
            return byteBuffer.toByteArray();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_slider);

        context = this;
        connectionChecker = new NetworkChecker(context);
        appSettings = new PreferenceStore(context);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        LinearLayout botsliderAd = (LinearLayout) findViewById(R.id.bottomSlider);
        LinearLayout topsliderAd = (LinearLayout) findViewById(R.id.top_slider);

        // getExtras() must be non-null here, so the launching intent has to carry at least one
        // extra; a missing "position" falls back to page 0.
        titleText = getIntent().getExtras().getString("title");
        category = getIntent().getExtras().getString("cat");
        appName = getIntent().getExtras().getString("app");
        slidePosition = getIntent().getIntExtra("position", 0);
        // The list comes from another activity's static field, so that activity must have filled
        // it before launching this one.
        gifCount = ExploreGifNewActivity.wallList.size();
        gifList = ExploreGifNewActivity.wallList;

        viewPager = (ViewPager) findViewById(R.id.myviewpager);
        titleView = (TextView) findViewById(R.id.title);
        toolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Ads load only when connected; each slot also needs its own flag to equal "0" and a
        // non-empty banner code, and both slots use the same ad unit.
        if (connectionChecker.isConnected()) {
            if (appSettings.getDown().equalsIgnoreCase("0")) {
                if (!appSettings.getBannerCode().equalsIgnoreCase("")) {
                    AdView bannerAdView = new AdView(context);
                    bannerAdView.setAdSize(AdSize.BANNER);
                    bannerAdView.setAdUnitId(appSettings.getBannerCode());
                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                    bannerAdView.loadAd(adRequestBuilder.build());
                    botsliderAd.addView(bannerAdView);
                }
            }
            if (appSettings.getUp().equalsIgnoreCase("0")) {
                if (!appSettings.getBannerCode().equalsIgnoreCase("")) {
                    AdView topbannerview = new AdView(context);
                    topbannerview.setAdSize(AdSize.BANNER);
                    topbannerview.setAdUnitId(appSettings.getBannerCode());
                    AdRequest.Builder top = new AdRequest.Builder();
                    topbannerview.loadAd(top.build());
                    topsliderAd.addView(topbannerview);
                }
            }
        }
        titleView.setText(titleText);

        // The adapter gets the same shared list and is also registered below as the page-change
        // listener.
        pagerAdapter = new GifsNewCarouselPagerAdapter(SliderGifsNewActivity.this, getSupportFragmentManager(),
                ExploreGifNewActivity.wallList);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        viewPager.addOnPageChangeListener(pagerAdapter);

        // Called after setAdapter so the pager has pages to move to; for example, position 3 opens
        // on the fourth GIF.
        viewPager.setCurrentItem(slidePosition);
        // Keeps one page on each side of the current one alive, so at most three GIF pages are
        // held at once.
        viewPager.setOffscreenPageLimit(1);

        // Each button passes the index of the page on screen at the moment of the click; the task
        // reads it as position[0].
        findViewById(R.id.btn_whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing false restricts the send intent to the hard-coded package after checking
                // that it is installed.
                new WhatsAppShareTask(false).execute(viewPager.getCurrentItem());
            }
        });
        findViewById(R.id.btn_instagram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new InstagramShareTask(false).execute(viewPager.getCurrentItem());
            }
        });
        findViewById(R.id.fab_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SaveGifTask().execute(viewPager.getCurrentItem());
            }
        });
        findViewById(R.id.fab_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ShareGifTask().execute(viewPager.getCurrentItem());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_slider, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The cancel item closes the activity but still passes the event on to the superclass.
        if (item.getItemId() == R.id.action_cancle) {
            finish();
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Downloads one GIF and sends it to a fixed messaging package, or to any ACTION_SEND handler
     * when openChooser is true.
     */
    private class WhatsAppShareTask extends AsyncTask<Integer, Integer, byte[]> {
        URL imageUrl;
        Boolean openChooser;

        public WhatsAppShareTask(boolean openChooser) {
            this.openChooser = openChooser;
        }

        /**
         * Builds the URL from the list item at position[0], opens an HTTP connection and reads the
         * whole body; a malformed URL, a connection failure or a failed read each yield null.
         */
        public byte[] downloadGif(Integer... position) {
            try {
                imageUrl = new URL(gifList.get(position[0]).getImageUrl());
                HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                inputStream = conn.getInputStream();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            gifBytes = readStream(inputStream);
            return gifBytes;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the spinner is visible for the whole
            // download.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected byte[] doInBackground(Integer... integers) {
            return downloadGif(integers);
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            // Receives doInBackground's result on the UI thread, where touching views and starting
            // activities is allowed.
            shareToWhatsApp(bytes);
        }

        public void shareToWhatsApp(byte[] gifBytes) {
            // Hidden before any check, so every exit path, including the null case, leaves the
            // spinner off.
            progressBar.setVisibility(View.GONE);
            if (gifBytes == null) {
                Toast.makeText(getApplicationContext(), "Something Wrong...", Toast.LENGTH_SHORT).show();
                return;
            }
            // The file goes straight into the public Pictures folder, named from the current
            // millisecond count, e.g. 12345 gives gifImage12345.gif.
            File localGifFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            final String timeStamp = String.valueOf(System.currentTimeMillis());
            File saveImagePath = new File(localGifFile, "gifImage" + timeStamp + ".gif");

            try {
                // Creates Pictures if it is missing; its result is ignored because an existing
                // folder also returns false.
                localGifFile.mkdirs();
                FileOutputStream outputStream = new FileOutputStream(saveImagePath);
                outputStream.write(gifBytes);
                outputStream.flush();
                outputStream.close();

                Intent intent = new Intent(Intent.ACTION_SEND);
                try {
                    if (!openChooser) {
                        // getPackageInfo throws NameNotFoundException when the package is absent,
                        // so setPackage is reached only if the app is installed. Otherwise the
                        // catch shows a toast and nothing starts. With openChooser true, no
                        // check runs and any ACTION_SEND handler may receive the intent.
                        getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                        intent.setPackage("com.whatsapp");
                    }
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
                    // The authority is this app's package name plus ".fileprovider", which has to
                    // match a provider declared for this app, and getUriForFile throws
                    // IllegalArgumentException for a path the provider does not cover.
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(),
                            getApplicationContext().getPackageName() + ".fileprovider",
                            saveImagePath));
                    intent.setType("image/*");
                    // Without this read grant the receiving app could not open the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    startActivity(intent);
                } catch (PackageManager.NameNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private class InstagramShareTask extends AsyncTask<Integer, Integer, byte[]> {
        URL imageUrl;
        Boolean openChooser;

        public InstagramShareTask(boolean openChooser) {
            this.openChooser = openChooser;
        }

        /**
         * Same download steps as the other tasks: any failure yields null, and the result is also
         * stored in gifBytes.
         */
        public byte[] downloadGif(Integer... position) {

            try {
                imageUrl = new URL(gifList.get(position[0]).getImageUrl());
                HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                inputStream = conn.getInputStream();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            gifBytes = readStream(inputStream);
            return gifBytes;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected byte[] doInBackground(Integer... integers) {
            return downloadGif(integers);
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            shareToInstagram(bytes);
        }

        public void shareToInstagram(byte[] gifBytes) {
            progressBar.setVisibility(View.GONE);
            if (gifBytes == null) {
                Toast.makeText(getApplicationContext(), "Something Wrong...", Toast.LENGTH_SHORT).show();
                return;
            }
            File localGifFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            final String timeStamp = String.valueOf(System.currentTimeMillis());
            File saveImagePath = new File(localGifFile, "gifImage" + timeStamp + ".gif");

            try {

                localGifFile.mkdirs();
                FileOutputStream outputStream = new FileOutputStream(saveImagePath);
                outputStream.write(gifBytes);
                outputStream.flush();
                outputStream.close();

                Intent intent = new Intent(Intent.ACTION_SEND);
                try {
                    if (!openChooser) {
                        // As in the other share task, a missing package throws
                        // NameNotFoundException, so setPackage and startActivity are skipped and
                        // the catch shows a toast instead.
                        getPackageManager().getPackageInfo("com.instagram.android", PackageManager.GET_META_DATA);
                        intent.setPackage("com.instagram.android");
                    }
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(),
                            getApplicationContext().getPackageName() + ".fileprovider",
                            saveImagePath));
                    // Unlike the other share paths, the MIME type names GIF exactly.
                    intent.setType("image/gif");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    startActivity(intent);
                } catch (PackageManager.NameNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "Instagram not Installed", Toast.LENGTH_SHORT).show();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the current GIF and offers it to any app that handles ACTION_SEND, with no package
     * check.
     */
    private class ShareGifTask extends AsyncTask<Integer, Integer, byte[]> {
        URL imageUrl;

        /**
         * Opens the item's URL, reads the full body into memory and returns null on any URL or I/O
         * error.
         */
        public byte[] downloadGif(Integer... position) {
            try {
                imageUrl = new URL(gifList.get(position[0]).getImageUrl());
                HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                inputStream = conn.getInputStream();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            gifBytes = readStream(inputStream);
            return gifBytes;
        }

        public void reportProgress(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the background download starts and hidden again in
            // shareImage.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            reportProgress(values);
        }

        @Override
        protected byte[] doInBackground(Integer... integers) {
            return downloadGif(integers);
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            shareImage(bytes);
        }

        /**
         * A null parameter stops here with a toast; otherwise the bytes are written to a
         * timestamped file under Pictures and shared through the FileProvider URI.
         */
        public void shareImage(byte[] gifbytes) {
            progressBar.setVisibility(View.GONE);
            if (gifbytes == null) {
                Toast.makeText(getApplicationContext(), "Something Wrong...", Toast.LENGTH_SHORT).show();
                return;
            }
            File localGifFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            final String timeStamp = String.valueOf(System.currentTimeMillis());
            File saveImagePath = new File(localGifFile, "gifImage" + timeStamp + ".gif");

            try {

                FileOutputStream outputStream = new FileOutputStream(saveImagePath);
                outputStream.write(gifBytes);
                outputStream.flush();
                outputStream.close();

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(),
                        getApplicationContext().getPackageName() + ".fileprovider",
                        saveImagePath));
                shareIntent.setType("image/*");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // Sent without a package or chooser, so the system picks or asks for a handler.
                startActivity(shareIntent);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the current GIF and keeps it in a dedicated folder under Pictures without starting
     * any other app.
     */
    private class SaveGifTask extends AsyncTask<Integer, Integer, byte[]> {
        URL imageUrl;

        /**
         * Same download path as the share tasks: any failure returns null, and a success also
         * overwrites gifBytes.
         */
        public byte[] downloadGif(Integer... position) {
            try {
                imageUrl = new URL(gifList.get(position[0]).getImageUrl());
                HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                inputStream = conn.getInputStream();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            gifBytes = readStream(inputStream);
            return gifBytes;
        }

        public void reportProgress(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            reportProgress(values);
        }

        @Override
        protected byte[] doInBackground(Integer... values) {
            return downloadGif(values);
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            saveToFolder(bytes);
        }

        public void saveToFolder(byte[] gifbytes) {
            // Hidden before the null check so the spinner never stays visible, even after a failed
            // download.
            progressBar.setVisibility(View.GONE);
            if (gifbytes == null) {
                Toast.makeText(getApplicationContext(), "Something Wrong...", Toast.LENGTH_SHORT).show();
                return;
            }
            // Files go into a fixed subfolder of Pictures, so saved GIFs collect in one place,
            // e.g. gifImage12345.gif.
            File localGifFile = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "Gif for Whatsapp");
            // The folder is created before the file is opened; its result is ignored because an
            // existing folder also returns false.
            localGifFile.mkdirs();
            final String timeStamp = String.valueOf(System.currentTimeMillis());
            File saveImagePath = new File(localGifFile, "gifImage" + timeStamp + ".gif");

            try {
                FileOutputStream outputStream = new FileOutputStream(saveImagePath);
                outputStream.write(gifBytes);
                outputStream.flush();
                outputStream.close();
                // The success toast appears only after write, flush and close all succeed; an
                // IOException skips it and is only logged.
                Toast.makeText(getApplicationContext(),
                        "GIF Saved Successfully!", Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
