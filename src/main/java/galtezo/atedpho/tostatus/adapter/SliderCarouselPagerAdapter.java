package galtezo.atedpho.tostatus.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import galtezo.atedpho.tostatus.R;
import galtezo.atedpho.tostatus.carousel.SliderFragment;
import galtezo.atedpho.tostatus.gifactivity.SliderActivity;
import galtezo.atedpho.tostatus.models.WallModel;
import galtezo.atedpho.tostatus.other.CarouselLinearLayout;

import java.util.List;

/**
 * Carousel pager over wallList. It exposes count * 1000 virtual pages, maps each one back to a
 * real index, and scales neighbouring pages during a swipe.
 */
public class SliderCarouselPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    private SliderActivity activity;
    private FragmentManager fragmentManager;
    private List<WallModel> wallList;
    private float currentScale;

    public SliderCarouselPagerAdapter(SliderActivity activity, FragmentManager fm, List<WallModel> wallList) {
        super(fm);
        fragmentManager = fm;
        this.activity = activity;
        this.wallList = wallList;
    }

    @Override
    public int getCount() {
        try {
            return SliderActivity.count * 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        try {

            // This is compared before the modulo, so currentPosition must be a raw pager position.
            // Only that page starts at full size.
            if (position == SliderActivity.currentPosition){
                currentScale = 1f;
            } else {
                currentScale = 0.9f;
            }

            // Folds the virtual page to a real index: with count 5, page 2503 gives 3. If count
            // is 0, the exception is caught and the raw position is passed on.
            position = position % SliderActivity.count;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return SliderFragment.newInstance(activity , position, currentScale, wallList);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        if (positionOffset >= 0f && positionOffset <= 1f) {
            // If either lookup throws, for example when no fragment exists at position + 1, the
            // exception is caught and this frame is skipped.
            try {
                CarouselLinearLayout layout = getCarouselLayout(position);

                CarouselLinearLayout nextLayout = getCarouselLayout(position + 1);

                // About a tenth of the swipe progress. At offset 0.5 both pages sit near 0.95; at
                // offset 1 the outgoing page reaches 0.9 and the incoming one 1.0.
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

    }

    private CarouselLinearLayout getCarouselLayout(int currentPosition) {
        return (CarouselLinearLayout) fragmentManager.findFragmentByTag(getSwitcherTag(currentPosition))
                .getView().findViewById(R.id.root_container);
    }

    // Tag under which the pager's page fragment at this position is registered
    private String getSwitcherTag(int position) {
        return "android:switcher:" + activity.viewPager.getId() + ":" + position;
    }

}
