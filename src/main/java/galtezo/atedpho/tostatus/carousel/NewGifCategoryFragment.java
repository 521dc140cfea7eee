/*
 * Shows a two-column grid of categories fetched from a remote API and opens ExploreGifNewActivity
 * for the tapped one. onCreate keeps the activity as the context. onCreateView builds the grid
 * around an empty list, then either starts loadCategories or shows the network error, and the
 * retry button repeats that choice. loadCategories builds a new OkHttp client and Retrofit service
 * on every call, then posts a JSON request. Its asynchronous callback refills the actors list that
 * the adapter also holds, and it updates the progress bar, the error layout and the grid.
 */
package galtezo.atedpho.tostatus.carousel;

import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;

import galtezo.atedpho.tostatus.R;
import galtezo.atedpho.tostatus.adapter.ActorGridAdapter;
import galtezo.atedpho.tostatus.apiclass.Restapi;
import galtezo.atedpho.tostatus.gifactivity.ExploreGifNewActivity;
import galtezo.atedpho.tostatus.models.Actors;
import galtezo.atedpho.tostatus.other.NetworkUtils;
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

public class NewGifCategoryFragment extends android.support.v4.app.Fragment {
    RecyclerView recyclerView;
    ProgressBar progressBar;
    /**
     * The one list shared with the adapter. The callback clears and refills it in place, and the
     * grid shows the changes only after notifyDataSetChanged.
     */
    List<Actors> actors;
    Actors selectedActor;
    Button retryButton;
    TextView errorText;
    LinearLayout errorLayout;
    ActorGridAdapter adapter;
    GridLayoutManager layoutManager;
    RelativeLayout loadMoreLayout;
    Context context;

    /**
     * Sent as the page query parameter of every request.
     */
    int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_featured, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        errorLayout = (LinearLayout) view.findViewById(R.id.error_layout);
        retryButton = (Button) view.findViewById(R.id.err_btn);
        errorText = (TextView) view.findViewById(R.id.err_msg);

        // Created before the adapter so that both hold this instance. If it were replaced by
        // another list, the adapter would draw a list the callback never fills.
        actors = new ArrayList<Actors>();

