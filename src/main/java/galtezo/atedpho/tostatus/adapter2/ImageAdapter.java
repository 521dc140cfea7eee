/*
 * Feeds a list or grid with one animated image per ModelClass entry. The widget asks getCount for
 * the size and getView for each position. getView inflates the given layout only when no recycled
 * view is passed, and keeps the row's ImageView in a holder stored as the view's tag. It then
 * plays an animation and has Glide load the item's image into that view. The context must be an
 * Activity, because inflation goes through its layout inflater.
 */
package galtezo.atedpho.tostatus.adapter2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import galtezo.atedpho.tostatus.R;
import galtezo.atedpho.tostatus.models.ModelClass;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter{

    private Context context;
    private int layoutResource;
    private ArrayList<ModelClass> items;
    /**
     * Reloaded and replaced on every getView call, so it only holds the animation of the row bound
     * last.
     */
    private Animation animation;

    public ImageAdapter(Context context, int layoutResource, ArrayList<ModelClass> items) {

        this.layoutResource = layoutResource;
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

       ImageViewHolder viewHolder;

        if (convertView == null) {

            // inflate the layout
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResource, parent, false);
            // well set up the ViewHolder
            viewHolder = new ImageViewHolder();
            viewHolder.appImage = (ImageView) convertView.findViewById(R.id.appImage);
            // store the holder with the view.
            convertView.setTag(viewHolder);
        } else {
            // we've just avoided calling findViewById() on resource every time
            // just use the viewHolder
            viewHolder = (ImageViewHolder) convertView.getTag();
        }

        // object item based on the position
        ModelClass objectItem = items.get(position);

        // Loading a fresh animation per call restarts the effect each time a row is bound,
        // including recycled rows scrolled back into view.
        animation = AnimationUtils.loadAnimation(context, R.anim.app_anim);
        viewHolder.appImage.startAnimation(animation);
        // Glide ties the request to this ImageView, so if a recycled view is still loading an
        // older item's image, that load is replaced by this one.
        Glide.with(context).load(objectItem.getAppImage()).into(viewHolder.appImage);

        return convertView;
    }

    static class ImageViewHolder {

        ImageView appImage;
    }
}
