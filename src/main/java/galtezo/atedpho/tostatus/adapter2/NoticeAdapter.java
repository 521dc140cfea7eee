/*
 * Shows notices, a date plus a message, in a RecyclerView and lets callers insert or remove single
 * entries. The constructor keeps the caller's list by reference. onCreateViewHolder and
 * onBindViewHolder only delegate to inflateNoticeHolder and bindNotice. addItem and removeItem
 * change that list and then notify the same position, so only that row animates. Changes made to
 * the list from elsewhere need their own notify call before the RecyclerView sees them.
 */
package galtezo.atedpho.tostatus.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import galtezo.atedpho.tostatus.R;
import galtezo.atedpho.tostatus.models.ModelClass;

import java.util.ArrayList;
import java.util.List;

public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.NoticeViewHolder>{

    private List<ModelClass> items;
    private Context context;

    public NoticeAdapter(Context context, ArrayList<ModelClass> items) {

        this.context = context;
        this.items= items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public NoticeAdapter.NoticeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return inflateNoticeHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(NoticeAdapter.NoticeViewHolder holder, int position) {

        bindNotice(holder, position);

    }

    public void bindNotice(NoticeViewHolder vHolder, int position) {

        ModelClass modelClass = items.get(position);
        vHolder.date.setText(modelClass.getNotificationDate());
        vHolder.message.setText(modelClass.getNotification());
    }

    /**
     * index runs from 0 to the current size. For a list of 3, addItem(x, 0) puts x first, shifts
     * the others to positions 1 to 3 and notifies only position 0. An index out of range throws
     * from List.add before any notify happens.
     */
    public void addItem(ModelClass item, int index) {

        items.add(index, item);
        notifyItemInserted(index);
    }

    public NoticeAdapter.NoticeViewHolder inflateNoticeHolder(ViewGroup viewGroup, int viewType) {

        // The parent is passed so the row gets its layout params, but attach is false because the
        // RecyclerView adds the row itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_notice_list, viewGroup,false);
        return new NoticeAdapter.NoticeViewHolder(v);
    }

    public class NoticeViewHolder extends RecyclerView.ViewHolder {

        public TextView date;
        public TextView message;
        public RelativeLayout background;
        public RelativeLayout foreground;

        public NoticeViewHolder(View view) {
            super(view);
            date = (TextView) view.findViewById(R.id.txt_nDate);
            message = (TextView) view.findViewById(R.id.txt_nMsg);
            background = (RelativeLayout) view.findViewById(R.id.view_background);
            foreground = (RelativeLayout) view.findViewById(R.id.view_foreground);

            // Makes links inside the message text respond to taps instead of acting as plain text.
            message.setMovementMethod(LinkMovementMethod.getInstance());
        }


    }

    /**
     * position must lie in 0 to size-1. The list shrinks before the notify, so the adapter already
     * reports the smaller count when the RecyclerView reacts.
     */
    public void removeItem(int position) {
        // remove the item from the list
        items.remove(position);
        // notify the item removed by position
        notifyItemRemoved(position);
    }


}
