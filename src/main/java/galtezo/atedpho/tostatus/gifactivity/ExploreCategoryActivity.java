/*
 * Shows a two-column grid of images for one category, paged from a remote POST API, and opens a
 * slider screen for the tapped image. onCreate reads the category and app ids from the intent and
 * adds banner ads according to stored settings. It then creates the static wallList, hands it to
 * the adapter and has fetchContent ask for the first page. Each fetch is asynchronous: its
 * callback appends the parsed items to wallList, refreshes the adapter and advances page. On
 * failure it hides the spinners and shows the retry panel only when nothing has loaded yet. The
 * retry button and the endless-scroll listener both call fetchContent with the current page.
 */
package galtezo.atedpho.tostatus.gifactivity;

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
import galtezo.atedpho.tostatus.apiclass.Restapi;
import galtezo.atedpho.tostatus.util.NetworkChecker;
import galtezo.atedpho.tostatus.models.WallModel;
import galtezo.atedpho.tostatus.other.NetworkUtils;
import galtezo.atedpho.tostatus.other.paging.EndlessScrollListener;
import galtezo.atedpho.tostatus.viewclass.PreferenceStore;
import galtezo.atedpho.tostatus.viewclass.RecyclerItemClickListener;
import galtezo.atedpho.tostatus.adapter.WallpaperAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ExploreCategoryActivity extends AppCompatActivity {

    Context context;
    RecyclerView recyclerView;
    /**
     * Next page to request. It starts at 0 and rises only after a page parses, so a failed request
     * is retried with the same number.
     */
    int page = 0;
    ProgressBar progressBar;
    LinearLayout errorLayout;
    Button retryButton;
    TextView errorMessage;
    RelativeLayout loadMoreView;
    EndlessScrollListener scrollListener;
    GridLayoutManager layoutManager;
    WallpaperAdapter adapter;
    WallModel selectedWall;
    String categoryId, appId, title;
    Toolbar toolbar;
    private NetworkChecker connectionChecker;
    private PreferenceStore adSettings;

    /**
     * Static and shared by the adapter and the click listener. The adapter reads this same list
     * object, so items the fetch callback appends show up after notifyDataSetChanged. Each
     * onCreate makes a new list.
     */
    public static List<WallModel> wallList;

    /**
     * Network-level interceptor that sets caching headers. For POST requests it sets a request
     * Cache-Control of max-stale 900 seconds (15 × 60) when online, and only-if-cached when
     * offline. Every response is then rewritten to say max-age 900 seconds, whatever the server
     * sent.
     */
    public final Interceptor cacheInterceptor = new Interceptor() {
        @Override
        public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {

            Request request = chain.request();
            if (request.method().equals("POST")){

                // the rebuilt request is sent, online allowing the network, offline asking for the cache only
                if (NetworkUtils.isConnected(ExploreCategoryActivity.this)) {
                    request = request.newBuilder().header("Cache-Control", "public, max-stale=" + 15 * 60).build();
                } else {
                    request = request.newBuilder().header("Cache-Control", "only-if-cached").build();
                }
            }

            okhttp3.Response response = chain.proceed(request);
            response = response.newBuilder().header("Cache-Control", "public, max-age=" + 15 * 60).build();
            return response;
        }
    };

    private void initToolbar() {

        title = getIntent().getStringExtra("title");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's up arrow acts like the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * message is the text, showButton shows the retry button, show shows the whole error layout;
     * the text is set even when hidden.
     */
    public void showError(String message, Boolean showButton, Boolean show) {

        if (show){

            errorLayout.setVisibility(View.VISIBLE);
        } else {

            errorLayout.setVisibility(View.GONE);
        }

        if (showButton){

            retryButton.setVisibility(View.VISIBLE);
        } else {
            retryButton.setVisibility(View.GONE);
        }

        errorMessage.setText(message);
    }

    /**
     * Builds a new OkHttp client and Retrofit instance on every call, posts a getcontent request
     * for page mPage of this category and returns at once. The return value is the static
     * wallList, which the callback fills later on the main thread, so callers get the same list
     * object either way.
     */
    public List<WallModel> fetchContent(int mPage) {

        // 10 × 1024 × 1024 = 10,485,760 bytes of disk cache in the app's cache directory.
        int cacheSize = 10 * 1024 * 1024;
        Cache cache = new Cache(getCacheDir(), cacheSize);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.cache(cache);
        builder.connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS);

        builder.networkInterceptors().add(cacheInterceptor);

        // Registered as an application interceptor, unlike the cache interceptor above, and set to
        // log headers only, not bodies.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        builder.interceptors().add(logging);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", "YOUR_API_TOKEN");
        jsonObject.addProperty("action", "getcontent");
        jsonObject.addProperty("cat_id", categoryId);
        jsonObject.addProperty("app_id", appId);
        // Page size goes to the server as a string. The page number itself is a separate argument
        // of getDataFeed.
        jsonObject.addProperty("item_per_page", "10");

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://gifstatus.example/APIS/PictureContent_api/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(builder.build())
                .build();

        Restapi methods = retrofit.create(Restapi.class);
        retrofit2.Call<ResponseBody> call = methods.getDataFeed(jsonObject, mPage);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                String results = null;
                try {

                    if (response.body() != null) {
                        results = response.body().string();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // An HTTP error has no body, and an unreadable body leaves results null: the
                // spinners stop and, with nothing loaded yet, the error panel offers a retry.
                if (results == null) {
                    progressBar.setVisibility(View.GONE);
                    loadMoreView.setVisibility(View.GONE);
                    if (adapter.getItemCount() == 0) {
                        showError(getString(R.string.network_error), true, true);
                    }
                    return;
                }

                try {

                    // Expects an object with a data array and an integer total. A missing key or a
                    // wrong type throws JSONException and takes the error path below.
                    JSONObject object = new JSONObject(results);
                    JSONArray array = object.getJSONArray("data");
                    JSONObject item = null;
                    int total = object.getInt("total");
                    WallModel model = null;

                    for (int i = 0; i<array.length();i++){

                        item = (JSONObject) array.get(i);
                        String image = item.get("image").toString();
                        int con_id = Integer.parseInt(item.get("id").toString());

                        model = new WallModel();
                        model.setImageCategory(item.get("title").toString());
                        // Every item carries the total from the response, not a per-item value,
                        // and the slider screen receives it as count.
                        model.setCount(total);
                        model.setConId(con_id);
                        model.setCatId(item.get("cat_id").toString());
                        model.setAppId(item.get("app_id").toString());
                        model.setImageUrl(image);
                        wallList.add(model);
                    }

                    progressBar.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    errorLayout.setVisibility(View.GONE);
                    // Advanced only after a whole page parses, so the next load-more or retry asks
                    // for the following page. For example, after page 0 succeeds, page becomes 1.
                    page = page + 1;
                    loadMoreView.setVisibility(View.GONE);

                } catch (JSONException e) {
                    e.printStackTrace();

                    progressBar.setVisibility(View.GONE);
                    loadMoreView.setVisibility(View.GONE);
                    // Same handling as an empty result: a failure on a later page only stops the
                    // spinners and keeps the images already shown.
                    if (adapter.getItemCount() == 0) {
                        showError(getString(R.string.network_error), true, true);
                    }
                }

            }

            // Retrofit calls this for transport failures, such as no connection or the 60-second
            // timeouts set above. HTTP error codes arrive in onResponse instead.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                progressBar.setVisibility(View.GONE);
                if (adapter.getItemCount() == 0) {

                    showError(getString(R.string.network_error), true, true);
                }
                loadMoreView.setVisibility(View.GONE);
            }
        });
        return wallList;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore);

        initToolbar();
        context = ExploreCategoryActivity.this;

        connectionChecker = new NetworkChecker(context);
        adSettings = new PreferenceStore(context);

        // These intent keys contain spaces. A missing extra leaves the id null, and Gson's
        // addProperty then writes it as JSON null in the request.
        categoryId = getIntent().getStringExtra("cat id");
        appId = getIntent().getStringExtra("app id");

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        errorLayout = (LinearLayout) findViewById(R.id.error_layout);
        retryButton = (Button) findViewById(R.id.err_btn);
        errorMessage = (TextView) findViewById(R.id.err_msg);

        LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.bottomExplore);
        LinearLayout topLayout = (LinearLayout) findViewById(R.id.top_explore);

        // Ads are built only when online. Each banner slot is filled when its stored flag equals
        // "0" and a banner unit id is stored, and both slots use the same unit id.
        if(connectionChecker.isConnected()) {

            if (adSettings.getDown().equalsIgnoreCase("0") && !adSettings.getBannerCode().equalsIgnoreCase("")) {

                AdView bannerAdView = new AdView(context);
                bannerAdView.setAdSize(AdSize.BANNER);

                bannerAdView.setAdUnitId(adSettings.getBannerCode());
                AdRequest.Builder builderBanner = new AdRequest.Builder();
                AdRequest bannerRequest = builderBanner.build();
                bannerAdView.loadAd(bannerRequest);
                bottomLayout.addView(bannerAdView);
            }

            if (adSettings.getUp().equalsIgnoreCase("0") && !adSettings.getBannerCode().equalsIgnoreCase("")) {

                AdView bannerAdView = new AdView(context);
                bannerAdView.setAdSize(AdSize.BANNER);

                bannerAdView.setAdUnitId(adSettings.getBannerCode());
                AdRequest.Builder builderBanner = new AdRequest.Builder();
                AdRequest bannerRequest = builderBanner.build();
                bannerAdView.loadAd(bannerRequest);
                topLayout.addView(bannerAdView);
            }
        }

        wallList = new ArrayList<>();
        wallList.clear();

        // Two columns. The same manager also drives the endless-scroll listener below.
        layoutManager =  new GridLayoutManager(this,2);
        recyclerView.setLayoutManager(layoutManager);

        loadMoreView = (RelativeLayout) findViewById(R.id.load_more_view);
        adapter = new WallpaperAdapter(this, wallList, R.layout.item_list);
        recyclerView.setAdapter(adapter);

        // Without a connection no request is made, and the error panel with its retry button shows
        // at once.
        if (NetworkUtils.isConnected(this)) {
           wallList = this.fetchContent(page);
        } else {

            showError(this.getString(R.string.network_error), true, true);
        }

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (NetworkUtils.isConnected(ExploreCategoryActivity.this)) {
                    // Reassigning wallList keeps the same list, because fetchContent returns the
                    // static list it already appends to.
                    wallList = fetchContent(page);
                } else {

                    showError(getString(R.string.network_error), true, true);
                }

            }
        });

        scrollListener = new EndlessScrollListener(layoutManager) {
            // Ignores currentPage and fetches this activity's own page counter. Both spinners stay
            // visible until the fetch callback hides them.
            @Override
            public void onLoadMore(int currentPage) {

                if (NetworkUtils.isConnected(ExploreCategoryActivity.this)) {

                    progressBar.setVisibility(View.VISIBLE);
                    loadMoreView.setVisibility(View.VISIBLE);
                    fetchContent(page);

                } else {
                    showError(getString(R.string.network_error), true, true);
                }

            }
        };

        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this,
                new RecyclerItemClickListener.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {

                        // position indexes wallList directly, which works because the adapter was
                        // given this same list.
                        selectedWall = wallList.get(position);

                        String title = selectedWall.getImageCategory();
                        int count = selectedWall.getCount();
                        String cat = selectedWall.getCatId();
                        String app = selectedWall.getAppId();
                        int con = selectedWall.getConId();

                        // The keys set here ("cat", "app", "content_id") differ from those this
                        // activity reads ("cat id", "app id"), so the slider screen must read
                        // these exact names.
                        Intent intent = new Intent();
                        intent.putExtra("title", title);
                        intent.putExtra("count", count);
                        intent.putExtra("content_id", con);
                        intent.putExtra("cat", cat);
                        intent.putExtra("app", app);
                        intent.putExtra("position", position);
                        intent.setClass(ExploreCategoryActivity.this, SliderCategoryActivity.class);
                        startActivity(intent);
                    }
                }));
    }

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
        // Resets the endless-scroll listener's state before every resume, using
        // EndlessScrollListener's own meaning of the arguments 0 and true.
        scrollListener.resetState(0, true);
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Empties the bundle after super has filled it, so nothing the framework saved, view state
        // included, comes back when the activity is recreated.
        outState.clear();
    }
}
