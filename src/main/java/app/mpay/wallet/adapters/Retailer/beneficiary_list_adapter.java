/*
 * Adapter that binds one beneficiary_list_adapter_row per map in beneficiaries. The name and
 * status are shown unchanged, and mobile, account, bank, IFSC and last success date each get a
 * text label in front. Holders cache the seven views, and rows follow list order.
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
 * Lists beneficiaries by the keys name, mobile, account, bank, ifsc, status and
 * last_success_date.
 */
public class beneficiary_list_adapter extends RecyclerView.Adapter<beneficiary_list_adapter.MyViewHolder> {

    Context context;
    /**
     * Kept by reference, not copied, so the caller's changes show after a notify call.
     */
    ArrayList<HashMap<String, String>> beneficiaries;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Seven views are looked up once per holder and reused on each bind.
         */
        TextView name, mobile, account, bank, ifsc, status, lastSuccess;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            mobile = (TextView) view.findViewById(R.id.mobile);
            account = (TextView) view.findViewById(R.id.account);
            bank = (TextView) view.findViewById(R.id.bank);
            ifsc = (TextView) view.findViewById(R.id.ifsc);
            status = (TextView) view.findViewById(R.id.status);
            lastSuccess = (TextView) view.findViewById(R.id.last_success);
        }
    }

    public beneficiary_list_adapter(Context context, ArrayList<HashMap<String, String>> beneficiaries) {
        this.context = context;
        this.beneficiaries = beneficiaries;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.beneficiary_list_adapter_row, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The map is fetched once and reused for all seven fields.
        HashMap<String, String> row = beneficiaries.get(position);
        holder.name.setText(row.get("name"));
        // String concatenation turns a missing value into the text "null", so a row without mobile
        // shows "Mobile - null".
        holder.mobile.setText("Mobile - " + row.get("mobile"));
        holder.account.setText("Account - " + row.get("account"));
        holder.bank.setText("Bank - " + row.get("bank"));
        holder.ifsc.setText("IFSC - " + row.get("ifsc"));
        // Status is shown exactly as received, with no label or mapping.
        holder.status.setText(row.get("status"));
        // Example: last_success_date "12-01" becomes "Last Success - 12-01".
        holder.lastSuccess.setText("Last Success - " + row.get("last_success_date"));
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return beneficiaries.size();
    }
}
