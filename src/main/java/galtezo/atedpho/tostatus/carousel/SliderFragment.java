/*
 * Builds one page of an image carousel from a list of WallModel items passed in the fragment's
 * arguments. newInstance packs the position, scale and list into a Bundle. onCreate measures the
 * screen, and onCreateView then reads the arguments and sizes the image view from that
 * measurement. It picks Glide for ".gif" names or Picasso for ".jpg" names, using the extension
 * getFileExtension takes from the image URL, and hands the scale to the CarouselLinearLayout root.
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
import galtezo.atedpho.tostatus.gifactivity.SliderActivity;
import galtezo.atedpho.tostatus.models.WallModel;
import galtezo.atedpho.tostatus.other.CarouselLinearLayout;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SliderFragment extends Fragment {

    List<WallModel> wallList = new ArrayList<>();
    private int screenHeight;
    private int screenWidth;

    public static Fragment newInstance(SliderActivity context, int pos,
                                float scale, List<WallModel> results) {
        Bundle b = new Bundle();
        b.putInt("position", pos);
        b.putFloat("scale", scale);
        // The list is cast to Serializable, so a list type that does not implement it fails here
        // with ClassCastException; ArrayList does implement it.
        b.putSerializable("info", (Serializable) results);
        return Fragment.instantiate(context, SliderFragment.class.getName(), b);
    }

    /**
     * Returns the text after the last dot of the final path segment, or "" when there is no dot or
     * the only dot is the first character. "pic.gif" gives "gif", while ".gif" and "pic" give "".
     * Case is kept, so "PIC.JPG" yields "JPG".
     */
    private static String getFileExtension(File file) {
        String name = file.getName();
        return name.lastIndexOf(".") != -1 && name.lastIndexOf(".") != 0
                ? name.substring(name.lastIndexOf(".") + 1) : "";
    }

    /**
     * Called from onCreate, so the width and height are set before onCreateView builds the layout
     * parameters.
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

        int pos = this.getArguments().getInt("position");
        float scale = this.getArguments().getFloat("scale");
        wallList = (List<WallModel>) this.getArguments().getSerializable("info");

        // Width is the screen width less 80 pixels, and height is two thirds of the screen height
        // with integer division: a 1080x1920 screen gives 1000x1280.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (screenWidth - 80, ((2 * screenHeight) / 3));
        RelativeLayout linearLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_image, container, false);
        TextView tv = (TextView) linearLayout.findViewById(R.id.text);
        CarouselLinearLayout root = (CarouselLinearLayout) linearLayout.findViewById(R.id.root_container);
        ImageView imageItem = (ImageView) linearLayout.findViewById(R.id.pagerImg);

        tv.setText("Carousel item: " + pos);
        imageItem.setLayoutParams(params);
        String link = wallList.get(pos).getImageUrl();
        File newFile = new File(link);
        String ext = getFileExtension(newFile);

        // The comparison is exact and case-sensitive; an extension other than "gif" or "jpg"
        // starts no load into the image view.
        if (ext.equals("gif")) {
            ((DrawableRequestBuilder) com.bumptech.glide.Glide.with(getContext())
                    .load(wallList.get(pos).getImageUrl())
                    .placeholder(R.drawable.no_thumbnail)).into(imageItem);

        } else if (ext.equals("jpg")) {
            Picasso.with(getActivity()).load(wallList.get(pos).getImageUrl()).fit()
                    .centerInside().noFade().placeholder(R.drawable.no_thumbnail).into(imageItem);
        }

        imageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

        root.setScaleBoth(scale);

        return linearLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        measureScreen();

    }

}
