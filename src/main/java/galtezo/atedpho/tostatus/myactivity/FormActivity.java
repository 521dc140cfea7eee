/*
 * Screen that lists the user's transaction rows in a grid, following the same flow as
 * CrewActivity. onCreate reads the stored user id and name, joins a fragment from
 * PackageAddedReceiver with the user id into recordKey, takes a second fragment as suffix, adds
 * banner ads when online, and starts FormTask. FormTask runs recordKey, suffix and the user name
 * through md5Hex to make a signature, then builds and enqueues a Retrofit call. Each returned row
 * becomes a ModelClass carrying name, method, contact, amount, date and status, which
 * TransactionAdapter renders.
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
import galtezo.atedpho.tostatus.adapter2.TransactionAdapter;
import galtezo.atedpho.tostatus.util.ApiClient;
import galtezo.atedpho.tostatus.util.DeviceIdProvider;
import galtezo.atedpho.tostatus.util.NetworkChecker;
import galtezo.atedpho.tostatus.models.ModelClass;
import galtezo.atedpho.tostatus.parseclass.FormModel;
import galtezo.atedpho.tostatus.viewclass.Constants;
import galtezo.atedpho.tostatus.viewclass.PackageAddedReceiver;
import galtezo.atedpho.tostatus.viewclass.PreferenceStore;
import galtezo.atedpho.tostatus.viewclass.ProgressDialogHelper;
import galtezo.atedpho.tostatus.viewclass.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FormActivity extends AppCompatActivity {

    private GridView gridView;
    ArrayList<ModelClass> formList = new ArrayList<ModelClass>();
    private TextView  noInfoText;
    private String  userId, recordKey, userName;
    private Context context;
    private ProgressDialogHelper progressDialog;
    private NetworkChecker networkChecker;
    private PreferenceStore prefs;
    private ApiClient apiService;
    private DeviceIdProvider requestHelper;
    private String suffix;

    private LinearLayout bottomLayout;
    private LinearLayout topLayout;

    /**
     * Unlike the team screen, TransactionAdapter takes no layout id. Each call creates a new
     * adapter that replaces the grid's current one.
     */
    public void showList() {
        TransactionAdapter adapter = new TransactionAdapter(context, formList);
        gridView.setAdapter(adapter);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);
        context = FormActivity.this;
        // fields
        prefs = new PreferenceStore(context);
        networkChecker = new NetworkChecker(context);
        progressDialog = new ProgressDialogHelper(context);
        apiService = new ApiClient(context);
        requestHelper = new DeviceIdProvider();

        bottomLayout = (LinearLayout) findViewById(R.id.bottomRecord);
        topLayout = (LinearLayout) findViewById(R.id.top_Record);

        noInfoText = (TextView) findViewById(R.id.noInfo);
        gridView = (GridView) findViewById(R.id.journal_gridView);
        suffix = RecyclerItemClickListener.getSecondTag();

        userId = prefs.getUserId();
        String middle = PackageAddedReceiver.getIntentTag();
        userName = prefs.getUserName();
        // The order of concatenation matters. The fragment comes first, then the user id, and
        // FormTask later appends suffix and then userName. For example, fragment "A", id "7",
        // suffix "B" and name "C" produce the hashed string "A7BC".
        recordKey = middle+userId;

        if (networkChecker.isConnected()) {

            // Banner placement mirrors CrewActivity. Both banners need a non-empty unit id; a
            // getDown value of "0" fills the bottom layout, and a getUp value of "0" fills the top
            // layout.
            if (prefs.getDown().equalsIgnoreCase("0")  && !prefs.getBannerCode().equalsIgnoreCase("")){
                AdView mAdView = new AdView(context);
                mAdView.setAdSize(AdSize.BANNER);
                mAdView.setAdUnitId(prefs.getBannerCode());
                AdRequest adRequest = new AdRequest.Builder
                        ().build();
                mAdView.loadAd(adRequest);
                bottomLayout.addView(mAdView);
            }

            if (prefs.getUp().equalsIgnoreCase("0")  && !prefs.getBannerCode().equalsIgnoreCase("")){
                AdView mAdView = new AdView(context);
                mAdView.setAdSize(AdSize.BANNER);
                mAdView.setAdUnitId(prefs.getBannerCode());
                AdRequest adRequest = new AdRequest.Builder
                        ().build();
                mAdView.loadAd(adRequest);
                topLayout.addView(mAdView);
            }
        }
        if (networkChecker.isConnected()) {
            // formList is empty on a new instance, so the request runs here. Either callback
            // closes the dialog shown at this point.
            if (formList.size() == 0) {
                progressDialog.show2();
                new FormTask().execute();
            }else {
                showList();
            }
        } else {
            progressDialog.showMessage("Network is not Available");

        }

    }

    public class  FormTask extends AsyncTask<Void, Void, Void>{

        Call<FormModel> call;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The signature is the only derived parameter; the user id is sent as it is, next to
            // it, under userIdKey.
            String signature = prefs.md5Hex(recordKey+suffix+userName);
            TreeMap<String, String> options = new TreeMap<>();
            options.put(Constants.userIdKey, userId);
            options.put(Constants.sameKey, signature);

             // Besides the options, the call carries the rechargeListKey constant, a
             // DeviceIdProvider random string built from the context, and the stored SNum value.
             // The call is only created here, not executed.
             call = apiService.fetchJournal(Constants.rechargeListKey, options,
                    requestHelper.randomString(context), prefs.getSNum());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // enqueue runs the request asynchronously, so the UI thread stays free until a
            // callback fires. onFailure covers transport errors such as a lost connection or a
            // response that cannot be parsed.
            call.enqueue(new Callback<FormModel>() {
                @Override
                public void onFailure(Call<FormModel> call, Throwable t) {
                    progressDialog.dismiss();
                    progressDialog.showMessage("Something Wrong...");
                }

                @Override
                public void onResponse(Call<FormModel> call, Response<FormModel> response) {

                    final FormModel model = response.body();
                    progressDialog.dismiss();

                    try{
                        // Nothing is added when the body is null, as it is for a non-2xx response,
                        // or when the success flag is anything other than "true" (compared
                        // ignoring case).
                        if (model != null && model.getSuccess().equalsIgnoreCase("true")) {


                                // Each server row maps to one ModelClass. The amount goes into
                                // value and the date into h_date, both kept as the strings
                                // received.
                                for (int i = 0; i < model.getmData().size(); i++) {
                                    final ModelClass mn = new ModelClass();
                                    mn.setUsername(model.getmData().get(i).getName());
                                    mn.setMethod(model.getmData().get(i).getMethod());
                                    mn.setPhone(model.getmData().get(i).getContact());
                                    mn.setValue(model.getmData().get(i).getAmount());
                                    mn.setHDate(model.getmData().get(i).getDate());
                                    mn.setStatus(model.getmData().get(i).getStatus());
                                    formList.add(mn);
                                }

                        }

                        // Rows appear only when the list is non-empty and this response succeeded.
                        // An empty list, whether from zero rows or a failed response, shows the
                        // no-record text instead. Exceptions thrown in this block are caught and
                        // dropped.
                        if (formList.size() > 0) {
                            if (model != null && model.getSuccess().equalsIgnoreCase("true")) {
                                showList();
                            }
                        }else {
                            noInfoText.setVisibility(View.VISIBLE);
                        }

                    }catch (Exception e){

                    }

                }
            });

        }
    }

}
