/*
 * Each plan row shows the amount with a rupee sign, the talktime, the validity and the long
 * description. The click listener is set again on every bind and reads the plan at the bound
 * position. It writes to the static amount field of either prepaid or dth and then finishes the
 * context, which must therefore be an Activity.
 */
package app.mpay.wallet.adapters.Retailer;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.mpay.wallet.R;
import app.mpay.wallet.fragment.Retailer.dth;
import app.mpay.wallet.fragment.Retailer.prepaid;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists plans by the keys recharge_amount, recharge_talktime, recharge_validity and
 * recharge_long_description. Tapping one writes its recharge_amount into the amount field of the
 * screen named by rechargeType ("prepaid", otherwise dth) and closes the hosting activity.
 */
public class browse_plans_adapter extends RecyclerView.Adapter<browse_plans_adapter.MyViewHolder> {

    Context context;
    /**
     * Kept by reference, so changes made elsewhere appear after a notify call.
     */
    ArrayList<HashMap<String, String>> plans;
    /**
     * Only the exact text "prepaid" selects prepaid; any other value, including "dth", selects
     * dth.
     */
    String rechargeType;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView amount, talktime, validity, desc;

        public MyViewHolder(View view) {
            super(view);
            amount = (TextView) view.findViewById(R.id.amount);
            talktime = (TextView) view.findViewById(R.id.talktime);
            validity = (TextView) view.findViewById(R.id.validity);
            desc = (TextView) view.findViewById(R.id.desc);
        }
    }

    public browse_plans_adapter(Context context, ArrayList<HashMap<String, String>> plans, String rechargeType) {
        this.context = context;
        this.plans = plans;
        this.rechargeType = rechargeType;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.browse_plans_adapter_row, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Example: amount "199" is shown as "₹199". A missing value shows "₹null" through string
        // concatenation.
        holder.amount.setText("₹" + plans.get(position).get("recharge_amount"));
        holder.talktime.setText("Talktime - " + plans.get(position).get("recharge_talktime"));
        holder.validity.setText("Validity - " + plans.get(position).get("recharge_validity"));
        holder.desc.setText(plans.get(position).get("recharge_long_description"));

        // A new listener replaces the old one each time a holder is rebound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw amount without the rupee sign is what gets written to the field.
                String rs = plans.get(position).get("recharge_amount");
                // contentEquals makes this an exact, case-sensitive match.
                if (rechargeType.contentEquals("prepaid")) {
                    // The amount is written to prepaid's static amount view, which is shared by
                    // every instance of that class.
                    prepaid.amount.setText(rs);
                } else {
                    // After writing the amount, the hosting Activity is finished, which returns to
                    // the recharge screen.
                    dth.amount.setText(rs);
                }
                ((Activity) context).finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }
}
