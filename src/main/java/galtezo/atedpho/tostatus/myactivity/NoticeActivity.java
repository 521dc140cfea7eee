/*
 * Shows a list of notices fetched from the server, where each row can be swiped away, with
 * optional banner ads above and below the list. onCreate reads the user id and name from
 * PreferenceStore and builds a key from NetworkUtils and SwipeCallback values. When the device is
 * online, it starts LoadNoticesTask, which builds the request off the main thread and enqueues it
 * in onPostExecute. A successful response appends rows to the shared modal list, and only then is
 * setupRecyclerView called, so the adapter is created over the already filled list. Swipes reach
 * onItemSwiped through the SwipeCallback registered at the end of onCreate.
 */
package galtezo.atedpho.tostatus.myactivity;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import galtezo.atedpho.tostatus.R;
import galtezo.atedpho.tostatus.adapter2.NoticeAdapter;
import galtezo.atedpho.tostatus.models.ModelClass;
import galtezo.atedpho.tostatus.util.ApiClient;
import galtezo.atedpho.tostatus.util.DeviceIdProvider;
import galtezo.atedpho.tostatus.util.NetworkChecker;
import galtezo.atedpho.tostatus.other.NetworkUtils;
import galtezo.atedpho.tostatus.parseclass.NewsModel;
import galtezo.atedpho.tostatus.viewclass.Constants;
import galtezo.atedpho.tostatus.viewclass.PreferenceStore;
import galtezo.atedpho.tostatus.viewclass.ProgressDialogHelper;
import galtezo.atedpho.tostatus.viewclass.SwipeCallback;

