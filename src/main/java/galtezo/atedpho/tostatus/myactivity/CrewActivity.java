/*
 * Screen that shows the user's team members in a grid. onCreate reads the stored user id, joins
 * two string fragments into a key, adds up to two banner ads when online, and then starts
 * CrewTask. CrewTask runs that key through prefs.md5Hex and builds a sorted parameter map and a
 * Retrofit call, then enqueues it. The callback adds one ModelClass per returned member and hands
 * the list to TeamAdapter, or shows the empty-state text.
 */
package galtezo.atedpho.tostatus.myactivity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import galtezo.atedpho.tostatus.R;
import galtezo.atedpho.tostatus.adapter2.TeamAdapter;
import galtezo.atedpho.tostatus.util.ApiClient;
import galtezo.atedpho.tostatus.util.DeviceIdProvider;
import galtezo.atedpho.tostatus.util.NetworkChecker;
import galtezo.atedpho.tostatus.models.ModelClass;
import galtezo.atedpho.tostatus.other.KeyProvider;
import galtezo.atedpho.tostatus.parseclass.CrewModel;
import galtezo.atedpho.tostatus.viewclass.AesCrypto;
import galtezo.atedpho.tostatus.viewclass.Constants;
import galtezo.atedpho.tostatus.viewclass.PreferenceStore;
import galtezo.atedpho.tostatus.viewclass.ProgressDialogHelper;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CrewActivity extends AppCompatActivity {

    private GridView gridView;
    ArrayList<ModelClass> crewList = new ArrayList<ModelClass>();
    private TextView  noGroupText;
    private String  userId, groupId;
    private Context context;
    private ProgressDialogHelper progressDialog;
    private NetworkChecker networkChecker;
    private PreferenceStore prefs;
    private ApiClient apiService;
    private DeviceIdProvider requestHelper;

    /**
     * Builds a new TeamAdapter over crewList, using custom_crew_list as the cell layout, and
     * replaces whatever adapter the grid had before.
     */
    public void showList() {
        TeamAdapter adapter = new TeamAdapter(this, R.layout.custom_crew_list, crewList);
        gridView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crew);
        context = CrewActivity.this;

        // fields
        networkChecker = new NetworkChecker(context);
        prefs = new PreferenceStore(context);
        progressDialog = new ProgressDialogHelper(context);
        apiService = new ApiClient(context);
        requestHelper = new DeviceIdProvider();

        String  fbLink = AesCrypto.getExtraKey();
        gridView = (GridView) findViewById(R.id.grid_group);
        noGroupText = (TextView) findViewById(R.id.noGroup);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.bottomGroup);
        LinearLayout adTop = (LinearLayout) findViewById(R.id.top_Group);

        userId = prefs.getUserId();
        // In the shown code this combined string is never sent itself; CrewTask sends only its
        // md5Hex result, as the signature parameter.
        groupId = KeyProvider.getServerKey() + fbLink;

        // Ads need both a connection and a non-empty banner unit id. A stored getDown value of "0"
        // puts one banner in the bottom layout, and a getUp value of "0" puts one in the top
        // layout, so zero, one or two banners appear, all sharing the same unit id.
        if(networkChecker.isConnected()){
            if (prefs.getDown().equalsIgnoreCase("0")  && !prefs.getBannerCode().equalsIgnoreCase("")){
                AdView mAdView = new AdView(context);
                mAdView.setAdSize(AdSize.BANNER);
                mAdView.setAdUnitId(prefs.getBannerCode());
                AdRequest adRequest = new AdRequest.Builder
                        ().build();
                mAdView.loadAd(adRequest);
                adLayout.addView(mAdView);
            }

            if (prefs.getUp().equalsIgnoreCase("0")  && !prefs.getBannerCode().equalsIgnoreCase("")){
                AdView mAdView = new AdView(context);
                mAdView.setAdSize(AdSize.BANNER);
                mAdView.setAdUnitId(prefs.getBannerCode());
                AdRequest adRequest = new AdRequest.Builder
                        ().build();
                mAdView.loadAd(adRequest);
                adTop.addView(mAdView);
            }
        }
        if (networkChecker.isConnected()) {

            // crewList is empty on a freshly created activity, so this takes the fetch branch.
            // Either Retrofit callback later dismisses the progress dialog opened here.
            if (crewList.size() == 0) {
                progressDialog.show2();
                new CrewTask().execute();
            }else {
                showList();
            }
        } else {
            progressDialog.showMessage("Network is not Available");

        }

    }

    /**
     * Network setup is split in two: doInBackground only builds the Call, and onPostExecute
     * enqueues it. The HTTP work then runs on Retrofit's own thread, and on Android the callbacks
     * are delivered back on the main thread.
     */
    public class  CrewTask extends AsyncTask<Void, Void, Void>{

        Call<CrewModel> call;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String signature = prefs.md5Hex(groupId);

            // A TreeMap keeps the parameters in key order, so the map iterates in the same order
            // on every call.
            TreeMap<String, String> options = new TreeMap<>();
            options.put(Constants.uidKey, userId);
            options.put(Constants.sameKey, signature);

             call = apiService.fetchTeam(Constants.teamMemberKey, options,
                    requestHelper.randomString(context), prefs.getSNum());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            call.enqueue(new Callback<CrewModel>() {
                @Override
                public void onFailure(Call<CrewModel> call, Throwable t) {
                    progressDialog.dismiss();
                    progressDialog.showMessage("Something Wrong...");
                }

                @Override
                public void onResponse(Call<CrewModel> call, Response<CrewModel> response) {

                    // Retrofit's body() is null for a non-2xx response, and the model != null
                    // guard covers that case. The dialog is dismissed before any parsing in every
                    // case.
                    final CrewModel model = response.body();
                    progressDialog.dismiss();

                    try{
                        if (model != null && model.getSuccess().equalsIgnoreCase("true")) {


                                // Each server row becomes one ModelClass with only the team name
                                // and contact set. Rows are appended, so the list grows with every
                                // successful response.
                                for (int i = 0; i < model.getmData().size(); i++) {
                                    final ModelClass mn = new ModelClass();
                                    mn.setTeamName(model.getmData().get(i).getName());
                                    mn.setTeamPhone(model.getmData().get(i).getContact());
                                    crewList.add(mn);
                                }

                        }

                        // If the response failed, or its success flag was not "true", and the list
                        // is still empty, the else branch shows the no-group text. Any exception
                        // thrown in this block is caught and ignored, which leaves both the grid
                        // and the empty-state text as they were.
                        if (crewList.size() > 0) {
                            if (model != null && model.getSuccess().equalsIgnoreCase("true")) {
                                showList();
                            }
                        }else {
                            noGroupText.setVisibility(View.VISIBLE);
                        }

                    }catch (Exception e){

                    }

                }
            });

        }
    }

}
