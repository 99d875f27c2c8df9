/*
 * Lists members with their balances and offers two actions per row. onCreateViewHolder inflates
 * the row and caches six text views and two buttons. onBindViewHolder fills the texts from the map
 * at the bound position and wires both buttons. Each button builds a Bundle holding that member's
 * mobile number and passes a new send_balance or revert_balance fragment to the hosting Dashboard.
 * Both buttons are always visible and active, whatever the member's status.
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
import app.mpay.wallet.fragment.others.revert_balance;
import app.mpay.wallet.fragment.others.send_balance;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists members. Each row map is read by the keys companyName, mobileNumber, memberId, status,
 * currentBalance and addDate (shown as received). The row buttons open send_balance or
 * revert_balance with the member's mobileNumber as "mob_no"; the context must be a Dashboard.
 */
public class user_list extends RecyclerView.Adapter<user_list.MyViewHolder> {

    Context context;
    /**
     * Held by reference. Bind-time text and click handlers both index into it, so structural
     * changes need an adapter notification.
     */
    ArrayList<HashMap<String, String>> members;
    String userId, tokenNumber, authKey;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView companyName, number, memberId, status, balance, date;
        Button send, revert;

        public MyViewHolder(View view) {
            super(view);
            companyName = (TextView) view.findViewById(R.id.company_name);
            number = (TextView) view.findViewById(R.id.number);
            memberId = (TextView) view.findViewById(R.id.member_id);
            status = (TextView) view.findViewById(R.id.status);
            balance = (TextView) view.findViewById(R.id.balance);
            date = (TextView) view.findViewById(R.id.date);
            send = (Button) view.findViewById(R.id.send);
            revert = (Button) view.findViewById(R.id.revert);
        }
    }

    /**
     * Takes the session values alongside the list and stores them. Binding and clicks shown below
     * read only the member maps.
     */
    public user_list(Context context, ArrayList<HashMap<String, String>> members, String userId, String tokenNumber, String authKey) {
        this.context = context;
        this.members = members;
        this.userId = userId;
        this.tokenNumber = tokenNumber;
        this.authKey = authKey;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_list_row, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.companyName.setText(members.get(position).get("companyName"));
        holder.number.setText(members.get(position).get("mobileNumber"));
        holder.memberId.setText("Member Id - " + members.get(position).get("memberId"));
        holder.status.setText(members.get(position).get("status"));
        // The balance is shown exactly as sent, so "1500.00" displays as ₹1500.00.
        holder.balance.setText("₹" + members.get(position).get("currentBalance"));
        holder.date.setText(members.get(position).get("addDate"));

        // Listeners are replaced on every bind, so a recycled holder's buttons act on this row's
        // position, not the previous occupant's.
        holder.send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                // Only the mobile number goes to send_balance here. Receivedpayment_request_other
                // also passes "req_id" and "amt" under the same fragment.
                bundle.putString("mob_no", members.get(position).get("mobileNumber"));
                send_balance DF = new send_balance();
                // If the context is not a Dashboard, the cast on the next line throws
                // ClassCastException when the button is tapped.
                DF.setArguments(bundle);
                ((Dashboard) context).load_fragment(DF);
            }
        });

        holder.revert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                // revert_balance receives the same single "mob_no" key as send_balance, so the
                // member is identified only by mobile number.
                bundle.putString("mob_no", members.get(position).get("mobileNumber"));
                revert_balance DF = new revert_balance();
                // A new fragment per tap keeps each argument Bundle tied to one member. The same
                // Dashboard cast requirement applies.
                DF.setArguments(bundle);
                ((Dashboard) context).load_fragment(DF);
            }
        });
    }

    @Override
    public int getItemCount() {
        return members.size();
    }
}
