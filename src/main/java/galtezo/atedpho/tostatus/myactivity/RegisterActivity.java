/*
 * Collects sign-up details, checks them locally and sends them to the server, closing the screen
 * when the server reports success. The sign-up click copies all inputs into fields, draws a fresh
 * UUID and reads the stored device id, then runs validateForm. Only a "true" result while online
 * starts RegisterTask. RegisterTask hashes sign_prefix + phone + app_key + name with md5Hex, pads
 * the digest with random characters taken from the UUID, and enqueues the request from
 * onPostExecute. Tapping the terms text opens the stored privacy link in another app.
 */
package galtezo.atedpho.tostatus.myactivity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import galtezo.atedpho.tostatus.R;
import galtezo.atedpho.tostatus.util.ApiClient;
import galtezo.atedpho.tostatus.util.DeviceIdProvider;
import galtezo.atedpho.tostatus.util.NetworkChecker;
import galtezo.atedpho.tostatus.other.KeyProvider;
import galtezo.atedpho.tostatus.other.NetworkUtils;
import galtezo.atedpho.tostatus.parseclass.RegisterClass;
import galtezo.atedpho.tostatus.viewclass.Constants;
import galtezo.atedpho.tostatus.viewclass.PreferenceStore;
import galtezo.atedpho.tostatus.viewclass.ProgressDialogHelper;

