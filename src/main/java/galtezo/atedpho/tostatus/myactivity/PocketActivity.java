/*
 * Shows the user's wallet balance and lets them submit an amount request, with the same optional
 * top and bottom banner ads as the notice screen. onCreate loads keys, and the user's id, name and
 * phone, from PreferenceStore, then runs BalanceTask when online to fetch and display the balance.
 * The submit button copies the entered text into amountvalue and runs SubmitAmountTask. When that
 * request returns a true success flag, a new BalanceTask refreshes the displayed total. Both tasks
 * build their Retrofit Call in doInBackground and enqueue it in onPostExecute, reading the
 * activity's fields.
 */
package galtezo.atedpho.tostatus.myactivity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import galtezo.atedpho.tostatus.R;
import galtezo.atedpho.tostatus.util.ApiClient;
import galtezo.atedpho.tostatus.util.DeviceIdProvider;
import galtezo.atedpho.tostatus.util.NetworkChecker;
import galtezo.atedpho.tostatus.parseclass.PocketModel;
import galtezo.atedpho.tostatus.parseclass.ValueModel;
import galtezo.atedpho.tostatus.viewclass.Constants;
import galtezo.atedpho.tostatus.viewclass.NoticeExtender;
import galtezo.atedpho.tostatus.viewclass.PreferenceStore;
import galtezo.atedpho.tostatus.viewclass.ProgressDialogHelper;

