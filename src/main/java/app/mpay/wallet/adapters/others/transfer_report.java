/*
 * Lists balance transfers from a list of string maps. onCreateViewHolder inflates each row once
 * and caches four text views. onBindViewHolder copies company, mobile number, amount and date from
 * the map at the bound position, adding the rupee sign only to the amount.
 */
package app.mpay.wallet.adapters.others;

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
 * Lists balance transfers. Each row map is read by the keys companyName, mobileNumber,
 * transferAmount and addDate. addDate is shown as received.
 */
public class transfer_report extends RecyclerView.Adapter<transfer_report.MyViewHolder> {

    Context context;
    /**
     * Held by reference. The row count is its current size, and changes need an adapter
     * notification.
     */
    ArrayList<HashMap<String, String>> transfers;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView companyName, number, amount, date;

        public MyViewHolder(View view) {
            super(view);
            companyName = (TextView) view.findViewById(R.id.company_name);
            number = (TextView) view.findViewById(R.id.number);
            amount = (TextView) view.findViewById(R.id.amount);
            date = (TextView) view.findViewById(R.id.date);
        }
    }

    public transfer_report(Context context, ArrayList<HashMap<String, String>> transfers) {
        this.context = context;
        this.transfers = transfers;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.transfer_report_row, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.companyName.setText(transfers.get(position).get("companyName"));
        holder.number.setText(transfers.get(position).get("mobileNumber"));
        // For example, transferAmount "1000" displays as ₹1000. A missing key displays ₹null.
        holder.amount.setText("₹" + transfers.get(position).get("transferAmount"));
        // The date is passed through as text. Unlike member_recharge_report_adapter, no
        // seconds-to-date conversion happens, so this map must already carry display text.
        holder.date.setText(transfers.get(position).get("addDate"));
    }

    @Override
    public int getItemCount() {
        return transfers.size();
    }
}
