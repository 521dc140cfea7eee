/*
 * Shows the home screen after the splash, driven by values SplashActivity stored in
 * PreferenceStore. When online, onCreate adds banner ads to the top and bottom layouts according
 * to getUp, getDown and getBannerCode, and preloads an interstitial if an interstitial code was
 * stored. The start button shows a loaded interstitial, whose close callback builds a new one and
 * then opens MainActivity; when no ad is ready, it opens MainActivity directly. The other buttons
 * share or rate the app, open the privacy link or ManyAppActivity, and, for logged-in users, open
 * WorkPageActivity.
 */
package galtezo.atedpho.tostatus;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import galtezo.atedpho.tostatus.util.NetworkChecker;
import galtezo.atedpho.tostatus.gifactivity.MainActivity;
import galtezo.atedpho.tostatus.myactivity.LoginActivity;
import galtezo.atedpho.tostatus.myactivity.ManyAppActivity;
import galtezo.atedpho.tostatus.myactivity.WorkPageActivity;
import galtezo.atedpho.tostatus.viewclass.PreferenceStore;

public class StartActivity extends AppCompatActivity {
    private Context appContext;
    private PreferenceStore prefManager;
    private NetworkChecker networkChecker;
    /**
     * Read once in onCreate. An empty code turns off every interstitial path, and interstitialAd
     * then stays null.
     */
    private String adUnitId;
    /**
     * Replaced by recreateAd after each close, and after a failed load once the start button is
     * pressed.
     */
    private InterstitialAd interstitialAd;
    /**
     * Written by the ad listener: true after a failed load, false after a successful one.
     * showAdOrOpen uses it to decide whether to rebuild the ad.
     */
    private boolean adLoadFailed = false;

    private void openMainActivity() {
        startActivity(new Intent(StartActivity.this, MainActivity.class));
    }
    /**
     * The listener feeds adLoadFailed. On close it loads a replacement before opening
     * MainActivity, so the next press can show an ad again.
     */
    private InterstitialAd createInterstitial() {
        InterstitialAd inter = new InterstitialAd(appContext);
        inter.setAdUnitId(prefManager.getInterCode());
        inter.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                recreateAd();
                openMainActivity();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                adLoadFailed = true;
            }

