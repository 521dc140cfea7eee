/*
 * Shows a two-column grid of pictures for one category and app, taken from intent extras, and
 * loads them page by page from a JSON POST endpoint. onCreate wires the views, the optional
 * banners and the adapter, then calls fetchPage. Each fetchPage call builds a cached OkHttp client
 * and a Retrofit service, and its asynchronous callback appends parsed items to the shared static
 * wallList. The retry button and the endless scroll listener call fetchPage again with the page
 * field, which moves forward only after a page parses. Tapping a cell opens SliderGifsNewActivity
 * with that item's fields.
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
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ExploreGifNewActivity extends AppCompatActivity {
    /**
     * Static, so every instance of this activity shares one list. onCreate replaces it with a new
     * empty list and builds the adapter on that same object, so the callback's add calls reach the
     * grid.
     */
    public static List<WallModel> wallList;
    RecyclerView recyclerView;
    WallModel selectedWall;
    Toolbar toolbar;
    /**
     * catId and appId come from the "cat id" and "app id" extras and go into every request body;
     * screenTitle comes from "title".
     */
    String catId, appId, screenTitle;
    Context context;
    private NetworkChecker networkChecker;
    private PreferenceStore adConfig;

    EndlessScrollListener scrollListener;

    LinearLayout errorLayout;
    Button retryButton;
    TextView errorMessage;
    WallpaperAdapter adapter;
    ProgressBar progressBar;
    RelativeLayout loadMoreView;
    GridLayoutManager layoutManager;

    /**
     * Titles the toolbar from the "title" extra and makes its up arrow act as the back button.
     */
    private void initToolbar() {
        screenTitle = getIntent().getStringExtra("title");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(screenTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Sets the panel and the retry button visibility independently, and sets the message text even
     * when the panel is hidden. Every caller in this activity passes the network error with both
     * flags true.
     */
    public void showError(String message, Boolean showButton, Boolean show) {
        if (show) {
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            errorLayout.setVisibility(View.GONE);
        }
        if (showButton) {
            retryButton.setVisibility(View.VISIBLE);
        } else {
            retryButton.setVisibility(View.GONE);
        }
        errorMessage.setText(message);
    }

    /**
     * Next page to request, starting at 0. It is incremented only in the success branch of the
     * callback, so a page that failed is requested again by retry or by the next scroll.
     */
    int page = 0;

    /**
     * Installed as a network interceptor in fetchPage. Whatever the request method, every response
     * passing through it has its Cache-Control rewritten to public, max-age=900, which declares it
     * fresh for 900 seconds (15 minutes).
     */
    public final Interceptor cacheInterceptor = new Interceptor() {

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            if (request.method().equals("POST")) {
                // The rebuilt request is sent, online allowing the network, offline asking for the cache only
                if (NetworkUtils.isConnected(ExploreGifNewActivity.this)) {
                    request = request.newBuilder()
                            .header("Cache-Control", "public, max-stale=" + 900)
                            .build();
                } else {
                    request = request.newBuilder()
                            .header("Cache-Control", "only-if-cached")
                            .build();
                }
            }
            okhttp3.Response response = chain.proceed(request);
            response = response.newBuilder()
                    .header("Cache-Control", "public, max-age=" + 900)
                    .build();
            return response;

        }
    };

    /**
     * Starts an asynchronous request for one page and returns at once with the wallList reference;
     * items reach that list only later, when onResponse parses the reply. A new Cache, client and
     * Retrofit instance are created on every call, all on the same cache directory.
     */
    public List<WallModel> fetchPage(int page) {
        int cacheSize = 10 * 1024 * 1024; // 10 MiB
        Cache cache = new Cache(getCacheDir(), cacheSize);
        OkHttpClient.Builder clientbuilder = new OkHttpClient.Builder();
        clientbuilder.cache(cache);
        clientbuilder.connectTimeout(60, TimeUnit.SECONDS);
        clientbuilder.readTimeout(60, TimeUnit.SECONDS);
        // The cache interceptor is a network interceptor, so it sees requests as sent and
        // responses as received from the server. Logging is an application interceptor and records
        // the request and response lines of each call.
        clientbuilder.networkInterceptors().add(cacheInterceptor);
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        clientbuilder.interceptors().add(logging);

        // Body posted for every page. item_per_page is sent as the string "10", and the page
        // number goes separately as the second argument of getDataFeed.
        JsonObject json = new JsonObject();
        json.addProperty("token", "YOUR_API_TOKEN");
        json.addProperty("action", "getcontent");
        json.addProperty("cat_id", catId);
        json.addProperty("app_id", appId);
        json.addProperty("item_per_page", "10");
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://picture-api.example/APIS/PictureContent_api/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(clientbuilder.build())
                .build();
        Restapi service = retrofit.create(Restapi.class);
        Call<ResponseBody> httpResponseBodyCall = service.getDataFeed(json, page);
        httpResponseBodyCall.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String responseString = null;
                try {
                    if (response.body() != null) {
                        responseString = response.body().string();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // An HTTP error has no body, and an unreadable body leaves responseString null: the
                // spinners stop and, with nothing loaded yet, the error panel offers a retry.
                if (responseString == null) {
                    progressBar.setVisibility(View.GONE);
                    loadMoreView.setVisibility(View.GONE);
                    if (adapter.getItemCount() == 0) {
                        showError(getString(R.string.network_error), true, true);
                    }
                    return;
                }
                // Expects an object with an integer total and a data array whose entries have id,
                // title, image, cat_id and app_id. For {"total":25,"data":[{"id":"7",...}]} one
                // WallModel is appended with conId 7 and count 25; every item on the page carries
                // the same total.
                try {
                    JSONObject json = new JSONObject(responseString);
                    json.getString("data");
                    int item_total = json.getInt("total");
                    JSONArray jsonArrayData = json.getJSONArray("data");
                    for (int i = 0; i < jsonArrayData.length(); i++) {
                        JSONObject item = (JSONObject) jsonArrayData.get(i);
                        String image = item.get("image").toString();
                        int conId = Integer.parseInt(item.get("id").toString());
                        WallModel wallModel = new WallModel();
                        wallModel.setImageCategory(item.get("title").toString());
                        wallModel.setCount(item_total);
                        wallModel.setConId(conId);
                        wallModel.setCatId(item.get("cat_id").toString());
                        wallModel.setAppId(item.get("app_id").toString());
                        wallModel.setImageUrl(image);
                        wallList.add(wallModel);

                    }
                    // Reached only when the whole page parsed: the grid is refreshed, the error
                    // panel is hidden and the page counter is advanced, so the next fetch asks for
                    // the following page.
                    progressBar.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    errorLayout.setVisibility(View.GONE);
                    ExploreGifNewActivity.this.page++;
                    loadMoreView.setVisibility(View.GONE);

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    loadMoreView.setVisibility(View.GONE);
                    if (adapter.getItemCount() == 0) {
                        showError(getString(R.string.network_error), true, true);
                    }
                }


            }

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
        context = ExploreGifNewActivity.this;
        networkChecker = new NetworkChecker(context);
        adConfig = new PreferenceStore(context);
        catId = getIntent().getStringExtra("cat id");
        appId = getIntent().getStringExtra("app id");
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        errorLayout = (LinearLayout) findViewById(R.id.error_layout);
        retryButton = (Button) findViewById(R.id.err_btn);
        errorMessage = (TextView) findViewById(R.id.err_msg);

        LinearLayout adLayout_bottom = (LinearLayout) findViewById(R.id.bottomExplore);
        LinearLayout adLayout_top = (LinearLayout) findViewById(R.id.top_explore);
        // Banners are added only while online. Each slot gets one only when its flag (getDown for
        // the bottom, getUp for the top) equals "0", ignoring case, and a non-empty banner unit id
        // is stored.
        if (networkChecker.isConnected()) {
            if (adConfig.getDown().equalsIgnoreCase("0") && !adConfig.getBannerCode().equalsIgnoreCase("")) {
                AdView adView = new AdView(context);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(adConfig.getBannerCode());
                AdRequest.Builder builder = new AdRequest.Builder();
                AdRequest adRequest = builder.build();
                adView.loadAd(adRequest);
                adLayout_bottom.addView(adView);
            }

            if (adConfig.getUp().equalsIgnoreCase("0") && !adConfig.getBannerCode().equalsIgnoreCase("")) {
                AdView adView = new AdView(context);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(adConfig.getBannerCode());
                AdRequest.Builder builder = new AdRequest.Builder();
                AdRequest adRequest = builder.build();
                adView.loadAd(adRequest);
                adLayout_top.addView(adView);
            }

        }
        wallList = new ArrayList<>();
        wallList.clear();
        layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        loadMoreView = (RelativeLayout) findViewById(R.id.load_more_view);
        adapter = new WallpaperAdapter(this, wallList, R.layout.item_list);
        recyclerView.setAdapter(adapter);
        if (NetworkUtils.isConnected(this)) {
            // fetchPage returns wallList itself, so this assignment keeps the list the adapter
            // holds.
            wallList = fetchPage(page);
        } else {
            showError(getString(R.string.network_error), true, true);
        }

        // Retries with the page field, so after a failed first load it asks for page 0 again.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isConnected(ExploreGifNewActivity.this)) {
                    wallList = fetchPage(page);
                } else {
                    showError(getString(R.string.network_error), true, true);
                }
            }
        });

        // onLoadMore ignores the page number the listener passes and uses the activity's own
        // counter, which moves only on success.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                if (NetworkUtils.isConnected(ExploreGifNewActivity.this)) {
                    progressBar.setVisibility(View.VISIBLE);
                    loadMoreView.setVisibility(View.VISIBLE);
                    fetchPage(ExploreGifNewActivity.this.page);
                } else {
                    showError(getString(R.string.network_error), true, true);
                }

            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // The position indexes wallList directly, matching the adapter's order. The item's fields
        // go as separate extras, with count being the server's total.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(ExploreGifNewActivity.this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedWall = wallList.get(position);
                String title = selectedWall.getImageCategory();
                int count = selectedWall.getCount();
                String cat = selectedWall.getCatId();
                String app = selectedWall.getAppId();
                int conId = selectedWall.getConId();
                Intent intent = new Intent();
                intent.putExtra("title", title);
                intent.putExtra("count", count);
                intent.putExtra("content_id", conId);
                intent.putExtra("cat", cat);
                intent.putExtra("app", app);
                intent.putExtra("position", position);
                intent.setClass(ExploreGifNewActivity.this, SliderGifsNewActivity.class);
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

    /**
     * Runs on every resume, including the first one right after onCreate, so scrollListener is set
     * by then. resetState(0, true) runs before the superclass call.
     */
    @Override
    public void onResume() {
        scrollListener.resetState(0, true);
        super.onResume();
    }

    /**
     * Clearing after the superclass has written leaves the bundle empty. A recreated activity
     * therefore keeps no view state and starts again from page 0 with a new list.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.clear();
    }
}
