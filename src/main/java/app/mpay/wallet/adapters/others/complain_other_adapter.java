/*
 * Lists complaints from a list of string maps, one row per map. onCreateViewHolder inflates a row
 * and caches six text views. onBindViewHolder fills them from the map at the bound position,
 * adding fixed labels to the two ids and the admin remark. The status is shown as plain text with
 * no colour or button logic, so unknown status values need no special case.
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
 * Lists complaints. Each row map is read by the keys complainId, rechargeId, complain, status,
 * adminRemark and addDate. addDate is shown as received.
 */
public class complain_other_adapter extends RecyclerView.Adapter<complain_other_adapter.MyViewHolder> {

    Context context;
    /**
     * Held by reference. The row count follows its size, and changes need an adapter notification.
     */
    ArrayList<HashMap<String, String>> complaints;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView complainId, rechargeId, complain, status, adminRemark, date;

        public MyViewHolder(View view) {
            super(view);
            complainId = (TextView) view.findViewById(R.id.complain_id);
            rechargeId = (TextView) view.findViewById(R.id.recharge_id);
            complain = (TextView) view.findViewById(R.id.complain);
            status = (TextView) view.findViewById(R.id.status);
            adminRemark = (TextView) view.findViewById(R.id.admin_remark);
            date = (TextView) view.findViewById(R.id.date);
        }
    }

    public complain_other_adapter(Context context, ArrayList<HashMap<String, String>> complaints) {
        this.context = context;
        this.complaints = complaints;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.complain_other_adapter_row, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // The labels are concatenated with the raw values. For example, complainId "17" shows
        // "Complain Id - 17", and a missing key shows "Complain Id - null".
        holder.complainId.setText("Complain Id - " + complaints.get(position).get("complainId"));
        holder.rechargeId.setText("Recharge Id - " + complaints.get(position).get("rechargeId"));
        // The complaint text is set unchanged. How long text wraps depends only on the row layout.
        holder.complain.setText(complaints.get(position).get("complain"));
        holder.status.setText(complaints.get(position).get("status"));
        // Unlike the ids, the remark may legitimately be absent, which displays as "Admin Remark -
        // null".
        holder.adminRemark.setText("Admin Remark - " + complaints.get(position).get("adminRemark"));
        holder.date.setText(complaints.get(position).get("addDate"));
    }

    @Override
    public int getItemCount() {
        return complaints.size();
    }
}
