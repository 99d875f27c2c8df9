/*
 * Shows received balance transfers as a simple three-field list backed by a list of string maps.
 * onCreateViewHolder inflates each row once and caches the company, amount and date views.
 * onBindViewHolder copies the map at the bound position into them, adding the rupee sign to the
 * amount.
 */
package app.mpay.wallet.adapters.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.mpay.wallet.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists received transfers. Each row map is read by the keys companyName, transferAmount and
 * addDate. addDate is shown as received.
 */
public class bRcvd_adapter extends RecyclerView.Adapter<bRcvd_adapter.MyViewHolder> {

    Context context;
    /**
     * Kept by reference. The row count is its size at each call, so the caller must notify the
     * adapter after changing it.
     */
    ArrayList<HashMap<String, String>> received;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView companyName, amount, date;

        public MyViewHolder(View view) {
            super(view);
            companyName = (TextView) view.findViewById(R.id.company_name);
            amount = (TextView) view.findViewById(R.id.amount);
            date = (TextView) view.findViewById(R.id.date);
        }
    }

    public bRcvd_adapter(Context context, ArrayList<HashMap<String, String>> received) {
        this.context = context;
        this.received = received;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.brcvd_adapter_row, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.companyName.setText(received.get(position).get("companyName"));
        // The value is shown exactly as sent after the rupee sign: "500" becomes ₹500, and a
        // missing key shows ₹null.
        holder.amount.setText("₹" + received.get(position).get("transferAmount"));
        holder.date.setText(received.get(position).get("addDate"));
    }

    @Override
    public int getItemCount() {
        return received.size();
    }
}
