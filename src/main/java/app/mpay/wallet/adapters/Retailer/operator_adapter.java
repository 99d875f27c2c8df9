/*
 * BaseAdapter for a spinner. Each position shows the map's operatorName and loads imgUrl into an
 * image with Picasso. Row views are reused through convertView, and ids are just positions, so the
 * same index works for getItem and getItemId.
 */
package app.mpay.wallet.adapters.Retailer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.mpay.wallet.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Spinner adapter over operator rows read from the local "operator" table. Each row map is read by
 * the keys operatorName and imgUrl, and positions follow the list passed in.
 */
public class operator_adapter extends BaseAdapter {

    Context context;
    /**
     * Held by reference; the spinner sees changes after notifyDataSetChanged.
     */
    ArrayList<HashMap<String, String>> operators;

    public operator_adapter(Context context, ArrayList<HashMap<String, String>> operators) {
        this.context = context;
        this.operators = operators;
    }

    @Override
    public int getCount() {
        return operators.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        // Returns the whole row map so callers can read any key, not only the name.
        return operators.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and its two views are overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.operator_adapter_row, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.operator_name);
        ImageView image = (ImageView) convertView.findViewById(R.id.operator_image);

        name.setText(operators.get(position).get("operatorName"));
        // The placeholder shows until the image loads, and fit scales the image to the view's
        // measured size.
        Picasso.with(context).load(operators.get(position).get("imgUrl")).placeholder(R.drawable.light).fit().into(image);

        return convertView;
    }
}
