/*
 * Fills a list of per-operator commission rows from a list of string maps. RecyclerView calls
 * onCreateViewHolder to inflate a row and look up its three text views once. It then calls
 * onBindViewHolder for each visible position to copy the map at that index into those views. The
 * list is kept by reference, so its current size is always the row count.
 */
package app.mpay.wallet.adapters.Retailer;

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
 * Lists per-operator totals by the keys operatorName, rechargeAmount and commissionAmount.
 */
public class operators_comm_ extends RecyclerView.Adapter<operators_comm_.MyViewHolder> {

    Context context;
    /**
     * Held by reference, not copied. If the caller changes this list, it must notify the adapter
     * before the display catches up.
     */
    ArrayList<HashMap<String, String>> commissions;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView operator, rechargeAmount, commissionAmount;

        /**
         * The three views are found once per inflated row, so later binds only set text.
         */
        public MyViewHolder(View view) {
            super(view);
            operator = (TextView) view.findViewById(R.id.operator);
            rechargeAmount = (TextView) view.findViewById(R.id.recharge_amount);
            commissionAmount = (TextView) view.findViewById(R.id.commission_amount);
        }
    }

    public operators_comm_(Context context, ArrayList<HashMap<String, String>> commissions) {
        this.context = context;
        this.commissions = commissions;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.operators_comm_row, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.operator.setText(commissions.get(position).get("operatorName"));
        // A missing key concatenates as the text "null", so the row would show ₹null rather than
        // an empty amount.
        holder.rechargeAmount.setText("₹" + commissions.get(position).get("rechargeAmount"));
        holder.commissionAmount.setText("₹" + commissions.get(position).get("commissionAmount"));
    }

    @Override
    public int getItemCount() {
        return commissions.size();
    }
}
