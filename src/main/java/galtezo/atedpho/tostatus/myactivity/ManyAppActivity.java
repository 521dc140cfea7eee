package galtezo.atedpho.tostatus.myactivity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import galtezo.atedpho.tostatus.R;
import galtezo.atedpho.tostatus.adapter2.ImageAdapter;
import galtezo.atedpho.tostatus.util.ApiClient;
import galtezo.atedpho.tostatus.util.DeviceIdProvider;
import galtezo.atedpho.tostatus.util.NetworkChecker;
import galtezo.atedpho.tostatus.models.ModelClass;
import galtezo.atedpho.tostatus.models.WallModel;
import galtezo.atedpho.tostatus.parseclass.ManyModel;
import galtezo.atedpho.tostatus.viewclass.Constants;
import galtezo.atedpho.tostatus.viewclass.PreferenceStore;
import galtezo.atedpho.tostatus.viewclass.ProgressDialogHelper;

import java.util.ArrayList;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Response;

public class ManyAppActivity extends AppCompatActivity {

    private GridView gridView;
    private PreferenceStore prefs;
    private ProgressDialogHelper dialog;
    private ApiClient apiService;
    private DeviceIdProvider deviceInfo;
    private NetworkChecker networkChecker;
    private Context context;
    private String suffix,prefix;
    private String selectedLink;
    ArrayList<ModelClass>  apps = new ArrayList<>();

    public  void populateGrid(){
        ImageAdapter adap=new ImageAdapter(ManyAppActivity.this,R.layout.custom_many_app,apps);
        gridView.setAdapter(adap);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_many_apps);
        context = ManyAppActivity.this;
        networkChecker = new NetworkChecker(context);
        prefs = new PreferenceStore(context);
        dialog = new ProgressDialogHelper(context);
        apiService = new ApiClient(context);
        deviceInfo = new DeviceIdProvider();
        suffix = WallModel.getApiKey();
        prefix = ApiClient.getSessionKey();
        LinearLayout bottomAdContainer = (LinearLayout) findViewById(R.id.bottomLayout);
        LinearLayout topAdContainer = (LinearLayout) findViewById(R.id.top_Layout);
        gridView=(GridView)findViewById(R.id.app_gridView);


        if (networkChecker.isConnected()) {
            if(prefs.getDown().equalsIgnoreCase("0")) {
                if(!prefs.getBannerCode().equalsIgnoreCase("")) {
                    AdView bottomAdView = new AdView(context);
                    bottomAdView.setAdSize(AdSize.BANNER);
                    bottomAdView.setAdUnitId(prefs.getBannerCode());
                    AdRequest bottomAdRequest = new AdRequest.Builder().build();
                    bottomAdView.loadAd(bottomAdRequest);
                    bottomAdContainer.addView(bottomAdView);
                }
            }
            if(prefs.getUp().equalsIgnoreCase("0")) {
                if(!prefs.getBannerCode().equalsIgnoreCase("")) {
                    AdView topAdView = new AdView(context);
                    topAdView.setAdSize(AdSize.BANNER);
                    topAdView.setAdUnitId(prefs.getBannerCode());
                    AdRequest topAdRequest = new AdRequest.Builder().build();
                    topAdView.loadAd(topAdRequest);
                    topAdContainer.addView(topAdView);
                }
            }
        }

        if (networkChecker.isConnected()) {
            if(apps.size()==0) {
                dialog.show2();
                new LoadAppsTask().execute();
            }else {
                populateGrid();
            }
        } else {
            dialog.showMessage("Network is not Available");
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                selectedLink = apps.get(position).getAppLink();
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedLink));
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    dialog.showMessage("No App Found...");
                }
            }
        });
    }
    public class LoadAppsTask extends AsyncTask<Void, Void, Void> {
        Call<ManyModel> call;

        Void fetchApps(Void... params){
            String loadApp_key=prefs.md5Hex(prefix + suffix);
            TreeMap<String,String>requestMap=new TreeMap<>();
            requestMap.put(Constants.deviceIdKey,loadApp_key);
            call=apiService.fetchExtra(Constants.appListKey,requestMap,deviceInfo.randomString(context),prefs.getSNum());

            return null;
        }
        @Override
        protected Void doInBackground(Void... params) {
            return fetchApps(params);
        }

        void handleResult(Void aVoid){
            super.onPostExecute(aVoid);
            call.enqueue(new retrofit2.Callback<ManyModel>() {
                @Override
                public void onResponse(Call<ManyModel> call, Response<ManyModel> response) {
                    dialog.dismiss();
                    ManyModel model=response.body();
                    try {
                        if(model !=null) {
                            if (model.getSuccess().equalsIgnoreCase("true")) {
                                for (int i = 0; i < model.getmData().size(); i++) {
                                    ModelClass appInfo = new ModelClass();
                                    appInfo.setAppName(model.getmData().get(i).getName());
                                    appInfo.setPackName(model.getmData().get(i).getPackage_name());
                                    appInfo.setAppLink(model.getmData().get(i).getLink());
                                    appInfo.setAppImage(model.getmData().get(i).getLogo());
                                    apps.add(appInfo);
                                }
                            }
                        }
                        if (model != null) {
                            if (model.getSuccess().equalsIgnoreCase("true")) {
                                populateGrid();
                            }
                        }
                     } catch (Exception ignored) {}
                }

                @Override
                public void onFailure(Call<ManyModel> call, Throwable t) {
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Something Wrong...",Toast.LENGTH_SHORT).show();

                }
            });
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            handleResult(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

}
