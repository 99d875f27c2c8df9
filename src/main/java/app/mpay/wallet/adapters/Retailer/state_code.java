/*
 * Lists zone names from a list of maps and, when one is tapped, sends its "zone_code" to the
 * hosting Browse_Plans activity and shows a loading overlay. The context passed in must be that
 * activity, because the click handler casts it.
 */
package app.mpay.wallet.adapters.Retailer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.mpay.wallet.Activity.Browse_Plans;
import app.mpay.wallet.Classes.CustomLoader;
import app.mpay.wallet.R;

import java.util.ArrayList;
import java.util.HashMap;

public class state_code extends RecyclerView.Adapter<state_code.MyViewHolder> {

    Context context;

    /**
     * Static, so the latest constructed adapter's list is the one every instance reads.
     */
    public static ArrayList<HashMap<String, String>> zone;

    /**
     * Public and static, so it can be reached outside this adapter once a zone has been tapped.
     */
    public static CustomLoader loader;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView state_code;


        public MyViewHolder(View view) {
            super(view);
            state_code = (TextView) view.findViewById(R.id.state_code);

        }
    }


    public state_code(Context context, ArrayList<HashMap<String, String>> zone) {
        this.context = context;
        this.zone = zone;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.state_code_custom, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.state_code.setText(zone.get(position).get("zone_name"));

        holder.state_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new loader is built on every tap. It is shown only after get_request has been
                // called with the zone code.
                loader = new CustomLoader(context, android.R.style.Theme_Translucent_NoTitleBar);

                String code = zone.get(position).get("zone_code").toString();

                ((Browse_Plans)context).get_request(code);

                loader.show();

            }
        });

    }

    @Override
    public int getItemCount() {
        return zone.size();
    }
}
