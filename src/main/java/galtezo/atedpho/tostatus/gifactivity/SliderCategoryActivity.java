/*
 * Shows a swipeable carousel of the images held in ExploreCategoryActivity.wallList, opened at the
 * page passed in the intent, with up to two banner ads above and below it. Four buttons each start
 * a background task for the current page. Two tasks download the raw bytes through readStream and
 * send them to a named app, one decodes the image and saves it as a PNG, and one decodes it and
 * offers it to any app. Each task shows progressBar in onPreExecute and hides it when its result
 * arrives. A null result shows "Something Wrong...", and the tasks pass files and bytes between
 * their steps through activity fields.
 */
package galtezo.atedpho.tostatus.gifactivity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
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
import galtezo.atedpho.tostatus.adapter.CategoryCarouselPagerAdapter;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SliderCategoryActivity extends android.support.v7.app.AppCompatActivity {

    public static ViewPager viewPager;
    Toolbar toolbar;
    public static ProgressBar progressBar;
    public static TextView titleView;
    public static String title;
    public static String category;
    public static String appName;
    public static int initialPosition;
    /**
     * onCreate replaces this with the same list object as ExploreCategoryActivity.wallList, so the
     * tasks index exactly the list the adapter pages through.
     */
    List<WallModel> wallModels = new ArrayList<>();
    public static CategoryCarouselPagerAdapter pagerAdapter;
    /**
     * Set once from the list size in onCreate and not updated anywhere in this class.
     */
    public static int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_slider);
        // context, network and adSettings must be set here, before the ad block below reads them.
        context = this;
        network = new NetworkChecker(context);
        adSettings = new PreferenceStore(context);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        LinearLayout bottom_layout = (LinearLayout) findViewById(R.id.bottomSlider);
        LinearLayout top_layout = (LinearLayout) findViewById(R.id.top_slider);
        // getExtras() must not be null, because "title", "cat" and "app" are read through
        // it. Only "position" has a fallback, which is 0.
        title = getIntent().getExtras().getString("title");
        category = getIntent().getExtras().getString("cat");
        appName = getIntent().getExtras().getString("app");
        initialPosition = getIntent().getIntExtra("position", 0);
        // wallList is read statically, so it must be filled before this activity starts; a null
        // list throws here.
        count = ExploreCategoryActivity.wallList.size();
        wallModels = ExploreCategoryActivity.wallList;
        viewPager = (ViewPager) findViewById(R.id.myviewpager);
        titleView = (TextView) findViewById(R.id.title);
        toolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Banners are added only while connected and only when the banner code is non-empty. The
        // bottom one depends on getDown and the top one on getUp, each compared with "0" ignoring
        // case, and both use the same ad unit id.
        if (network.isConnected()) {
            if (adSettings.getDown().equalsIgnoreCase("0") && !adSettings.getBannerCode().equalsIgnoreCase("")) {
                AdView adView2 = new AdView(context);
                adView2.setAdSize(AdSize.BANNER);
                adView2.setAdUnitId(adSettings.getBannerCode());
                AdRequest.Builder adRequestBuilder2 = new AdRequest.Builder();
                adView2.loadAd(adRequestBuilder2.build());
                bottom_layout.addView(adView2);
            }
            if (adSettings.getUp().equalsIgnoreCase("0") && !adSettings.getBannerCode().equalsIgnoreCase("")) {
                AdView adView = new AdView(context);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(adSettings.getBannerCode());
                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                adView.loadAd((adRequestBuilder.build()));
                top_layout.addView(adView);
            }
        }
        titleView.setText(title);
        // The adapter gets the same wallList, and registering it as a page change listener lets it
        // react to swipes.
        pagerAdapter = new CategoryCarouselPagerAdapter(this, getSupportFragmentManager(), ExploreCategoryActivity.wallList);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        viewPager.addOnPageChangeListener(pagerAdapter);
        // This must follow setAdapter, since ViewPager cannot select a page without an adapter; it
        // clamps an out-of-range position into the list's range.
        viewPager.setCurrentItem(initialPosition);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setClipToPadding(false);
        // applyDimension turns 40 dp into pixels for this screen: at density 2.0 that is 80 px,
        // giving a page margin of -80.
        int dpValue = 40;
        // negative margin lets neighbouring pages overlap the current one
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
        viewPager.setPageMargin(-margin);

        // Each button passes the current page index as the only element of the task's params,
        // which the task then reads as position[0].
        findViewById(R.id.btn_whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new WhatsAppShareTask(false).execute(new Integer[]{viewPager.getCurrentItem()});
            }
        });

        findViewById(R.id.btn_instagram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new InstagramShareTask(false).execute(new Integer[]{viewPager.getCurrentItem()});
            }
        });

        findViewById(R.id.fab_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SaveBitmapTask().execute(new Integer[]{viewPager.getCurrentItem()});
            }
        });

        findViewById(R.id.fab_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ShareBitmapTask().execute(new Integer[]{viewPager.getCurrentItem()});
            }
        });

    }


    /**
     * Downloads the current image as raw bytes in the background, writes them to the Pictures
     * directory on the main thread, then sends the file to WhatsApp, or to any app when chooser is
     * true.
     */
    private class WhatsAppShareTask extends AsyncTask<Integer, Integer, byte[]> {
        URL imageUrl;
        Boolean chooser;

        public WhatsAppShareTask(boolean ischooser) {
            chooser = ischooser;
        }

        /**
         * Runs on the background thread. A bad URL or a failed connect returns null, which
         * onPostExecute hands to shareToWhatsApp as its failure case.
         */
        public byte[] fetchImage(Integer... position) {
            try {
                imageUrl = new URL(wallModels.get(position[0]).getImageUrl());
                HttpURLConnection connection = (HttpURLConnection) imageUrl
                        .openConnection();
                inputStream = connection.getInputStream();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            // readStream returns null if a read fails, so a download that breaks mid-way also ends
            // as the failure toast.
            imageBytes = readStream(inputStream);
            return imageBytes;
        }

        @Override
        protected byte[] doInBackground(Integer... params) {
            return fetchImage(params);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }


        @Override
        public void onPostExecute(byte[] bytes) {
            shareToWhatsApp(bytes);
        }

        /**
         * Runs on the main thread; the progress bar is hidden first so it disappears on every
         * path, including failures.
         */
        public void shareToWhatsApp(byte[] imageBytes) {

            progressBar.setVisibility(View.GONE);
            if (imageBytes == null) {
                Toast.makeText(getApplicationContext(), "Something Wrong...", Toast.LENGTH_SHORT).show();
                return;
            }
            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // A millisecond timestamp keeps successive shares from reusing a file name.
            String fileName = "DP" + System.currentTimeMillis() + ".png";
            File file = new File(folder, fileName);
            try {
                folder.mkdirs();
                FileOutputStream outputStream = new FileOutputStream(file);
                outputStream.write(imageBytes);
                outputStream.flush();
                outputStream.close();

                Intent intent = new Intent(Intent.ACTION_SEND);

                // getPackageInfo throws NameNotFoundException when WhatsApp is absent, so
                // setPackage is skipped and the catch shows the toast; the image file has already
                // been written by then. The click listener always passes false.
                if (!chooser) {
                    getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                    intent.setPackage("com.whatsapp");
                }

                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
                // The authority, package name plus ".fileprovider", must match a provider declared
                // for this app, and the file must lie in a path it exposes; otherwise
                // getUriForFile throws IllegalArgumentException, which neither catch handles.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileprovider",file));
                intent.setType("image/*");
                // This flag lets the receiving app open the content URI without holding storage
                // permission itself.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {

                Toast.makeText(getApplicationContext(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
            }


        }
    }

    /**
     * Follows the same download, write and send steps as WhatsAppShareTask, but names the file
     * with .jpg and targets the Instagram package.
     */
    private class InstagramShareTask extends AsyncTask<Integer, Integer, byte[]> {
        URL imageUrl;
        Boolean chooser;

        public InstagramShareTask(boolean ischooser) {
            chooser = ischooser;
        }

        public byte[] fetchImage(Integer... position) {
            try {

                imageUrl = new URL(wallModels.get(position[0]).getImageUrl());
                HttpURLConnection connection = (HttpURLConnection) imageUrl
                        .openConnection();
                inputStream = connection.getInputStream();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            imageBytes = readStream(inputStream);
            return imageBytes;
        }

        @Override
        protected byte[] doInBackground(Integer... params) {
            return fetchImage(params);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }


        @Override
        public void onPostExecute(byte[] bytes) {
            shareToInstagram(bytes);
        }

        public void shareToInstagram(byte[] imageBytes) {

            progressBar.setVisibility(View.GONE);
            if (imageBytes == null) {
                Toast.makeText(getApplicationContext(), "Something Wrong...", Toast.LENGTH_SHORT).show();
                return;
            }

            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            String fileName = "Image" + System.currentTimeMillis() + ".jpg";
            File file = new File(folder, fileName);
            try {
                folder.mkdirs();
                FileOutputStream outputStream = new FileOutputStream(file);
                outputStream.write(imageBytes);
                outputStream.flush();
                outputStream.close();

                Intent intent = new Intent(Intent.ACTION_SEND);
                if (!chooser) {
                    // Throws NameNotFoundException when Instagram is absent, which skips to the
                    // "Instagram not Installed" toast.
                    getPackageManager().getPackageInfo("com.instagram.android", PackageManager.GET_META_DATA);
                    intent.setPackage("com.instagram.android");
                }
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileprovider",file));
                intent.setType("image/*");
                startActivity(intent);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {


                Toast.makeText(getApplicationContext(), "Instagram not Installed", Toast.LENGTH_SHORT).show();
            }


        }
    }

    /**
     * Both share tasks write these fields; imageBytes is static, so it keeps the most recent
     * download across instances.
     */
    public InputStream inputStream;
    public static byte[] imageBytes;

    /**
     * Drains the stream into memory and returns every byte read, or null if any read throws.
     */
    public byte[] readStream(InputStream inputStream) {
        // 1024 * 3072 = 3,145,728 bytes is both the starting capacity and the chunk size; larger
        // images make the output stream grow.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(1024 * 3072);
        byte[] buffer = new byte[1024 * 3072];
        while (true) {
            try {
                int bytesRead = 0;
                // read returns -1 only at end of stream, and zero-length reads write nothing. The
                // bytes are returned only once end of stream is reached.
                while ((bytesRead = inputStream.read(buffer)) >= 0) {
                    bos.write(buffer, 0, bytesRead);
                }
            } catch (IOException e) {
                // a failed read gives null
                return null;
            }
            return (bos.toByteArray());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_slider, menu);
        return true;
    }

    Bitmap bitmap;
    File savedImageFile;
    private NetworkChecker network;
    private PreferenceStore adSettings;
    private Context context;

    /**
     * A raw AsyncTask that decodes the current image and saves it as a PNG in a "Gif for Whatsapp"
     * folder under Pictures, reporting the outcome by toast.
     */
    private class SaveBitmapTask extends AsyncTask {
        public String downloadAndSaveToFolder(Integer... position) {

            try {
                URL url = new URL(wallModels.get(position[0]).getImageUrl());
                // decodeStream gives null when the data is not a decodable image, which ends the
                // save with null before any folder or file is made.
                bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                if (bitmap == null) return null;
                File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Gif for Whatsapp");
                folder.mkdirs();
                // The name has second precision, so the pattern gives names like "Gif" plus year,
                // month, day, hour, minute and second, then ".png".
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HH_mm_ss");
                String formattedDate = dateFormat.format(new Date());
                String fileName = "Gif" + formattedDate + ".png";
                savedImageFile = new File(folder, fileName);
                FileOutputStream out = new FileOutputStream(savedImageFile);
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                return fileName;
            } catch (IOException e) {
            }
            // Reached only when the download, decode or write failed: onSaveComplete then shows
            // "Something Wrong..." instead of its success toast.
            return null;
        }

        /**
         * Called from onPostExecute on the main thread with the saved file name, or null on
         * failure.
         */
        public void onSaveComplete(String content) {
            super.onPostExecute(content);
            progressBar.setVisibility(View.GONE);
            if (content == null) {
                Toast.makeText(getApplicationContext(), "Something Wrong...", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(getApplicationContext(), "Image Saved Successfully!", Toast.LENGTH_LONG).show();

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }


        @Override
        protected Object doInBackground(Object[] params) {

            // The cast succeeds because each click passes an Integer[] to execute, and varargs
            // hands that array through unchanged as params.
            return downloadAndSaveToFolder((Integer[]) params);
        }


        @Override
        protected void onPostExecute(Object o) {
            onSaveComplete((String) o);
        }
    }


    File shareFile;

    /**
     * A raw AsyncTask that decodes the current image, writes it to the Downloads directory, then
     * opens a share intent for it with no target package.
     */
    private class ShareBitmapTask extends AsyncTask {

        public String downloadAndSave(Integer... position) {
            try {
                URL url = new URL(wallModels.get(position[0]).getImageUrl());
                // If decoding fails, myBitmap is null and compress throws NullPointerException;
                // the Exception catch turns that into a null result.
                Bitmap myBitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                shareFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Image" + System.currentTimeMillis() + ".jpg");
                FileOutputStream outputStream = new FileOutputStream(shareFile);
                myBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
                // Passing false for ownerOnly makes the file readable by every user, not just its
                // owner.
                shareFile.setReadable(true, false);
                // The name only marks success; shareImage uses the shareFile field itself to build
                // the URI.
                return shareFile.getName();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public void shareImage(String content) {
            super.onPostExecute(content);
            progressBar.setVisibility(View.GONE);
            if (content == null) {
                Toast.makeText(getApplicationContext(), "Something Wrong...", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileprovider",shareFile));
            intent.setType("image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }


        @Override
        protected Object doInBackground(Object[] params) {

            return downloadAndSave((Integer[]) params);
        }


        @Override
        protected void onPostExecute(Object o) {
            shareImage((String) o);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The cancel item closes the activity, and the event is still passed on to the superclass
        // afterwards.
        if (id == R.id.action_cancle) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