            @Override
            public void onAdLoaded() {
                adLoadFailed = false;
            }
        });
        return inter;
    }

    /**
     * A request is made only when the ad is neither loading nor loaded, so repeated calls do not
     * stack requests. Exceptions are printed and ignored.
     */
    private void loadAd() {
        if (!adUnitId.equalsIgnoreCase("")) {
            try {
                if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                    AdRequest build = new AdRequest.Builder().build();
                    interstitialAd.loadAd(build);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * The user never waits for an ad: without a loaded one, MainActivity opens at once. A failed
     * ad is rebuilt first so a fresh one can load for the next press, while an ad still loading is
     * left alone.
     */
    private void showAdOrOpen() {
        if (!adUnitId.equalsIgnoreCase("")) {
            try {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    if (adLoadFailed) {
                        recreateAd();
                    }
                    openMainActivity();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }

        }
    }

    private void recreateAd() {
        if (!adUnitId.equalsIgnoreCase("")) {
            try {
                interstitialAd = createInterstitial();
                loadAd();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Back does not close the screen directly. The non-cancelable dialog's Yes only dismisses it,
     * and Exit finishes the activity.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder alert_dialog = new AlertDialog.Builder(StartActivity.this);
        alert_dialog.setTitle("Thanks For using this app..");
        alert_dialog.setMessage("Would you like to try more?");

        alert_dialog.setCancelable(false);
        alert_dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alert_dialog.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog alert = alert_dialog.create();
        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        appContext = this;
        networkChecker = new NetworkChecker(appContext);
        prefManager = new PreferenceStore(appContext);

        final LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.bottomStart);

        final LinearLayout topLayout = (LinearLayout) findViewById(R.id.top_start);


        ImageView appText = (ImageView) findViewById(R.id.img_app_text);
        ImageView shareApp = (ImageView) findViewById(R.id.shareApp);
        ImageView rateApp = (ImageView) findViewById(R.id.rateApp);
        ImageView moreApp = (ImageView) findViewById(R.id.moreApp);
        ImageView privacyApp = (ImageView) findViewById(R.id.privacyApp);
        ImageView startApp = (ImageView) findViewById(R.id.img_start_app);
        ImageView task = (ImageView) findViewById(R.id.img_task_app);
        // Banners are added only if a connection exists when the activity is created. They are not
        // added later if the network returns.
        if (networkChecker.isConnected()) {
            // "0" shows the banner, while any other value or an empty banner code skips it. getUp
            // controls the banner added to top_start, and getDown the one added to bottomStart.
            if (prefManager.getUp().equalsIgnoreCase("0") && (!prefManager.getBannerCode().equalsIgnoreCase(""))) {
                AdView bannerTop = new AdView(appContext);
                bannerTop.setAdSize(AdSize.BANNER);
                bannerTop.setAdUnitId(prefManager.getBannerCode());
                AdRequest adRequest = new AdRequest.Builder().build();
                bannerTop.loadAd(adRequest);
                topLayout.addView(bannerTop);
            }
            if (prefManager.getDown().equalsIgnoreCase("0") && (!prefManager.getBannerCode().equalsIgnoreCase(""))) {
                AdView bannerBT = new AdView(appContext);
                bannerBT.setAdSize(AdSize.BANNER);
                bannerBT.setAdUnitId(prefManager.getBannerCode());
                AdRequest adRequest = new AdRequest.Builder().build();
                bannerBT.loadAd(adRequest);
                bottomLayout.addView(bannerBT);
            }
        }
        // The preload starts during onCreate so the interstitial may already be loaded by the
        // first start press.
        adUnitId = prefManager.getInterCode();
        if (!adUnitId.equalsIgnoreCase("")) {
            try {
                interstitialAd = createInterstitial();

                loadAd();
            } catch (Exception ex2) {
                ex2.printStackTrace();

            }
        }
        // The task button's visibility is fixed at creation from the login state and is not
        // updated while the screen stays open.
        task.setVisibility((prefManager.isLogin()?View.VISIBLE : View.GONE));
        appText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens LoginActivity and closes this screen only when getTask is "0" and the user
                // is not logged in. In every other case the tap does nothing.
                if (prefManager.getTask().equalsIgnoreCase("0")) {
                    if(!prefManager.isLogin()) {
                        startActivity(new Intent(StartActivity.this, LoginActivity.class));
                        finish();
                    }
                    }
            }
        });
        shareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-in users share text that includes their getRefCode value. Others share
                // the same text without a code.
                if (prefManager.isLogin()) {
                    Intent sharingIntent = new Intent(
                            android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareBody = appContext.getResources().getString(R.string.app_name) +
                            "\nGif for WhatsApp app contain variety in images ,gifs ,status of all categories in your daily routine. Share them on social media with friends......" +
                            "You can share this app using below link and this code:" + prefManager.getRefCode() + " \nCreated By :\nhttp://play.google.com/store/apps/details?id=" + getPackageName() + "\n";
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, "Share app using"));
                } else {
                    Intent sharingIntent = new Intent(
                            android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareBody = appContext.getResources().getString(R.string.app_name) +
                            "\nGif for WhatsApp app contain variety in images ,gifs ,status of all categories in your daily routine. Share them on social media with friends....." +
                            "You can share this app using below link \nCreated By :\nhttp://play.google.com/store/apps/details?id=" + getPackageName() + "\n";
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, "Share app using"));
                }
            }
        });

        moreApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(StartActivity.this, ManyAppActivity.class);
                startActivity(i);
            }
        });
        rateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });
        privacyApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only ActivityNotFoundException is caught, and it shows a toast when no app
                    // can open the stored privacy link.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(prefManager.getPrivacyLink())));
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(getApplicationContext(), "No App Found...", Toast.LENGTH_SHORT).show();
                }
            }
        });
        startApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked on every press. Offline presses only show a toast, and
                // the ad state is left untouched.
                if (networkChecker.isConnected()) {
                    if (!adUnitId.equalsIgnoreCase("")) {
                        showAdOrOpen();
                    } else {
                        openMainActivity();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "network is not available",
                            Toast.LENGTH_LONG).show();
                }

            }
        });
        task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reachable only while logged in, because the button is hidden otherwise.
                startActivity(new Intent(StartActivity.this, WorkPageActivity.class));
            }
        });
    }

}
