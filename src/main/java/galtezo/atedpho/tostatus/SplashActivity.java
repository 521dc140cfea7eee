/*
 * Runs the launch sequence. onCreate reads four strings from the native gifwhat library into
 * static fields, Base64-decodes two of them, decrypts a value with AesCrypto and stores the
 * results in PreferenceStore. It then asks for READ_PHONE_STATE on API 23 and up. Once that is
 * granted, or on older versions, startDeviceLookup stores the telephony device id and, if a
 * network is present, runs SplashLoader. SplashLoader builds the Retrofit call and enqueues it,
 * and the response callback stores ad codes, links and flags in preferences. After splashDelay
 * milliseconds a posted runnable compares the server version with the installed versionName, then
 * either opens StartActivity or offers an update.
 */
package galtezo.atedpho.tostatus;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import galtezo.atedpho.tostatus.apiclass.ApiConfig;
import galtezo.atedpho.tostatus.util.ApiClient;
import galtezo.atedpho.tostatus.util.DeviceIdProvider;
import galtezo.atedpho.tostatus.util.NetworkChecker;
import galtezo.atedpho.tostatus.models.ModelClass;
import galtezo.atedpho.tostatus.parseclass.SplashModel;
import galtezo.atedpho.tostatus.viewclass.AesCrypto;
import galtezo.atedpho.tostatus.viewclass.Constants;
import galtezo.atedpho.tostatus.viewclass.PreferenceStore;
import galtezo.atedpho.tostatus.viewclass.ProgressDialogHelper;

