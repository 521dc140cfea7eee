/*
 * Adapts a list of Actors to a RecyclerView, with every row inflated from the layout resource
 * passed in. Binding writes the actor's title into the row's TextView and has Picasso load the
 * actor's image into its ImageView. On a failed download or a rejected path the no_thumbnail
 * drawable is shown instead. The holder finds its views once when it is created. The caller's list
 * is held by reference, so getItemCount and binding both follow it as it changes.
 */
package galtezo.atedpho.tostatus.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.squareup.picasso.Picasso;

import galtezo.atedpho.tostatus.R;
import galtezo.atedpho.tostatus.models.Actors;

import java.util.List;

public class ActorListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Actors> actors;
    /**
     * Row layout resource; it must contain views with the ids image and title, or binding hits a
     * null view.
     */
    private int layoutId;

    public ActorListAdapter(Context context, List<Actors> actors, int layoutId) {
        this.actors = actors;
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createActorViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders always come from createActorViewHolder, so this cast holds.
        bindActorViewHolder((ActorListViewHolder) holder, position);
    }

    private Actors lastBoundActor;

    @Override
    public int getItemCount() {
        // The size is taken from the shared list on every call; with an empty list no row is ever
        // bound.
        return actors.size();
    }

    public void bindActorViewHolder(final ActorListViewHolder holder, final int position) {

        lastBoundActor = actors.get(position);

        holder.title.setText(actors.get(position).getTitle());


        // fit() scales the image to the ImageView's measured bounds and defers the request until
        // the view is laid out; noFade() skips the fade-in.
        try {

            // An empty image path throws IllegalArgumentException here; the catch below shows the
            // no_thumbnail drawable instead of the image a recycled holder showed before.
            Picasso.with(context).load(actors.get(position).getImage())
                    .noFade().fit().into(holder.image, new com.squareup.picasso.Callback() {

                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            // Called when the actor's image cannot be downloaded or decoded.
                            Picasso.with(context).load(R.drawable.no_thumbnail).into(holder.image);
                        }
                    });

        }catch (IllegalArgumentException ignored) {
            Picasso.with(context).load(R.drawable.no_thumbnail).into(holder.image);
        }


    }

    public ActorListViewHolder createActorViewHolder(ViewGroup parent, int viewType) {
        // The row is not attached here because RecyclerView attaches it; parent is passed only so
        // the row gets matching layout params.
        return new ActorListViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    public static class ActorListViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        ImageView image;
        TextView title;
        MaterialRippleLayout rippleLayout;

        /**
         * Looking the views up once here keeps findViewById out of every bind.
         */
        public ActorListViewHolder(View v) {
            super(v);
            rootView = v;

            rippleLayout = (MaterialRippleLayout) rootView.findViewById(R.id.lyt_parent);
            image = (ImageView) v.findViewById(R.id.image);
            title = (TextView) v.findViewById(R.id.title);

        }
    }

}
