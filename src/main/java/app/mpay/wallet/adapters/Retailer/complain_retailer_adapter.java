/*
 * Binds each complaint map to one complain_retailer_adapter_row. Six fields get a text label in
 * front, while complain and status are shown unchanged. Holders cache the eight views, and rows
 * follow list order.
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
 * Lists complaints by the keys complainId, rechargeId, complain, status, adminRemark, solveBy,
 * addDate and solveDate, each shown as received.
 */
public class complain_retailer_adapter extends RecyclerView.Adapter<complain_retailer_adapter.MyViewHolder> {

    Context context;
    /**
     * Kept by reference, so outside changes appear after the adapter is notified.
     */
    ArrayList<HashMap<String, String>> complaints;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Eight views are looked up once per holder and reused on every bind.
         */
        TextView complainId, rechargeId, complain, status, adminRemark, solveBy, addDate, solveDate;

        public MyViewHolder(View view) {
            super(view);
            complainId = (TextView) view.findViewById(R.id.complain_id);
            rechargeId = (TextView) view.findViewById(R.id.recharge_id);
            complain = (TextView) view.findViewById(R.id.complain);
            status = (TextView) view.findViewById(R.id.status);
            adminRemark = (TextView) view.findViewById(R.id.admin_remark);
            solveBy = (TextView) view.findViewById(R.id.solve_by);
            addDate = (TextView) view.findViewById(R.id.add_date);
            solveDate = (TextView) view.findViewById(R.id.solve_date);
        }
    }

    public complain_retailer_adapter(Context context, ArrayList<HashMap<String, String>> complaints) {
        this.context = context;
        this.complaints = complaints;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.complain_retailer_adapter_row, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The map is fetched once per bind and read for all eight keys.
        HashMap<String, String> row = complaints.get(position);
        // Example: complainId "42" becomes "Complain Id - 42".
        holder.complainId.setText("Complain Id - " + row.get("complainId"));
        holder.rechargeId.setText("Recharge Id - " + row.get("rechargeId"));
        // The complaint text and status are shown with no label.
        holder.complain.setText(row.get("complain"));
        holder.status.setText(row.get("status"));
        holder.adminRemark.setText("Remark - " + row.get("adminRemark"));
        holder.solveBy.setText("Solved By - " + row.get("solveBy"));
        holder.addDate.setText("Added - " + row.get("addDate"));
        // An unsolved complaint without solveDate shows "Solved - null" through string
        // concatenation.
        holder.solveDate.setText("Solved - " + row.get("solveDate"));
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return complaints.size();
    }
}
