/*
 * Shows margin rates per operator from a list of string maps. onCreateViewHolder inflates a row
 * and caches its operator, rate and amount-type views. onBindViewHolder copies the three values
 * from the map at the bound position without any formatting.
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
 * Lists margin rates. Each row map is read by the keys operatorName, commissionPercentage and
 * amountType.
 */
public class commission_rate extends RecyclerView.Adapter<commission_rate.MyViewHolder> {

    Context context;
    /**
     * Held by reference. Its size gives the row count, so changes require an adapter notification.
     */
    ArrayList<HashMap<String, String>> rates;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView operator, rate, amountType;

        public MyViewHolder(View view) {
            super(view);
            operator = (TextView) view.findViewById(R.id.operator);
            rate = (TextView) view.findViewById(R.id.rate);
            amountType = (TextView) view.findViewById(R.id.amount_type);
        }
    }

    public commission_rate(Context context, ArrayList<HashMap<String, String>> rates) {
        this.context = context;
        this.rates = rates;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.commission_rate_row, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.operator.setText(rates.get(position).get("operatorName"));
        // No percent sign or rounding is added. For example, "2.5" displays as 2.5, so any unit
        // must come from the data or the layout.
        holder.rate.setText(rates.get(position).get("commissionPercentage"));
        holder.amountType.setText(rates.get(position).get("amountType"));
    }

    @Override
    public int getItemCount() {
        return rates.size();
    }
}
