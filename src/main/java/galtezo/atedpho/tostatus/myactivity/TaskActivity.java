/*
 * Shows per-category limits and success counts (view, click, install) and decides which screen the
 * user goes to next. On resume, loadTasks redraws stored counts and, when shouldLoadTasks is set,
 * fetches fresh counts through TaskFetcher, which saves them in PreferenceStore and updates the
 * text views. The accept button either shows a loaded interstitial or calls navigateByProgress,
 * which compares stored successes with limits and threshold lists to open ManyAppActivity or
 * MyResultActivity. Closing the interstitial sets returnedFromAd, so the next onResume navigates
 * instead of reloading.
 */
package galtezo.atedpho.tostatus.myactivity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import galtezo.atedpho.tostatus.R;
import galtezo.atedpho.tostatus.util.ApiClient;
import galtezo.atedpho.tostatus.util.DeviceIdProvider;
import galtezo.atedpho.tostatus.util.NetworkChecker;
import galtezo.atedpho.tostatus.parseclass.TaskModel;
import galtezo.atedpho.tostatus.viewclass.Constants;
import galtezo.atedpho.tostatus.viewclass.PreferenceStore;
import galtezo.atedpho.tostatus.viewclass.ProgressDialogHelper;

import java.util.Arrays;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Response;

public class TaskActivity extends AppCompatActivity {

    private Context context;
    private PreferenceStore settings;
    private ProgressDialogHelper messenger;
    private NetworkChecker networkChecker;
    private ApiClient apiClient;
    private DeviceIdProvider deviceIdProvider;

    private TextView displayText;
    private TextView viewText;
    private TextView touchText;
    private TextView clickText;
    private TextView insText;
    private TextView installText;

    private RelativeLayout viewLayout;
    private RelativeLayout clickLayout;
    private RelativeLayout installLayout;

    private String userId;


    /**
     * Set to true by navigateByProgress just before it opens MyResultActivity; this class never
     * sets them back to false.
     */
    public static Boolean viewShortfall = false;
    public static Boolean clickShortfall = false;
    public static Boolean installShortfall = false;
    /**
     * Gates the server fetch in loadTasks; the view-shortfall branches clear it, so the resume
     * after a view task redraws only the stored counters.
     */
    public static Boolean shouldLoadTasks = true;

    private InterstitialAd interstitialAd;


    private String interstitialUnitId;
    /**
     * When true, the next onResume calls loadTasks once and clears it; onAdClosed clears it early
     * so the resume after an interstitial skips reloading.
     */
    private boolean shouldLoadOnResume = true;

    /**
     * Outcome of the last interstitial load; showAdThenNavigate rebuilds the ad only when this is
     * true.
     */
    private boolean adFailedToLoad = false;
    /**
     * Set when an interstitial closes; onResume consumes it by navigating and resetting it.
     */
    private boolean returnedFromAd = false;

    /**
     * Comma-split lists from the stored install and click counts; navigateByProgress checks
     * whether the current total appears in either.
     */
    private String[] installThresholds;
    private String[] clickThresholds;
    private String clickCsv;
    private String installCsv;


