/*
 * Shows a two-column grid of categories fetched from a remote POST API, and opens StatusActivity
 * for the one tapped. onCreateView builds the views and the adapter around the categories list. It
 * then calls loadCategories when NetworkUtils.isConnected reports a connection, or shows the error
 * layout; the retry button repeats that same check. loadCategories builds a caching Retrofit
 * client with the interceptor field and enqueues the request. Its callback refills the list the
 * adapter was given, then sets the progress, load-more and error views through showError. The
 * context field, set in onCreate, is read by the interceptor, the adapter and every error path.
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
import android.support.v4.app.Fragment;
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
import galtezo.atedpho.tostatus.adapter.ActorListAdapter;
import galtezo.atedpho.tostatus.apiclass.Restapi;
import galtezo.atedpho.tostatus.gifactivity.StatusActivity;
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

public class CategoriesFragment extends Fragment {

    Actors selectedCategory;
    ActorListAdapter adapter;
    /**
     * The list handed to the adapter's constructor. The callback clears and refills it in place.
     * loadCategories returns this same reference, so assigning its result back here leaves the
     * field on that object.
     */
    List<Actors> categories;
    /**
     * Set from getActivity() in onCreate, which the fragment lifecycle runs before onCreateView,
     * so it is non-null when the views and adapter are built.
     */
    Context context;
    GridLayoutManager layoutManager;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    RelativeLayout loadMoreView;
    TextView errorMessage;
    LinearLayout errorLayout;
    Button retryButton;
    int page = 1;

    /**
     * Changes only POST requests: with a connection it asks for cached replies up to 900 seconds
     * stale (60*15); without one it asks for the cache only. Every response passing through has
     * its Cache-Control header replaced with public, max-age=900, whatever the server sent.
     */
    public final Interceptor interceptor = new Interceptor() {
        @Override
        public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            if(request.method().equals("POST")) {
                // context is read when a request runs, not when this field initializer runs, so it
                // must already have been set by onCreate.
                if (NetworkUtils.isConnected(context))
                    request = request.newBuilder().header("Cache-Control", "public, max-stale=" + 60*15).build();
                else
                    request = request.newBuilder().header("Cache-Control", "only-if-cached").build();
            }
            okhttp3.Response originalResponse = chain.proceed(request);
            return originalResponse.newBuilder().header("Cache-Control", "public, max-age=" + 60*15).build();
        }
    };

    @Override
    public View onCreateView(@SuppressWarnings("NullableProblems") LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //noinspection ConstantConditions
        final View view = inflater.inflate(R.layout.fragment_featured, container, false);


        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        errorLayout = (LinearLayout) view.findViewById(R.id.error_layout);
        retryButton = (Button) view.findViewById(R.id.err_btn);
        errorMessage = (TextView) view.findViewById(R.id.err_msg);
        categories = new ArrayList<>();

        // Two columns, with each category item filling one cell.
        layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);

        loadMoreView = (RelativeLayout) view.findViewById(R.id.load_more_view);

        // The callback fills this same list object and then calls notifyDataSetChanged on this
        // adapter.
        adapter = new ActorListAdapter(context, categories, R.layout.item_list_gifview);
        recyclerView.setAdapter(adapter);


        // With no connection no request is sent, and the error layout shows the network message
        // with its retry button.
        if (NetworkUtils.isConnected(context)) {
            // Returns at once with the categories field itself, before any reply, so this
            // assignment leaves the field unchanged; rows are added only when the callback runs.
            categories = loadCategories(page);
        } else {
            showError(context.getString(R.string.network_error), Boolean.TRUE, Boolean.TRUE);
        }

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap that passes the check sends a fresh request through a newly built
                // client and cache.
                if (NetworkUtils.isConnected(context)) {
                    categories = loadCategories(page);
                } else {
                    showError(context.getString(R.string.network_error), Boolean.TRUE, Boolean.TRUE);
                }
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position comes from RecyclerItemClickListener and indexes the list the grid
                // shows. The extra keys contain spaces, so the reading activity must use exactly
                // "cat id", "app id" and "title".
                String cat = categories.get(position).getCatId();
                String app = categories.get(position).getAppId();

                selectedCategory = categories.get(position);

                Intent intent = new Intent();
                intent.putExtra("cat id",cat);
                intent.putExtra("app id",app);
                intent.putExtra("title",categories.get(position).getTitle());
                intent.setClass(getActivity(), StatusActivity.class);
                startActivity(intent);
            }
        }));
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getActivity();
    }

    /**
     * The two flags set the error layout and the retry button independently, and the message text
     * is always set, even when the layout is hidden. The Boolean arguments are unboxed, so passing
     * null throws NullPointerException.
     */
    public void showError(String errorMessageString, Boolean reBtn, Boolean isError) {
        if (isError) {
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            errorLayout.setVisibility(View.GONE);

        }

        if (reBtn) {
            retryButton.setVisibility(View.VISIBLE);
        } else {
            retryButton.setVisibility(View.GONE);
        }

        errorMessage.setText(errorMessageString);
    }

    public List<Actors> loadCategories(int page) {
        // 10 * 1024 * 1024 = 10,485,760 bytes. Each call creates a new Cache on the app cache
        // directory, a new OkHttpClient with 60-second connect and read timeouts, and a new
        // Retrofit instance.
        int cacheSize = 10 * 1024 * 1024; //10 MiB

        okhttp3.Cache myCache = new okhttp3.Cache(context.getCacheDir(), cacheSize);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.cache(myCache);
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        // As a network interceptor it sees the request as sent over the wire and the raw network
        // response.
        builder.networkInterceptors().add(interceptor);

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // Level NONE: the logging interceptor is installed but writes nothing.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        builder.interceptors().add(httpLoggingInterceptor);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://content.example/APIS/PictureContent_api/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(builder.build())
                .build();

        Restapi apiService =
                retrofit.create(Restapi.class);

        // The body is a JSON object with token, action and app_id fields; page is passed to
        // getDataFeed as a separate argument.
        JsonObject postObj = new JsonObject();

        postObj.addProperty("token", "YOUR_API_TOKEN");
        postObj.addProperty("action", "getcategories");
        postObj.addProperty("app_id", "YOUR_APP_ID");

        Call<ResponseBody> call = apiService.getDataFeed(postObj, page);
        // enqueue returns at once. Retrofit later calls onResponse or onFailure, on Android on the
        // main thread, which is why both callbacks can touch views directly.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@SuppressWarnings("NullableProblems") Call<ResponseBody> call, @SuppressWarnings("NullableProblems") Response<ResponseBody> response) {
                // The screen may have been left before the reply came.
                if (!isAdded()) return;
                try {
                    // Retrofit's body() is null for a non-2xx response. The NullPointerException
                    // is caught below, which shows the error layout with its retry button.
                    String jsonData = response.body().string();
                    JSONObject Jobject = new JSONObject(jsonData);
                    //noinspection ConstantConditions
                    Jobject.getString("data");
                    JSONArray Jarray = Jobject.getJSONArray("data");
                    // Every load asks for page 1 again, so its rows replace those of an earlier one.
                    categories.clear();

                    for (int i = 0; i < Jarray.length(); i++) {
                        JSONObject object = (JSONObject) Jarray.get(i);

                        // get() throws JSONException for a missing key, and toString() turns
                        // numbers into text, so an integer cid of 7 is stored as "7".
                        String imageUrl = object.get("image").toString();
                        Actors category = new Actors();
                        //noinspection ConstantConditions
                        category.setTitle(object.get("category_name").toString());
                        category.setCatId(object.get("cid").toString());
                        category.setAppId(object.get("app_id").toString());
                        category.setImage(imageUrl);

                        // Items are appended to the list cleared above.
                        categories.add(category);

                    }

                    // Reached only when parsing succeeds. After any caught exception or onFailure,
                    // the load-more view stays as it was.
                    progressBar.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    loadMoreView.setVisibility(View.GONE);

                    // When adapter.getItemCount() is 0, the error layout shows without a retry button.
                    // Otherwise the layout is hidden.
                    if (adapter.getItemCount() == 0) {
                        Toast.makeText(context, "No More Data Available",Toast.LENGTH_LONG).show();
                        showError(getString(R.string.no_record), Boolean.FALSE, Boolean.TRUE);
                    } else {
                        showError(getString(R.string.no_record), Boolean.FALSE, Boolean.FALSE);
                    }
                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    // Reached for an I/O error while reading the body or a NullPointerException
                    // such as a null body. The list and adapter are not refreshed in this branch.
                    showError(context.getString(R.string.network_error), Boolean.TRUE, Boolean.TRUE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    // The list was cleared before the loop, so a bad element part-way through
                    // leaves only the rows added before it. For example, a failure at index 2
                    // leaves two rows, and this refresh shows them.
                    adapter.notifyDataSetChanged();
                    showError(context.getString(R.string.network_error), Boolean.TRUE, Boolean.TRUE);
                }
            }

            @Override
            public void onFailure(@SuppressWarnings("NullableProblems") Call<ResponseBody> call, Throwable t) {
                // Log error here since request failed
                t.printStackTrace();
                // Hides the spinner and offers retry; the load-more view and the list contents
                // stay as they were.
                progressBar.setVisibility(View.GONE);
                showError(context.getString(R.string.network_error), Boolean.TRUE, Boolean.TRUE);
            }
        });
        // Returns before the reply arrives, so the caller gets the field's list as it stands at
        // this moment.
        return categories;
    }

}
