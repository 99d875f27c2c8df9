/*
 * RecyclerView adapter that binds each map in operators to one inflated operator_code_adapter_row,
 * setting three text views from its keys. A missing key leaves that text view empty, since
 * TextView shows null as empty text. Rows follow list order, and the count is the list size at the
 * time it is asked.
 */
package app.mpay.wallet.adapters.Api;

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
 * Lists operator codes by the keys operatorName, rechargeOperatorCode and serviceName.
 */
public class operator_code_adapter extends RecyclerView.Adapter<operator_code_adapter.MyViewHolder> {

    Context context;
    /**
     * The list is kept by reference, so the caller's later changes appear once the adapter is
     * notified.
     */
    ArrayList<HashMap<String, String>> operators;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView operator, code, service;

        /**
         * The three views are looked up once per holder and reused on every bind.
         */
        public MyViewHolder(View view) {
            super(view);
            operator = (TextView) view.findViewById(R.id.operator);
            code = (TextView) view.findViewById(R.id.code);
            service = (TextView) view.findViewById(R.id.service);
        }
    }

    public operator_code_adapter(Context context, ArrayList<HashMap<String, String>> operators) {
        this.context = context;
        this.operators = operators;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.operator_code_adapter_row, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The operator name, the recharge operator code and the service name go into their own
        // views unchanged.
        holder.operator.setText(operators.get(position).get("operatorName"));
        holder.code.setText(operators.get(position).get("rechargeOperatorCode"));
        holder.service.setText(operators.get(position).get("serviceName"));
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return operators.size();
    }
}