import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {
    private PreferenceStore prefManager;
    /**
     * Used both to Base64-decode the native strings in onCreate and to produce the random string
     * sent with the splash request.
     */
    private DeviceIdProvider requestSigner;
    private NetworkChecker networkChecker;
    private ProgressDialogHelper messageHelper;
    private Context appContext;
    private ApiClient apiClient;
    private String appVersion;
    /**
     * Base64-decoded forms of firstKey and secondKey, set in onCreate before sendEncodedData
     * passes them as its first two decryption arguments.
     */
    private String encodedFirst;
    private String encodedSecond;
    /**
     * ApiConfig.getAppToken() followed by ModelClass.getApiKey(). SplashLoader sends only its
     * md5Hex digest, never the raw value.
     */
    private String requestToken;
    /**
     * Milliseconds the response runnable waits before choosing the next screen. The wait starts
     * when the response arrives, not when the activity opens, so 3000 adds three seconds after the
     * network round trip.
     */
    private static int splashDelay = 3000;
    static {
        // Runs when the class is initialised, so the native methods below are bound before
        // onCreate calls them; if the library cannot be loaded, the class fails to initialise.
        System.loadLibrary("gifwhat");
    }

    /**
     * Public static copies of the native strings, overwritten on every onCreate, so they outlive
     * this activity instance.
     */
    public static String uisKey = "";
    public static String firstKey = "";
    public static String secondKey = "";
    public static String wordsKey = "";

    public native String uis();

    public native String first();

    public native String second();

    public native String words();

    /**
     * Below API 23 permissions are granted at install, so the lookup starts at once, as it does
     * when the permission is already held. Otherwise the system dialog is shown, and
     * onRequestPermissionsResult continues under request code 1001.
     */
    public void requestPhonePermission() {
        int permissionState = ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try{
                startDeviceLookup();
            } catch(Exception s){
                s.printStackTrace();
            }

        } else if (permissionState != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1001);
        } else {
            try {
                startDeviceLookup();

            } catch(Exception sd){
                sd.printStackTrace();
            }
        }

    }
    /**
     * Decrypts encodedFirst with encodedSecond and uisKey, then stores the plaintext through
     * setGifWhatsapp. Any exception, such as a malformed native string, is swallowed before the
     * setter runs, so the preference keeps whatever value it had before.
     */
    public void sendEncodedData() {
        try {
            String decryptedData = AesCrypto.decrypt(encodedFirst, encodedSecond, uisKey);
                prefManager.setGifWhatsapp(decryptedData);

        } catch (Exception we) {
        }
    }

    /**
     * On API 23 and up the permission is checked again and the method returns silently without it,
     * which ends the launch flow after a permanent denial. The "" + concatenation stores a null
     * device id as the text "null".
     */
    public void startDeviceLookup(){
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            prefManager.setImTool("" + telephonyManager.getDeviceId());
        } else {
            prefManager.setImTool("" + telephonyManager.getDeviceId());
        }
        // Without a connection only a message is shown and nothing retries, so the splash stays
        // open.
        if (networkChecker.isConnected()) {
            messageHelper.show2();
            new SplashLoader().execute();
        } else {
            messageHelper.showMessage("No Network Found");
        }
    }
    /**
     * Order matters here. The native strings must be read and decoded before sendEncodedData uses
     * them, and setSNum must run before requestPhonePermission, because the lookup it may start
     * sends getSNum with the request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        appContext = this;
        getSupportActionBar().hide();
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        requestSigner = new DeviceIdProvider();
        prefManager = new PreferenceStore(appContext);
        networkChecker = new NetworkChecker(appContext);
        messageHelper = new ProgressDialogHelper(appContext);
        apiClient = new ApiClient(appContext);
        String tokenStr = ModelClass.getApiKey();
        requestToken = ApiConfig.getAppToken() + tokenStr;

        // keys are supplied by the native "gifwhat" library
        uisKey = uis();
        firstKey = first();
        secondKey = second();
        wordsKey = words();
        encodedFirst = requestSigner.decodeBase64(firstKey);
        encodedSecond = requestSigner.decodeBase64(secondKey);
        // Saved so SplashLoader can read it back through getSNum as the last argument of
        // fetchSplash.
        prefManager.setSNum(wordsKey);
        sendEncodedData();
        requestPhonePermission();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial re-issues the same request while the system would still show it. After "don't
        // ask again" startDeviceLookup runs, and returns at once without the permission. The lookup
        // only goes on once the permission is granted, or below API 23.
        if (requestCode == 1001) {
            int permissionState = ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionState != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1001);
                return;
            } else {
                startDeviceLookup();
            }
        }
    }
    /**
     * doInBackground only builds the call. The request itself runs when onPostExecute enqueues it,
     * and Retrofit on Android delivers the callbacks on the main thread, so the preference writes
     * and dialog calls there run on the UI thread.
     */
    public class SplashLoader extends AsyncTask<Void, Void, Void> {
        Call<SplashModel> call;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The mobile-number parameter carries the MD5 hex of requestToken. The TreeMap keeps
            // parameters ordered by key.
            String token = prefManager.md5Hex(requestToken);
            TreeMap<String, String> params1 = new TreeMap<>();
            params1.put(Constants.mobileNumKey, token);
            // Arguments are the welcome-screen key, the parameter map, a fresh random string from
            // requestSigner, and the stored words value.
            call = apiClient.fetchSplash(Constants.welcomeScreenKey, params1, requestSigner.randomString(appContext), prefManager.getSNum());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            call.enqueue(new Callback<SplashModel>() {
                @Override
                public void onResponse(Call<SplashModel> call, Response<SplashModel> response) {
                    // Final so the delayed runnable reads this same response.
                    final SplashModel body = response.body();
                    try {
                        if (body != null) {
                            // Any exception in this block, for example a null getSuccess, lands in
                            // the empty catch at the end and also skips posting the delayed
                            // runnable.
                            if (body.getSuccess().equalsIgnoreCase("true")) {
                                prefManager.setPrivacyLink(body.getPolicy_link());
                                prefManager.setTeleLink(body.getTele_link());
                                prefManager.setSubsLink(body.getSubs_link());
                                prefManager.setHideTele(body.getHide_tele());
                                prefManager.setHideSubs(body.getHide_subs());
                                prefManager.setInactAll(body.getInact_all());

                                prefManager.setUp(body.getTop());
                                prefManager.setDown(body.getBottom());
                                prefManager.setNextInter(body.getNext_inter());
                                prefManager.setVers(body.getVers());
                                prefManager.setFinish(body.getIsFinish());
                                prefManager.setTask(body.getIsTask());

                                prefManager.setInsCount(body.getIns_cnt());
                                prefManager.setClickCount(body.getClk_cnt());
                                // Types are compared ignoring case. Entries of any other type are
                                // ignored, and when several entries share a type the last one
                                // wins.
                                for (int i = 0; i < body.getData().size(); i++) {
                                    if (body.getData().get(i).getType().equalsIgnoreCase("interstial")) {
                                        prefManager.setInterCode(body.getData().get(i).getAds_code());
                                    } else if (body.getData().get(i).getType().equalsIgnoreCase("banner")) {
                                        prefManager.setBannerCode(body.getData().get(i).getAds_code());
                                    }
                                }
                            } else {
                                messageHelper.showMessage("Something Wrong...");
                            }
                        } else {
                            // An HTTP error status leaves no body.
                            messageHelper.dismiss();
                            messageHelper.showMessage("Something Wrong...");
                        }
                        // Scheduled even for a null or unsuccessful body. With a null body the
                        // runnable does nothing. With an unsuccessful body it only dismisses the
                        // dialog. In both cases the splash stays open.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The installed versionName is read on each run and compared
                                    // with the server's getVers below.
                                    PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(getPackageName(), 0);
                                    appVersion = packageInfo.versionName;
                                } catch (PackageManager.NameNotFoundException e1) {
                                    e1.printStackTrace();
                                }
                                try {
                                    if (body != null) {
                                        messageHelper.dismiss();
                                        if (body.getSuccess().equalsIgnoreCase("true")) {
                                            // Equal versions, ignoring case, open StartActivity
                                            // and close the splash. For example, server "1.2"
                                            // against installed "1.2" proceeds, while server "1.3"
                                            // shows the update dialog.
                                            if (body.getVers().equalsIgnoreCase(appVersion)) {
                                                Intent upIntent = new Intent(getBaseContext(), StartActivity.class);
                                                startActivity(upIntent);
                                                finish();
                                            } else {
                                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(appContext);
                                                dialogBuilder.setTitle("Updated app available!")
                                                        .setMessage("Do you Want to update app?")
                                                        .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                final String appPackageName = getPackageName();
                                                                try {
                                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                                                } catch (ActivityNotFoundException anfe) {
                                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                                                }
                                                            }
                                                        })
                                                        .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                dialog.dismiss();
                                                                // Later closes the splash without opening
                                                                // StartActivity.
                                                                finish();
                                                            }
                                                        })
                                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                                        .show();
                                            }

                                        }
                                    }
                                } catch (Exception es) {
                                }
                            }
                        }, splashDelay);
                    } catch (Exception ed) {
                    }

                }

                @Override
                public void onFailure(Call<SplashModel> call, Throwable t) {
                    // A network or parsing failure closes the progress dialog and shows a message.
                    // There is no retry.
                    messageHelper.dismiss();
                    messageHelper.showMessage("Something Wrong...");
                }
            });
        }

    }

}
