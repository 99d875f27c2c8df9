/*
 * Binds a list of recharge-history rows, each a map of string fields, to list items, and offers a
 * complaint action and a detail dialog for each row. onBindViewHolder fills the texts, turns the
 * Unix-second "addDate" into date and time strings, and colours the status. Only when the history
 * fragment's request_for is "default" does it load an operator logo, whose URL comes from the
 * local operator table. A print click fills the shared dialog and copies the row into static
 * fields. The dialog's share button reads those fields, so it always shares the row that was
 * opened last.
 */
package app.mpay.wallet.adapters.Retailer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.mpay.wallet.Activity.Dashboard;
import app.mpay.wallet.Classes.DB;
import app.mpay.wallet.R;
import app.mpay.wallet.fragment.Retailer.complain_retailer;
import app.mpay.wallet.fragment.Retailer.frag_recharge_history_retailer;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class recharge_history_retailer extends RecyclerView.Adapter<recharge_history_retailer.MyViewHolder>{

    Context context;
    /**
     * Static, so building a new adapter replaces the list that every instance reads.
     */
    public static ArrayList<HashMap<String, String>> history;
    private AlertDialog dialog;
    /**
     * Copies of the row last opened through print; the share listener reads these rather than a
     * position.
     */
    public static String opname,opid,status,amount,mnumber,datetime,get_complain;
    DB db;

    /**
     * Cleared on every operator image lookup.
     */
    public static ArrayList<HashMap<String, String>> operator_list = new ArrayList<>();
    public class MyViewHolder extends RecyclerView.ViewHolder {


        /**
         * Btn is the complaint button and print is the area that opens the detail dialog; the
         * holder only keeps references found by id in the row layout.
         */
        TextView number,operator,oid,amount,time,date,status,Btn,closingBal;

        RelativeLayout print;

        ImageView imageView;

        public MyViewHolder(View view) {

            super(view);
            number = (TextView) view.findViewById(R.id.number);

            operator = (TextView) view.findViewById(R.id.operator);
            oid = (TextView) view.findViewById(R.id.oid);
            status = (TextView) view.findViewById(R.id.status);
            amount = (TextView) view.findViewById(R.id.amount);
            time = (TextView) view.findViewById(R.id.time);
            date = (TextView) view.findViewById(R.id.date);
            imageView = (ImageView) view.findViewById(R.id.imageView);
            Btn = (TextView) view.findViewById(R.id.Btn);
            closingBal = (TextView) view.findViewById(R.id.closingBal);


            print = (RelativeLayout) view.findViewById(R.id.print);
        }
    }

    /**
     * The DB helper is opened here because getOperatorImage queries it for each bound row in
     * "default" mode.
     */
    public recharge_history_retailer(Context context, ArrayList<HashMap<String, String>> history) {
        this.context = context;
        this.history = history;
        db = new DB(context);
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recharge_history_customlist_, parent, false);

        // Each new holder replaces the adapter's single dialog, and print clicks use whichever
        // dialog is current when they fire.
        dialog = new AlertDialog(context,android.R.style.Theme_Translucent_NoTitleBar);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {


        holder.number.setText(history.get(position).get("mobileNumber"));
        holder.operator.setText(history.get(position).get("operatorName"));
        holder.amount.setText("₹" + history.get(position).get("rechargeAmount"));
        holder.oid.setText(history.get(position).get("operatorNumber"));
        holder.time.setText(getTime(history.get(position).get("addDate")));
        holder.date.setText(getDate(history.get(position).get("addDate")));
        holder.status.setText(history.get(position).get("status"));
        holder.closingBal.setText("₹"+history.get(position).get("userBalance"));

        // Logos are fetched only in "default" mode, and Picasso shows the light drawable until the
        // image arrives.
        if(frag_recharge_history_retailer.request_for.contentEquals("default")){

            String image_temp1 = getOperatorImage(history.get(position).get("operatorId").toString());

            Picasso.with(context).load(image_temp1).placeholder(R.drawable.light).fit().into(holder.imageView, new Callback() {

                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {

                }
            });
        }


        // Only these three exact status strings change the colour; any other value leaves the text
        // colour as it was.
        if(history.get(position).get("status").equals("Success")){
            holder.status.setTextColor(context.getResources().getColor(R.color.active));
        }else if(history.get(position).get("status").equals("Failure")){
            holder.status.setTextColor(context.getResources().getColor(R.color.cancel));
        }else if(history.get(position).get("status").equals("Pending")){
            holder.status.setTextColor(context.getResources().getColor(R.color.pending));
        }

        // Utility rows cannot raise a complaint, so their button is removed from the layout.
        if(frag_recharge_history_retailer.request_for.contentEquals("utility")){
            holder.Btn.setVisibility(View.GONE);
        }

        holder.Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The complaint screen receives the row's rechargeId under "recharge_id" and is
                // opened through the Dashboard, so context must be a Dashboard.
                String rid = history.get(position).get("rechargeId");

                Bundle bundle = new Bundle();
                bundle.putString("recharge_id",rid);
                complain_retailer DF = new complain_retailer();
                DF.setArguments(bundle);
                ((Dashboard)context).load_fragment(DF);

            }
        });

        holder.print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stored statically so that the share listener, set up separately, can rebuild the
                // same details as plain text.
                opname = history.get(position).get("operatorName").toString();
                opid = history.get(position).get("operatorNumber").toString();

                status = history.get(position).get("status").toString();
                amount = history.get(position).get("rechargeAmount").toString();
                mnumber = history.get(position).get("mobileNumber").toString();
                // getDate ends with a space, so joining the two gives "dd-MM-yyyy hh:mm a".
                datetime = getDate(history.get(position).get("addDate").toString()) + getTime(history.get(position).get("addDate").toString());

                String op = "<font color=#1b96bf>Operator - </font> <font color=#aca6a6>"+ history.get(position).get("operatorName") +"</font>";
                dialog.op_name.setText(Html.fromHtml(op));

                String oid = "<font color=#1b96bf>Operator Id - </font> <font color=#aca6a6>"+ history.get(position).get("operatorNumber") +"</font>";
                dialog.op_id.setText(Html.fromHtml(oid));

                String stus = "<font color=#1b96bf>Status - </font> <font color=#aca6a6>"+ history.get(position).get("status") +"</font>";
                dialog.status.setText(Html.fromHtml(stus));

                String amou = "<font color=#1b96bf>Amount - </font> <font color=#aca6a6>₹"+ history.get(position).get("rechargeAmount") +"</font>";
                dialog.amount.setText(Html.fromHtml(amou));

                String mo = "<font color=#1b96bf>Mobile number - </font> <font color=#aca6a6>"+ history.get(position).get("mobileNumber") +"</font>";
                dialog.mobile.setText(Html.fromHtml(mo));

                String dt = "<font color=#1b96bf>Date & Time - </font> <font color=#aca6a6>"+ getDate(history.get(position).get("addDate")) + getTime(history.get(position).get("addDate")) +"</font>";
                dialog.dateTime.setText(Html.fromHtml(dt));

                dialog.show();


            }
        });

        // close and share are static views of the dialog, so the listeners set here land on the
        // most recently built dialog.
        dialog.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Plain-text version of the dialog, one "label - value" line per field, built from
                // the static fields and not from this row's position.
                String op = " Operator Name - "+opname+"\n"+"Operator Id - "+opid+"\n"+"Status - "+status+"\n"+"Recharge Amount - "+amount+"\n"+"Mobile Number - "+mnumber+"\n"+" Date - "+datetime;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT,"Subject Here");
                share.putExtra(Intent.EXTRA_TEXT, op);
                context.startActivity(Intent.createChooser(share, "Share via"));
            }
        });
    }

    @Override
    public int getItemCount() {
        return history.size();
    }

    /**
     * Returns the imgUrl of the operator whose operatorId matches id, or null when no row matches.
     */
    private String getOperatorImage(String id){

        operator_list.clear();

        String query = " SELECT "+ DB.Table.Name.imgUrl +" FROM operator WHERE "+ DB.Table.Name.operatorId.toString()+" = "+id;

        String name = null;

        Cursor getdata = db.findCursor(query,null);

        // The first moveToNext puts the cursor on row 0. The loop then reads getCount rows, so
        // with several matches the last imgUrl wins.
        if(getdata!=null && getdata.moveToNext()){

            for(int i=0;i<getdata.getCount();i++){

                name = getdata.getString(getdata.getColumnIndex(DB.Table.Name.imgUrl.toString()));

                getdata.moveToNext();

            }
        }

        getdata.close();

        return name;

    }

    public static class AlertDialog extends Dialog {

        public static RelativeLayout close,share;
        public static TextView op_id,op_name,amount,dateTime,status,mobile;

        public AlertDialog(Context context, int theme) {
            super(context, theme);
            this.setContentView(R.layout.dialog_recharge_detail);

            op_name = (TextView) findViewById(R.id.operator);
            op_id = (TextView) findViewById(R.id.operatorId);
            status = (TextView) findViewById(R.id.status);
            amount = (TextView) findViewById(R.id.amount);
            dateTime = (TextView) findViewById(R.id.date_time);
            mobile = (TextView) findViewById(R.id.mob_no);
            share = (RelativeLayout) findViewById(R.id.share);
            close = (RelativeLayout) findViewById(R.id.close);
        }
    }
    /**
     * date is a count of Unix seconds, so it is multiplied by 1000 for Calendar. For example,
     * "1700000000" becomes 1700000000000 ms. Text that is not a number makes parseLong throw.
     */
    public String getDate(CharSequence date) {

        Calendar cal = Calendar.getInstance(Locale.ENGLISH);

        long timeStampSeconds = Long.parseLong(date + "");

        cal.setTimeInMillis(timeStampSeconds * 1000L);

        // The trailing space separates the date from the time when the two are joined.
        return DateFormat.format("dd-MM-yyyy ", cal).toString();

    }
    /**
     * Same seconds-to-millis conversion as getDate, formatted as a 12-hour clock with AM/PM.
     */
    public String getTime(CharSequence date) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        long timeStampSeconds = Long.parseLong(date + "");
        cal.setTimeInMillis(timeStampSeconds * 1000L);
        return DateFormat.format("hh:mm a", cal).toString();
    }


}
