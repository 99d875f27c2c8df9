/*
 * Shows the operator codes for the API user. onCreateView reads the user id, token and auth key
 * from the "Mypreference" shared preferences, prepares the list and, if a network is available,
 * shows a loader and calls get_Rate. get_Rate posts the credentials and, on a "Success" reply,
 * saves and shows the two balances, fills operatorList and hands it to runAdapter. On a "Fail"
 * reply the server message goes to ShowSnackbar. The loader is dismissed on every reply and on
 * every error, so the loader and the request must start together.
 */
package app.mpay.wallet.fragment.APIuser;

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
import app.mpay.wallet.Utils.Utils;
import app.mpay.wallet.adapters.Api.operator_code_adapter;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class operator_code extends Fragment
{
    View rootView;
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    Dashboard dashboard;
    CustomLoader loader;
    RelativeLayout relativeLayout, noDataLayout;
    SharedPreferences preferences;
    /**
     * Read once in onCreateView and sent by get_Rate; the auth key is stored under the key
     * "authoKey".
     */
    String userId, tokenNumber, authKey;

    /**
     * Each row holds operatorName, rechargeOperatorCode and serviceName. get_Rate fills the rows
     * and runAdapter passes the list to the adapter.
     */
    ArrayList<HashMap<String, String>> operatorList = new ArrayList<>();

    /**
     * The built-in snackbar text is hidden and a custom view is inserted at index 0, so only the
     * centred white message shows. It depends on dashboard, which is set in onCreateView.
     */
    private void ShowSnackbar(String message){
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snakbar_layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView text = (TextView) snakbar_layout.findViewById(R.id.snackbar_text);
        text.setVisibility(View.INVISIBLE);

        View snackview = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView img = (ImageView) snackview.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackview.findViewById(R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        snakbar_layout.setPadding(10, 0, 0, 0);
        snakbar_layout.addView(snackview, 0);
        snackbar.show();
    }

    /**
     * Sends a body of the form {"Multi":{"userId":…,"tokenNumber":…}}; if a value could not be
     * put, the request is still sent with what was built.
     */
    private void get_Rate() {
        JSONObject parent = new JSONObject();
        JSONObject jo = new JSONObject();
        try {
            jo.put("userId", userId);
            jo.put("tokenNumber", tokenNumber);
            parent.put("Multi", jo);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // The endpoint is joined from string resources as http + server + "/" + folder + "/" +
        // OperatorCode.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.OperatorCode))
                .addJSONObjectBody(parent)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // Cancelling first closes the loader even when the reply lacks "Multi" or
                        // fails to parse.
                        loader.cancel();

                        try
                        {
                            if (response.has("Multi"))
                            {
                                // Replies with a status other than "Success" or "Fail" change
                                // nothing on screen.
                                JSONObject object2 = new JSONObject(response.toString()).getJSONObject("Multi");
                                String status = object2.getString("response");

                                if (status.equals("Success"))
                                {
                                    JSONArray array = object2.getJSONArray("data");

                                    // commit writes both balances synchronously, so later reads of
                                    // the preferences already see the new values.
                                    preferences.edit().putString("currentBalance", object2.getString("currentBalance").toString())
                                            .putString("utilityBalance", object2.getString("utilityBalance").toString()).commit();

                                    // The balance text is parsed and shown with two decimals, e.g.
                                    // "125.5" is shown as "125.50".
                                    Dashboard.balance.setText(String.format("%.2f", Float.parseFloat(object2.getString("currentBalance").toString())));
                                    Dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(object2.getString("utilityBalance").toString())));

                                    // The rows replace those of an earlier call on the same
                                    // instance, whose view was drawn again.
                                    operatorList.clear();
                                    for (int i = 0; i < array.length(); i++)
                                    {
                                        JSONObject object = array.getJSONObject(i);
                                        HashMap<String, String> hashMap = new HashMap<>();
                                        hashMap.put("operatorName", object.getString("operatorName"));
                                        hashMap.put("rechargeOperatorCode", object.getString("rechargeOperatorCode"));
                                        hashMap.put("serviceName", object.getString("serviceName"));

                                        operatorList.add(hashMap);
                                    }

                                    // When the data array is empty no adapter is set, and the list
                                    // stays as it was.
                                    if (operatorList.size() > 0)
                                        runAdapter();
                                }
                                else if (status.equals("Fail"))
                                {
                                    String message = object2.getString("Message");
                                    // The snackbar needs the screen, which the user may have left.
                                    if (getView() != null)
                                        ShowSnackbar(message);
                                }
                            }
                        } catch (JSONException e1) {
                            // A malformed response is ignored
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                    }
                });
    }

    private void runAdapter() {
        // A new adapter is built on every call and replaces any adapter already on the list.
        operator_code_adapter adapter = new operator_code_adapter(getContext(), operatorList);
        recyclerView.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Reuses the commission_rate layout; its "rv" view is the operator list.
        rootView = inflater.inflate(R.layout.commission_rate, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/open-sans.regular.ttf");

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        // Created before get_Rate is called, because both callbacks cancel this loader.
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        relativeLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.Nodata);

        dashboard = ((Dashboard) getActivity());
        dashboard.heading2.setText("Operator Code");
        dashboard.heading2.setTextSize(16);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
        // Full-size params with no bottom margin, and the footer is hidden, which reverses the
        // dashboard screen's setup.
        dashboard.frame.setLayoutParams(layoutParams);
        dashboard.footer.setVisibility(View.GONE);

        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Without a network no request is sent and the loader is never shown; only the snackbar
        // appears.
        if (Utils.isNetworkConnectedAvail(getContext())){
            loader.show();
            get_Rate();
        }
        else
            ShowSnackbar("No Internet Connection.");

        return rootView;
    }
}
