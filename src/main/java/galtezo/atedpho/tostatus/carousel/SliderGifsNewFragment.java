/*
 * Builds one carousel page for a list of WallModel items, choosing the image loader by the
 * extension of the item's URL. newInstance stores the position, scale and list in the arguments,
 * and onCreate measures the screen before onCreateView sizes the image view from it. Names ending
 * in ".gif" go to Glide with no_thumbnail as placeholder and error image, names ending in ".jpg"
 * go to Picasso, and any other name loads nothing. The scale from the arguments is passed to the
 * CarouselLinearLayout root.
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
import galtezo.atedpho.tostatus.gifactivity.SliderGifsNewActivity;
import galtezo.atedpho.tostatus.models.WallModel;
import galtezo.atedpho.tostatus.other.CarouselLinearLayout;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SliderGifsNewFragment extends Fragment {

    List<WallModel> wallList = new ArrayList<>();
    private int screenHeight;
    private int screenWidth;

    public static Fragment newInstance(SliderGifsNewActivity context, int pos,
                                float scale, List<WallModel> results) {
        Bundle b = new Bundle();
        b.putInt("position", pos);
        b.putFloat("scale", scale);
        b.putSerializable("info", (Serializable) results);
        return Fragment.instantiate(context, SliderGifsNewFragment.class.getName(), b);
    }

    private static String getFileExtension(File file) {
        String name = file.getName();
        return name.lastIndexOf(".") != -1 && name.lastIndexOf(".") != 0
                ? name.substring(name.lastIndexOf(".") + 1) : "";
    }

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
        // Without a parent container no view is built; the arguments are read only when a
        // container exists.
        if (container == null) {
            return null;
        }

        int pos = this.getArguments().getInt("position");
        float scale = this.getArguments().getFloat("scale");
        wallList = (List<WallModel>) this.getArguments().getSerializable("info");

        // Screen width less 80 pixels by two thirds of the screen height, both in pixels, using
        // the values measured in onCreate.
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

        // Only lower-case "gif" and "jpg" match, so "JPG" or "png" starts no load. The GIF path
        // also shows no_thumbnail on error, while the JPG path uses it only as a placeholder.
        if (ext.equals("gif")) {
            ((DrawableRequestBuilder) ((DrawableRequestBuilder) com.bumptech.glide.Glide.with(getContext())
                    .load(wallList.get(pos).getImageUrl())
                    .placeholder(R.drawable.no_thumbnail))
                    .error(R.drawable.no_thumbnail)).into(imageItem);

        } else if (ext.equals("jpg")) {
            Picasso.with(getActivity()).load(wallList.get(pos).getImageUrl()).fit()
                    .centerInside().noFade().placeholder(R.drawable.no_thumbnail).into(imageItem);
        }
        // Applied whichever branch ran, including when no image was loaded.
        root.setScaleBoth(scale);
        return linearLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        measureScreen();
    }

}
