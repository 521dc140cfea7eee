/*
 * Menu screen: adds optional top and bottom banner ads, wires five image buttons to open other
 * activities, and shows two link buttons when their stored flags allow it. The join button opens a
 * stored link only if the Telegram app package is installed; the subscribe button opens its link
 * with any app that can view it.
 */
package galtezo.atedpho.tostatus.myactivity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import galtezo.atedpho.tostatus.R;
import galtezo.atedpho.tostatus.util.NetworkChecker;
import galtezo.atedpho.tostatus.viewclass.PreferenceStore;

public class WorkPageActivity extends AppCompatActivity {


    private Context context;
    private NetworkChecker networkChecker;
    private PreferenceStore settings;



    /**
     * Asks the PackageManager for the package's ApplicationInfo; NameNotFoundException means it is
     * not installed. Flag 0 requests no extra metadata.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getApplicationContext().getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_page);

        context=WorkPageActivity.this;
        networkChecker=new NetworkChecker(context);
        // Stored settings supply the banner code, visibility flags and both links read below.
        settings=new PreferenceStore(context);
        final LinearLayout bottom = (LinearLayout) findViewById(R.id.bottom_work_page);
        final LinearLayout top = (LinearLayout) findViewById(R.id.top_work_page);
        ImageView notification=(ImageView)findViewById(R.id.img_notification);

        ImageView task=(ImageView)findViewById(R.id.img_task);
        ImageView history=(ImageView)findViewById(R.id.img_history);

        ImageView wallet=(ImageView)findViewById(R.id.img_wallet);

        ImageView team=(ImageView)findViewById(R.id.img_team);
        ImageView join=(ImageView)findViewById(R.id.img_join);
        ImageView subs=(ImageView)findViewById(R.id.img_subs);

        // Same banner rule as the task screen: getDown() "0" adds a bottom banner, getUp() "0" a
        // top one, both needing a non-empty banner code and a connection.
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

        /*telegram option*/

        if(settings.getHideTele().equalsIgnoreCase("0")){
            // "0" shows the join button; any other value hides it.
            join.setVisibility(View.VISIBLE);
        }else {
            join.setVisibility(View.GONE);
        }


        // "0" shows the subscribe button; any other value hides it.
        if(settings.getHideSubs().equalsIgnoreCase("0")){
            subs.setVisibility(View.VISIBLE);
        }else {
            subs.setVisibility(View.GONE);
        }


        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each menu button starts its activity with no extras and leaves this screen on
                // the back stack.
                Intent profileIntent=new Intent(WorkPageActivity.this,NoticeActivity.class);
                startActivity(profileIntent);


            }
        });

        task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent profileIntent=new Intent(WorkPageActivity.this,TaskActivity.class);
                startActivity(profileIntent);
            }
        });


        wallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent profileIntent=new Intent(WorkPageActivity.this,PocketActivity.class);
                startActivity(profileIntent);
            }
        });

        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent profileIntent=new Intent(WorkPageActivity.this,FormActivity.class);
                startActivity(profileIntent);
            }
        });

        team.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent profileIntent=new Intent(WorkPageActivity.this,CrewActivity.class);
                startActivity(profileIntent);
            }
        });

        join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String teleId ="org.telegram.messenger";
                // The link is tried only when the Telegram package is present; otherwise a toast
                // explains why nothing opened.
                if(isPackageInstalled(context,teleId)){
                    Intent telegram;
                    try {
                        // An ACTION_VIEW intent lets the system choose any handler for the stored
                        // link; an unparseable or unhandled link raises ActivityNotFoundException.
                        telegram = new Intent(Intent.ACTION_VIEW, Uri.parse(settings.getTeleLink()));
                        startActivity(telegram);
                    }catch (ActivityNotFoundException ActivityException){
                        Toast.makeText(getApplicationContext(),"No App Found...",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(getApplicationContext(),"Telegram Not Installed...",Toast.LENGTH_SHORT).show();

                }
            }
        });

        subs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the join button, there is no installed-app check; any app that can view
                // the stored URI may open it.
                Intent telegram;
                try{
                    telegram = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(settings.getSubsLink()));
                    startActivity(telegram);
                }catch (ActivityNotFoundException ActivityException){
                    Toast.makeText(getApplicationContext(),"No App Found...",Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
}
