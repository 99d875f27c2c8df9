/*
 * Lists the user's bank accounts from two JSON arrays already stored in shared preferences, with
 * no network call. onCreateView sets up the dashboard header and joins each bank in bank_array
 * with every account in acc_array that has the same bankId. The resulting rows go to
 * bank_detail_adapter through runAdapter.
 */
package app.mpay.wallet.fragment.common;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.mpay.wallet.Activity.Dashboard;
import app.mpay.wallet.Classes.CustomLoader;
import app.mpay.wallet.Classes.ReplaceFont;
import app.mpay.wallet.R;
import app.mpay.wallet.adapters.common.bank_detail_adapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class bank_details extends Fragment {

    View rootView;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    Dashboard dashboard;
    CustomLoader loader;
    RelativeLayout mainLayout,noDataLayout;
    String userId,tokenNumber,authKey;
    SharedPreferences prefs;

    /**
     * One map per matched account, with bankName, ifscCode, bankAddress and accountNumber keys.
     */
    ArrayList<HashMap<String, String>> bankItems = new ArrayList<>();
    /**
     * Same custom snackbar as the report screen: the stock text is hidden and a snackbar_custom
     * view is added at index 0 with white, centred text. It needs dashboard to be set.
     */
    private  void ShowSnackbar(String msg)
    {
        final Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) layout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        final View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView imageView = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(msg);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        layout.setPadding(10,0,0,0);
        layout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Sets a fresh adapter over bankItems; it is called once, after the list is built.
     */
    private void runAdapter(){
        bank_detail_adapter bAdapter = new bank_detail_adapter(getContext(),bankItems);
        recyclerView.setAdapter(bAdapter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bank_details,container,false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/open-sans.regular.ttf");
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        mainLayout=(RelativeLayout)rootView.findViewById(R.id.rl);
        noDataLayout=(RelativeLayout)rootView.findViewById(R.id.Nodata);
        dashboard = (Dashboard)getActivity();
        dashboard.heading2.setText("Bank Details");
        dashboard.heading2.setTextSize(16);
        prefs = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = prefs.getString("userId", null);
        tokenNumber = prefs.getString("tokenNumber", null);
        authKey = prefs.getString("authoKey", null);
        RelativeLayout.LayoutParams param=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        dashboard.frame.setLayoutParams(param);
        dashboard.footer.setVisibility(View.GONE);

        try {
            // Both preference values must hold JSON array text. A parse failure is caught below
            // and only printed, and the list then shows whatever rows were added before it.
            JSONArray banks = new JSONArray(prefs.getString("bank_array", null));
            JSONArray banks_account = new JSONArray(prefs.getString("acc_array", null));

            // Cleared so rows from an earlier view creation of this same instance are not
            // repeated.
            if(bankItems!=null){
                bankItems.clear();
            }

            // Nested join that checks every account against each bank. For example, 2 banks and 3
            // accounts with bankIds A, A and B give two rows under A and one under B, in bank
            // order. An account matching no bank gives no row, and a bankId listed twice in
            // bank_array repeats its accounts.
            for(int i=0;i<banks.length();i++){
                String bankId = banks.getJSONObject(i).getString("bankId").toString();
                String bankName = banks.getJSONObject(i).getString("bankName").toString();

                for(int j=0;j<banks_account.length();j++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // contentEquals compares the two bankId strings character by character, so
                    // they must be exactly the same text.
                    if (banks_account.getJSONObject(j).getString("bankId").contentEquals(bankId)) {
                         map.put("bankName",bankName);
                         map.put("ifscCode" ,banks_account.getJSONObject(j).getString("ifscCode"));
                         map.put("bankAddress" ,banks_account.getJSONObject(j).getString("bankAddress"));
                         map.put("accountNumber" ,banks_account.getJSONObject(j).getString("accountNumber"));
                         bankItems.add(map);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The layout manager is attached only after the list is built, and runAdapter then
        // displays it.
        layoutManager =new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);


        runAdapter();
        return rootView;
    }
}
