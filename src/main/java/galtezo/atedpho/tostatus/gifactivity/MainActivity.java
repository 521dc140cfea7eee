/*
 * Hosts the app's three top-level tabs in a ViewPager with a TabLayout, plus an optional bottom
 * banner; each tab shows a custom view with its title. onCreate asks for storage write permission
 * on Android 6.0 and later, sets up the toolbar and the pages, then binds the tabs.
 * TabPagerAdapter keeps the fragments and their titles in two parallel lists filled by
 * addFragment.
 */
package galtezo.atedpho.tostatus.gifactivity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import galtezo.atedpho.tostatus.R;
import galtezo.atedpho.tostatus.carousel.CategoriesFragment;
import galtezo.atedpho.tostatus.carousel.ExploreCategoryFragment;
import galtezo.atedpho.tostatus.carousel.NewGifCategoryFragment;
import galtezo.atedpho.tostatus.util.NetworkChecker;
import galtezo.atedpho.tostatus.viewclass.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    ViewPager viewPager;
    AppBarLayout appBarLayout;
    Toolbar toolbar;
    TabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;

    private void setupViewPager(ViewPager viewPager) {
        // With three pages, a limit of 2 keeps every page alive whichever one is shown.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new ExploreCategoryFragment(), getString(R.string.dp));
        pagerAdapter.addFragment(new CategoriesFragment(), getString(R.string.featured));
        pagerAdapter.addFragment(new NewGifCategoryFragment(), getString(R.string.discover));
        viewPager.setAdapter(pagerAdapter);
    }
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * Returns true when the API level is below 23 (M) or the permission is already held. Otherwise
     * it starts a request with code 1 and returns false before the user answers. onCreate does not
     * use the result.
     */
    public boolean checkStoragePermission() {
        boolean granted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            } else {
                granted = true;
            }
        } else {
            granted = true;
        }
        return granted;
    }

    private Context context;
    private NetworkChecker networkChecker;
    private PreferenceStore adConfig;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = MainActivity.this;
        networkChecker = new NetworkChecker(context);
        adConfig = new PreferenceStore(context);

        checkStoragePermission();
        initToolbar();

        LinearLayout adLayout_bottom = (LinearLayout) findViewById(R.id.bottomMain);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        if (viewPager != null) {
            setupViewPager(viewPager);
            viewPager.setCurrentItem(0);
        }
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager creates one tab per adapter page from getPageTitle. The loop that
        // follows replaces each tab's view, so it must come after this call.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(pagerAdapter.getTabView(i));
        }

        if (networkChecker.isConnected()) {
            // Only a bottom banner exists here. It is added when online, when the down flag equals
            // "0" ignoring case, and when a non-empty banner id is stored.
            if (adConfig.getDown().equalsIgnoreCase("0") && !adConfig.getBannerCode().equalsIgnoreCase("")) {
                AdView adView = new AdView(context);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(adConfig.getBannerCode());
                AdRequest.Builder builder = new AdRequest.Builder();
                AdRequest adRequest = builder.build();
                adView.loadAd(adRequest);
                adLayout_bottom.addView(adView);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Index i of fragments and of titles describes the same page, and addFragment appends to both
     * to keep them aligned.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<String> titles = new ArrayList<>();
        private final List<Fragment> fragments = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Inflates layout_tab with no parent and puts the title for that position in its text
         * view. A position past the last added page throws IndexOutOfBoundsException.
         */
        public View getTabView(int position) {
            View tab = LayoutInflater.from(MainActivity.this).inflate(R.layout.layout_tab, null);
            TextView tab_txt = (TextView) tab.findViewById(R.id.textView_txt);
            tab_txt.setText(titles.get(position));
            return tab;
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

}