    /**
     * Picks a destination from the first matching rule. Example: limits view 5, click 3, install
     * 2; successes 5, 1, 0; sum 6; click list "2,6". Not complete (1 < 3), and "6" is in the click
     * list with clicks below limit, so clickShortfall is set and MyResultActivity opens.
     */
    private void navigateByProgress() {

        // A missing or non-numeric stored value makes parseInt or split throw; the catch swallows
        // it, so nothing opens and shouldLoadOnResume keeps its old value.
        try {


            int viewCount = Integer.parseInt(settings.getSuccV());
            int clickCount = Integer.parseInt(settings.getSuccClick());
            int insCount = Integer.parseInt(settings.getSuccIns());

            int sum = viewCount + clickCount + insCount;

            // The total is stored before any branch, so it is saved even if navigation later
            // fails.
            settings.setCount(String.valueOf(sum));

            installCsv = settings.getInsCount();
            clickCsv = settings.getClickCount();

            String[] installArray = installCsv.split(",");
            // Each pass stores the same split array, so installThresholds ends up as the whole
            // list; split returns at least one element, so the loop always runs.
            for (int i = 0; i < installArray.length; i++) {
                installThresholds = installArray;
            }

            String[] clickArray = clickCsv.split(",");


            for (int i = 0; i < clickArray.length; i++) {

                clickThresholds = clickArray;

            }


            int viewMax = Integer.parseInt(settings.getVLimit());

            int clickMax = Integer.parseInt(settings.getClickLimit());
            int insMax = Integer.parseInt(settings.getInsLimit());

            int v_sum = viewMax;
            int c_sum = clickMax;
            int ins_sum = insMax;

            Intent i;

            // Complete only when every success count meets or exceeds its limit; a limit of 0
            // always counts as met.
            if (v_sum <= viewCount && c_sum <= clickCount && ins_sum <= insCount) {

                messenger.showMessage("Task is Completed...");
                i = new Intent(context, ManyAppActivity.class);

            } else if (Arrays.asList(clickThresholds).contains(String.valueOf(sum)) && c_sum > clickCount) {


                // A total found in the click list takes priority over an unmet view limit, but
                // only while clicks are still below their limit.
                shouldLoadTasks = true;
                clickShortfall = true;
                i = new Intent(context, MyResultActivity.class);

            } else if (Arrays.asList(installThresholds).contains(String.valueOf(sum)) && ins_sum > insCount) {


                shouldLoadTasks = true;

                installShortfall = true;
                i = new Intent(context, MyResultActivity.class);


            } else if (v_sum > viewCount) {

                // View shortfall keeps shouldLoadTasks false, so the following resume redraws
                // stored counters without a fetch.
                shouldLoadTasks = false;
                viewShortfall = true;
                i = new Intent(context, MyResultActivity.class);

            } else if (c_sum > clickCount) {


                shouldLoadTasks = true;

                clickShortfall = true;
                i = new Intent(context, MyResultActivity.class);


            } else if (ins_sum != insCount) {


                // By here view and click limits are met and the completion check failed, so
                // installs are below their limit.
                shouldLoadTasks = true;
                installShortfall = true;
                i = new Intent(context, MyResultActivity.class);


            } else if (v_sum != viewCount) {

                shouldLoadTasks = false;

                viewShortfall = true;
                i = new Intent(context, MyResultActivity.class);

            } else {
                i = null;
            }


            if (i != null) {
                startActivity(i);
            }
            // Set whether or not a screen opened, so the next onResume refreshes the counters.
            shouldLoadOnResume = true;
        } catch (Exception e) {
        }

    }

