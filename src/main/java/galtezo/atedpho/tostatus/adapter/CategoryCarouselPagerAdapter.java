/*
 * Drives a ViewPager of CarouselFragment pages over wallList, with as many pages as
 * SliderCategoryActivity.count. getItem gives each new page a starting scale. When this object is
 * also the pager's page-change listener, onPageScrolled scales the current and next page views,
 * found through the fragment manager by tag, and onPageSelected refreshes the activity's title and
 * progress bar and moves back off the last page. All of this reads static fields of
 * SliderCategoryActivity, which must be set before the pager asks for pages. The class also holds
 * an OkHttp interceptor that rewrites Cache-Control headers.
 */
package galtezo.atedpho.tostatus.adapter;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import galtezo.atedpho.tostatus.R;
import galtezo.atedpho.tostatus.carousel.CarouselFragment;
import galtezo.atedpho.tostatus.gifactivity.SliderCategoryActivity;
import galtezo.atedpho.tostatus.models.WallModel;
import galtezo.atedpho.tostatus.other.CarouselLinearLayout;
import galtezo.atedpho.tostatus.other.NetworkUtils;

import java.io.IOException;
import java.util.List;

public class CategoryCarouselPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    public SliderCategoryActivity activity;
    private FragmentManager fragmentManager;
    private float currentScale;
    List<WallModel> wallList;
    int selectedPage = 0;

    public CategoryCarouselPagerAdapter(SliderCategoryActivity activity, FragmentManager fm, List<WallModel> wallList) {
        super(fm);
        fragmentManager = fm;
        this.activity = activity;
        this.wallList = wallList;

    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {

        try {

            // The page at initialPosition starts at full size and every other page at 0.9, the two
            // ends of the scaling done in onPageScrolled.
            if (position == SliderCategoryActivity.initialPosition){
                currentScale = 1f;
            } else {
                currentScale = 0.9f;
            }

            // Positions here run from 0 to count - 1, so the remainder leaves them unchanged; a
            // count of 0 throws ArithmeticException, which is caught, and the raw position is
            // passed on.
            position = position % SliderCategoryActivity.count;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return CarouselFragment.newInstance(activity, position, currentScale, wallList);
    }

    @Override
    public int getCount() {
        try {
            return SliderCategoryActivity.count;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        if (positionOffset >= 0f && positionOffset <= 1f) {
            try {
                // A page that has not been created has no fragment under its tag, so the lookup
                // throws NullPointerException and the catch skips scaling for this frame; on the
                // last page this happens because position + 1 has no fragment.
                CarouselLinearLayout layout = getCarouselLayout(position);

                CarouselLinearLayout nextLayout = getCarouselLayout(position + 1);

                // .100000024f is 1.0f - 0.9f in float, so the leaving page shrinks from 1.0 to 0.9
                // while the next grows from 0.9 to 1.0; at offset 0.5 both are about 0.95.
                float slideOffset = positionOffset * .100000024f;

                layout.setScaleBoth(1.0f - slideOffset);

                nextLayout.setScaleBoth(0.9f + slideOffset);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPageSelected(int position) {

        // Runs on every selection, so the title and progress bar are reset on whichever page the
        // user lands.
        SliderCategoryActivity.titleView.setText(SliderCategoryActivity.title);
        SliderCategoryActivity.progressBar.setVisibility(View.GONE);

        // The last page sends the user one page back
        if (position == wallList.size() - 1 ){
            // count is taken from this same list when the viewer opens, so this is the pager's
            // last page.
            if (SliderCategoryActivity.viewPager != null) {
                Toast.makeText(activity, R.string.goback, Toast.LENGTH_LONG).show();
                // Page position - 1 is not the last page, so selecting it does not trigger this
                // again; with 10 items, landing on page 9 moves to page 8.
                SliderCategoryActivity.viewPager.setCurrentItem(position - 1, true);
            }
        }

    }

    private CarouselLinearLayout getCarouselLayout(int currentPosition) {
        return (CarouselLinearLayout) fragmentManager.findFragmentByTag(getSwitcherTag(currentPosition))
                .getView().findViewById(R.id.root_container);
    }

    // Tag under which the pager's page fragment at this position is registered
    private String getSwitcherTag(int position) {
        // With position 3 this gives "android:switcher:" + pager id + ":3"; it must match the
        // names FragmentPagerAdapter gives its fragments, or every lookup returns null.
        return "android:switcher:" + SliderCategoryActivity.viewPager.getId() + ":" + position;
    }

    /**
     * activity is read when a request runs, not when this field is built, so it is set by the time
     * the interceptor uses it.
     */
    public final Interceptor cacheInterceptor = new Interceptor() {

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {

            Request originalRequest = chain.request();

            // Only POST requests get a Cache-Control value here, chosen by
            // NetworkUtils.isConnected(activity).
            if (originalRequest.method().equals("POST")) {

                // Offline, only the cache may answer; connected, the network is used.
                String cacheHeaderValue = !NetworkUtils.isConnected(activity)
                        ? "only-if-cached"
                        : "public, max-stale=900";

                // header() replaces any Cache-Control value the request already had instead of
                // adding a second one.
                originalRequest = originalRequest.newBuilder()
                        .header("Cache-Control", cacheHeaderValue)
                        .build();
            }

            Response response = chain.proceed(originalRequest);

            Response.Builder builder = response.newBuilder();

            // Every response, whatever its method, leaves with max-age=900, so the HTTP cache may
            // reuse it for 900 seconds whatever the server sent.
            return builder.header("Cache-Control",
                    "public, max-age=" + 900).build();
        }
    };

}
