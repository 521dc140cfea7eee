/*
 * Adapts a list of WallModel items to a RecyclerView of image rows inflated from the layout given
 * at construction. Binding loads each item's image URL with Picasso into the row's ImageView and
 * hides the row's progress bar once the load ends, whether it succeeded or failed. On a failed
 * load or a rejected URL the no_thumbnail drawable is shown instead. Rows carry no text. The
 * holder finds its views once when created, and the list is kept by reference, so getItemCount
 * follows the caller's list.
 */
package galtezo.atedpho.tostatus.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.balysv.materialripple.MaterialRippleLayout;
import com.squareup.picasso.Picasso;

import galtezo.atedpho.tostatus.R;
import galtezo.atedpho.tostatus.models.WallModel;

import java.util.List;

public class WallpaperAdapter extends RecyclerView.Adapter {

    public Context context;
    private List<WallModel> walls;
    /**
     * Row layout resource; it must contain the ids image and prgressbar, or binding fails on a
     * null view.
     */
    private int layoutId;

    public WallpaperAdapter(Context context, List<WallModel> walls, int layoutId) {
        this.walls = walls;
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createWallViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Holders always come from createWallViewHolder, so this cast holds.
        bindWallViewHolder((WallpaperViewHolder) holder, i);
    }

    private WallModel boundWall;

    @Override
    public int getItemCount() {
        // Size of the shared list on each call; an empty list shows nothing and no row is bound.
        return walls.size();
    }

    public void bindWallViewHolder(final WallpaperViewHolder holder, final int position) {

        // Only this item's image URL is used when binding.
        boundWall = walls.get(position);

        try {



            // If this throws IllegalArgumentException (an empty image path), the progress bar is
            // hidden and the no_thumbnail drawable replaces the image, as on a failed load.
            Picasso.with(context).load(boundWall.getImageUrl())
                    .noFade().fit()
                    .into(holder.image, new com.squareup.picasso.Callback() {

                       @Override
                       public void onSuccess() {

                           // Picasso has already put the image in place, so only the progress bar
                           // is left to hide.
                           holder.progressBar.setVisibility(View.GONE);

                       }

                       @Override
                       public void onError() {

                           // Both outcomes hide the progress bar, so a row does not keep spinning
                           // after its load ends.
                           holder.progressBar.setVisibility(View.GONE);
                           Picasso.with(context).load(R.drawable.no_thumbnail).into(holder.image);
                       }
                   });

        }catch (IllegalArgumentException ignored) {
            holder.progressBar.setVisibility(View.GONE);
            Picasso.with(context).load(R.drawable.no_thumbnail).into(holder.image);
        }


    }

    public WallpaperViewHolder createWallViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent supplies the
        // row's layout params.
        return new WallpaperViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    public static class WallpaperViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        ImageView image;
        ProgressBar progressBar;
        MaterialRippleLayout rippleLayout;

        public WallpaperViewHolder(View v) {
            super(v);

            rootView = v;

            rippleLayout = (MaterialRippleLayout) rootView.findViewById(R.id.lyt_parent);
            image = (ImageView) v.findViewById(R.id.image);
            progressBar = (ProgressBar) v.findViewById(R.id.prgressbar);

        }
    }

}
