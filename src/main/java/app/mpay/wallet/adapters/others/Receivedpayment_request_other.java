/*
 * Lists incoming payment requests and lets a pending one be answered. onCreateViewHolder inflates
 * each row and caches eight text views and a send button. onBindViewHolder fills the texts from
 * the map at the bound position, shows or hides the button by that map's status, and installs a
 * click listener. The listener builds a Bundle from the same map and hands a new send_balance
 * fragment to the hosting Dashboard. The list is shared by reference between binding and clicks,
 * so both read its contents at the time they run.
 */
package app.mpay.wallet.adapters.others;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.mpay.wallet.Activity.Dashboard;
import app.mpay.wallet.R;
import app.mpay.wallet.fragment.others.send_balance;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists payment requests received from members. Each row map is read by the keys senderName,
 * mobileNumber, requestAmount, bankName, paymentId, userRemark, status and addDate (shown as
 * received). A row whose status is "Pending" shows a button that opens send_balance with
 * mobileNumber as "mob_no", requestId as "req_id" and requestAmount as "amt"; the context must be
 * a Dashboard.
 */
public class Receivedpayment_request_other extends RecyclerView.Adapter<Receivedpayment_request_other.MyViewHolder> {

    Context context;
    /**
     * Held by reference. Binding and click handlers both index into it, and size changes need an
     * adapter notification.
     */
    ArrayList<HashMap<String, String>> requests;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView senderName, number, amount, bankName, paymentId, userRemark, status, date;
        Button send;

        public MyViewHolder(View view) {
            super(view);
            senderName = (TextView) view.findViewById(R.id.sender_name);
            number = (TextView) view.findViewById(R.id.number);
            amount = (TextView) view.findViewById(R.id.amount);
            bankName = (TextView) view.findViewById(R.id.bank_name);
            paymentId = (TextView) view.findViewById(R.id.payment_id);
            userRemark = (TextView) view.findViewById(R.id.user_remark);
            status = (TextView) view.findViewById(R.id.status);
            date = (TextView) view.findViewById(R.id.date);
            // The send button is looked up with the texts, so each bind only toggles and rewires
            // it.
            send = (Button) view.findViewById(R.id.send);
        }
    }

    public Receivedpayment_request_other(Context context, ArrayList<HashMap<String, String>> requests) {
        this.context = context;
        this.requests = requests;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.receivedpayment_request_other_row, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // The status value must be present for every row. The check below calls equals on it, and
        // a null value would throw NullPointerException.
        holder.senderName.setText(requests.get(position).get("senderName"));
        holder.number.setText(requests.get(position).get("mobileNumber"));
        holder.amount.setText("₹" + requests.get(position).get("requestAmount"));
        holder.bankName.setText(requests.get(position).get("bankName"));
        holder.paymentId.setText("Payment Id - " + requests.get(position).get("paymentId"));
        holder.userRemark.setText("Remark - " + requests.get(position).get("userRemark"));
        holder.status.setText(requests.get(position).get("status"));
        holder.date.setText(requests.get(position).get("addDate"));

        // Only a pending request can be answered.
        if (requests.get(position).get("status").equals("Pending")) {
            holder.send.setVisibility(View.VISIBLE);
        } else {
            // Both branches set visibility because holders are recycled. Without the GONE case, a
            // row reusing a pending row's holder would keep a visible button.
            holder.send.setVisibility(View.GONE);
        }

        // A new listener replaces the old one on every bind, so a recycled button uses this row's
        // position. The button only responds while visible, which happens only for "Pending" rows.
        holder.send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putString("mob_no", requests.get(position).get("mobileNumber"));
                // requestId is passed on even though the row does not display it.
                bundle.putString("req_id", requests.get(position).get("requestId"));
                bundle.putString("amt", requests.get(position).get("requestAmount"));
                // A fresh fragment is created per click with its arguments attached. If the
                // context is not a Dashboard, the cast on the next line throws ClassCastException
                // when clicked.
                send_balance DF = new send_balance();
                DF.setArguments(bundle);
                ((Dashboard) context).load_fragment(DF);
            }
        });
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }
}
