/*
 * Renders ledger entries as rows, one per map in the list handed to the constructor.
 * onCreateViewHolder inflates the row layout and caches its eight text views. onBindViewHolder
 * fills them from the map at the bound position. Two fields get a currency prefix: the transaction
 * amount and the balance after it. The other fields are copied through unchanged, including the
 * credit/debit marker, which only changes text and no colour.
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
 * Adapter for ledger rows. Each row map is read by the keys PAYMENT_TO, MOBILENUMBER, AMOUNT,
 * CREDIT_DEBIT, TRANSFERTYPE, STATUS, USERBALANCE and DATE_TIME. DATE_TIME is shown as received.
 */
public class acc_report extends RecyclerView.Adapter<acc_report.MyViewHolder> {

    Context context;
    /**
     * Held by reference. Its size is read on every getItemCount call, so changes need an adapter
     * notification to appear.
     */
    ArrayList<HashMap<String, String>> report;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView paymentTo, number, amount, creditDebit, transferType, status, closingBal, date;

        public MyViewHolder(View view) {
            super(view);
            paymentTo = (TextView) view.findViewById(R.id.payment_to);
            number = (TextView) view.findViewById(R.id.number);
            amount = (TextView) view.findViewById(R.id.amount);
            creditDebit = (TextView) view.findViewById(R.id.credit_debit);
            transferType = (TextView) view.findViewById(R.id.transfer_type);
            status = (TextView) view.findViewById(R.id.status);
            // The field named closingBal is bound to the view id closingBal, which is camel-case
            // unlike the other ids.
            closingBal = (TextView) view.findViewById(R.id.closingBal);
            date = (TextView) view.findViewById(R.id.date);
        }
    }

    public acc_report(Context context, ArrayList<HashMap<String, String>> report) {
        this.context = context;
        this.report = report;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.acc_report_row, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.paymentTo.setText(report.get(position).get("PAYMENT_TO"));
        holder.number.setText(report.get(position).get("MOBILENUMBER"));
        // For example, an AMOUNT of "250" displays as ₹250. A missing key would display as ₹null.
        holder.amount.setText("₹" + report.get(position).get("AMOUNT"));
        // The CREDIT_DEBIT value is shown verbatim. Nothing here interprets it or changes the
        // row's look by it.
        holder.creditDebit.setText(report.get(position).get("CREDIT_DEBIT"));
        holder.transferType.setText(report.get(position).get("TRANSFERTYPE"));
        holder.status.setText(report.get(position).get("STATUS"));
        // The balance comes from USERBALANCE. A value of "1200.50" reads "Closing Bal ₹1200.50".
        holder.closingBal.setText("Closing Bal ₹" + report.get(position).get("USERBALANCE"));
        holder.date.setText(report.get(position).get("DATE_TIME"));
    }

    @Override
    public int getItemCount() {
        return report.size();
    }
}
