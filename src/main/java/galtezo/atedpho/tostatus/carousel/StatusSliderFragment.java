/*
 * Builds one carousel page for a list of WallModel items, choosing the image loader by the
 * extension of the item's URL. newInstance stores the position, scale and list in the fragment's
 * arguments. onCreate measures the screen so that onCreateView can size the image view to the
 * screen width less 80 pixels by two thirds of the screen height. The chosen loader fills the view
 * with no_thumbnail as placeholder, and the scale goes to the CarouselLinearLayout root.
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
import galtezo.atedpho.tostatus.gifactivity.StatusSliderActivity;
import galtezo.atedpho.tostatus.models.WallModel;
import galtezo.atedpho.tostatus.other.CarouselLinearLayout;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StatusSliderFragment extends Fragment {

    List<WallModel> wallList = new ArrayList<>();
    private int screenHeight;
    private int screenWidth;

    /**
     * Fragment.instantiate builds the fragment by class name through its no-argument constructor
     * and attaches this Bundle, which getArguments() returns in onCreateView.
     */
    public static Fragment newInstance(StatusSliderActivity context, int pos,
                                float scale, List<WallModel> results) {
        Bundle b = new Bundle();
        b.putInt("position", pos);
        b.putFloat("scale", scale);
        b.putSerializable("info", (Serializable) results);
        return Fragment.instantiate(context, StatusSliderFragment.class.getName(), b);
    }

    /**
     * "status.gifwhatsapp" gives "gifwhatsapp". A name with no dot, or whose only dot is its first
     * character, gives "".
     */
    private static String getFileExtension(File file) {
        String name = file.getName();
        return name.lastIndexOf(".") != -1 && name.lastIndexOf(".") != 0
                ? name.substring(name.lastIndexOf(".") + 1) : "";
    }

    /**
     * Must run before onCreateView; onCreate calls it, so both sizes are set when the layout
     * parameters are built.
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

        // Returns no view when there is no parent to attach to; the arguments are then left
        // unread.
        if (container == null) {
            return null;
        }

        int pos = this.getArguments().getInt("position");
        float scale = this.getArguments().getFloat("scale");
        wallList = (List<WallModel>) this.getArguments().getSerializable("info");

        // A 1080x2160 screen gives 1000x1440.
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

        // The Glide branch is taken for names ending in ".gif" or ".gifwhatsapp", the Picasso one
        // for ".jpg"; any other name matches neither branch, and nothing is loaded.
        if (ext.equals("gifwhatsapp") || ext.equals("gif")) {
            ((DrawableRequestBuilder) ((DrawableRequestBuilder) com.bumptech.glide.Glide.with(getContext())
                    .load(wallList.get(pos).getImageUrl())
                    .placeholder(R.drawable.no_thumbnail))
                    .error(R.drawable.no_thumbnail)).into(imageItem);

        } else if (ext.equals("jpg")) {
            // fit() waits until the view is measured; centerInside then scales the image to fit
            // within the box without cropping, and noFade skips the fade-in.
            Picasso.with(getActivity()).load(wallList.get(pos).getImageUrl()).fit()
                    .centerInside().noFade().placeholder(R.drawable.no_thumbnail).into(imageItem);
        }



        // The scale read from the arguments is applied to the root container.
        root.setScaleBoth(scale);

        return linearLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        measureScreen();

    }

}
