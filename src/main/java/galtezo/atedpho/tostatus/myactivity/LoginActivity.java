/*
 * Login screen that checks the phone number and password, signs the request, and stores the
 * session on success. Tapping login reads both inputs, creates a new UUID, reads a stored device
 * id and builds hashInput from a prefix, the number and a suffix. If validation passes and the
 * network is up, LoginTask hashes hashInput plus the device id, pads the hash with random
 * characters, and posts the form through Retrofit. On success the returned user id goes through
 * TokenUtils.decrypt and is saved with the name, phone and ref code, and StartActivity opens.
 */
package galtezo.atedpho.tostatus.myactivity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import galtezo.atedpho.tostatus.R;
import galtezo.atedpho.tostatus.StartActivity;
import galtezo.atedpho.tostatus.util.ApiClient;
import galtezo.atedpho.tostatus.util.DeviceIdProvider;
import galtezo.atedpho.tostatus.util.NetworkChecker;
import galtezo.atedpho.tostatus.util.TokenUtils;
import galtezo.atedpho.tostatus.parseclass.LoginClass;
import galtezo.atedpho.tostatus.viewclass.Constants;
import galtezo.atedpho.tostatus.viewclass.PreferenceStore;
import galtezo.atedpho.tostatus.viewclass.ProgressDialogHelper;

import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity{

    private EditText mobileInput;
    private EditText passwordInput;
    private PreferenceStore prefs;
    private String mobile, password, uuid, deviceId, hashInput;
    private ProgressDialogHelper progressDialog;
    private NetworkChecker networkChecker;
    private Context context;
    private ApiClient apiService;
    private String prefix, suffix;
    private DeviceIdProvider requestHelper;

    /**
     * Builds a string of len characters, each chosen uniformly by SecureRandom from the allowed
     * string, so characters that repeat there are more likely to be picked. With a UUID string,
     * only hex digits and hyphens can appear. A len of 0 returns an empty string; an empty allowed
     * string makes nextInt throw.
     */
    public String randomString(int len, String strAllowedCharacters) {

        StringBuilder sb = new StringBuilder();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < len; i++) {
            int randomInt = random.nextInt(strAllowedCharacters.length());
            sb.append(strAllowedCharacters.substring(randomInt, randomInt + 1));
        }
        return sb.toString();
    }

    /**
     * Returns the result as the text "true" or "false" rather than as a boolean. The mobile number
     * must be exactly 10 characters long, and length is the only thing checked. The password is
     * checked for at least 6 characters only after the number passes, so at most one field gets an
     * error mark per tap.
     */
    public String validateForm() {
        boolean isValid = true;
        EditText validatedErrorView = null;

        if (mobile.isEmpty() || mobile.length() > 10 || mobile.length() < 10) {
            isValid = false;
            validatedErrorView = mobileInput;
            validatedErrorView.setError("Mobile Number must have 10 digit!!!");

        }else if (!password.isEmpty() && password.length() >= 6) {
            isValid = true;
        } else {
            isValid = false;
            validatedErrorView = passwordInput;
            validatedErrorView.setError("Password must have 6 character long..!!");

        }

        return isValid ? "true" : "false";
    }

    /**
     * Back does not return to the screen that opened login. It opens StartActivity and finishes
     * this one.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(LoginActivity.this, StartActivity.class));
        finish();

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = LoginActivity.this;
        prefs = new PreferenceStore(context);
        progressDialog = new ProgressDialogHelper(context);
        networkChecker = new NetworkChecker(context);
        requestHelper = new DeviceIdProvider();
        apiService = new ApiClient(context);

        mobileInput = (EditText) findViewById(R.id.input_user);
        passwordInput = (EditText) findViewById(R.id.input_password);
        Button   logButton = (Button) findViewById(R.id.btn_login);


        suffix = TokenUtils.getSaltKey();

        TextView  singInButton = (TextView) findViewById(R.id.txt_signin);
        prefix =  NetworkChecker.getCode();

        singInButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),
                        RegisterActivity.class);
                startActivity(intent);
            }
        });

        logButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mobile = mobileInput.getText().toString();
                password = passwordInput.getText().toString();

                uuid = UUID.randomUUID().toString();
                deviceId = prefs.getImTool();
                // hashInput joins prefix, the typed number and suffix, in that order. LoginTask
                // then appends the device id before hashing.
                hashInput = prefix+mobile+suffix;

                // The fields are read before validation, so a failed check still overwrites the
                // stored values but starts no request.
                if (validateForm().equalsIgnoreCase("true")) {
                    if (networkChecker.isConnected()) {
                        progressDialog.show2();
                        new LoginTask().execute();
                    } else {
                        progressDialog.showMessage("Network is not Available");

                    }

                }
            }
        });

    }

    public class  LoginTask extends AsyncTask<Void, Void, Void>{

        Call<LoginClass> call;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            final String HASH = prefs.md5Hex(hashInput+deviceId);
            // SIGN is two random characters, then the hash, then three random characters, always
            // drawn from this tap's UUID. The result is therefore always five characters longer
            // than the hash.
            final String SIGN = randomString(2, uuid) + HASH + randomString(3, uuid);

            // Five fields go into one TreeMap, ordered by key. The android id field is always the
            // fixed text "temp".
            TreeMap<String, String> options = new TreeMap<>();
            options.put(Constants.mobileKey, mobile);
            options.put(Constants.userPasswordKey, password);
            options.put(Constants.userContactKey, SIGN);
            options.put(Constants.imeiKey, deviceId);
            options.put(Constants.androidIdKey, "temp");

             // This only builds the call, using the manScreenKey constant, a DeviceIdProvider
             // random string and the stored SNum value. The request runs once onPostExecute
             // enqueues it.
             call = apiService.fetchLogin(Constants.manScreenKey, options,
                    requestHelper.randomString(context), prefs.getSNum());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            call.enqueue(new Callback<LoginClass>() {
                @Override
                public void onFailure(Call<LoginClass> call, Throwable t) {
                    progressDialog.dismiss();
                    progressDialog.showMessage("Something Wrong...");
                }

                @Override
                public void onResponse(Call<LoginClass> call, Response<LoginClass> response) {

                    LoginClass model = response.body();
                    try{
                        if (model != null) {
                            progressDialog.dismiss();
                            // Only a success flag of "true", in any letter case, stores the
                            // session. Any other value shows the server's message instead, and a
                            // null message appears as the text "null" because of the string
                            // concatenation.
                            if  (model.getSuccess().equalsIgnoreCase("true")) {
                                // The user id arrives encoded and is passed through
                                // TokenUtils.decrypt with the stored SNum value before it is
                                // saved. If this throws, none of the saves below run and the
                                // generic error is shown.
                                String userId = TokenUtils.decrypt(model.getUser_id(), prefs.getSNum());
                                prefs.setUserId(userId);
                                prefs.setUserName(model.getU_name());
                                prefs.setPhone(mobile);
                                prefs.setRefCode(model.getRef_code());
                                prefs.setLogin(true);
                                progressDialog.showMessage("Successfully Log in...");
                                Intent intent = new Intent(context,
                                        StartActivity.class);
                                startActivity(intent);
                                finish();

                            }else {
                                progressDialog.showMessage(""+model.getMsg());

                            }
                        } else {
                            // An HTTP error status leaves no body.
                            progressDialog.dismiss();
                            progressDialog.showMessage("Something Wrong...");
                        }

                    }catch (Exception e){
                        // Reached when decrypt or a null success flag throws. By that point the
                        // dialog was already dismissed above.
                        progressDialog.showMessage("Something Wrong...");
                    }

                }
            });

        }
    }

}
