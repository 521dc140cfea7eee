/*
 * Shows a swipeable carousel of the items in one category and lets the user save or share the item
 * on screen. onCreate reads the chosen model and start position from the launching intent and
 * starts an asynchronous request for that category. It also wires the toolbar, optional banner ads
 * and four buttons. The request's callback parses the JSON into loadedModels and only then builds
 * the pager through setupViewPager. Each button starts an AsyncTask that downloads the current
 * item by page index modulo count, either as raw bytes or as a decoded bitmap depending on the
 * category name, writes it to external storage, then shows a toast or sends an ACTION_SEND intent
 * with a FileProvider URI. The tasks share the progress bar and the fields gifBytes, gifStream,
 * bitmap, savedImage and shareFile.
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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
import galtezo.atedpho.tostatus.adapter.GifsCarouselPagerAdapter;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import retrofit2.Call;
import retrofit2.Response;

public class SliderGIFsActivity extends AppCompatActivity {

    /**
     * Static holder of the last downloaded bytes. Every byte-download task stores its result here,
     * and ShareGifTask and SaveGifTask write this field rather than their own parameter, so it
     * must still hold the current download when their onPostExecute runs.
     */
    public static byte[] gifBytes;
    /**
     * Pager index to open on, read from the intent's position extra with 0 as default and applied
     * in setupViewPager.
     */
    public static int startPosition;
    /**
     * Divisor for the page index in every task, taken from the selected model's count, so it has
     * to be nonzero before any button is pressed.
     */
    public static int count;
    /**
     * Set by a byte task's doInBackground and read straight after by readStream on the same
     * background thread.
     */
    public InputStream gifStream;
    /**
     * Replaced in onCreate by the list fetchGifList returns, which is the loadedModels object
     * itself, so the tasks index into the items the response callback adds.
     */
    List<WallModel> gifList = new ArrayList<WallModel>();
    Bitmap bitmap;
    TextView titleView;
    WallModel selectedModel;
    ProgressBar progressBar;
    /**
     * Created in onCreate before fetchGifList runs, because the response callback appends to it.
     */
    List<WallModel> loadedModels;
    File savedImage;
    /**
     * Set by ShareImageTask in the background and read in its onPostExecute to build the share
     * URI.
     */
    File shareFile;
    private Context context;
    private PreferenceStore settings;
    private NetworkChecker connectionDetector;
    Toolbar toolbar;


    /**
     * Starts an asynchronous request for the selected model's category and returns loadedModels at
     * once, so the caller gets the list while it is still empty. The callback fills it later.
     * Every outcome of the callback hides the progress bar, but only a body that parses reaches
     * setupViewPager.
     */
    private List<WallModel> fetchGifList() {


        // The new instance is not kept; the service is reached through the static getService
        // below.
        new ApiClient("http://api.example//Android/WhatsappGif/", this);

        retrofit2.Call<String> userResult = ApiClient.getService().getAllList(selectedModel.getImageCategory());
        userResult.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Only 2xx responses are parsed; any other status just hides the progress bar and
                // never builds the pager.
                if (response.isSuccessful()) {

                    String strJson = response.body();

                    try {
                        // Every occurrence of the text null, including inside other values,
                        // becomes a quoted space, so JSON nulls reach the parser as strings. For
                        // example "url":null turns into "url":" " and getString then returns a
                        // single space instead of throwing.
                        if (strJson.contains("null")) {
                            strJson = strJson.replaceAll("null", "\" \"");
                        }

                        JSONObject jobj = new JSONObject(strJson);

                        new JSONTokener(strJson).nextValue();
                        String status = jobj.getString("status");
                        // total is copied into every parsed model as its count; a missing key
                        // throws JSONException, which lands in the catch and skips the pager.
                        int total = jobj.getInt("total");

                        // matches tests the whole string as a regex, so only exactly success
                        // passes. Otherwise no items are added, but the pager is still built over
                        // the empty list.
                        if (status.matches("success")) {
                            JSONArray jsonArray = jobj.getJSONArray("data");
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jsonMoDelObject = jsonArray.getJSONObject(j);

                                WallModel listModel = new WallModel();

                                listModel.setImageUrl(jsonMoDelObject.getString("url"));
                                listModel.setImageCategory(jsonMoDelObject.getString("category"));
                                listModel.setCount(total);

                                // Appends rather than replaces, so the list grows by one model per
                                // array entry, in response order.
                                loadedModels.add(listModel);


                            }


                        }

                        progressBar.setVisibility(View.GONE);
                        // Retrofit delivers this callback on the main thread after onCreate has
                        // returned, which is why viewPager, assigned in onCreate after the
                        // fetchGifList call, is already set here.
                        setupViewPager();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // On a parse error the progress bar is hidden and the pager is never
                        // created.
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network failures also leave the pager unset; the user gets no message.
                progressBar.setVisibility(View.GONE);
            }
        });

        // Returns the same list object the callback will fill, not a copy.
        return loadedModels;
    }


    /**
     * Copies the stream into memory by reading chunks into data until read returns -1, then
     * returns all the bytes as one array. The outer loop body runs once, since both branches
     * return. An IOException partway through discards what was already read and gives null.
     */
    public byte[] readStream(InputStream inputStream) {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream(9145728);

        int nRead;
        byte[] data = new byte[9145728];

        while (true) {
            try {
                while ((nRead = inputStream.read(data)) >= 0) {
                    byteBuffer.write(data, 0, nRead);
                }
            } catch (IOException e) {
                // a failed read gives null
                return null;
            }
            return byteBuffer.toByteArray();
        }

    }

    /**
     * Builds the adapter over loadedModels, registers it as a page-change listener and moves to
     * startPosition. In this class it is called only from the response callback.
     */
    public void setupViewPager() {
        adapter = new GifsCarouselPagerAdapter(this, getSupportFragmentManager(), loadedModels);
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        viewPager.addOnPageChangeListener(adapter);
        viewPager.setCurrentItem(startPosition);
        // Keeps up to six pages on each side of the current one alive instead of recreating them
        // while swiping.
        viewPager.setOffscreenPageLimit(6);


    }

    public ViewPager viewPager;
    public GifsCarouselPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_slider);
        context = this;
        connectionDetector = new NetworkChecker(context);
        settings = new PreferenceStore(context);
        loadedModels = new ArrayList<WallModel>();
        loadedModels.clear();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        LinearLayout mBottomslider = (LinearLayout) findViewById(R.id.bottomSlider);
        LinearLayout mTopslider = (LinearLayout) findViewById(R.id.top_slider);

        // The launching intent must carry a serializable WallModel under info; its category drives
        // the request, the title and the save and share branch.
        selectedModel = (WallModel) getIntent().getSerializableExtra("info");
        startPosition = getIntent().getIntExtra("position", 0);
        count = selectedModel.getCount();


        // From here on, gifList and loadedModels name the same list.
        gifList = fetchGifList();
        viewPager = (ViewPager) findViewById(R.id.myviewpager);
        titleView = (TextView) findViewById(R.id.title);
        toolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        // The action bar title is left empty because the category is shown in titleView instead.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's up arrow acts like the back button.
                onBackPressed();
            }
        });


        // Banners are added only when online. The bottom and top slots each need their own flag
        // equal to 0 and a non-empty banner code. With both flags at 0, two separate AdViews use
        // the same unit id.
        if (connectionDetector.isConnected()) {
            if (settings.getDown().equalsIgnoreCase("0")) {
                if (!settings.getBannerCode().equalsIgnoreCase("")) {
                    AdView adView_banner = new AdView(context);
                    adView_banner.setAdSize(AdSize.BANNER);
                    adView_banner.setAdUnitId(settings.getBannerCode());

                    AdRequest.Builder adRequest_banner = new AdRequest.Builder();
                    adView_banner.loadAd(adRequest_banner.build());
                    mBottomslider.addView(adView_banner);
                }
            }


            if (settings.getUp().equalsIgnoreCase("0")) {
                if (!settings.getBannerCode().equalsIgnoreCase("")) {
                    AdView adView_banner = new AdView(context);
                    adView_banner.setAdSize(AdSize.BANNER);
                    adView_banner.setAdUnitId(settings.getBannerCode());

                    AdRequest.Builder adRequest_banner = new AdRequest.Builder();
                    adView_banner.loadAd(adRequest_banner.build());
                    mTopslider.addView(adView_banner);
                }
            }

        }


        titleView.setText(selectedModel.getImageCategory());


        // With clipToPadding off and a negative page margin, neighbouring pages overlap the
        // current one. At density 2.0, 40 dp becomes 80 px, so setPageMargin gets -80.
        viewPager.setClipToPadding(false);
        int dpValue = 40;//margin in dips
        float d = this.getResources().getDisplayMetrics().density;
        int margin = (int) (dpValue * d); // margin in pixels
        viewPager.setPageMargin(-margin);

        // Both app-specific buttons pass false, so each task checks that its target package is
        // installed and restricts the intent to it.
        findViewById(R.id.btn_whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareWhatsappTask(false).execute(viewPager.getCurrentItem());
            }
        });
        findViewById(R.id.btn_instagram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareInstagramTask(false).execute(viewPager.getCurrentItem());
            }
        });
        // Category names below are compared with matches, that is, as whole-string, case-sensitive
        // regexes. A match downloads raw bytes through SaveGifTask; any other category is decoded
        // and re-encoded as PNG through SaveImageTask. A category that should keep its raw bytes
        // needs a branch here and in the share handler.
        findViewById(R.id.fab_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedModel.getImageCategory().matches("BirthdayGif")) {
                    new SaveGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("EidMubarak")) {
                    new SaveGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("Easter")) {
                    new SaveGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("AprilFool")) {
                    new SaveGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("Aquarium")) {
                    new SaveGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("Valentine")) {
                    new SaveGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("Candle")) {
                    new SaveGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("Christmas")) {
                    new SaveGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("CongratulationGif")) {
                    new SaveGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("funnygif")) {
                    new SaveGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("Goodmorning")) {
                    new SaveGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("GoodNight")) {
                    new SaveGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("HappyGif")) {
                    new SaveGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("HappyNewYear")) {
                    new SaveGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("HihelloGif")) {
                    new SaveGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("LoveGif")) {
                    new SaveGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("ShockingGif")) {
                    new SaveGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("SorryGif")) {
                    new SaveGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("ThankYou")) {
                    new SaveGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("MissyouGif")) {
                    new SaveGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("MotherDayGif")) {
                    new SaveGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("HappyFriendshipDay")) {
                    new SaveGifTask().execute(viewPager.getCurrentItem());
                } else {
                    new SaveImageTask().execute(viewPager.getCurrentItem());
                }

            }
        });

        // Sharing splits on the same category names as saving: listed names go to ShareGifTask and
        // the rest to ShareImageTask.
        findViewById(R.id.fab_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedModel.getImageCategory().matches("BirthdayGif")) {
                    new ShareGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("Aquarium")) {
                    new ShareGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("EidMubarak")) {
                    new ShareGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("Easter")) {
                    new ShareGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("AprilFool")) {
                    new ShareGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("Valentine")) {
                    new ShareGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("Candle")) {
                    new ShareGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("Christmas")) {
                    new ShareGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("CongratulationGif")) {
                    new ShareGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("funnygif")) {
                    new ShareGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("Goodmorning")) {
                    new ShareGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("GoodNight")) {
                    new ShareGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("HappyGif")) {
                    new ShareGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("HappyNewYear")) {
                    new ShareGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("HihelloGif")) {
                    new ShareGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("LoveGif")) {
                    new ShareGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("ShockingGif")) {
                    new ShareGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("SorryGif")) {
                    new ShareGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("ThankYou")) {
                    new ShareGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("MissyouGif")) {
                    new ShareGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("MotherDayGif")) {
                    new ShareGifTask().execute(viewPager.getCurrentItem());
                } else if (selectedModel.getImageCategory().matches("HappyFriendshipDay")) {
                    new ShareGifTask().execute(viewPager.getCurrentItem());
                } else {
                    new ShareImageTask().execute(viewPager.getCurrentItem());
                }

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
        // The cancel item closes the activity; the event is still passed on to super.
        if (item.getItemId() == R.id.action_cancle) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Downloads the current item's bytes in the background. Back on the main thread it writes them
     * to the public Pictures directory and sends them through ACTION_SEND with a FileProvider URI
     * whose authority is the package name plus .fileprovider.
     */
    private class ShareGifTask extends AsyncTask<Integer, Integer, byte[]> {
        URL gifUrl;

        public ShareGifTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected byte[] doInBackground(Integer... params) {

            try {
                // The page index wraps modulo count: with count 5, page 7 fetches entry 2.
                gifUrl = new URL(gifList.get(params[0] % count).getImageUrl());
                HttpURLConnection connection = (HttpURLConnection) gifUrl.openConnection();
                gifStream = connection.getInputStream();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            // readStream gives null when a read fails, which also ends in the error toast.
            gifBytes = readStream(gifStream);

            return gifBytes;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public void onPostExecute(byte[] data) {

            // Hidden before the null check, so the bar goes away on success and failure alike.
            progressBar.setVisibility(View.GONE);
            if (data == null) {
                Toast.makeText(getApplicationContext(), "Something Wrong...", Toast.LENGTH_SHORT).show();
                return;
            }


            File path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);

            // The name embeds currentTimeMillis, so repeated shares create new files rather than
            // overwriting earlier ones.
            String gifFileName = "gifImage" + System.currentTimeMillis() + ".gifwhatsapp";
            File gifFile = new File(path, gifFileName);
            try {


                FileOutputStream fileOutputStream = new FileOutputStream(gifFile);
                // gifBytes is the same array that doInBackground returned as data.
                fileOutputStream.write(gifBytes);

                fileOutputStream.flush();
                fileOutputStream.close();

                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileprovider", gifFile));

                share.setType("image/*");

                startActivity(share);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }


        }
    }

    /**
     * Does the same download and write as ShareGifTask, but creates the Pictures directory first,
     * adds the app name as text and grants read access on the URI. When genericShare is false, it
     * also targets one package.
     */
    private class ShareWhatsappTask extends AsyncTask<Integer, Integer, byte[]> {
        /**
         * When false, the intent is pinned to one package after checking that it is installed;
         * when true, any app can receive it.
         */
        Boolean genericShare;
        URL gifUrl;

        public ShareWhatsappTask(boolean genericShare) {
            this.genericShare = genericShare;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected byte[] doInBackground(Integer... params) {

            try {
                gifUrl = new URL(gifList.get(params[0] % count).getImageUrl());
                HttpURLConnection connection = (HttpURLConnection) gifUrl.openConnection();
                gifStream = connection.getInputStream();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            gifBytes = readStream(gifStream);

            return gifBytes;
        }

        @Override
        public void onPostExecute(byte[] data) {

            progressBar.setVisibility(View.GONE);
            if (data == null) {
                Toast.makeText(getApplicationContext(), "Something Wrong...", Toast.LENGTH_SHORT).show();
                return;
            }
            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            String gifFileName = "gifImage" + System.currentTimeMillis() + ".gifwhatsapp";
            File gifFile = new File(path, gifFileName);
            try {


                // mkdirs creates Pictures if it is absent and returns false without throwing when
                // the directory already exists.
                path.mkdirs();
                FileOutputStream fileOutputStream = new FileOutputStream(gifFile);
                fileOutputStream.write(data);

                fileOutputStream.flush();
                fileOutputStream.close();

                // The file is written before the package check, so when the app is missing the
                // file stays on disk and only the toast appears.
                Intent share = new Intent(Intent.ACTION_SEND);
                if (!genericShare) {
                    // throws NameNotFoundException when WhatsApp is missing
                    getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                    share.setPackage("com.whatsapp");
                }
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileprovider", gifFile));
                share.setType("image/*");

                // Grants the receiving app read access to the content URI, which it could not open
                // otherwise.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivity(share);


            } catch (IOException ioe) {
                ioe.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                Toast.makeText(getApplicationContext(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();

            }


        }

    }

    /**
     * Mirrors ShareWhatsappTask with a different target package, error message and MIME type.
     */
    private class ShareInstagramTask extends AsyncTask<Integer, Integer, byte[]> {
        Boolean genericShare;
        URL gifUrl;

        public ShareInstagramTask(boolean genericShare) {
            this.genericShare = genericShare;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected byte[] doInBackground(Integer... params) {

            try {
                gifUrl = new URL(gifList.get(params[0] % count).getImageUrl());
                HttpURLConnection connection = (HttpURLConnection) gifUrl.openConnection();
                gifStream = connection.getInputStream();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            gifBytes = readStream(gifStream);

            return gifBytes;
        }

        @Override
        public void onPostExecute(byte[] data) {

            progressBar.setVisibility(View.GONE);
            if (data == null) {
                Toast.makeText(getApplicationContext(), "Something Wrong...", Toast.LENGTH_SHORT).show();
                return;
            }
            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            String gifFileName = "gifImage" + System.currentTimeMillis() + ".gifwhatsapp";
            File gifFile = new File(path, gifFileName);
            try {


                path.mkdirs();
                FileOutputStream fileOutputStream = new FileOutputStream(gifFile);
                fileOutputStream.write(data);

                fileOutputStream.flush();
                fileOutputStream.close();

                Intent share = new Intent(Intent.ACTION_SEND);
                if (!genericShare) {
                    // throws NameNotFoundException when Instagram is missing
                    getPackageManager().getPackageInfo("com.instagram.android", PackageManager.GET_META_DATA);
                    share.setPackage("com.instagram.android");
                }
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileprovider", gifFile));
                share.setType("image/gifpourwhatsapp");

                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivity(share);


            } catch (IOException ioe) {
                ioe.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                Toast.makeText(getApplicationContext(), "Instagram not Installed", Toast.LENGTH_SHORT).show();

            }


        }

    }

    /**
     * Downloads raw bytes like the share tasks, stores them in a subfolder of the public Pictures
     * directory and shows a toast on success. Write errors are only printed, so the user sees no
     * message for them.
     */
    private class SaveGifTask extends AsyncTask<Integer, Integer, byte[]> {
        URL gifUrl;

        public SaveGifTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected byte[] doInBackground(Integer... params) {

            try {
                gifUrl = new URL(gifList.get(params[0] % count).getImageUrl());
                HttpURLConnection connection = (HttpURLConnection) gifUrl.openConnection();
                gifStream = connection.getInputStream();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            gifBytes = readStream(gifStream);

            return gifBytes;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public void onPostExecute(byte[] data) {


            progressBar.setVisibility(View.GONE);
            if (data == null) {
                Toast.makeText(getApplicationContext(), "Something Wrong...", Toast.LENGTH_SHORT).show();
                return;
            }

            File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Funny Gif for Whatsapp");

            // Creates the subfolder and any missing parents before the file is opened; the write
            // would fail if the folder did not exist.
            path.mkdirs();
            String gifFileName = "gifImage" + System.currentTimeMillis() + ".gifwhatsapp";
            File gifFile = new File(path, gifFileName);
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(gifFile);
                fileOutputStream.write(SliderGIFsActivity.gifBytes);

                fileOutputStream.flush();
                fileOutputStream.close();
                Toast.makeText(getApplicationContext(), "GIF Saved Successfully!", Toast.LENGTH_LONG).show();

            } catch (IOException ioe) {
                ioe.printStackTrace();
            }


        }


    }

    /**
     * Decodes the download into a Bitmap and writes it as PNG at the root of external storage, all
     * in the background. The file name it returns serves only as a success flag for onPostExecute.
     */
    private class SaveImageTask extends AsyncTask<Integer, Integer, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(Integer... params) {
            try {
                URL url = new URL(gifList.get(params[0] % count).getImageUrl());
                bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                // A stream that is not a decodable image gives null here, which returns null and
                // shows the error toast.
                if (bitmap == null) return null;


                String root = Environment.getExternalStorageDirectory().toString();
                // The name is the local date followed by hours, minutes and seconds joined by
                // underscores, then new.png, so two saves in the same second write to the same
                // file.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HH_mm_ss").format(new Date());
                savedImage = new File(root, timeStamp + "new" + ".png");
                FileOutputStream out = new FileOutputStream(savedImage);

                // The quality value is ignored for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                return savedImage.getName();

            } catch (IOException e) {
                // An IOException from the connection or the file ends here, and the method falls
                // through to return null.
                Log.e("saveImage()", e.getMessage());
            }
            return null;
        }

        @Override
        public void onPostExecute(String data) {
            super.onPostExecute(data);

            progressBar.setVisibility(View.GONE);
            if (data == null) {
                Toast.makeText(getApplicationContext(), "Something Wrong...", Toast.LENGTH_SHORT).show();
                return;
            }

            Toast.makeText(getApplicationContext(), "GIF Saved Successfully!", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Decodes the download, writes it as PNG into the public Pictures directory, marks the file
     * readable and sends it through ACTION_SEND using the file kept in shareFile.
     */
    private class ShareImageTask extends AsyncTask<Integer, Integer, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(Integer... params) {
            try {
                URL url = new URL(gifList.get(params[0] % count).getImageUrl());
                Bitmap bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());


                File path = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES);

                String gifFileName = "Image" + System.currentTimeMillis() + ".jpg";
                shareFile = new File(path, gifFileName);

                FileOutputStream out = new FileOutputStream(shareFile);


                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                // ownerOnly false grants read permission to every user, not just the owner of the
                // file.
                shareFile.setReadable(true, false);
                return gifFileName;


            } catch (Exception e) {
                // The broad catch also covers a null bitmap, whose compress call raises a
                // NullPointerException, so an undecodable download ends in the error toast.
                e.printStackTrace();

            }
            return null;
        }

        @Override
        public void onPostExecute(String data) {
            super.onPostExecute(data);

            progressBar.setVisibility(View.GONE);
            if (data == null) {
                Toast.makeText(getApplicationContext(), "Something Wrong...", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            // shareFile was set by this task's doInBackground and is only used here once data is
            // non-null.
            i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileprovider", shareFile));
            i.setType("image/*");
            startActivity(i);


        }
    }
}
