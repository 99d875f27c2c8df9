/*
 * Lists bank accounts from a list of string maps, one row each. onCreateViewHolder inflates the
 * row and caches four text views. onBindViewHolder fills them from the map at that position,
 * prefixing the account number and IFSC code with fixed labels and showing the name and address as
 * given.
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
 * Lists bank accounts. Each row map is read by the keys bankName, accountNumber, ifscCode and
 * bankAddress.
 */
public class bank_detail_adapter extends RecyclerView.Adapter<bank_detail_adapter.MyViewHolder> {

    Context context;
    /**
     * Held by reference. Row count follows its size, and updates need an adapter notification.
     */
    ArrayList<HashMap<String, String>> banks;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView bankName, accountNumber, ifsc, address;

        public MyViewHolder(View view) {
            super(view);
            bankName = (TextView) view.findViewById(R.id.bank_name);
            accountNumber = (TextView) view.findViewById(R.id.account_number);
            ifsc = (TextView) view.findViewById(R.id.ifsc);
            address = (TextView) view.findViewById(R.id.address);
        }
    }

    public bank_detail_adapter(Context context, ArrayList<HashMap<String, String>> banks) {
        this.context = context;
        this.banks = banks;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bank_detail_adapter_row, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.bankName.setText(banks.get(position).get("bankName"));
        // The label is concatenated with the raw value. A missing accountNumber key shows "A/C No
        // - null".
        holder.accountNumber.setText("A/C No - " + banks.get(position).get("accountNumber"));
        holder.ifsc.setText("IFSC - " + banks.get(position).get("ifscCode"));
        // The address is set as sent. Line breaks or length limits come only from the row layout.
        holder.address.setText(banks.get(position).get("bankAddress"));
    }

    @Override
    public int getItemCount() {
        return banks.size();
    }
}
