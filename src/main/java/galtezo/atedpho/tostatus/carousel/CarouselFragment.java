/*
 * Shows one page of an image carousel. newInstance packs the position, a scale factor and the
 * whole item list into the fragment's arguments. onCreate captures the screen size. onCreateView
 * reads the arguments back, sizes the image from the captured screen size, loads the image URL of
 * the item at that position with Picasso, and applies the scale to the root layout.
 */
package galtezo.atedpho.tostatus.carousel;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import galtezo.atedpho.tostatus.R;
import galtezo.atedpho.tostatus.gifactivity.SliderCategoryActivity;
import galtezo.atedpho.tostatus.models.WallModel;
import galtezo.atedpho.tostatus.other.CarouselLinearLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CarouselFragment extends android.support.v4.app.Fragment {

    private int screenHeight;
    private int screenWidth;
    List<WallModel> items = new ArrayList<>();

    /**
     * The list is cast to Serializable, so the caller must pass a serializable implementation such
     * as ArrayList; onCreateView casts it back to ArrayList.
     */
    public static android.support.v4.app.Fragment newInstance(SliderCategoryActivity context, int pos, float scale, List<WallModel> items) {
        Bundle b = new Bundle();
        b.putInt("position", pos);
        b.putFloat("scale", scale);
        b.putSerializable("info", (Serializable) items);
        return android.support.v4.app.Fragment.instantiate(context, CarouselFragment.class.getName(), b);
    }

    /**
     * Reads the full display size in pixels into the two fields; it needs an attached activity,
     * which onCreate provides.
     */
    private void measureScreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A null container means the view will not be attached, so no layout is built and no image
        // is loaded.
        if (container == null) {
            return null;
        }

        int position = getArguments().getInt("position");
        float scale = getArguments().getFloat("scale");
        // position must be a valid index into this list, or the get call below throws
        // IndexOutOfBoundsException.
        items = (ArrayList<WallModel>) getArguments().getSerializable("info");
        // Sizes come from measureScreen in onCreate(Bundle); on a 1080x1920 screen this gives 1000 by
        // 1280 pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth - 80, screenHeight * 2 / 3);

        View view = inflater.inflate(R.layout.fragment_image, container, false);
        TextView tv = (TextView) view.findViewById(R.id.text);
        final CarouselLinearLayout root = (CarouselLinearLayout) view.findViewById(R.id.root_container);
        ImageView imageItem = (ImageView) view.findViewById(R.id.pagerImg);
        tv.setText("Carousel item: " + position);

        imageItem.setLayoutParams(params);
        // fit() scales the image to the ImageView's measured size, which the params above fix; the
        // same drawable is shown while loading and on failure.
        Picasso.with(getActivity()).load(items.get(position).getImageUrl())
                .placeholder(R.drawable.no_thumbnail)
                .error(R.drawable.no_thumbnail)
                .fit()
                .into(imageItem);

        // Scales the page's root container by the factor passed to newInstance.
        root.setScaleBoth(scale);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        measureScreen();
    }
}
