/*
 * Shows a swipeable carousel of images from one category and lets the user share, save or send the
 * current image. onCreate reads the tapped item and its position from the launching Intent, starts
 * an async fetch of the category list and wires the buttons. When the fetch succeeds, the pager is
 * built from the downloaded list. Each button starts its own AsyncTask with the pager's current
 * index, which is wrapped by the static count into the list. Every task shows the shared progress
 * bar before it runs and hides it when done.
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
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import galtezo.atedpho.tostatus.R;
import galtezo.atedpho.tostatus.adapter.SliderCarouselPagerAdapter;
import galtezo.atedpho.tostatus.apiclass.ApiClient;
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
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SliderActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * Filled by the fetch callback and handed to the pager adapter; wallModels below ends up
     * referencing this same list object.
     */
    List<WallModel> wallList;
    TextView titleView;
    ProgressBar progressBar;
    WallModel wall;
    Bitmap bitmap;
    private NetworkChecker networkChecker;
    private PreferenceStore settings;
    private Context context;
    ImageView whatsappButton, saveButton, shareButton;
    /**
     * Static, so these values are shared by every instance; count is the modulus the tasks use to
     * turn a pager index into a list index.
     */
    public static int currentPosition;
    public static byte[] imageBytes;
    public InputStream imageStream;
    public static int count;
    File savedFile;
    Toolbar toolbar;
    File shareFile;
    public SliderCarouselPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    /**
     * Replaced in onCreate by the list fetchWallList returns, which is wallList itself, so its
     * contents appear only once the async response has been parsed.
     */
    List<WallModel> wallModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(galtezo.atedpho.tostatus.R.layout.activity_slider);
        context = this;
        networkChecker = new NetworkChecker(context);
        settings = new PreferenceStore(context);
        wallList = new ArrayList<>();
        wallList.clear();
        progressBar = (ProgressBar) findViewById(galtezo.atedpho.tostatus.R.id.progressBar);
        LinearLayout bottoms_layout = (LinearLayout) findViewById(R.id.bottoms_Slider);
        LinearLayout top_layout = (LinearLayout) findViewById(R.id.top_s_slider);
        // The Intent must carry a WallModel under "info", because its category and count are read
        // right away, before the fetch starts.
        wall = (WallModel) getIntent().getSerializableExtra("info");
        currentPosition = getIntent().getIntExtra("position", 0);
        count = wall.getCount();
        // Returns at once with a still-empty list; the pager is attached later, from the response
        // callback.
        wallModels = fetchWallList();
        viewPager = (ViewPager) findViewById(R.id.myviewpager);
        titleView = (TextView) findViewById(R.id.title);

        //setting toolbar navigation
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

        //ADMOB view
        if (networkChecker.isConnected()) {
            if (settings.getDown().equalsIgnoreCase("0")) {
                if (!settings.getBannerCode().equalsIgnoreCase("")) {
                    AdView mAdView = new AdView(context);
                    mAdView.setAdSize(AdSize.BANNER);
                    mAdView.setAdUnitId(settings.getBannerCode());
                    AdRequest.Builder adRequest = new AdRequest.Builder();
                    mAdView.loadAd(adRequest.build());
                    bottoms_layout.addView(mAdView);
                }
            }
            if (settings.getUp().equalsIgnoreCase("0")) {
                if (!settings.getBannerCode().equalsIgnoreCase("")) {
                    AdView mAdView = new AdView(context);
                    mAdView.setAdSize(AdSize.BANNER);
                    mAdView.setAdUnitId(settings.getBannerCode());
                    AdRequest.Builder adRequest = new AdRequest.Builder();
                    mAdView.loadAd(adRequest.build());
                    top_layout.addView(mAdView);
                }
            }
        }
        titleView.setText(wall.getImageCategory() + " Wallpaper");
        viewPager.setClipToPadding(false);
        // Set margins outside of view Pager
        viewPager.setPageMargin(-(int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
                        .getDisplayMetrics()));

        whatsappButton = (ImageView) findViewById(R.id.img_whatsapp);
        saveButton = (ImageView) findViewById(R.id.img_save);
        shareButton = (ImageView) findViewById(R.id.img_share);

        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false makes the task send to one fixed app package rather than opening the
                // general share chooser.
                new WhatsAppShareTask(false).execute(new Integer[]{viewPager.getCurrentItem()});
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SaveImageTask().execute(new Integer[]{viewPager.getCurrentItem()});
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareImageTask().execute(new Integer[]{viewPager.getCurrentItem()});
            }
        });

    }

    /**
     * Downloads the current image, writes it to the public Pictures folder and shares it through a
     * FileProvider URI.
     */
    private class ShareImageTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... position) {
            String fileName = null;
            try {
                // With count 20 and pager index 23, this reads element 3. Any exception in the
                // block, including a failed decode that leaves bmp null, ends in the null result.
                URL imageurl = new URL(wallModels.get(position[0] % count).getImageUrl());
                URLConnection ucon = imageurl.openConnection();
                Bitmap bmp = BitmapFactory.decodeStream(ucon.getInputStream());
                File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                fileName = "Image" + System.currentTimeMillis() + ".jpg";
                // Kept in a field because onPostExecute needs the same File to build the content
                // URI.
                shareFile = new File(file, fileName);
                FileOutputStream fout = new FileOutputStream(shareFile);
                // Encoded as PNG whatever the file extension; the quality argument of 100 has no
                // effect for PNG.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fout);

                fout.flush();
                fout.close();
                // The second argument false grants read access to everyone, not only the owner.
                shareFile.setReadable(true, false);
                return fileName;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            if (result == null) {
                Toast.makeText(getApplicationContext(), "Something Wrong...", Toast.LENGTH_SHORT).show();
                return;
            }

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            /* uri used to send */
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileprovider", shareFile);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sendIntent.setType("image/*");
            startActivity(sendIntent);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Downloads the current image and stores it as a PNG in a fixed subfolder of the public
     * Pictures directory. It reports success with a long toast and failure with a short one.
     */
    private class SaveImageTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... position) {
            try {
                URL imageurl = new URL(wallModels.get(position[0] % count).getImageUrl());

                URLConnection ucon = imageurl.openConnection();
                bitmap = BitmapFactory.decodeStream(ucon.getInputStream());
                // Returns null when the stream does not decode to an image, so onPostExecute shows
                // the failure toast.
                if (bitmap == null) return null;


                String mPath = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES) + "/Gif for Whatsapp/";
                // The mkdirs result is ignored; when the folder already exists, the write below
                // still succeeds.
                new File(mPath).mkdirs();
                SimpleDateFormat s =
                        new SimpleDateFormat("yyyyMMdd_HH_mm_ss");
                // The timestamp has one-second resolution, so two saves in the same second share a
                // name and the second overwrites the first.
                savedFile = new File(mPath, s.format(new Date()) + "new.png");
                FileOutputStream stream = new FileOutputStream(savedFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.flush();
                stream.close();
                // Only the name is returned; onPostExecute uses it just to tell success (non-null)
                // from failure (null).
                return savedFile.getName();

            } catch (IOException e) {
                Log.e("saveImage()", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            if (result == null) {
                Toast.makeText(getApplicationContext(), "Something Wrong...", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(getApplicationContext(), "Image Saved Successfully!", Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Fetches the raw image bytes without decoding them, writes them to Downloads in
     * onPostExecute, and sends them with ACTION_SEND.
     */
    private class WhatsAppShareTask extends AsyncTask<Integer, Integer, byte[]> {
        URL imageUrl;
        Boolean autoShare;

        public WhatsAppShareTask(boolean autoShare) {
            this.autoShare = autoShare;
        }

        @Override
        protected byte[] doInBackground(Integer... position) {

            try {
                imageUrl = new URL(wallModels.get(position[0] % count).getImageUrl());
                HttpURLConnection connection = (HttpURLConnection) imageUrl
                        .openConnection();
                // The stream is left in a field so that readAllBytes can drain it outside the try
                // block.
                imageStream = connection.getInputStream();

            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            // Also stored in the static imageBytes; a read failure makes this null, which
            // onPostExecute treats as an error.
            imageBytes = SliderActivity.this.readAllBytes(imageStream);


            return imageBytes;
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            progressBar.setVisibility(View.GONE);
            if (bytes == null) {
                Toast.makeText(getApplicationContext(), "Something Wrong...", Toast.LENGTH_SHORT).show();
                return;
            }
            File path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS);
            // The file name comes from the current millisecond time, so repeated sends create
            // separate files.
            String fname = "Image" + System.currentTimeMillis() + ".Jpg";
            File file = new File(path, fname);

            try {
                path.mkdirs();
                FileOutputStream os = new FileOutputStream(file);
                os.write(bytes);
                os.flush();
                os.close();
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                if (!autoShare) {
                    // Throws NameNotFoundException when the target package is absent. The catch
                    // below then shows a toast, and no Intent is started.
                    getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                    sendIntent.setPackage("com.whatsapp");
                }
                /* uri used to send */
                Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileprovider", file);
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                sendIntent.setType("image/*");
                startActivity(sendIntent);


            } catch (IOException e) {
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                Toast.makeText(getApplicationContext(), "WhatsApp not Installed", Toast.LENGTH_SHORT)
                        .show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Enqueues a request on the Retrofit client for the current category and returns wallList at
     * once, while it is still empty. The callback runs later on the main thread, fills that list
     * and then builds the pager.
     */
    private List<WallModel> fetchWallList() {

        new ApiClient("http://gifapi.example//Android/WhatsappGif/", this);
        ApiClient.getService().getAllList(wall.getImageCategory()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    String responseString = response.body();
                    try {
                        // Every occurrence of the text null is replaced by a quoted space, so bare
                        // JSON nulls parse as the string " ". Occurrences inside other strings are
                        // replaced too.
                        if (responseString.contains("null")) {
                            responseString = responseString.replaceAll("null", "" + "\" \"" + "");
                        }

                        JSONObject main = new JSONObject(responseString);
                        String success = main.getString("status");
                        // total is read before the status check; if the key is missing, the
                        // JSONException path hides the progress bar and the pager is never built.
                        int total = main.getInt("total");
                        // matches treats its argument as a regex, so only a status of exactly
                        // "success" adds items. Any other status still calls initPager with an
                        // empty list.
                        if (success.matches("success")) {
                            JSONArray array = main.getJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {

                                JSONObject object = array.getJSONObject(i);
                                WallModel cat = new WallModel();
                                cat.setImageUrl(object.getString("url"));
                                cat.setImageCategory(object.getString("category"));
                                // Each item stores the server's total, which the next screen
                                // launch reads back as count for the modulo in the tasks.
                                cat.setCount(total);
                                wallList.add(cat);
                            }
                        }

                        progressBar.setVisibility(View.GONE);
                        initPager();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                    }

                } else {

                    progressBar.setVisibility(View.GONE);

                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                progressBar.setVisibility(View.GONE);
            }

        });


        return wallList;
    }

    /**
     * Drains the stream into memory and returns the bytes, or null if any read throws.
     */
    public byte[] readAllBytes(InputStream inputStream) {
        // Used both as the starting capacity of the output buffer and as the size of each read
        // chunk.
        final int bufLen = 9145728;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(bufLen);
        byte[] buf = new byte[bufLen];

        // The outer loop runs only once, because both the catch and the final statement return.
        while (true) {
            try {
                int readLen;
                // read returns -1 at the end of the stream, which stops the loop; a zero-length
                // read just writes nothing.
                while ((readLen = inputStream.read(buf)) >= 0)
                    outputStream.write(buf, 0, readLen);
            } catch (IOException e) {
                // a failed read gives null
                return null;
            }
            return outputStream.toByteArray();
        }
    }


    /**
     * Called only after a parsed successful response, so wallList already holds the fetched items.
     */
    public void initPager() {
        pagerAdapter = new SliderCarouselPagerAdapter(this, getSupportFragmentManager(), wallList);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        // The adapter also listens for page changes, so it is told each time the user swipes.
        viewPager.addOnPageChangeListener(pagerAdapter);
        // Jumps to the position passed in the Intent; positions beyond the adapter's range are
        // clamped by ViewPager.
        viewPager.setCurrentItem(currentPosition);
        // Keeps three pages on each side alive, so nearby swipes do not recreate their fragments.
        viewPager.setOffscreenPageLimit(3);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(galtezo.atedpho.tostatus.R.menu.menu_slider, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();


        //noinspection SimplifiableIfStatement
        if (id == R.id.action_cancle) {
            // The call still falls through to super, which receives the same item after finish().
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
