/*
 * Shows a two-column grid of picture items for one category, loaded page by page from a remote
 * JSON endpoint, with optional banner ads and an error panel that offers a retry. onCreate reads
 * the category and app ids from the launching intent, builds the views and starts the first fetch;
 * later pages come from the scroll listener, and the retry button repeats the current page.
 * fetchWallpapers posts the request through Retrofit on an OkHttp client with a disk cache and the
 * cache interceptor. Its callback parses the items into the shared static wallModels list,
 * refreshes the adapter and advances the page counter only on success. Tapping an item opens
 * StatusSliderActivity with that item's fields and position.
 */
package galtezo.atedpho.tostatus.gifactivity;

import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.JsonObject;

import galtezo.atedpho.tostatus.R;
import galtezo.atedpho.tostatus.adapter.WallpaperAdapter;
import galtezo.atedpho.tostatus.apiclass.Restapi;
import galtezo.atedpho.tostatus.util.NetworkChecker;
import galtezo.atedpho.tostatus.models.WallModel;
import galtezo.atedpho.tostatus.other.NetworkUtils;
import galtezo.atedpho.tostatus.other.paging.EndlessScrollListener;
import galtezo.atedpho.tostatus.viewclass.PreferenceStore;
import galtezo.atedpho.tostatus.viewclass.RecyclerItemClickListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class StatusActivity extends AppCompatActivity {
    Context context;
    EndlessScrollListener endlessScrollListener;
    RecyclerView recyclerView;
    RelativeLayout loadMoreView;
    /**
     * Next page number to request. It starts at 0 and rises by one only after a response parses,
     * so a failed or empty load asks for the same page again.
     */
    int page = 0;
    String catId,appId,title;
    Button errorButton;
    TextView errorMessage;
    LinearLayout errorLayout;
    Toolbar toolbar;
    ProgressBar progressBar;
    WallModel selectedModel;
    /**
     * Static, so one list is shared by every instance of this activity and can be reached from
     * other classes. onCreate replaces it with a new empty list each time an instance is created.
     */
    public static List<WallModel> wallModels;
    WallpaperAdapter wallAdapter;
    private NetworkChecker networkChecker;
    private PreferenceStore adSettings;
    GridLayoutManager gridLayoutManager;

    /**
     * Reads the "title" extra into the toolbar and makes the navigation arrow behave like the back
     * key. It calls findViewById, so it must run after setContentView.
     */
    private void setupToolbar() {
        title = getIntent().getStringExtra("title");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    /**
     * The two flags size the panel and the retry button independently. Passing null for either one
     * throws a NullPointerException when it is unboxed. Every caller here passes TRUE for both.
     */
    public void showError(String errorText, Boolean showRetry, Boolean showErrorLayout) {
        if (showErrorLayout) {
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            errorLayout.setVisibility(View.GONE);
        }

        if (showRetry) {
            errorButton.setVisibility(View.VISIBLE);
        } else {
            errorButton.setVisibility(View.GONE);
        }
        errorMessage.setText(errorText);
    }

    /**
     * Starts an asynchronous request and returns the static list reference at once, before any
     * item of this page is added. The list is filled later in onResponse on the main thread, where
     * Retrofit delivers callbacks on Android, which is why views can be touched there.
     */
    public List<WallModel> fetchWallpapers(final int page) {

        // The disk cache lives in the app cache directory and may hold up to 10 * 1024 * 1024 =
        // 10,485,760 bytes.
        okhttp3.Cache cache = new okhttp3.Cache(StatusActivity.this.getCacheDir(),
                10 * 1024 * 1024);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.cache(cache);
        builder.connectTimeout(60L, TimeUnit.SECONDS);
        builder.readTimeout(60L, TimeUnit.SECONDS);
        // Added as a network interceptor, so it sees requests that actually go to the server and
        // can rewrite the response headers before the cache stores them. Logging is an application
        // interceptor at BODY level, so full request and response bodies are logged once per call.
        builder.networkInterceptors().add(cacheInterceptor);
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        builder.interceptors().add(logging);
        // The JSON request body sent with each call. The category and app ids come from the intent
        // extras read in onCreate and may be null if those extras are missing. The page number
        // travels as a separate argument of getDataFeed.
        JsonObject paramObject = new JsonObject();
        paramObject.addProperty("token", "YOUR_API_TOKEN");
        paramObject.addProperty("action", "getcontent");
        paramObject.addProperty("cat_id", catId);
        paramObject.addProperty("app_id", appId);
        paramObject.addProperty("item_per_page", "10");


        new Retrofit.Builder()
                .baseUrl("https://content-server.example/APIS/PictureContent_api/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(builder.build())
                .build().create(Restapi.class).getDataFeed(paramObject, page)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String data = null;
                        try {
                            if (response.body() != null) {
                                data = response.body().string();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Null means there was no body or it could not be read. The spinners are
                        // hidden, the error panel offers a retry while nothing is loaded, and the
                        // page stays the same.
                        if (data == null) {
                            progressBar.setVisibility(View.GONE);
                            loadMoreView.setVisibility(View.GONE);
                            if (wallAdapter.getItemCount() == 0) {
                                showError(getString(R.string.network_error), Boolean.TRUE, Boolean.TRUE);
                            }
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // The result is unused. The call throws JSONException when "data" is
                            // absent, which sends the response to the catch branch that hides
                            // the spinners.
                            // With nothing loaded yet, that branch also shows the error panel.
                            jsonObject.getString("data");
                            // The same "total" value is copied into every item of the page. For
                            // example, with total 37 and 10 items per page, each of the first 10
                            // models gets count 37.
                            int total_item = jsonObject.getInt("total");
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // Each element must carry "image", "id", "title", "cat_id" and
                            // "app_id". A missing key throws JSONException and ends the loop, but
                            // items already added for this page stay in the list.
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject dataObject = (JSONObject) jsonArray.get(i);
                                String picture_content = dataObject.get("image").toString();
                                String rowId = dataObject.get("id").toString();
                                int contentId = Integer.parseInt(rowId);
                                WallModel wallModel = new WallModel();
                                wallModel.setImageCategory(dataObject.get("title").toString());
                                wallModel.setCount(total_item);
                                wallModel.setConId(contentId);
                                wallModel.setCatId(dataObject.get("cat_id").toString());
                                wallModel.setAppId(dataObject.get("app_id").toString());
                                wallModel.setImageUrl(picture_content);
                                StatusActivity.wallModels.add(wallModel);

                            }
                            progressBar.setVisibility(View.GONE);
                            wallAdapter.notifyDataSetChanged();
                            errorLayout.setVisibility(View.GONE);
                            // The counter advances only here, after all items of the page were
                            // parsed, so the next scroll or retry asks for the following page.
                            StatusActivity.this.page++;
                            loadMoreView.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            progressBar.setVisibility(View.GONE);
                            loadMoreView.setVisibility(View.GONE);
                            // Once items are visible, a failed load only hides the spinners and
                            // shows no error. The page counter is unchanged, so scrolling again
                            // requests the same page.
                            if (wallAdapter.getItemCount() == 0) {
                                showError(getString(R.string.network_error), Boolean.TRUE, Boolean.TRUE);
                            }
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A transport failure, such as a timeout after 60 s or no cached answer
                        // while offline, takes the same path as an unreadable body, but the page
                        // stays unchanged.
                        progressBar.setVisibility(View.GONE);
                        if (wallAdapter.getItemCount() == 0) {
                            showError(getString(R.string.network_error), Boolean.TRUE, Boolean.TRUE);
                        }
                        loadMoreView.setVisibility(View.GONE);

                    }
                });

        return wallModels;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be found after setContentView. The adapter and loadMoreView must be set
        // before the first fetch, because its callbacks read both.
        setContentView(R.layout.activity_explore);

        setupToolbar();

        context = StatusActivity.this;
        networkChecker = new NetworkChecker(context);
        adSettings = new PreferenceStore(context);
        catId = getIntent().getStringExtra("cat id");
        appId = getIntent().getStringExtra("app id");
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        errorLayout = (LinearLayout) findViewById(R.id.error_layout);
        errorButton = (Button) findViewById(R.id.err_btn);
        errorMessage = (TextView) findViewById(R.id.err_msg);

        final LinearLayout bottomExplore = (LinearLayout) findViewById(R.id.bottomExplore);
        final LinearLayout topExplore = (LinearLayout) findViewById(R.id.top_explore);
        // Banners are added only if the device is online when the activity is created. A stored
        // value of "0" for the down or up setting places a banner in the bottom or top container,
        // and a non-empty banner code is needed in both cases.
        if (networkChecker.isConnected()) {

            if (adSettings.getDown().equalsIgnoreCase("0")) {

                if (!adSettings.getBannerCode().equalsIgnoreCase("")) {
                    AdView adView = new AdView(context);
                    adView.setAdSize(AdSize.BANNER);
                    adView.setAdUnitId(adSettings.getBannerCode());
                    AdRequest.Builder builder = new AdRequest.Builder();
                    adView.loadAd(builder.build());
                    bottomExplore.addView(adView);
                }
            }

            if (adSettings.getUp().equalsIgnoreCase("0")) {

                if (!adSettings.getBannerCode().equalsIgnoreCase("")) {
                    AdView adView = new AdView(context);
                    adView.setAdSize(AdSize.BANNER);
                    adView.setAdUnitId(adSettings.getBannerCode());
                    AdRequest.Builder builder = new AdRequest.Builder();
                    adView.loadAd(builder.build());
                    topExplore.addView(adView);
                }
            }

        }

        // A fresh list for each new activity instance. Items from an earlier instance are dropped
        // because the static field now points to this list.
        wallModels = new ArrayList<>();
        wallModels.clear();

        gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        loadMoreView = (RelativeLayout) findViewById(R.id.load_more_view);

        // Each grid row shows two cells, using the item_list layout for every cell.
        wallAdapter = new WallpaperAdapter(this, wallModels, R.layout.item_list);
        recyclerView.setAdapter(wallAdapter);

        // Without a connection, no request is made and the error panel with retry is shown. The
        // retry button then runs the same check again.
        if (NetworkUtils.isConnected(this)) {
            wallModels = fetchWallpapers(page);
        } else {
            showError(getString(R.string.network_error), Boolean.TRUE, Boolean.TRUE);
        }

        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isConnected(StatusActivity.this)) {
                    wallModels = fetchWallpapers(page);
                } else {
                    showError(getString(R.string.network_error), Boolean.TRUE, Boolean.TRUE);
                }
            }
        });

        // The page argument passed in by the listener is ignored, and the activity's own counter
        // is used instead. This keeps the requested page tied to successful loads only.
        endlessScrollListener = new EndlessScrollListener(gridLayoutManager) {

            @Override
            public void onLoadMore(final int page) {

                if (NetworkUtils.isConnected(StatusActivity.this)) {
                    progressBar.setVisibility(View.VISIBLE);
                    loadMoreView.setVisibility(View.VISIBLE);
                    fetchWallpapers(StatusActivity.this.page);
                } else {
                    showError(getString(R.string.network_error), Boolean.TRUE, Boolean.TRUE);
                }

            }
        };
        recyclerView.addOnScrollListener(endlessScrollListener);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes into the static list, so it matches the adapter only while
                // both refer to the same items.
                selectedModel = wallModels.get(position);

                String name = selectedModel.getImageCategory();
                int count = selectedModel.getCount();
                String cat = selectedModel.getCatId();
                String app = selectedModel.getAppId();
                int content_id = selectedModel.getConId();

                // Explicit intent to the slider screen. "count" carries the server total, and
                // "position" is the tapped index within the list.
                Intent intent = new Intent();
                intent.putExtra("title", name);
                intent.putExtra("count", count);
                intent.putExtra("content_id", content_id);
                intent.putExtra("cat", cat);
                intent.putExtra("app", app);
                intent.putExtra("position", position);

                intent.setClass(StatusActivity.this, StatusSliderActivity.class);
                startActivity(intent);
            }
        }));
    }
    // Marks every response as cacheable for 15 minutes; the request is sent with a header that
    // allows the network when online and asks for the cache only when offline
    public final Interceptor cacheInterceptor = new Interceptor() {
        @Override
        public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            // Only POST requests get their Cache-Control header rewritten, depending on
            // connectivity at the moment the request is sent. Other methods pass through with
            // their headers unchanged.
            if (request.method().equals("POST")) {
                if (NetworkUtils.isConnected(StatusActivity.this)) {
                    request = request.newBuilder()
                            .header("Cache-Control", "public, max-stale=900")
                            .build();
                } else {
                    request = request.newBuilder()
                            .header("Cache-Control", "only-if-cached")
                            .build();
                }
            }

            okhttp3.Response response = chain.proceed(request);
            // The response header is replaced whatever the server sent, so the 900-second lifetime
            // applies to every response that passes here.
            return response.newBuilder()
                    .header("Cache-Control", "public, max-age=900")
                    .build();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Runs on every resume, including the return from the slider screen. The listener is
        // always set by onCreate, which the lifecycle calls before the first onResume.
        endlessScrollListener.resetState(0, true);

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Clearing after super discards everything the framework saved, including view state. A
        // recreated activity therefore starts from an empty state with page 0 and fetches again.
        bundle.clear();
    }

}
