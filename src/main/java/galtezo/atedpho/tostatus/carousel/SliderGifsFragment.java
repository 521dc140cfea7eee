/*
 * Builds one carousel page for a list of WallModel items, choosing how to load the image by the
 * item's category string rather than by its file extension. newInstance stores the position, scale
 * and list in the arguments. onCreate measures the screen so that onCreateView can size the image
 * view to the screen width less 80 pixels by two thirds of the screen height. Categories named in
 * the chain load through Glide with differing scaling, and any other category falls back to
 * Picasso with center-crop. Every branch uses no_thumbnail as both placeholder and error image.
 */
package galtezo.atedpho.tostatus.carousel;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.squareup.picasso.Picasso;

import galtezo.atedpho.tostatus.R;
import galtezo.atedpho.tostatus.gifactivity.SliderGIFsActivity;
import galtezo.atedpho.tostatus.models.WallModel;
import galtezo.atedpho.tostatus.other.CarouselLinearLayout;

import java.io.Serializable;
import java.util.List;

public class SliderGifsFragment extends Fragment {


    /**
     * No initializer: stays null until onCreateView reads it from the arguments.
     */
    List<WallModel> wallList;
    private int screenHeight;
    private int screenWidth;

    public static Fragment newInstance(SliderGIFsActivity context, int pos,
                                float scale,  List<WallModel> results) {
        Bundle b = new Bundle();
        b.putInt("position", pos);
        b.putFloat("scale", scale);
        b.putSerializable("info", (Serializable) results);
        return Fragment.instantiate(context, SliderGifsFragment.class.getName(), b);
    }



    /**
     * Runs from onCreate, where getActivity() is non-null because the fragment is already
     * attached.
     */
    private void measureScreen() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        // With no parent container the fragment creates no view and shows nothing; the arguments
        // are not read in that case.
        if (container == null) {
            return null;
        }


        int pos = this.getArguments().getInt("position");
        float scale = this.getArguments().getFloat("scale");
        wallList = (List<WallModel>) this.getArguments().getSerializable("info");

        // For a 720x1280 screen this gives 640x853, since 2*1280/3 is 853 with integer division.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth-80, ((2 * screenHeight) / 3));
        RelativeLayout linearLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_image, container, false);
        TextView tv = (TextView) linearLayout.findViewById(R.id.text);
        CarouselLinearLayout root = (CarouselLinearLayout) linearLayout.findViewById(R.id.root_container);
        ImageView imageItem = (ImageView) linearLayout.findViewById(R.id.pagerImg);

        tv.setText("Carousel item: " + pos);
        imageItem.setLayoutParams(params);

        // String.matches tests the whole string against a regular expression. These literals have
        // no metacharacters, so each test is an exact, case-sensitive match, and a null category
        // throws NullPointerException. BirthdayGif and Aquarium load with default scaling.
        // EidMubarak fixes the width to the screen width and fits center. Valentine, Christmas and
        // MotherDayGif center-crop, and the thirteen names in the fourth test load with defaults.
        if (wallList.get(pos).getImageCategory().matches("BirthdayGif") ||
                wallList.get(pos).getImageCategory().matches("Aquarium")) {

            ((DrawableRequestBuilder) ((DrawableRequestBuilder) com.bumptech.glide.Glide.with(getActivity())
                    .load(wallList.get(pos).getImageUrl())
                    .placeholder(R.drawable.no_thumbnail))
                    .error(R.drawable.no_thumbnail)).into(imageItem);

        } else if (wallList.get(pos).getImageCategory().matches("EidMubarak")) {

            ((DrawableRequestBuilder) ((DrawableRequestBuilder) ((DrawableRequestBuilder) ((DrawableRequestBuilder) com.bumptech.glide.Glide.with(getActivity()).load(wallList.get(pos).getImageUrl())
                    .override(screenWidth, Integer.MIN_VALUE))
                    .fitCenter()).placeholder(R.drawable.no_thumbnail))
                    .error(R.drawable.no_thumbnail)).into(imageItem);

        }else if (wallList.get(pos).getImageCategory().matches("Valentine") ||
                wallList.get(pos).getImageCategory().matches("Christmas") ||
                wallList.get(pos).getImageCategory().matches("MotherDayGif")) {

            ((DrawableRequestBuilder) ((DrawableRequestBuilder) ((DrawableRequestBuilder) com.bumptech.glide.Glide.with(getActivity()).load(wallList.get(pos).getImageUrl())
                    .placeholder(R.drawable.no_thumbnail))
                    .error(R.drawable.no_thumbnail)).centerCrop()).into(imageItem);

        }
        else if (wallList.get(pos).getImageCategory().matches("Candle") ||
                wallList.get(pos).getImageCategory().matches("CongratulationGif") ||
                wallList.get(pos).getImageCategory().matches("funnygif") ||
                wallList.get(pos).getImageCategory().matches("Goodmorning") ||
                wallList.get(pos).getImageCategory().matches("GoodNight") ||
                wallList.get(pos).getImageCategory().matches("HappyGif") ||
                wallList.get(pos).getImageCategory().matches("HappyNewYear") ||
                wallList.get(pos).getImageCategory().matches("HihelloGif") ||
                wallList.get(pos).getImageCategory().matches("LoveGif") ||
                wallList.get(pos).getImageCategory().matches("ShockingGif") ||
                wallList.get(pos).getImageCategory().matches("SorryGif") ||
                wallList.get(pos).getImageCategory().matches("ThankYou") ||
                wallList.get(pos).getImageCategory().matches("Easter")){

            ((DrawableRequestBuilder) ((DrawableRequestBuilder) com.bumptech.glide.Glide.with(getActivity())
                    .load(wallList.get(pos).getImageUrl())
                    .placeholder(R.drawable.no_thumbnail))
                    .error(R.drawable.no_thumbnail)).into(imageItem);

        }
        else {
            // Reached by every category not named above, including a case variant such as
            // "birthdaygif"; Picasso's fit() waits for the view's measured size and then
            // center-crops to it.
            Picasso.with(getActivity()).load(wallList.get(pos).getImageUrl())
                    .placeholder(R.drawable.no_thumbnail)
                    .error(R.drawable.no_thumbnail)
                    .centerCrop().fit().into(imageItem);
        }

        imageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });


        // The scale from the arguments goes to the CarouselLinearLayout root before the view is
        // returned.
        root.setScaleBoth(scale);
        return linearLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        measureScreen();

    }

}
