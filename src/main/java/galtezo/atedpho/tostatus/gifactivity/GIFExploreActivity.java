/*
 * Shows a two-column grid of GIFs for the tag passed in the "tag" extra, fetched page by page from
 * a service that returns JSON text. onCreate builds the views, the optional banners and the
 * adapter, then calls fetchPage. Its callback rewrites null values in the reply, appends a
 * WallModel per item to the shared static wallList and advances the page field. Retry and the
 * endless scroll listener call fetchPage again with that field. Tapping a cell hands the selected
 * WallModel to SliderGIFsActivity.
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

import galtezo.atedpho.tostatus.R;
import galtezo.atedpho.tostatus.adapter.WallpaperAdapter;
import galtezo.atedpho.tostatus.apiclass.ApiClient;
import galtezo.atedpho.tostatus.util.NetworkChecker;
import galtezo.atedpho.tostatus.models.WallModel;
import galtezo.atedpho.tostatus.other.NetworkUtils;
import galtezo.atedpho.tostatus.other.paging.EndlessScrollListener;
import galtezo.atedpho.tostatus.viewclass.PreferenceStore;
import galtezo.atedpho.tostatus.viewclass.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GIFExploreActivity extends AppCompatActivity{
    /**
     * Static, so every instance shares it. onCreate swaps in a new list, the adapter wraps that
     * list, and the callback appends to it.
     */
    public static List<WallModel> wallList;
    RecyclerView recyclerView;
    WallModel selectedWall;
    Toolbar toolbar;
    /**
     * Tag from the intent, used both as the toolbar title and as the query passed to getDataFeed.
     */
    String tag;
    private NetworkChecker networkChecker;
    private PreferenceStore adConfig;
    Context context;
    EndlessScrollListener scrollListener;



    LinearLayout errorLayout;
    Button retryButton;
    TextView errorMessage;
    WallpaperAdapter adapter;
    ProgressBar progressBar;
    RelativeLayout loadMoreView;
    GridLayoutManager layoutManager;

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(tag);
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
     * Callers pick the mode. An empty reply gets no_record with no button, and a failed fetch or
     * parse gets network_error with the retry button. A successful page that has items hides the
     * panel.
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
     * First page requested is 1. It advances after every 2xx reply that parses, even when the
     * status is not success.
     */
    int page = 1;

    /**
     * Returns the wallList reference at once; the request runs asynchronously and fills the list
     * in onResponse. The constructed ApiClient is not kept, and the request goes through the
     * static ApiClient.getService().
     */
    public List<WallModel> fetchPage(int page) {

        new ApiClient("http://gif-api.example//Android/WhatsappGif/", this);
        ApiClient.getService().getDataFeed(tag, page).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> mResponse)  {
                // Only a 2xx reply's body is parsed. Other codes are shown as no records, without
                // a retry button, and only while the grid is empty.
                if (mResponse.isSuccessful()) {
                    String jsonResult = mResponse.body();
                    try {

                        // Rewrites each null value (:null before , or }) as a quoted space, so
                        // {"url":null} becomes {"url":" "} and getString() returns " " instead of
                        // failing.
                        // The letters null inside a string value are left as they are.
                        if(jsonResult.contains("null")){
                            jsonResult = jsonResult.replaceAll(":\\s*null(?=\\s*[,}])", ":\" \"");
                        }
                        JSONObject json = new JSONObject(jsonResult);
                        new JSONTokener(jsonResult).nextValue();

                        // total is read before status is checked, so a reply without an integer
                        // total falls into the catch block whatever its status.
                        String status = json.getString("status");
                        int total = json.getInt("total");
                        // matches() needs the whole status to match, so only exactly "success"
                        // adds items. For
                        // {"status":"success","total":40,"data":[{"url":"a.gif","category":"Cats"}]}
                        // one WallModel with count 40 is added. Any other status still runs the
                        // bookkeeping below.
                        if(status.matches("success")){
                            JSONArray data = json.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject item = data.getJSONObject(i);
                                WallModel wallModel = new WallModel();
                                wallModel.setImageUrl(item.getString("url"));
                                wallModel.setImageCategory(item.getString("category"));
                                wallModel.setCount(total);
                                wallList.add(wallModel);
                            }
                        }

                        // The panel is set on every parsed reply: shown with no_record while the
                        // grid is empty, and hidden once any item exists.
                        progressBar.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        GIFExploreActivity.this.page++;
                        loadMoreView.setVisibility(View.GONE);
                        if (adapter.getItemCount() == 0) {
                            showError(getString(R.string.no_record), false, true);
                        } else{
                            showError(getString(R.string.no_record), false, false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        loadMoreView.setVisibility(View.GONE);
                        if (adapter.getItemCount() == 0) {
                            showError(getString(R.string.network_error), true, true);
                        }
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    if (adapter.getItemCount() == 0) {
                        showError(getString(R.string.no_record), false, true);
                    }
                    loadMoreView.setVisibility(View.GONE);
                }
            }


            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                if (adapter.getItemCount() == 0) {
                    // As in the non-2xx branch, the network error shows only while the list is
                    // empty, here with a retry button.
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
        // Read before initToolbar, which uses it as the title.
        tag = getIntent().getStringExtra("tag");
        initToolbar();
        context = GIFExploreActivity.this;
        networkChecker = new NetworkChecker(context);
        adConfig = new PreferenceStore(context);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        errorLayout = (LinearLayout) findViewById(R.id.error_layout);
        retryButton = (Button) findViewById(R.id.err_btn);
        errorMessage = (TextView) findViewById(R.id.err_msg);


        LinearLayout adLayout_bottom = (LinearLayout) findViewById(R.id.bottomExplore);
        LinearLayout adLayout_top = (LinearLayout) findViewById(R.id.top_explore);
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
        layoutManager = new GridLayoutManager(this,2);
        recyclerView.setLayoutManager(layoutManager);
        loadMoreView = (RelativeLayout) findViewById(R.id.load_more_view);

        adapter = new WallpaperAdapter(this, wallList,R.layout.item_list);
        recyclerView.setAdapter(adapter);

        if (NetworkUtils.isConnected(GIFExploreActivity.this)) {
            wallList = fetchPage(page);
        } else {
            showError(getString(R.string.network_error), true, true);
        }

        // Retries with the page field, which a failed load left unchanged.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v){
                if (NetworkUtils.isConnected(GIFExploreActivity.this)) {
                    wallList = fetchPage(page);
                } else {
                    showError(getString(R.string.network_error), true, true);
                }
            }
        });

        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page){
                // Unlike the first load, only the footer spinner is shown while a further page
                // loads. The page argument passed to onLoadMore is ignored in favour of the
                // activity's counter.
                if (NetworkUtils.isConnected(GIFExploreActivity.this)) {
                    loadMoreView.setVisibility(View.VISIBLE);
                    fetchPage(GIFExploreActivity.this.page);
                } else {
                    showError(getString(R.string.network_error), true, true);
                }

            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(GIFExploreActivity.this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick (View view,int position){
                // The whole WallModel goes in one "info" extra, so it must be Parcelable or
                // Serializable for putExtra to accept it.
                selectedWall = wallList.get(position);

                Intent intent = new Intent();
                intent.putExtra("info", selectedWall);
                intent.putExtra("position", position);

                intent.setClass(GIFExploreActivity.this, SliderGIFsActivity.class);
                startActivity(intent);
            }
        }));

    }

    /**
     * Runs after onCreate on each resume and resets the scroll listener before the superclass
     * call.
     */
    @Override
    public void onResume() {
        scrollListener.resetState(0, true);
        super.onResume();
    }

}
