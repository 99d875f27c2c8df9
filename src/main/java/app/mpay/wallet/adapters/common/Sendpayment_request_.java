/*
 * Shows the user's own payment requests, one row per map in the list given to the constructor.
 * onCreateViewHolder inflates a row and caches its seven text views in a holder. onBindViewHolder
 * then copies each field of the map at that position into the cached views, adding a fixed label
 * or the rupee sign to some of them. Nothing is filtered, sorted or reformatted, so the rows
 * appear in list order with the values as sent.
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
 * Lists the user's own payment requests. Each row map is read by the keys bankName, requestAmount,
 * status, paymentId, userRemark, adminRemark and addDate. addDate is shown as received.
 */
public class Sendpayment_request_ extends RecyclerView.Adapter<Sendpayment_request_.MyViewHolder> {

    Context context;
    /**
     * Kept by reference. getItemCount reads its size each time, so a caller that adds or removes
     * maps must notify the adapter.
     */
    ArrayList<HashMap<String, String>> requests;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView bankName, amount, status, paymentId, userRemark, adminRemark, date;

        public MyViewHolder(View view) {
            super(view);
            bankName = (TextView) view.findViewById(R.id.bank_name);
            amount = (TextView) view.findViewById(R.id.amount);
            status = (TextView) view.findViewById(R.id.status);
            paymentId = (TextView) view.findViewById(R.id.payment_id);
            userRemark = (TextView) view.findViewById(R.id.user_remark);
            adminRemark = (TextView) view.findViewById(R.id.admin_remark);
            // Each lookup assumes the inflated row layout has a view with that id.
            date = (TextView) view.findViewById(R.id.date);
        }
    }

    public Sendpayment_request_(Context context, ArrayList<HashMap<String, String>> requests) {
        this.context = context;
        this.requests = requests;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sendpayment_request_row, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.bankName.setText(requests.get(position).get("bankName"));
        // Only the amount gets the rupee sign. The status and bank name are shown as plain text.
        holder.amount.setText("₹" + requests.get(position).get("requestAmount"));
        holder.status.setText(requests.get(position).get("status"));
        // These three labels are glued to the raw value. A missing key therefore shows as, for
        // example, "Payment Id - null".
        holder.paymentId.setText("Payment Id - " + requests.get(position).get("paymentId"));
        holder.userRemark.setText("Remark - " + requests.get(position).get("userRemark"));
        holder.adminRemark.setText("Admin Remark - " + requests.get(position).get("adminRemark"));
        holder.date.setText(requests.get(position).get("addDate"));
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }
}