        // context is assigned in onCreate(Bundle); that must have run before this method, or the grid,
        // adapter and network check get null.
        layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);

        loadMoreLayout = (RelativeLayout) view.findViewById(R.id.load_more_view);
        adapter = new ActorGridAdapter(context, actors, R.layout.item_list_gifview);
        recyclerView.setAdapter(adapter);

        if (NetworkUtils.isConnected(context)) {
            // loadCategories returns this same list, so the field and the adapter still share one
            // instance after the assignment.
            actors = loadCategories(page);
        } else {
            showError(context.getString(R.string.network_error), true, true);
        }

        // Retry runs the same check as the first load. A retry while a request is in flight starts
        // a second one, and whichever reply arrives last decides the list.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isConnected(context)) {
                    actors = loadCategories(page);
                } else {
                    showError(context.getString(R.string.network_error), true, true);
                }
            }
        });


        // The tapped position indexes actors as last drawn; its category id, app id and title go
        // to the next screen under the extras "cat id", "app id" and "title".
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String catid = actors.get(position).getCatId();
                String appID = actors.get(position).getAppId();
                selectedActor = actors.get(position);
                Intent i = new Intent();
                i.putExtra("cat id", catid);
                i.putExtra("app id", appID);
                i.putExtra("title", actors.get(position).getTitle());
                i.setClass(getActivity(), ExploreGifNewActivity.class);
                startActivity(i);
            }
        }));

        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is set here because onCreate runs after attachment; the field serves the
        // later callbacks and the cache interceptor on OkHttp's thread.
        context = getActivity();
    }


    /**
     * showLayout toggles the whole error layout, while showRetry toggles only the button inside it.
     */
    public void showError(String errorMessage, Boolean showRetry, Boolean showLayout) {
        if (showLayout) {
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            errorLayout.setVisibility(View.GONE);
        }
        if (showRetry) {
            retryButton.setVisibility(View.VISIBLE);
        } else {
            retryButton.setVisibility(View.GONE);
        }
        // The message is set even when the layout is hidden, as the success path does with
        // no_record.
        errorText.setText(errorMessage);
    }

    /**
     * Acts on POST because loadCategories sends a POST. Like ApiClient's version, it marks every
     * response as cacheable for 900 seconds (60 * 15).
     */
    public final Interceptor cacheInterceptor = new Interceptor() {
        @Override
        public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            if (request.method().equals("POST")) {
                // the rebuilt request, with its Cache-Control header, is the one sent
                if (NetworkUtils.isConnected(context)) {
                    request = request.newBuilder().header("Cache-Control", "public, max-stale=" + 60 * 15).build();
                } else {
                    request = request.newBuilder().header("Cache-Control", "only-if-cached").build();
                }
            }
            okhttp3.Response response = chain.proceed(request);
            return response.newBuilder().header("Cache-Control", "public, max-age=" + 60 * 15).build();
        }
    };

    /**
     * Starts one asynchronous category request and returns at once; the reply is handled on the
     * main thread by the callback. It needs the context set in onCreate, and each call creates a
     * new 10 MB cache over the activity's cache directory.
     */
    public List<Actors> loadCategories(int pageNumber) {

        okhttp3.Cache cache = new okhttp3.Cache(context.getCacheDir(), 10 * 1024 * 1024); // 10MB

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.cache(cache);
        clientBuilder.connectTimeout(60, TimeUnit.SECONDS);
        clientBuilder.readTimeout(60, TimeUnit.SECONDS);
        clientBuilder.networkInterceptors().add(cacheInterceptor);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        clientBuilder.interceptors().add(loggingInterceptor);

        // The Gson converter is what serializes the JsonObject body of the POST getDataFeed; the
        // ResponseBody reply is read raw.
        Retrofit api = new Retrofit.Builder().
                baseUrl("https://content.example/APIS/PictureContent_api/").
                addConverterFactory(GsonConverterFactory.create()).
                client(clientBuilder.build()).
                build();
        Restapi restApi = api.create(Restapi.class);

        // In the request, the two category fragments differ only by app_id: 23 here, 16 in
        // ExploreCategoryFragment.
        JsonObject object = new JsonObject();
        object.addProperty("token", "YOUR_API_TOKEN");
        object.addProperty("action", "getcategories");
        object.addProperty("app_id", "23");
        Call<ResponseBody> call = restApi.getDataFeed(object, pageNumber);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The screen may have been left before the reply came.
                if (!isAdded()) return;

                try {

                    // Retrofit gives a null body for a non-2xx reply; the NullPointerException is
                    // caught below, and the error layout shows with its retry button.
                    JSONObject mainObject = new JSONObject(response.body().string());
                    // Throws JSONException when data is absent, so such a reply changes nothing on
                    // screen but the progress bar and the error layout.
                    mainObject.getString("data");

                    // Parses data again, this time as an array. A data value that is a plain
                    // string passes the check above but throws JSONException here.
                    JSONArray data = mainObject.getJSONArray("data");
                    // Every load asks for page 1 again, so its rows replace those of an earlier one.
                    actors.clear();
                    // Each entry needs image, category_name, cid and app_id; a missing key ends
                    // the loop, and entries added before it stay in actors with the grid not
                    // refreshed until the catch below notifies the adapter.
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jsonObject = (JSONObject) data.get(i);
                        String imageUrl = jsonObject.get("image").toString();

                        Actors obj_adpt = new Actors();
                        obj_adpt.setTitle(jsonObject.get("category_name").toString());
                        obj_adpt.setCatId(jsonObject.get("cid").toString());
                        obj_adpt.setAppId(jsonObject.get("app_id").toString());
                        obj_adpt.setImage(imageUrl);
                        actors.add(obj_adpt);
                    }
                    // Reached only when every entry parsed.
                    progressBar.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    loadMoreLayout.setVisibility(View.GONE);
                    // An empty data array clears the list, shows a toast and shows the error
                    // layout with the no_record message and no retry button; for example, a reply
                    // with data [] ends here.
                    if (adapter.getItemCount() == 0) {
                        Toast.makeText(context, "No More Data Available", Toast.LENGTH_LONG).show();
                        showError(getString(R.string.no_record), false, true);
                    } else {
                        // When the list is not empty, this call hides the whole error layout and
                        // clears any earlier network error from view.
                        showError(getString(R.string.no_record), false, false);
                    }

                } catch (IOException | NullPointerException e) {
                    // A failed body read also lands here; the adapter is not notified, so the grid
                    // keeps whatever it last drew.
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    showError(context.getString(R.string.network_error), true, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    showError(context.getString(R.string.network_error), true, true);
                }
            }


            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                // Transport failures, including a 60-second connect or read timeout, land here;
                // the list and the grid stay as they were.
                t.printStackTrace();
                progressBar.setVisibility(View.GONE);
                showError(context.getString(R.string.network_error), true, true);
            }

        });

        // Returns before the reply arrives, so the caller gets the list object with its earlier
        // contents, not the new rows.
        return actors;
    }
}
