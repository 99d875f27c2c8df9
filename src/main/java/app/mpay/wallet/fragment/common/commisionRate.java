/*
 * Shows the user's per-operator margin rates inside the Dashboard activity. onCreateView retitles
 * the host, stretches its frame to full size, hides its footer and, if a network is up, shows the
 * loader and calls get_Rate. get_Rate posts userId and tokenNumber to the OperatorCommission
 * endpoint. On Success it saves and displays the returned balances, rebuilds rateRows from the
 * data array and passes the list to runAdapter. On Fail it shows the server's message, and any
 * other outcome only closes the loader.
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

import app.mpay.wallet.R;
import app.mpay.wallet.Activity.Dashboard;
import app.mpay.wallet.Classes.CustomLoader;
import app.mpay.wallet.Classes.ReplaceFont;
import app.mpay.wallet.Utils.Utils;
import app.mpay.wallet.adapters.common.commission_rate;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class commisionRate extends Fragment {
    View rootView;
    RecyclerView recyclerView;
    CustomLoader loader;
    LinearLayoutManager layoutManager;

    RelativeLayout rootLayout;
    RelativeLayout noDataLayout;

    /**
     * Rows of the last successful reply. get_Rate clears the list before it appends, so a view
     * rebuilt from the back stack fetches again and lists each operator once.
     */
    ArrayList<HashMap<String, String>> rateRows = new ArrayList<>();
    /**
     * Set by casting the host in onCreateView, so this fragment only works inside Dashboard. Its
     * heading2, frame, footer, balance, ubalance and cl views are all changed from here.
     */
    Dashboard dashboard;
    SharedPreferences preferences;

    String userId;
    String tokenNumber;
    String authKey;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.commission_rate, container, false);

        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/open-sans.regular.ttf");


        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);

        loader = new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.Nodata);
        dashboard = (Dashboard) getActivity();
        dashboard.heading2.setText("Margin Rate");
        dashboard.heading2.setTextSize((float) 16);
        // MATCH_PARENT on both axes makes the host frame fill its parent. With the footer hidden,
        // this gives the rate list the full height.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        dashboard.frame.setLayoutParams(params);
        dashboard.footer.setVisibility(View.GONE);
        preferences = getContext().getSharedPreferences("Mypreference",Context.MODE_PRIVATE);
        userId              =preferences.getString("userId",null);
        tokenNumber     =preferences.getString("tokenNumber",null);
        // The key is spelled "authoKey" in the store, and its value is sent as the Authentication
        // header.
        authKey                 =preferences.getString("authoKey",null);


        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Offline, only a snackbar appears and the list stays empty. Nothing here retries until
        // the view is created again.
        if(Utils.isNetworkConnectedAvail(getContext())){
            loader.show();
            get_Rate();
        }else{
            ShowSnackbar("No Internet Connection.");
        }
        return rootView;
    }

    private void ShowSnackbar(String text) {

        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackBarView = (Snackbar.SnackbarLayout) snackbar.getView();
        // Hide the default snackbar text; the custom layout shows the message instead
        TextView textView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        View customSnackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView imageView = (ImageView) customSnackView.findViewById(R.id.image);

        TextView textView1 = (TextView) customSnackView.findViewById(R.id.tv);
        textView1.setText(text);

        textView1.setGravity(Gravity.CENTER);
        textView1.setTextColor(Color.WHITE);

        snackBarView.setPadding(10, 0, 0, 0);


        snackBarView.addView(customSnackView, 0);
        snackbar.show();


    }

    /**
     * Posts {"Multi": {userId, tokenNumber}} to OperatorCommission. The reply handler alone fills
     * rateRows and the balance views.
     */
    private void get_Rate() {
        final JSONObject jsonBody = new JSONObject();

        final JSONObject jasonMulti = new JSONObject();

        try {
            jasonMulti.put("userId", userId);

            jasonMulti.put("tokenNumber", tokenNumber);


            jsonBody.put("Multi", jasonMulti);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server) + "/"+getString(R.string.folder)+"/"+ getString(R.string.OperatorCommission))
                .addJSONObjectBody(jsonBody)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // The loader is closed before parsing, so it goes away whatever the reply
                        // contains.
                        loader.cancel();
                        try {
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject jsonObject1 = jsonObject.getJSONObject("Multi");

                                String responseJson = (jsonObject1.getString("response"));
                                if (responseJson.equals("Success")) {

                                    // getJSONArray throws JSONException when data is missing. That
                                    // skips the balances and the list in the same way.
                                    JSONArray jsonArray = jsonObject1.getJSONArray("data");




                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("currentBalance", jsonObject1.getString("currentBalance").toString());
                                    editor.putString("utilityBalance", jsonObject1.getString("utilityBalance").toString());
                                    editor.commit();

                                    // Each balance is parsed as a float and shown with two
                                    // decimals, so "1234.5" is displayed as "1234.50".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jsonObject1.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jsonObject1.getString("utilityBalance").toString())));


                                    // Each reply holds the whole list, so an earlier fetch's rows go.
                                    rateRows.clear();

                                    // Each element becomes one map of commissionPercentage,
                                    // operatorName and amountType, all kept as strings. If any
                                    // element lacks one of these keys, getString throws, the loop
                                    // stops and runAdapter is not reached.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                        HashMap<String, String> rows = new HashMap<>();
                                        rows.put("commissionPercentage", jsonObject2.getString("commissionPercentage"));
                                        rows.put("operatorName", jsonObject2.getString("operatorName"));
                                        rows.put("amountType", jsonObject2.getString("amountType"));

                                        rateRows.add(rows);

                                    }
                                    // With zero rows no adapter is set, so on a fresh view the
                                    // list stays blank.
                                    if(rateRows.size()>0) {

                                        runAdapter();
                                    }


                                }
                                else if(responseJson.equals("Fail")) {


                                    String msg = jsonObject1.getString("Message");
                                    // A screen left before the reply has no context to show it in.
                                    if (isAdded()) {
                                        // ShowSnackbar needs the host's cl view and a context,
                                        // which is why this call is guarded by isAdded.
                                        ShowSnackbar(msg);
                                    }

                                }






                            }
                        } catch (JSONException e) {
                        }

                    }
                    @Override
                    public void onError(ANError anError) {
                        // On a network or HTTP error only the loader closes. The list and balances
                        // keep what they already showed.
                        loader.cancel();
                    }
                });

    }
    /**
     * Each call builds a new commission_rate adapter over rateRows and sets it on the
     * RecyclerView, replacing any previous adapter.
     */
    private void runAdapter()
    {
        commission_rate adapter = new commission_rate(getContext(), rateRows);
        recyclerView.setAdapter(adapter);


    }
}
