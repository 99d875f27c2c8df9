/*
 * Shows members' recharges with a coloured status and a formatted date. onCreateViewHolder
 * inflates each row and caches seven text views. onBindViewHolder copies the map at the bound
 * position into them, turning addDate into readable text through getDate, and then picks the
 * status colour from the same map. getDate depends only on its argument and the device's default
 * time zone and locale settings.
 */
package app.mpay.wallet.adapters.others;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.mpay.wallet.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Lists members' recharges. Each row map is read by the keys companyName, mobileNumber,
 * operatorName, operatorNumber, rechargeAmount, status and addDate (Unix seconds).
 */
public class member_recharge_report_adapter extends RecyclerView.Adapter<member_recharge_report_adapter.MyViewHolder> {

    Context context;
    /**
     * Held by reference. Its size drives getItemCount, so changes need an adapter notification.
     */
    ArrayList<HashMap<String, String>> recharges;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView companyName, number, operator, oid, amount, status, date;

        public MyViewHolder(View view) {
            super(view);
            companyName = (TextView) view.findViewById(R.id.company_name);
            number = (TextView) view.findViewById(R.id.number);
            operator = (TextView) view.findViewById(R.id.operator);
            oid = (TextView) view.findViewById(R.id.oid);
            amount = (TextView) view.findViewById(R.id.amount);
            status = (TextView) view.findViewById(R.id.status);
            date = (TextView) view.findViewById(R.id.date);
        }
    }

    public member_recharge_report_adapter(Context context, ArrayList<HashMap<String, String>> recharges) {
        this.context = context;
        this.recharges = recharges;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.member_recharge_report_adapter_row, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.companyName.setText(recharges.get(position).get("companyName"));
        holder.number.setText(recharges.get(position).get("mobileNumber"));
        holder.operator.setText(recharges.get(position).get("operatorName"));
        // operatorNumber goes into the view named oid.
        holder.oid.setText(recharges.get(position).get("operatorNumber"));
        holder.amount.setText("₹" + recharges.get(position).get("rechargeAmount"));
        // status must be present. The colour checks below call equals on it, and a null value
        // throws NullPointerException.
        holder.status.setText(recharges.get(position).get("status"));
        // addDate must be numeric text. Otherwise getDate throws during binding, and the list
        // fails to draw that row.
        holder.date.setText(getDate(recharges.get(position).get("addDate")));

        // Status matching is case-sensitive. Any other value gets the plain text colour, so a
        // recycled row does not keep an earlier row's colour.
        if (recharges.get(position).get("status").equals("Success")) {
            // Colours are resolved from the context's resources on each bind, so the three named
            // colours must exist in the app's colour resources.
            holder.status.setTextColor(context.getResources().getColor(R.color.active));
        } else if (recharges.get(position).get("status").equals("Failure")) {
            holder.status.setTextColor(context.getResources().getColor(R.color.cancel));
        } else if (recharges.get(position).get("status").equals("Pending")) {
            holder.status.setTextColor(context.getResources().getColor(R.color.pending));
        } else {
            holder.status.setTextColor(context.getResources().getColor(R.color.color_textbox));
        }
    }

    @Override
    public int getItemCount() {
        return recharges.size();
    }

    /**
     * The input is a Unix time in seconds given as text, shown in the device's time zone, for
     * example "05-03-2021 02:30 PM". Non-numeric text makes Long.parseLong throw.
     */
    public String getDate(CharSequence date) {
        // getInstance with a locale still uses the device's default time zone. The same seconds
        // value can therefore show a different clock time on devices set to other zones.
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        // Appending "" turns the CharSequence into a String. A null date becomes "null", which
        // makes Long.parseLong throw NumberFormatException.
        long timeStampSeconds = Long.parseLong(date + "");
        // Seconds are scaled to milliseconds in long arithmetic. For example, "1600000000" becomes
        // 1600000000000 ms, which is far beyond the int range.
        cal.setTimeInMillis(timeStampSeconds * 1000L);
        // hh is the 12-hour clock, so the a marker is what tells morning from evening. Dropping it
        // would make 02:30 ambiguous.
        return DateFormat.format("dd-MM-yyyy hh:mm a", cal).toString();
    }
}
