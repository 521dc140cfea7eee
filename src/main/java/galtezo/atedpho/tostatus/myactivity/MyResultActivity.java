package galtezo.atedpho.tostatus.myactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import galtezo.atedpho.tostatus.R;
import galtezo.atedpho.tostatus.util.ApiClient;
import galtezo.atedpho.tostatus.util.DeviceIdProvider;
import galtezo.atedpho.tostatus.util.NetworkChecker;
import galtezo.atedpho.tostatus.util.TokenUtils;
import galtezo.atedpho.tostatus.parseclass.AppModel;
import galtezo.atedpho.tostatus.parseclass.TapModel;
import galtezo.atedpho.tostatus.parseclass.ViewModel;
import galtezo.atedpho.tostatus.viewclass.Constants;
import galtezo.atedpho.tostatus.viewclass.PackageAddedReceiver;
import galtezo.atedpho.tostatus.viewclass.PreferenceStore;
import galtezo.atedpho.tostatus.viewclass.ProgressDialogHelper;
import galtezo.atedpho.tostatus.viewclass.RecyclerItemClickListener;

import java.io.File;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Response;

public class MyResultActivity extends AppCompatActivity {

    private boolean receivingEnabled = true;
    private boolean adLoaded;
    private int watchSeconds;
    private String viewSeconds, tapSeconds;
    private String dialogMessage;
    private String userName, userId, count, requestSuffix, requestPrefix;
    private PreferenceStore prefs;
    private ProgressDialogHelper dialog;
    private ApiClient apiService;
    private DeviceIdProvider deviceInfo;
    private NetworkChecker networkChecker;
    private Context context;
    private AdView bottomAdView, topAdView;
    private CountDownTimer timer;
    private LinearLayout topAdContainer, bottomAdContainer;
    private String installedPackage;
    boolean installReceiverUnregistered = false;
    boolean packageReceiverUnregistered = false;
    private PackageAddedReceiver packageReceiver;
    // Reports an installed app once the package-added broadcast arrives
    BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (receivingEnabled) {
                    installedPackage = intent.getStringExtra("pack_N");
                    double appSize = 10;
                    try {
                        ApplicationInfo app = context.getPackageManager().getApplicationInfo(installedPackage, 0);
                        File file = new File(app.publicSourceDir);
                        appSize = (double) file.length() / 1024.0 / 1024.0;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (networkChecker.isConnected()) {
                        try {
                            receivingEnabled = false;
                            dialog.show2();

                            new InstallReportTask(installedPackage+"", appSize).execute();
                            Toast.makeText(context, "Successfully INSTALLED...!", Toast.LENGTH_LONG).show();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "No Network Found...", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_result);
        context = MyResultActivity.this;
        receivingEnabled = true;
        prefs = new PreferenceStore(context);
        networkChecker = new NetworkChecker(context);
        dialog = new ProgressDialogHelper(context);
        apiService = new ApiClient(context);
        deviceInfo = new DeviceIdProvider();
        topAdContainer = (LinearLayout) findViewById(R.id.top_All);
        bottomAdContainer = (LinearLayout) findViewById(R.id.bottomAll);
        ImageView resultImage = (ImageView) findViewById(R.id.taskImage);
        String gestureType = PreferenceStore.getReceiverTag();

        if (TaskActivity.viewShortfall) {
            resultImage.setImageResource(R.drawable.view_icn);
        } else if (TaskActivity.clickShortfall) {
            resultImage.setImageResource(R.drawable.click_icn);
        } else if (TaskActivity.installShortfall) {
            resultImage.setImageResource(R.drawable.install_icn);
        }

        Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.shake);
        resultImage.startAnimation(myAnim);

        viewSeconds = prefs.getVSec();
        String tokenValue = TokenUtils.getUser();
        tapSeconds = prefs.getClickSec();
        userId = prefs.getUserId();
        userName = prefs.getUserName();
        requestPrefix = tokenValue + userId + gestureType;
        count = prefs.getCount();
        requestSuffix = RecyclerItemClickListener.getGestureTag();

        setupAds();
    }

    private void setupAds() {
        if (networkChecker.isConnected()) {
            if (prefs.getDown().equalsIgnoreCase("0")) {
                if (!prefs.getBannerCode().equalsIgnoreCase("")) {
                    bottomAdView = new AdView(context);
                    bottomAdView.setAdSize(AdSize.BANNER);
                    bottomAdView.setAdUnitId(prefs.getBannerCode());
                    AdRequest bottomAdRequest = new AdRequest.Builder().build();
                    bottomAdView.loadAd(bottomAdRequest);
                    bottomAdContainer.addView(bottomAdView);
                }
                if (bottomAdView != null) {
                    bottomAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            if (TaskActivity.viewShortfall) {
                                if (!adLoaded) {
                                    adLoaded = true;
                                    watchSeconds = Integer.parseInt(viewSeconds);
                                    startCountdown();
                                }
                            }
                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                        }

                        @Override
                        public void onAdClosed() {
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            if (TaskActivity.installShortfall) {
                                if (!adLoaded) {
                                    adLoaded = true;
                                    registerPackageReceivers();
                                }
                            }
                            if (TaskActivity.clickShortfall) {
                                if (!adLoaded) {
                                    adLoaded = true;
                                    watchSeconds = Integer.parseInt(tapSeconds);
                                    startCountdown();
                                }
                            }
                        }
                    });
                }
            }
            if (prefs.getUp().equalsIgnoreCase("0")) {
                if (prefs.getUp().equalsIgnoreCase("0")) {
                    if (!prefs.getBannerCode().equalsIgnoreCase("")) {
                        topAdView = new AdView(context);
                        topAdView.setAdSize(AdSize.BANNER);
                        topAdView.setAdUnitId(prefs.getBannerCode());
                        AdRequest topAdRequest = new AdRequest.Builder().build();
                        topAdView.loadAd(topAdRequest);
                        topAdContainer.addView(topAdView);
                    }
                }
                if (topAdView != null) {
                    topAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            if (TaskActivity.viewShortfall) {
                                if (!adLoaded) {
                                    adLoaded = true;
                                    watchSeconds = Integer.parseInt(viewSeconds);
                                    startCountdown();
                                }
                            }
                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                        }

                        @Override
                        public void onAdClosed() {
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            if (TaskActivity.installShortfall) {
                                if (!adLoaded) {
                                    adLoaded = true;
                                    registerPackageReceivers();
                                }
                            }
                            if (TaskActivity.clickShortfall) {
                                if (!adLoaded) {
                                    adLoaded = true;
                                    watchSeconds = Integer.parseInt(tapSeconds);
                                    startCountdown();
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    public void startCountdown() {
        timer = new CountDownTimer(watchSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                try {
                    if (networkChecker.isConnected()) {
                        dialog.show2();

                        new InstallReportTask("", 0).execute();

                        if (TaskActivity.clickShortfall) {
                            dialog.showMessage("Watch Done...");
                        }
                    } else {
                        dialog.showMessage("network is not available");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    public void registerPackageReceivers() {
        try {
            registerReceiver(installReceiver, new IntentFilter("Package_added"), PackageAddedReceiver.PERMISSION, null);
            packageReceiver = new PackageAddedReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
            intentFilter.addDataScheme("package");
            registerReceiver(packageReceiver, intentFilter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showResultDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(MyResultActivity.this);
            builder.setTitle("Task Result...").setMessage(dialogMessage)
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (TaskActivity.viewShortfall || TaskActivity.clickShortfall) {
            try {
                if (adLoaded && timer != null) {
                    timer.cancel();
                    timer = null;
                }
            } catch (Exception ignored) {
            }
        }

        if (TaskActivity.installShortfall) {
            try {
                if (packageReceiver != null && !packageReceiverUnregistered) {
                    packageReceiverUnregistered = true;
                    unregisterReceiver(packageReceiver);
                    packageReceiver = null;
                }
                try {
                    if (installReceiver != null && !installReceiverUnregistered) {
                        installReceiverUnregistered = true;
                        unregisterReceiver(installReceiver);
                        installReceiver = null;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (TaskActivity.viewShortfall || TaskActivity.clickShortfall) {
            try {

                if (adLoaded && timer != null) {
                    timer.cancel();
                    timer = null;
                }
            } catch (Exception er) {
            }
        }
        // The install report clears installShortfall, so the receivers themselves are checked here.
        if (packageReceiver != null) {
            try {
                if (packageReceiver != null && !packageReceiverUnregistered) {
                    packageReceiverUnregistered = true;
                    unregisterReceiver(packageReceiver);
                    packageReceiver = null;
                }
                try {
                    if (installReceiver != null && !installReceiverUnregistered) {
                        installReceiverUnregistered = true;
                        unregisterReceiver(installReceiver);
                        installReceiver = null;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public class InstallReportTask extends AsyncTask<Void, Void, Void> {
        Call<ViewModel> viewCall;
        Call<TapModel> tapCall;
        Call<AppModel> appCall;
        String pkgName;
        double size;

        InstallReportTask(String pkg, double size) {
            this.pkgName = pkg;
            this.size = size;
        }

        Void sendReport(Void... params) {
            // Signature sent with the report request
            String authKey = prefs.md5Hex(requestPrefix + userName + requestSuffix);
            TreeMap<String, String> requestMap = new TreeMap<>();
            requestMap.put(Constants.userIdAltKey, userId);
            requestMap.put(Constants.statusKey, "1");
            requestMap.put(Constants.countKey, count);
            requestMap.put(Constants.asKey, authKey);

            if (TaskActivity.viewShortfall) {
                requestMap.put(Constants.settingIdKey, "0");
                requestMap.put(Constants.nameKey, "");
                requestMap.put(Constants.installKey, "");
            }
            if (TaskActivity.clickShortfall) {
                requestMap.put(Constants.settingIdKey, "2");
                requestMap.put(Constants.nameKey, "");
                requestMap.put(Constants.installKey, "");
            }
            if (TaskActivity.installShortfall) {
                requestMap.put(Constants.settingIdKey, "1");
                requestMap.put(Constants.nameKey, installedPackage);
                requestMap.put(Constants.installKey, ""+size);
            }

            if (TaskActivity.viewShortfall) {
                viewCall = apiService.fetchSight(Constants.todayKey, requestMap,deviceInfo.randomString(context),prefs.getSNum());
            }
            if (TaskActivity.installShortfall) {
                appCall = apiService.fetchDown(Constants.todayKey, requestMap,deviceInfo.randomString(context),prefs.getSNum());
            }
            if (TaskActivity.clickShortfall) {
                tapCall = apiService.fetchTick(Constants.todayKey, requestMap,deviceInfo.randomString(context),prefs.getSNum());
            }
            return null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return sendReport(params);
        }

        void handleResult(Void avoid) {
            super.onPostExecute(avoid);
            if (dialog != null) {
                dialog.dismiss();
            }
            if (TaskActivity.viewShortfall) {
                viewCall.enqueue(new retrofit2.Callback<ViewModel>() {
                    @Override
                    public void onResponse(Call<ViewModel> call, Response<ViewModel> response) {
                        ViewModel model = response.body();
                        dialog.dismiss();
                        try {
                            if (model != null) {
                                if (model.getSuccess().equalsIgnoreCase("true")) {
                                    prefs.setSuccV(model.getTotal_cnt());
                                } else {
                                    TaskActivity.shouldLoadTasks = true;
                                    dialog.showMessage(model.getMsg()+"");
                                }
                                TaskActivity.viewShortfall = false;
                            }
                            if (prefs.getFinish().equalsIgnoreCase("0")) {
                                finish();
                            }
                        } catch (Exception ignored) {

                        }
                    }

                    @Override
                    public void onFailure(Call<ViewModel> call, Throwable t) {
                        dialog.showMessage("Something Wrong...");
                    }
                });
            }
            if (TaskActivity.clickShortfall) {
                tapCall.enqueue(new retrofit2.Callback<TapModel>() {
                    @Override
                    public void onResponse(Call<TapModel> call, Response<TapModel> response) {
                        TapModel model = response.body();
                        dialog.dismiss();
                        try {
                            if (model != null) {
                                if (model.getSuccess().equalsIgnoreCase("true")) {

                                } else {
                                    dialog.showMessage(model.getMsg()+"");
                                }
                                dialogMessage = model.getDial_msg();
                            }
                            TaskActivity.clickShortfall = false;
                        } catch (Exception ignored) {

                        }
                        showResultDialog();
                    }

                    @Override
                    public void onFailure(Call<TapModel> call, Throwable t) {
                        dialog.showMessage("Something Wrong...");
                    }
                });
            }
            if (TaskActivity.installShortfall) {
                appCall.enqueue(new retrofit2.Callback<AppModel>() {
                    @Override
                    public void onResponse(Call<AppModel> call, Response<AppModel> response) {
                        AppModel model = response.body();
                        dialog.dismiss();
                        try {
                            if (model != null) {
                                if (model.getSuccess().equalsIgnoreCase("true")) {
                                    dialog.showMessage(model.getMsg()+"");

                                } else {
                                    dialog.showMessage(model.getMsg()+"");
                                }
                                dialogMessage = model.getDial_msg();
                                TaskActivity.installShortfall = false;
                            }
                            showResultDialog();

                        } catch (Exception ignored) {

                        }

                    }

                    @Override
                    public void onFailure(Call<AppModel> call, Throwable t) {
                        dialog.showMessage("Something Wrong...");
                    }
                });
            }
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
