/*
 * Fetches recharge offers for the operator and mobile number passed in the intent and lists them
 * in a RecyclerView through offer_adapter. onCreate reads the credentials from shared preferences,
 * shows a blocking loader and starts check_prepaid_offer. That request's callback refills the
 * static Plans list and builds the adapter. A "Fail" response shows the server message and closes
 * the screen.
 */
package app.mpay.wallet.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.mpay.wallet.Classes.CustomLoader;
import app.mpay.wallet.Classes.ReplaceFont;
import app.mpay.wallet.R;
import app.mpay.wallet.Utils.Utils;
import app.mpay.wallet.adapters.Retailer.offer_adapter;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Offers extends AppCompatActivity {

    RelativeLayout back;
    /**
     * Static, so it outlives this activity and is shared by all instances; each entry holds the
     * keys "rs" and "desc". It is cleared at the start of every response.
     */
    public static ArrayList<HashMap<String, String>> Plans = new ArrayList<>();
    public static ArrayList<String> rec_type = new ArrayList<>();
    RecyclerView rv;
    CustomLoader loader;
    public LinearLayout plans_layout, linear_scroll;
    public RelativeLayout toolbar;
    SharedPreferences preferences;
    /**
     * operator_id, mobile_no and requestFrom come from intent extras; requestFrom is only passed
     * through to the adapter.
     */
    String selectedOperator,
            userid,
            tokenno,
            authkey,
            number,
            requestFrom;
    LinearLayoutManager llm;

    /**
     * Plays the slide-out animation after the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.out_from_left);

    }


    /**
     * Posts {"Multi":{"userId","operator","mobileNumber","tokenNumber"}} to the RofferApi endpoint
     * with the "Authentication" header. onCreate shows the loader first, and both callbacks cancel
     * it.
     */
    private void check_prepaid_offer() {
        JSONObject object = new JSONObject();
        JSONObject innerobject = new JSONObject();
        try {
            innerobject.put("userId", userid);
            innerobject.put("operator", selectedOperator);
            innerobject.put("mobileNumber", number);
            innerobject.put("tokenNumber",tokenno);
            object.put("Multi", innerobject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(
                getString(R.string.http)
                        + getString(R.string.server)
                        + "/"
                        + getString(R.string.folder)
                        + "/"
                        + getString(R.string.RofferApi))
                .addJSONObjectBody(object)
                .addHeaders("Authentication", authkey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        // Clearing runs before any parsing, so old offers are dropped even when
                        // the response is a "Fail" or lacks "Multi".
                        if (Plans != null) {
                            Plans.clear();

                        }
                        try {

                            if (response.has("Multi")) {
                                JSONObject objec = new JSONObject(response.toString());
                                JSONObject inner_obj = objec.getJSONObject("Multi");
                                String resp = inner_obj.getString("response");
                                // Read before the branch, so a Success response without "Message"
                                // throws here and no list is shown.
                                String msg = inner_obj.getString("Message");

                                if (resp.equals("Success")) {
                                    // Every record needs "rs" and "desc". If one is missing, the
                                    // JSONException stops the loop and runAdapter never runs; e.g.
                                    // with three records and the second lacking "desc", Plans
                                    // holds one entry and nothing is displayed.
                                    JSONArray records = inner_obj.getJSONArray("records");

                                    for (int i = 0; i < records.length(); i++) {

                                        JSONObject obj = records.getJSONObject(i);

                                        HashMap<String, String> map = new HashMap<>();

                                        map.put("rs", obj.getString("rs"));
                                        map.put("desc", obj.getString("desc"));

                                        Offers.Plans.add(map);
                                    }

                                    // Adapter is set only after every record has been added.
                                    Offers.this.runAdapter();

                                } else if (resp.equals("Fail")) {
                                    // Shows the server's message, then closes the activity.
                                    Utils.showToast(getApplicationContext(), msg, 1000);
                                    finish();
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    /**
     * Creates a new adapter over the static Plans list on each call, replacing any previous one.
     */
    private void runAdapter() {

        offer_adapter adapter = new offer_adapter(Offers.this, Plans, requestFrom);
        rv.setAdapter(adapter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        ReplaceFont.ReplaceDefaultFont(Offers.this, "SERIF", "fonts/open-sans.regular.ttf");
        rv = findViewById(R.id.rv);
        // The layout manager is set before any adapter so rows can be laid out as soon as
        // runAdapter runs.
        llm = new LinearLayoutManager(getApplicationContext());
        rv.setLayoutManager(llm);
        back = findViewById(R.id.back);
        plans_layout = findViewById(R.id.ll);
        toolbar = findViewById(R.id.toolbar);
        linear_scroll = findViewById(R.id.linear_scrollbar);
        loader = new CustomLoader(Offers.this, android.R.style.Theme_Translucent_NoTitleBar);
        preferences = getApplicationContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userid = preferences.getString("userId", null);
        tokenno = preferences.getString("tokenNumber",null);
        authkey = preferences.getString("authoKey", null);
        selectedOperator = getIntent().getStringExtra("operator_id");
        number = getIntent().getStringExtra("mobile_no");
        requestFrom = getIntent().getStringExtra("requestFrom");

        // The loader must be showing before the request, because both callbacks cancel it.
        loader.show();
        check_prepaid_offer();
        // Finishes directly, so the animation set in onBackPressed does not play for this button.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Offers.this.finish();
            }
        });


    }
}
