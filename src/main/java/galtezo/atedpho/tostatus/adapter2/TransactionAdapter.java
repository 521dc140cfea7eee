/*
 * Lists transaction records, one row per ModelClass showing method, phone, date, name, amount and
 * status. getCount reports the list size. getView builds each row from custom_form_list and copies
 * the six values into its text views.
 */
package galtezo.atedpho.tostatus.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import galtezo.atedpho.tostatus.R;
import galtezo.atedpho.tostatus.models.ModelClass;

import java.util.ArrayList;
import java.util.List;

public class TransactionAdapter extends BaseAdapter {

    private List<ModelClass> items;
    private LayoutInflater inflater;
    private Context context;

    public TransactionAdapter(Context context, ArrayList<ModelClass> items) {

        this.items = items;
        this.context = context;
        // The inflater is fetched once here and shared by every getView call.
        inflater = LayoutInflater.from(context);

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
    public View getView(int position, View view, ViewGroup parent) {

        // Each call inflates a new row rather than reusing the view argument. With a null parent
        // the row is not attached and gets no parent layout params.
        view = inflater.inflate(R.layout.custom_form_list, null);

        TextView rec_method = (TextView) view.findViewById(R.id.rec_method);
        TextView rec_mno = (TextView) view.findViewById(R.id.rec_mno);
        TextView rec_date = (TextView) view.findViewById(R.id.rec_date);
        TextView rec_amount = (TextView) view.findViewById(R.id.rec_amount);
        TextView rec_name = (TextView) view.findViewById(R.id.rec_name);
        TextView rec_status = (TextView) view.findViewById(R.id.rec_status);

        // position must lie in 0 to size-1, which getCount keeps true for the widget's own calls.
        ModelClass modelClass = items.get(position);

        rec_method.setText(modelClass.getMethod());
        rec_mno.setText(modelClass.getPhone());
        rec_date.setText(modelClass.getHDate());
        rec_name.setText(modelClass.getUsername());
        rec_amount.setText(modelClass.getValue());
        rec_status.setText(modelClass.getStatus());

        return view;
    }
}
