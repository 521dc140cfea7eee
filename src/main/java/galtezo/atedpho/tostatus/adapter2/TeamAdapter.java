/*
 * Shows each ModelClass team name in a list row built from a layout the caller chooses. The same
 * list goes to ArrayAdapter's constructor and to the items field, so ArrayAdapter's count and this
 * getView read one list. getView reuses a recycled row's tagged holder, or else inflates and tags
 * a new one, and then sets only the team-name text. The context must be an Activity, because
 * inflation uses its layout inflater.
 */
package galtezo.atedpho.tostatus.adapter2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import galtezo.atedpho.tostatus.R;
import galtezo.atedpho.tostatus.models.ModelClass;

import java.util.ArrayList;

public class TeamAdapter extends ArrayAdapter<ModelClass> {


    private Context context;
    private int layoutResource;
    private ArrayList<ModelClass> items;

    public TeamAdapter(Context context, int layoutResource, ArrayList<ModelClass> items) {
        // Handing items to super makes getCount and getItem come from ArrayAdapter, over the very
        // list that getView indexes.
        super(context, layoutResource, items);

        this.layoutResource = layoutResource;
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TeamViewHolder viewHolder;

        // A null convertView means there is no row to recycle. Only then are findViewById lookups
        // paid; a recycled row brings its holder back through the tag.
        if (convertView == null) {

            // inflate the layout
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResource, parent, false);
            // well set up the ViewHolder
            viewHolder = new TeamViewHolder();
            viewHolder.teamName = (TextView) convertView.findViewById(R.id.teamName);
            viewHolder.txtTeamName = (TextView) convertView.findViewById(R.id.txtTeamname);
            // store the holder with the view.
            convertView.setTag(viewHolder);
        } else {
            // we've just avoided calling findViewById() on resource every time
            // just use the viewHolder
            viewHolder = (TeamViewHolder) convertView.getTag();
        }

        // object item based on the position
        ModelClass objectItem = items.get(position);

        viewHolder.teamName.setText(objectItem.getTeamName());

        return convertView;
    }

    static class TeamViewHolder {

        TextView teamName;
        TextView txtTeamName;
    }
}