    /**
     * Builds the Retrofit call in doInBackground and enqueues it from onPostExecute; Retrofit then
     * delivers the response to the callback on the main thread, where the views are updated.
     */
    public class TaskFetcher extends AsyncTask<Void, Void, Void> {
        /**
         * Assigned in doInBackground; AsyncTask runs onPostExecute afterwards, so it is set before
         * enqueue.
         */
        Call<TaskModel> call;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            TreeMap<String, String> body = new TreeMap<>();
            // The request body holds only the user id; a TreeMap keeps its keys sorted.
            body.put(Constants.userIdKey, userId);
            call = apiClient.fetchMyWork(Constants.limitTaskKey, body, deviceIdProvider.randomString(context), settings.getSNum());

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            call.enqueue(new retrofit2.Callback<TaskModel>() {
                @Override
                public void onResponse(Call<TaskModel> call, Response<TaskModel> response) {
                    // body() is null for an unsuccessful HTTP response, in which case only the
                    // dialog closes.
                    TaskModel profileModel = response.body();
                    messenger.dismiss();

                    if (profileModel != null) {
                        try {
                            // Only a success value of "true", in any case, updates the screen and
                            // storage; a null success field throws and is swallowed below.
                            if (profileModel.getSuccess().equalsIgnoreCase("true")) {
                                displayText.setText(profileModel.getGif__v_limit());
                                viewText.setText(profileModel.getGif__v_success());
                                settings.setVLimit(profileModel.getGif__v_limit());
                                settings.setVSec(profileModel.getGif__v_second());
                                settings.setSuccV(profileModel.getGif__v_success());

                                //click
                                touchText.setText(profileModel.getGif__c_limit());
                                clickText.setText(profileModel.getGif__c_success());
                                settings.setClickLimit(profileModel.getGif__c_limit());
                                settings.setClickSec(profileModel.getGif__c_second());
                                settings.setSuccClick(profileModel.getGif__c_success());

                                //install
                                insText.setText(profileModel.getGif__i_limit());
                                installText.setText(profileModel.getGif__i_success());
                                settings.setInsLimit(profileModel.getGif__i_limit());
                                settings.setInsSec(profileModel.getGif__i_second());
                                settings.setSuccIns(profileModel.getGif__i_success());
                                settings.setFailInstl(profileModel.getGif__i_fail());
                                // Runs after the limits are saved, because it reads them back from
                                // settings.
                                hideEmptyLayouts();
                            }


                        } catch (Exception es) {
                        }
                    }
                }

                @Override
                public void onFailure(Call<TaskModel> call, Throwable t) {
                    messenger.dismiss();
                    // Network or conversion errors end here; the stored counters stay as they
                    // were.
                    messenger.showMessage("Something Wrong...");
                }
            });
        }

    }

    /**
     * Needs connectivity. Stored counters are redrawn straight away, so the previous values show
     * until a fetch started by shouldLoadTasks returns and overwrites them.
     */
    private void loadTasks() {

        try {
            if (networkChecker.isConnected()) {


                if (shouldLoadTasks) {
                    messenger.show2();
                    TaskFetcher taskFetcher = new TaskFetcher();
                    taskFetcher.execute();
                }


                updateCounters();


            } else {
                messenger.showMessage("No Network Found");
            }
        } catch (Exception e) {
        }

    }

    /**
     * A stored limit of exactly "0" hides that category. Nothing here makes a layout visible
     * again, so a hidden category stays hidden for this activity instance.
     */
    private void hideEmptyLayouts() {

        if (settings.getVLimit().equalsIgnoreCase("0")) {
            viewLayout.setVisibility(View.GONE);
        }
        if (settings.getClickLimit().equalsIgnoreCase("0")) {
            clickLayout.setVisibility(View.GONE);
        }
        if (settings.getInsLimit().equalsIgnoreCase("0")) {
            installLayout.setVisibility(View.GONE);
        }


    }

    /**
     * Reads the unit id from settings on each build. The listener writes the shared flags that
     * onResume and showAdThenNavigate read.
     */
    private InterstitialAd createAd() {
        final InterstitialAd ad = new InterstitialAd(context);
        ad.setAdUnitId(settings.getInterCode());
        ad.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // Cleared before returnedFromAd is set, so the resume that follows the closed ad
                // navigates instead of calling loadTasks.
                shouldLoadOnResume = false;
                prepareAd();
                returnedFromAd = true;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adFailedToLoad = true;
            }

            @Override
            public void onAdLoaded() {
                adFailedToLoad = false;

            }
        });
        return ad;
    }

    /**
     * Starts a load only when the ad is neither loading nor loaded, so repeated calls do not stack
     * requests on one instance.
     */
    private void requestAd() {

        if (!interstitialUnitId.equalsIgnoreCase("")) {
            try {


                if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitialAd.loadAd(adRequest);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * With a loaded ad, navigation is deferred to onResume after the ad closes. Otherwise it
     * navigates at once, first rebuilding the ad if the last load failed.
     */
    private void showAdThenNavigate() {

        if (!interstitialUnitId.equalsIgnoreCase("")) {
            try {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    if (adFailedToLoad) {
                        prepareAd();
                    }
                    navigateByProgress();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Replaces interstitialAd with a new instance and starts loading it; used after a close and
     * after a failed load.
     */
    private void prepareAd() {

        if (!interstitialUnitId.equalsIgnoreCase("")) {
            try {
                interstitialAd = createAd();
                requestAd();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Fills all six counters from PreferenceStore without a network call, then applies the
     * zero-limit hiding.
     */
    private void updateCounters() {
        displayText.setText(settings.getVLimit());
        touchText.setText(settings.getClickLimit());
        insText.setText(settings.getInsLimit());
        viewText.setText(settings.getSuccV());

        clickText.setText(settings.getSuccClick());
        installText.setText(settings.getSuccIns());
        hideEmptyLayouts();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        // The activity itself serves as the Context for every helper and ad object.
        context = TaskActivity.this;
        returnedFromAd = false;
        settings = new PreferenceStore(context);
        networkChecker = new NetworkChecker(context);
        messenger = new ProgressDialogHelper(context);
        apiClient = new ApiClient(context);
        deviceIdProvider = new DeviceIdProvider();


        displayText = (TextView) findViewById(R.id.txt_display);
        touchText = (TextView) findViewById(R.id.txt_touch);
        insText = (TextView) findViewById(R.id.txt_ins);
        Button accept = (Button) findViewById(R.id.btn_goAhead);
        clickLayout = (RelativeLayout) findViewById(R.id.clk_rel);
        viewLayout = (RelativeLayout) findViewById(R.id.view_rel);
        installLayout = (RelativeLayout) findViewById(R.id.ins_rel);

        clickText = (TextView) findViewById(R.id.txt_clk);
        viewText = (TextView) findViewById(R.id.txt_view);
        installText = (TextView) findViewById(R.id.txt_instl);

        final LinearLayout bottom = (LinearLayout) findViewById(R.id.bottom_Work);
        final LinearLayout top = (LinearLayout) findViewById(R.id.top_Work);
        userId = settings.getUserId();

        // A bottom banner is added when getDown() is "0" and a top banner when getUp() is "0";
        // either needs a non-empty banner code and a connection at creation time.
        if (networkChecker.isConnected()) {
            if (settings.getDown().equalsIgnoreCase("0") && !settings.getBannerCode().equalsIgnoreCase("")) {
                AdView adView = new AdView(context);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(settings.getBannerCode());
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                bottom.addView(adView);

            }

            if (settings.getUp().equalsIgnoreCase("0") && !settings.getBannerCode().equalsIgnoreCase("")) {
                AdView adView = new AdView(context);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(settings.getBannerCode());
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                top.addView(adView);

            }

        }

        shouldLoadOnResume = true;

        // Read once here; an empty id turns off every interstitial path in this class.
        interstitialUnitId = settings.getInterCode();
        if (!interstitialUnitId.equalsIgnoreCase("")) {
            try {


                interstitialAd = createAd();
                requestAd();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (networkChecker.isConnected()) {
                    // The button does nothing unless getNextInter() is "0".
                    if (settings.getNextInter().equalsIgnoreCase("0")) {
                        if (!interstitialUnitId.equalsIgnoreCase("")) {
                            showAdThenNavigate();
                        } else {

                            navigateByProgress();
                        }

                    }
                } else {

                    messenger.showMessage("network is not available");
                }


            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The first resume after onCreate loads, because onCreate sets shouldLoadOnResume.
        if (shouldLoadOnResume) {

            loadTasks();
            shouldLoadOnResume = false;
        }

        // Checked after the load block, so a return from an ad navigates using the stored counts.
        if (returnedFromAd) {

            navigateByProgress();
            returnedFromAd = false;

        }


    }
}
