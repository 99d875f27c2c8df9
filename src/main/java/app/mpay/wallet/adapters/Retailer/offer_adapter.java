/*
 * Each offer row shows rs with a rupee sign and desc. A tap writes the raw rs into the static
 * amount view of prepaid when requestFrom is exactly "prepaid", otherwise into dth's, then
 * finishes the context. The context must therefore be an Activity.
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
 * Lists offers by the keys rs and desc. Tapping one writes its rs into the amount field of the
 * screen named by requestFrom ("prepaid", otherwise dth) and closes the hosting activity.
 */
public class offer_adapter extends RecyclerView.Adapter<offer_adapter.MyViewHolder> {

    Context context;
    /**
     * Held by reference; positions match the list order.
     */
    ArrayList<HashMap<String, String>> offers;
    /**
     * Any value other than "prepaid", null aside, sends the amount to dth.
     */
    String requestFrom;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView amount, desc;

        public MyViewHolder(View view) {
            super(view);
            amount = (TextView) view.findViewById(R.id.amount);
            desc = (TextView) view.findViewById(R.id.desc);
        }
    }

    public offer_adapter(Context context, ArrayList<HashMap<String, String>> offers, String requestFrom) {
        this.context = context;
        this.offers = offers;
        this.requestFrom = requestFrom;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.offer_adapter_row, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Example: rs "49" is shown as "₹49"; a missing rs shows "₹null".
        holder.amount.setText("₹" + offers.get(position).get("rs"));
        holder.desc.setText(offers.get(position).get("desc"));

        // The listener is replaced on each bind of the holder.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount is written without the rupee sign shown in the row.
                String rs = offers.get(position).get("rs");
                // contentEquals makes this an exact, case-sensitive comparison.
                if (requestFrom.contentEquals("prepaid")) {
                    prepaid.amount.setText(rs);
                } else {
                    // Ending the tap by finishing the Activity returns to the recharge form.
                    dth.amount.setText(rs);
                }
                ((Activity) context).finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }
}