import java.util.ArrayList;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NoticeActivity extends AppCompatActivity implements SwipeCallback.SwipeListener {
    LinearLayout lb,lt;
    Context context;
    PreferenceStore session;
    NetworkChecker cd;
    ProgressDialogHelper progressDialogHelper;
    RecyclerView recyclerView;
    NoticeAdapter adapter;
    /**
     * Backing list for NoticeAdapter, filled by the response callback in LoadNoticesTask and read
     * by onItemSwiped to find the swiped row's data.
     */
    private ArrayList<ModelClass> modal = new ArrayList<>();
    TextView txt;
    RelativeLayout notifyLayout;
    /**
     * gen_key is notice_key followed by user_id; together with secret_key and user_name it is the
     * input of the request signature in LoadNoticesTask.
     */
    String user_id,user_name,notice_key,gen_key,secret_key;
    ApiClient apiClient;
    DeviceIdProvider requestHeaders;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        context=this;
        session=new PreferenceStore(context);
        cd=new NetworkChecker(context);
        progressDialogHelper=new ProgressDialogHelper(context);
        apiClient=new ApiClient(context);
        requestHeaders = new DeviceIdProvider();
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        txt = (TextView)findViewById(R.id.txt_nomsg);
        notifyLayout = (RelativeLayout)findViewById(R.id.notifyLayout);
        lb = (LinearLayout)findViewById(R.id.bottomMsg);
        lt = (LinearLayout)findViewById(R.id.top_Msg);
        notice_key = NetworkUtils.getNoticeKey();
        user_id = session.getUserId();
        user_name=session.getUserName();
        gen_key = notice_key+user_id;
        secret_key = SwipeCallback.getCarouselTag();
        // Ads are added only when online, and each slot is filled only when its flag from
        // PreferenceStore equals "0" (case-insensitive) and a banner unit id is stored. Both slots
        // use the same unit id but need separate AdView instances, because an Android view can
        // have only one parent.
        if (cd.isConnected()) {
            if (session.getDown().equalsIgnoreCase("0") && !session.getBannerCode().equalsIgnoreCase("")){
                com.google.android.gms.ads.AdView ad = new AdView(context);
                ad.setAdSize(AdSize.BANNER);
                ad.setAdUnitId(session.getBannerCode());
                com.google.android.gms.ads.AdRequest adRequest = new AdRequest.Builder().build();
                ad.loadAd(adRequest);
                lb.addView(ad);
            }
            if (session.getUp().equalsIgnoreCase("0") && !session.getBannerCode().equalsIgnoreCase("")){
                com.google.android.gms.ads.AdView ad = new AdView(context);
                ad.setAdSize(AdSize.BANNER);
                ad.setAdUnitId(session.getBannerCode());
                com.google.android.gms.ads.AdRequest adRequest = new AdRequest.Builder().build();
                ad.loadAd(adRequest);
                lt.addView(ad);
            }
        }

        if (cd.isConnected()){
            if (modal.size() == 0) {
                // The progress dialog stays up until the enqueued call reports back, and both
                // onResponse and onFailure dismiss it.
                progressDialogHelper.show2();
                NoticeActivity.LoadNoticesTask task = new NoticeActivity.LoadNoticesTask();
                task.execute();
            }else{
                setupRecyclerView();
            }
        }else{
            // Offline, nothing is fetched; the list stays empty and the no-message text is not
            // shown, since only the response callback shows it.
            progressDialogHelper.showMessage("Network is not Available");
        }

        // Drag flags are 0 and swipe is LEFT only; onItemSwiped ignores any view holder that is
        // not a NoticeViewHolder.
        SwipeCallback swipeHelperCallback = new SwipeCallback(0, ItemTouchHelper.LEFT, this);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeHelperCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        // removes the swiped notice and offers an undo
        if (viewHolder instanceof NoticeAdapter.NoticeViewHolder) {
            // The adapter position is read before removeItem, since removal shifts later rows;
            // deletedIndex keeps the original slot so UNDO puts the item back where it was.
            // Example: swiping row 3 of 5 removes it, and UNDO calls addItem(item, 3).
            String name = modal.get(viewHolder.getAdapterPosition()).getNotification();
            final ModelClass deletedItem = modal.get(viewHolder.getAdapterPosition());
            final int deletedIndex = viewHolder.getAdapterPosition();
            adapter.removeItem(viewHolder.getAdapterPosition());
            // The Snackbar is anchored to notifyLayout and lasts LENGTH_LONG; if it hides without
            // UNDO being tapped, nothing reinserts the row.
            Snackbar snackbar = Snackbar
                    .make(notifyLayout, name + " removed from list!", Snackbar.LENGTH_LONG);
            snackbar.setAction("UNDO", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adapter.addItem(deletedItem,deletedIndex);
                }
            });
            snackbar.setActionTextColor(Color.YELLOW);
            snackbar.show();
        }
    }
    /**
     * Creates a new NoticeAdapter over modal and attaches it with a vertical LinearLayoutManager,
     * the default item animator and divider lines.
     */
    public void setupRecyclerView(){
        adapter = new NoticeAdapter(context, modal);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

    }
    /**
     * Inner, non-static task, so it can read the activity's session, keys and views.
     * doInBackground only builds the Retrofit Call; the request starts with enqueue in
     * onPostExecute on the main thread, and the call field carries the Call between the two steps.
     */
    public  class LoadNoticesTask extends AsyncTask<Void, Void, Void> {

        Call<NewsModel> call;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The signature is md5Hex of gen_key, secret_key and user_name joined in that order;
            // changing the order or any part changes the hash that is sent.
            String security = session.md5Hex(gen_key + secret_key + user_name);
            // TreeMap keeps the parameters sorted by key name.
            TreeMap<String, String> params1 = new TreeMap<>();
            params1.put(Constants.userIdAltKey, user_id);
            params1.put(Constants.sameKey, security);
            // Each request gets a fresh value from DeviceIdProvider.randomString and the SNum
            // stored in PreferenceStore.
            call = apiClient.fetchNews(Constants.notificationListKey, params1, requestHeaders.randomString(context), session.getSNum());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            call.enqueue(new Callback<NewsModel>() {
                @Override
                public void onResponse(Call<NewsModel> call, Response<NewsModel> response) {
                    // Retrofit gives a null body for a non-successful HTTP status; then only the
                    // dialog is dismissed and nothing else is shown.
                    NewsModel model = response.body();
                    progressDialogHelper.dismiss();
                    if (model != null) {
                        try {
                            // Each notify entry becomes a ModelClass holding its notification text
                            // and datetime, appended to modal. If modal is still empty afterwards,
                            // whether the success flag was false or the list came back empty, the
                            // no-message text is shown instead.
                            if (model.getSuccess().equalsIgnoreCase("true")){
                                for(int i = 0; i< model.getNotify().size();i++){
                                    ModelClass modelClass = new ModelClass();
                                    modelClass.setNotification(model.getNotify().get(i).getNotification());
                                    modelClass.setNotificationDate(model.getNotify().get(i).getDatetime());
                                    modal.add(modelClass);
                                }
                            }
                            if (modal.size()>0){
                                if (model.getSuccess().equalsIgnoreCase("true")){
                                    setupRecyclerView();
                                }

                            }else {
                                txt.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception ignore) {

                        }
                    }
                }

                @Override
                public void onFailure(Call<NewsModel> call, Throwable t) {
                    progressDialogHelper.dismiss();
                    // Retrofit reports connection, timeout and parsing problems here; the list
                    // stays empty and a generic message is shown.
                    progressDialogHelper.showMessage("Something Wrong...");
                }
            });

        }

    }



}