import java.security.SecureRandom;
import java.util.TreeMap;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends AppCompatActivity {
    PreferenceStore session;
    ProgressDialogHelper progressDialogHelper;
    ApiClient apiClient;
    NetworkChecker cd;
    EditText nameEDT,phoneEDT,passEDT,confirmEDT,referEDT;
    String name,phone,password,sign_prefix;
    String repassword,refercode,model;
    /**
     * signing, rand_key and uniqueid are set by the click listener before RegisterTask starts;
     * final_key is written inside RegisterTask.
     */
    String signing,uniqueid,rand_key,app_key,final_key;
    CheckBox privacyCheck;
    Context context;
    DeviceIdProvider requestHeaders;
    /**
     * Builds len characters, each picked separately and evenly from uniqueid with SecureRandom,
     * with repeats allowed. uniqueid must be non-empty, because nextInt(0) throws; len 0 gives an
     * empty string. With a UUID string, each pick is a hex digit or a hyphen.
     */
    public String randomString(int len, String uniqueid){
        StringBuilder generated = new StringBuilder();
        for (int i = 0; i < len; i++) {
            int randomInt = new SecureRandom().nextInt(uniqueid.length());
            generated.append(uniqueid.substring(randomInt, randomInt + 1));
        }
        String tempString = generated.toString();
        return  tempString;
    }

    /**
     * Checks the fields in order, stops at the first failure and sets an error only on that field,
     * so one tap reports one problem. Returns "true" only when every check passes, otherwise
     * "false". Rules: name of at least 3 characters, phone of exactly 10, password of at least 6
     * matched by the retype, a non-empty referral code and the privacy box ticked.
     */
    public String validateForm(){
        if (name.isEmpty() || name.length() < 3 ){
            nameEDT.setError("username must have 3 character!");
        }else if (phone.isEmpty() || phone.length() < 10 || phone.length() > 10){
            phoneEDT.setError("Mobile phone must have 10 digit!!");
        }else if (password.isEmpty() || password.length() < 6){
            passEDT.setError("password must have 6 character long!");
        }else if (repassword.isEmpty() || !repassword.equals(password)){
            confirmEDT.setError("retype your password correctly!");
        }else if (refercode.isEmpty()){
            referEDT.setError("Plz Enter Referral Code..");
        }else if (!privacyCheck.isChecked()){
            progressDialogHelper.showMessage("you must agree privacy policy..");
        }
        else {
            return "true";
        }
        return "false";
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        context=this;
        session=new PreferenceStore(context);
        progressDialogHelper=new ProgressDialogHelper(context);
        apiClient=new ApiClient(context);
        cd=new NetworkChecker(context);
        requestHeaders = new DeviceIdProvider();
        nameEDT = (EditText)findViewById(R.id.input_name);
        phoneEDT = (EditText)findViewById(R.id.input_number);
        passEDT = (EditText)findViewById(R.id.input_password);
        confirmEDT = (EditText)findViewById(R.id.input_conpassword);
        referEDT = (EditText)findViewById(R.id.input_refcode);
        Button b = (Button)findViewById(R.id.btn_signup);
        app_key = NetworkUtils.getAppKey();
        privacyCheck = (CheckBox)findViewById(R.id.check_privacy);
        TextView p = (TextView)findViewById(R.id.txt_privacy);
        Spanned text = null;
        // On API 24 (N) and later the flag form of fromHtml is used; older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            text = Html.fromHtml("I agree to the <i><u><b>Terms and Conditions</b></u></i> and the <i><u><b>Privacy Policy</b></u></i>", Html.FROM_HTML_MODE_LEGACY);
        } else {
            text = Html.fromHtml("I agree to the <i><u><b>Terms and Conditions</b></u></i> and the <i><u><b>Privacy Policy</b></u></i>");
        }
        p.setText(text);
        p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If no installed app can open the link, startActivity throws
                    // ActivityNotFoundException, which is handled here.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(session.getPrivacyLink())));
                }catch (ActivityNotFoundException anfe) {
                    progressDialogHelper.showMessage("No App Found...");
                }
            }
        });

        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                name = nameEDT.getText().toString();
                phone = phoneEDT.getText().toString();
                password = passEDT.getText().toString();
                // Values are read again on every click, so edits made between taps are used.
                // RegisterTask reads these fields later, from its background thread.
                sign_prefix = KeyProvider.getAppKey();
                repassword = confirmEDT.getText().toString();
                refercode = referEDT.getText().toString();
                model = android.os.Build.MODEL;
                // A new UUID on each click supplies the characters for the random padding around
                // final_key.
                rand_key = UUID.randomUUID().toString();
                uniqueid = session.getImTool();
                // signing joins sign_prefix, phone and app_key; RegisterTask appends name to it
                // before hashing.
                signing = sign_prefix+phone+app_key;
                if (validateForm().equalsIgnoreCase("true")){
                    if (cd.isConnected()){
                        progressDialogHelper.show2();
                        RegisterActivity.RegisterTask registerTask = new RegisterActivity.RegisterTask();
                        registerTask.execute();
                    }else{
                        progressDialogHelper.showMessage("No Network Found");
                    }
                }

            }
        });

    }

    public class RegisterTask extends AsyncTask<Void, Void, Void> {

        Call<RegisterClass> call;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            String gen_title = session.md5Hex(signing+name);
            // final_key is 2 random characters, then the digest, then 2 more random characters, so
            // a digest of length n gives n + 4 characters.
            final_key = randomString(2, rand_key) + gen_title + randomString(2, rand_key);

            TreeMap<String,String> params1 = new TreeMap<>();
            params1.put(Constants.txtNameKey,name);
            params1.put(Constants.txtNumberKey,phone);
            params1.put(Constants.txtPassKey,password);
            params1.put(Constants.modelNoKey,model);
            params1.put(Constants.refNumberFromKey,refercode);
            params1.put(Constants.mobileAltKey,final_key);
            params1.put(Constants.uniqueKey,uniqueid);
            // The android id parameter is always sent as the literal "temp".
            params1.put(Constants.androidIdKey,"temp");
            // The Call is only built here; it is enqueued in onPostExecute on the main thread,
            // with a fresh header value and the stored SNum.
            call = apiClient.fetchRegister(Constants.newUserKey, params1, requestHeaders.randomString(context), session.getSNum());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);


            call.enqueue(new Callback<RegisterClass>() {
                @Override
                public void onResponse(Call<RegisterClass> call, Response<RegisterClass> temp) {
                    RegisterClass apiSuccess = temp.body();
                    progressDialogHelper.dismiss();
                    if (apiSuccess != null) {
                        try {
                            if (apiSuccess.getSuccess().equalsIgnoreCase("true")){

                                progressDialogHelper.showMessage(""+apiSuccess.getMessage());
                                // finish() runs only on a true success flag; otherwise the form
                                // keeps its values for another try.
                                finish();
                            }else{

                               progressDialogHelper.showMessage(""+apiSuccess.getMessage());
                            }
                        } catch (Exception ignore) {
                            // An exception while reading the body, such as a null success flag,
                            // ends in the same generic message.
                            progressDialogHelper.showMessage("Something Wrong..");
                        }
                    } else {
                        // An HTTP error status leaves no body.
                        progressDialogHelper.showMessage("Something Wrong..");
                    }
                }

                @Override
                public void onFailure(Call<RegisterClass> call, Throwable t) {
                    progressDialogHelper.dismiss();
                    // A failed call leaves the form filled, so the user can tap sign up again.
                    progressDialogHelper.showMessage("Something Wrong..");
                }
            });

        }

        }
}