import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PocketActivity extends AppCompatActivity {
    PreferenceStore session;
    NetworkChecker cd;
    ProgressDialogHelper progressDialogHelper;
    Context context;
    /**
     * gen_key (NoticeExtender tag + userId) signs the balance request and gen_key_amount
     * (ApiClient salt + userId) signs the amount request. amountvalue is set by the click listener
     * just before SubmitAmountTask reads it.
     */
    String gen_key,userId,gen_key_amount,userName,phone,amountvalue,secret_key;
    ApiClient apiClient;
    DeviceIdProvider requestHeaders;
    LinearLayout lb,lt;
    TextView tv;
    Button btn;
    EditText edt;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pocket);
        context=this;
        session=new PreferenceStore(context);
        cd=new NetworkChecker(context);
        progressDialogHelper=new ProgressDialogHelper(context);
        apiClient=new ApiClient(context);
        requestHeaders = new DeviceIdProvider();
        edt = (EditText)findViewById(R.id.edt_amt);
        btn = (Button)findViewById(R.id.btn_submit);
        tv=(TextView)findViewById(R.id.txt_total);
        lb = (LinearLayout)findViewById(R.id.bottomAmt);
        lt = (LinearLayout)findViewById(R.id.top_amt);
        userId=session.getUserId();
        String p_key = NoticeExtender.getTag();
        userName=session.getUserName();
        phone=session.getPhone();
        String amount_key = ApiClient.getSaltKey();
        gen_key=p_key+userId;
        gen_key_amount=amount_key+userId;
        secret_key = DeviceIdProvider.getApiKey();
        if (cd.isConnected()) {
            // A slot gets a banner only when its flag equals "0" and a unit id is stored. Each
            // slot needs its own AdView, because an Android view can have only one parent.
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
            // The dialog stays up until BalanceTask's callback dismisses it on response or
            // failure.
            progressDialogHelper.show2();
            PocketActivity.BalanceTask balanceTask = new PocketActivity.BalanceTask();
            balanceTask.execute();
        }else{
            progressDialogHelper.showMessage("network is not available");
        }

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empty input is rejected here; any other text, for example "12", is passed
                // unchanged to SubmitAmountTask.
                amountvalue = edt.getText().toString();
                if(cd.isConnected()){
                    if(!amountvalue.equalsIgnoreCase("")){
                        progressDialogHelper.show2();
                        PocketActivity.SubmitAmountTask sta = new PocketActivity.SubmitAmountTask();
                        sta.execute();
                    }else {
                        progressDialogHelper.showMessage("Enter Valid Amount");
                    }
                }else{
                    progressDialogHelper.showMessage("Network is not Available");
                }
            }
        });



    }

    /**
     * Fetches the current balance. The signature is md5Hex of gen_key, Constants.numericCodeKey
     * and userName joined in that order.
     */
    public class BalanceTask extends AsyncTask<Void, Void, Void> {
        Call<PocketModel> call;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String gen_key_final = session.md5Hex(gen_key+ Constants.numericCodeKey+userName);
            TreeMap<String, String> params1 = new TreeMap<>();
            params1.put(Constants.userIdAltKey, userId);
            params1.put(Constants.sameKey, gen_key_final);
            // Each request carries a fresh DeviceIdProvider.randomString value and the stored
            // SNum.
            call = apiClient.fetchWallet(Constants.balanceDataKey, params1, requestHeaders.randomString(context), session.getSNum());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            call.enqueue(new Callback<PocketModel>() {
                @Override
                public void onResponse(Call<PocketModel> call, Response<PocketModel> response) {
                    PocketModel model = response.body();
                    progressDialogHelper.dismiss();
                    if (model != null) {
                        try {
                            if (model.getSuccess().equalsIgnoreCase("true")){
                                // Shows current_balance after the rupee sign (U+20B9). If the
                                // success flag is not true, or the body is null, the previous text
                                // stays.
                                tv.setText("\u20b9"+model.getCurrent_balance());
                            }


                        } catch (Exception ignore) {

                        }
                    }
                }

                @Override
                public void onFailure(Call<PocketModel> call, Throwable t) {
                    progressDialogHelper.dismiss();
                    // On a failed call the balance text keeps its previous value and a generic
                    // message is shown.
                    progressDialogHelper.showMessage("Something Wrong...");
                }
            });

        }

    }
    /**
     * Sends the amount request with the user id, method "1", the stored phone, the entered amount
     * and a signature over gen_key_amount, secret_key and userName, in that order.
     */
    public class SubmitAmountTask extends AsyncTask<Void, Void, Void> {
        Call<ValueModel> call;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String gen_key_final = session.md5Hex(gen_key_amount+secret_key+userName);
            TreeMap<String, String> params1 = new TreeMap<>();
            params1.put(Constants.userIdAltKey, userId);
            params1.put(Constants.methodKey, "1");
            params1.put(Constants.contactKey, phone);
            params1.put(Constants.amountKey, amountvalue);
            params1.put(Constants.sameKey, gen_key_final);
            // Like BalanceTask, this sends a fresh header value and the stored SNum; the Call is
            // only built here and is enqueued later on the main thread.
            call = apiClient.fetchAmount(Constants.requestKey, params1, requestHeaders.randomString(context), session.getSNum());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            call.enqueue(new Callback<ValueModel>() {
                @Override
                public void onResponse(Call<ValueModel> call, Response<ValueModel> response) {
                    ValueModel model = response.body();
                    progressDialogHelper.dismiss();
                    if (model != null) {
                        try {
                            if (model.getSuccess().equalsIgnoreCase("true")){
                                // The server message is shown and a new BalanceTask starts. That
                                // task does not call show2, so the balance refresh runs without a
                                // dialog.
                                progressDialogHelper.showMessage(""+model.getMsg());
                                PocketActivity.BalanceTask balanceTask = new PocketActivity.BalanceTask();
                                balanceTask.execute();
                                edt.setText("");

                            }else {
                                // Either outcome clears the field, so a second tap without new
                                // input gets the "Enter Valid Amount" message.
                                progressDialogHelper.showMessage(""+model.getMsg());
                                edt.setText("");
                            }


                        } catch (Exception ignore) {

                        }
                    }
                }

                @Override
                public void onFailure(Call<ValueModel> call, Throwable t) {
                    // On failure the entered amount stays in the field, so the user can tap again
                    // to retry.
                    progressDialogHelper.dismiss();
                    progressDialogHelper.showMessage("Something Wrong...");
                }
            });

        }

    }

}
