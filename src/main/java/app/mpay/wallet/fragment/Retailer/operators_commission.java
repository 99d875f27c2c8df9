/*
 * Shows a retailer's per-operator recharge and commission totals for a chosen date range.
 * onCreateView reads the user id, token and auth key from the "Mypreference" store, wires a date
 * picker into each date field and hooks the search row. A search clears the shared resultList,
 * checks that both dates are filled, shows the loader and calls search_recharge. On Success,
 * search_recharge appends one map per returned row to resultList, saves the returned balances to
 * preferences and shows them on the Dashboard, then rebinds the list through runAdapter. A Fail
 * reply shows its Message in a custom snackbar.
 */
package app.mpay.wallet.fragment.Retailer;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.mpay.wallet.Activity.Dashboard;
import app.mpay.wallet.Classes.CustomLoader;
import app.mpay.wallet.Classes.ReplaceFont;
import app.mpay.wallet.R;
import app.mpay.wallet.Utils.Utils;
import app.mpay.wallet.adapters.Retailer.operators_comm_;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class operators_commission extends Fragment {

    View rootView;
    SharedPreferences preferences;
    String authKey;
    String userId;
    String tokenNumber;
    EditText fromDateEdit,toDateEdit;
    LinearLayout searchLayout;
    Dashboard dashboard;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    CustomLoader loader;

    /**
     * Rows for the list, one map per operator with the keys operatorName, rechargeAmount and
     * commissionAmount; this same list is passed to each new adapter, so clearing or filling it
     * changes what the next binding shows.
     */
    ArrayList<HashMap<String, String>> resultList = new ArrayList<HashMap<String, String>>();



    /**
     * Shows msg in a long snackbar anchored to the Dashboard's cl view: the stock text is hidden
     * and the inflated snackbar_custom view is inserted at index 0, ahead of the built-in
     * children, with its text centred in white. Callers wrap it in try/catch.
     */
    private void ShowSnackbar(String msg) {

        Snackbar snackbar = android.support.design.widget.Snackbar.make(dashboard.cl, "", android.support.design.widget.Snackbar.LENGTH_LONG);


        android.support.design.widget.Snackbar.SnackbarLayout snackBarView = (android.support.design.widget.Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView1 = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        textView1.setVisibility(View.INVISIBLE);


        LayoutInflater mInflater = LayoutInflater.from(getContext());


        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView imageView = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(msg);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        snackBarView.setPadding(10, 0, 0, 0);
        snackBarView.addView(snackView, 0);


        snackbar.show();

    }



    /**
     * Builds a new adapter over the shared resultList each time: when a search starts (empty) and
     * when its rows arrive.
     */
    private void runAdapter()
    {
        operators_comm_  adapter = new operators_comm_(getContext(),resultList);
        recyclerView.setAdapter(adapter);


    }




    /**
     * Posts the selected range to the RechargeCommission endpoint as
     * {"Multi":{"userId","fromDate","toDate","tokenNumber"}}, with authKey in the Authentication
     * header. The dates are sent exactly as the fields show them (dd-MM-yyyy). The caller must
     * have shown the loader, since both callbacks cancel it first.
     */
    private void search_recharge()

    {

        JSONObject json = new JSONObject();
        JSONObject jsonn = new JSONObject();
        try {
            jsonn.put("userId",userId);
            jsonn.put("fromDate",fromDateEdit.getText().toString());
            jsonn.put("toDate",toDateEdit.getText().toString());
            jsonn.put("tokenNumber",tokenNumber);
            json.put("Multi",jsonn);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The URL joins the http, server and folder string resources, then the endpoint name, with
        // a slash between the last three parts.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.RechargeCommission))
                .addJSONObjectBody(json).addHeaders("Authentication",authKey)

                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener()
                {
                    @Override
                    public void onResponse(JSONObject a) {
                        // The loader is cancelled before any parsing, so it closes even when the
                        // reply has no Multi object or lacks a key and the handler ends in the
                        // empty catch.
                        loader.cancel();
                        try {
                            if(a.has("Multi")) {

                                // The reply is parsed again from its string before Multi is read;
                                // every value is read with getString, so numbers arrive as text.
                                JSONObject dd = new JSONObject(a.toString());
                                JSONObject jobj = dd.getJSONObject("Multi");
                                String fkres = jobj.getString("response");
                                if(fkres.equals("Success"))
                                {

                                    JSONArray jsonArray = jobj.getJSONArray("data");

                                    // The balances are saved with commit, which writes
                                    // synchronously, and shown on the Dashboard with two decimals:
                                    // a currentBalance of "1234.5" is displayed as 1234.50.
                                    preferences.edit().putString("currentBalance",jobj.getString("currentBalance").toString()).putString("utilityBalance",jobj.getString("utilityBalance").toString()).commit();
                                    dashboard.balance.setText(String.format("%.2f",Float.parseFloat(jobj.getString("currentBalance").toString())));

                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(jobj.getString("utilityBalance").toString())));

                                    // Rows are appended rather than replacing the list, so this
                                    // depends on the search click having cleared resultList first.
                                    for(int i=0;i<jsonArray.length();i++)
                                    {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        HashMap<String, String> resultMap = new HashMap<String, String>();

                                        resultMap.put("operatorName", jsonObject.getString("operatorName"));
                                        resultMap.put("rechargeAmount",jsonObject.getString("rechargeAmount"));
                                        resultMap.put("commissionAmount", jsonObject.getString("commissionAmount"));




                                        resultList.add(resultMap);

                                    }

                                    // With zero rows the list stays as the search left it, empty.
                                    if(resultList.size()>0) {
                                        runAdapter();
                                    }

                                }
                                else if(fkres.equals("Fail"))
                                {

                                    // A Fail reply carries a Message that is shown to the user; a
                                    // response other than Success or Fail is ignored.
                                    final String msg = jobj.getString("Message");
                                    try {
                                        ShowSnackbar(msg);

                                    } catch (Exception k) {}

                                }
                            }
                        } catch (JSONException e) {}
                    }

                    @Override
                    public void onError(ANError e) {
                        // A network or HTTP error only closes the loader; no message is shown, and
                        // the list stays empty after the click cleared it.
                        loader.cancel();
                    }
                });




    }


    /**
     * Writes the picked day as day-month-year (dd-MM-yyyy) with US-locale digits; search_recharge
     * sends this text unchanged, so changing the pattern changes the request.
     */
    private void updateFromDate(Calendar calFrom) {

        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        fromDateEdit.setText(sdf.format(calFrom.getTime()));
    }

    /**
     * Same pattern as updateFromDate, applied to the to field.
     */
    private void updateToDate(Calendar calTo) {

        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        toDateEdit.setText(sdf.format(calTo.getTime()));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.operator_commission, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/open-sans.regular.ttf");

        recyclerView = (RecyclerView)rootView.findViewById(R.id.rv);
        fromDateEdit = (EditText)rootView.findViewById(R.id.from_);
        toDateEdit = (EditText)rootView.findViewById(R.id.to_);
        searchLayout = (LinearLayout) rootView.findViewById(R.id.search);



        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        // The host activity must be a Dashboard, because the cast fails otherwise; ShowSnackbar
        // and the balance updates also go through this reference.
        dashboard = (Dashboard)getActivity();
        dashboard.heading.setText("Operators Margin");
        dashboard.heading.setTextSize(16);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        // Each stored value is null if it was never saved; all of them are sent as they are.
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber",null);
        authKey = preferences.getString("authoKey",null);
        // Of the Dashboard's v views, only v3 stays visible on this screen.
        dashboard.v1.setVisibility(View.GONE);
        dashboard.v2.setVisibility(View.GONE);
        dashboard.v3.setVisibility(View.VISIBLE);
        dashboard.v4.setVisibility(View.GONE);
        dashboard.v5.setVisibility(View.GONE);
        dashboard.v2_.setVisibility(View.GONE);
        dashboard.v3_.setVisibility(View.GONE);

        // resultList lives as long as the fragment instance, so rows from an earlier view are
        // dropped when the view is rebuilt.
        if(resultList!=null)
        {
            resultList.clear();
        }

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Each picker opens on its own Calendar, which starts at the current date and then keeps
        // the last pick, so reopening a picker shows the previous choice.
        final Calendar fromCalendar = Calendar.getInstance();
        final Calendar toCalendar = Calendar.getInstance();

        final DatePickerDialog.OnDateSetListener fromDate = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear is zero-based, like Calendar.MONTH, so it is stored unchanged.
                fromCalendar.set(Calendar.YEAR, year);
                fromCalendar.set(Calendar.MONTH, monthOfYear);
                fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromDate(fromCalendar);
            }

        };


        final DatePickerDialog.OnDateSetListener toDate = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                toCalendar.set(Calendar.YEAR, year);
                toCalendar.set(Calendar.MONTH, monthOfYear);
                toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateToDate(toCalendar);
            }

        };

        fromDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Utils.hideSoftKeyboard(getActivity());

                new DatePickerDialog(getContext(), fromDate, fromCalendar
                        .get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH),
                        fromCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        toDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Utils.hideSoftKeyboard(getActivity());

                new DatePickerDialog(getContext(), toDate, toCalendar
                        .get(Calendar.YEAR), toCalendar.get(Calendar.MONTH),
                        toCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The list is cleared and rebound before validation, so even a rejected search
                // or one that finds nothing discards the previous rows.
                if (resultList != null) {
                    resultList.clear();
                    runAdapter();
                }

                // Only emptiness is checked; the order and format of the two dates are left to the
                // server.
                if (fromDateEdit.getText().toString().length() == 0 || toDateEdit.getText().toString().length() == 0) {

                    try {
                        ShowSnackbar("Please enter a valid date.");



                    } catch (Exception e) {
                    }

                } else {

                    // The loader shown here is closed by search_recharge's callbacks.
                    loader.show();

                    search_recharge();
                }

            }
        });



        return rootView;
    }
}
