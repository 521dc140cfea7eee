/*
 * Shows a swipeable pager of status images from the list held by StatusActivity, opens at the page
 * index passed in the launching intent, and lets the user save or share the image on the current
 * page. onCreate reads the intent extras, may add banner ads, connects the pager to its adapter
 * and wires four buttons. Each button starts an AsyncTask with the pager's current index. Each
 * task shows the shared progress bar, downloads that entry's image URL on a worker thread, and
 * hides the bar on the UI thread before it writes or sends the result. The save and generic share
 * tasks decode the image and re-encode it as PNG, while the two app-targeted tasks copy the raw
 * bytes through readBytes and pass the file on as a FileProvider URI.
 */
package galtezo.atedpho.tostatus.gifactivity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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
import galtezo.atedpho.tostatus.adapter.StatusCarouselPagerAdapter;
import galtezo.atedpho.tostatus.util.NetworkChecker;
import galtezo.atedpho.tostatus.models.WallModel;
import galtezo.atedpho.tostatus.viewclass.PreferenceStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The public static fields are shared by every instance of this activity and can be read from
 * other classes; each onCreate overwrites them.
 */
public class StatusSliderActivity extends AppCompatActivity {

    public static ViewPager viewPager;
    File file2, shareFile;
    Bitmap bitmap;
    public static StatusCarouselPagerAdapter adapter;
    /**
     * onCreate replaces this list with the same list object StatusActivity holds, so pager indexes
     * line up with it only while that list stays unchanged.
     */
    List<WallModel> wallModels = new ArrayList<>();
    public static String title, catId, appId;
    public static TextView titleView;
    /**
     * position is the starting page from the intent, 0 when the extra is absent; count records the
     * list size at onCreate time.
     */
    public static int position, count;
    private PreferenceStore preferenceStore;
    private NetworkChecker networkChecker;
    private Context context;
    /**
     * Holds the connection stream that the WhatsApp or Instagram share task opens just before
     * readBytes consumes it.
     */
    public InputStream inputStream;
    /**
     * Keeps the byte array from the most recent WhatsApp or Instagram download.
     */
    public static byte[] imageBytes;
    Toolbar toolbar;
    public static ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_slider);

        // The activity itself is the context, and the network checker and preference store are
        // built from it before the ad and pager setup reads them.
        context = this;
        networkChecker = new NetworkChecker(context);
        preferenceStore = new PreferenceStore(context);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        LinearLayout bottomAdLayout = (LinearLayout) findViewById(R.id.bottomSlider);
        LinearLayout topAdLayout = (LinearLayout) findViewById(R.id.top_slider);

        // getExtras() has to return a bundle, so the launching intent must carry extras; an absent
        // "title", "cat" or "app" key yields a null string.
        title = getIntent().getExtras().getString("title");
        catId = getIntent().getExtras().getString("cat");
        appId = getIntent().getExtras().getString("app");
        position = getIntent().getIntExtra("position", 0);
        // StatusActivity's static list must be filled before this activity starts; an empty list
        // gives count 0 and a pager with no pages.
        count = StatusActivity.wallModels.size();

        wallModels = StatusActivity.wallModels;

        viewPager = (ViewPager) findViewById(R.id.myviewpager);
        titleView = (TextView) findViewById(R.id.title);
        toolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's navigation icon acts the same as the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Ads are tried only when the network check passes, and each slot is filled only when its
        // PreferenceStore flag equals "0" (ignoring case) and a banner unit id is stored. Both
        // slots use the same unit id, so with both flags at "0" two separate AdView instances load
        // it, one at the bottom and one at the top.
        if (networkChecker.isConnected()) {
            if (preferenceStore.getDown().equalsIgnoreCase("0") && !preferenceStore.getBannerCode().equalsIgnoreCase("")) {

                AdView adView = new AdView(context);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(preferenceStore.getBannerCode());
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                bottomAdLayout.addView(adView);
            }
            if (preferenceStore.getUp().equalsIgnoreCase("0") && !preferenceStore.getBannerCode().equalsIgnoreCase("")) {

                AdView adView = new AdView(context);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(preferenceStore.getBannerCode());
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                topAdLayout.addView(adView);
            }
        }

        titleView.setText(title);

        // setAdapter runs before setCurrentItem so the requested index exists in the pager; the
        // adapter also receives page change events.
        adapter = new StatusCarouselPagerAdapter(this, getSupportFragmentManager(), StatusActivity.wallModels);
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        viewPager.addOnPageChangeListener(adapter);
        viewPager.setCurrentItem(position);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setClipToPadding(false);
        // A negative margin makes neighbouring pages overlap by 40 dp, and setClipToPadding(false)
        // lets pages draw into the padding. applyDimension converts dp to pixels for this screen:
        // at density 2.0 it gives 80.0, which is cast to 80 and passed as -80.
        viewPager.setPageMargin(-(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()));

        //Share With WhatsApp
        findViewById(R.id.btn_whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // false makes the task pin the intent to one package instead of leaving the choice
                // to the system.
                new WhatsAppShareTask(false).execute(viewPager.getCurrentItem());
            }
        });

        //Share With instagram
        findViewById(R.id.btn_instagram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new InstagramShareTask(false).execute(viewPager.getCurrentItem());
            }
        });

        findViewById(R.id.fab_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SaveImageTask().execute(viewPager.getCurrentItem());
            }
        });

        findViewById(R.id.fab_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ShareImageTask().execute(viewPager.getCurrentItem());
            }
        });
    }

    /**
     * Returning true makes the inflated menu visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_slider, menu);
        return true;
    }

    /**
     * The cancel item ends the activity, and every item, including home, still falls through to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_cancle) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    //Save Image....
    private class SaveImageTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Runs on a worker thread with the page index in objects[0]. It decodes the image into the
         * bitmap field and returns the saved file's name, or null when decoding yields no bitmap
         * or an IOException occurs.
         */
        @Override
        protected String doInBackground(Object[] objects) {
            try {
                URL url = new URL(wallModels.get((Integer) objects[0]).getImageUrl());
                bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                if (bitmap == null) return null;

                // The folder sits under the shared Pictures directory. The result of mkdirs is
                // ignored because it is false when the folder already exists, and a real failure
                // shows up when the FileOutputStream is opened.
                File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Gif for Whatsapp");
                // create the target directory
                root.mkdirs();

                // Names have one-second resolution, so two saves in the same second share a name
                // and the second write replaces the first file.
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HH_mm_ss");
                String currentDateandTime = df.format(new Date());

                // create a File object for the output file
                file2 = new File(root, "StatusImage" + currentDateandTime + ".png");
                FileOutputStream out = new FileOutputStream(file2);

                // Compress into png format image from 0% - 100%
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                // PNG is lossless, so the quality argument of 100 does not change the output.
                out.flush();
                out.close();
                return file2.getName();

            } catch (IOException e) {
                Log.e("saveImage()", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            progressBar.setVisibility(View.GONE);
            // A null result covers both an undecodable image and an I/O failure.
            if (o == null) {
                Toast.makeText(getApplicationContext(), "Something Wrong...", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(getApplicationContext(), "Image Saved Successfully!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Downloads the current page's image into the public Downloads folder, then sends it with a
     * plain ACTION_SEND so the system resolves the receiving app.
     */
    private class ShareImageTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Every Exception is caught, so a failed download, an unwritable folder or a null bitmap
         * from decodeStream all end in a null result and the error toast.
         */
        @Override
        protected String doInBackground(Object[] objects) {
            try {
                URL url = new URL(wallModels.get((Integer) objects[0]).getImageUrl());
                Bitmap myBitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());

                // create a File object for the output file
                shareFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Image" + System.currentTimeMillis() + ".jpg");
                FileOutputStream fileOutputStream = new FileOutputStream(shareFile);

                // Compress into png format image from 0% - 100%
                myBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                // With ownerOnly set to false, the file becomes readable by all users, not only
                // its owner.
                shareFile.setReadable(true, false);
                return shareFile.getName();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            progressBar.setVisibility(View.GONE);
            if (o == null) {
                Toast.makeText(getApplicationContext(), "Something Wrong...", Toast.LENGTH_SHORT).show();
                return;
            }

            Intent share = new Intent(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
            // shareFile is the field this task's doInBackground set. The authority is the package
            // name plus ".fileprovider" and must match the provider this app declares.
            Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),
                    getApplicationContext().getPackageName() + ".fileprovider",
                    shareFile);
            share.putExtra(Intent.EXTRA_STREAM, photoURI);
            share.setType("image/*");
            startActivity(share);
        }
    }

    /**
     * Keeps the downloaded bytes as they are instead of decoding them, writes them to Pictures in
     * onPostExecute, and sends the file to a single app.
     */
    private class WhatsAppShareTask extends AsyncTask<Integer, Integer, byte[]> {
        URL url;
        /**
         * When false, onPostExecute first checks that package com.whatsapp is installed and pins
         * the intent to it; when true, the intent gets no package.
         */
        Boolean openChooser;

        public WhatsAppShareTask(boolean openChooser) {
            this.openChooser = openChooser;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Opens the connection and reads the whole body. URL and connection errors return null at
         * once, and readBytes returns null when a read fails, so null here always means the
         * download failed.
         */
        @Override
        protected byte[] doInBackground(Integer... params) {
            try {
                url = new URL(wallModels.get(params[0]).getImageUrl());
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                inputStream = connection.getInputStream();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            imageBytes = readBytes(inputStream);
            return imageBytes;
        }

        @Override
        protected void onPostExecute(byte[] s) {
            progressBar.setVisibility(View.GONE);
            if (s == null) {
                Toast.makeText(getApplicationContext(), "Something Wrong...", Toast.LENGTH_SHORT).show();
                return;
            }

            // The name uses System.currentTimeMillis(), and the file is written on the UI thread
            // before the package check, so it stays on disk even when the target app is missing.
            File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "StatusImage" + System.currentTimeMillis() + ".png");
            try {
                File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

                path.mkdirs();
                OutputStream os = new FileOutputStream(f);
                os.write(s);
                os.flush();
                os.close();

                Intent whatsAppIntent = new Intent(Intent.ACTION_SEND);
                if (!openChooser) {
                    // getPackageInfo throws NameNotFoundException for an absent package, which
                    // skips setPackage and startActivity and shows the not-installed toast.
                    getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                    whatsAppIntent.setPackage("com.whatsapp");
                }
                whatsAppIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
                Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),
                        getApplicationContext().getPackageName() + ".fileprovider",
                        f);
                whatsAppIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                whatsAppIntent.setType("image/*");
                // The flag gives the receiving app read access to the content URI.
                whatsAppIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(whatsAppIntent);

            } catch (IOException e) {
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                Toast.makeText(getApplicationContext(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Copies the stream into memory one chunk at a time until read returns -1, then returns all
     * the bytes collected. An IOException at any point drops the partial data and returns null.
     * The outer loop ends on its first pass because both paths return. For example, a
     * 5,000,000-byte body takes at least two reads, since each read fills at most 3,145,728 bytes.
     */
    public byte[] readBytes(InputStream inputStream) {
        //Setting byteBuffer for 3 mb
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream(3145728);
        //define the size of bytes
        byte[] buffer = new byte[3145728];

        int len;
        while (true) {
            try {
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

    /**
     * Follows the same download-and-send steps as the WhatsApp task, but saves under a timestamped
     * "Image" name with a .jpg extension and targets com.instagram.android when openChooser is
     * false.
     */
    private class InstagramShareTask extends AsyncTask<Integer, Integer, byte[]> {
        URL url;
        Boolean openChooser;

        public InstagramShareTask(boolean openChooser) {
            this.openChooser = openChooser;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Sets the inputStream and imageBytes fields the same way the WhatsApp task does, so
         * whichever task runs last owns them.
         */
        @Override
        protected byte[] doInBackground(Integer... params) {
            try {
                url = new URL(wallModels.get(params[0]).getImageUrl());
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                inputStream = connection.getInputStream();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            imageBytes = readBytes(inputStream);
            return imageBytes;
        }

        @Override
        protected void onPostExecute(byte[] s) {
            progressBar.setVisibility(View.GONE);
            if (s == null) {
                Toast.makeText(getApplicationContext(), "Something Wrong...", Toast.LENGTH_SHORT).show();
                return;
            }

            // The raw downloaded bytes are written as they are, so the file's contents match what
            // the server sent whatever its extension.
            File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Image" + System.currentTimeMillis() + ".jpg");
            try {
                File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

                path.mkdirs();
                OutputStream os = new FileOutputStream(f);
                os.write(s);
                os.flush();
                os.close();

                Intent instagramIntent = new Intent(Intent.ACTION_SEND);
                if (!openChooser) {
                    // An absent package throws NameNotFoundException, which skips the share and
                    // shows the not-installed toast.
                    getPackageManager().getPackageInfo("com.instagram.android", PackageManager.GET_META_DATA);
                    instagramIntent.setPackage("com.instagram.android");
                }
                instagramIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
                Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),
                        getApplicationContext().getPackageName() + ".fileprovider",
                        f);
                instagramIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                instagramIntent.setType("image/*");
                startActivity(instagramIntent);

            } catch (IOException e) {
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                Toast.makeText(getApplicationContext(), "Instagram not Installed", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
