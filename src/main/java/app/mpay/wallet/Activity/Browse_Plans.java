/*
 * Browse_Plans starts with State_code_list in R.id.frame. When get_request(zoneCode) runs, it
 * posts the zone and the saved credentials, then refills the shared static Plans and rec_type
 * lists from the reply. It builds one white tab per distinct recharge_short_description in
 * plans_layout and loads frag_browse_plans for the first type. The credentials and plan code are
 * read in onCreate, so get_request relies on onCreate having run before it. A tab tap swaps the
 * fragment through load_plans.
 */
package app.mpay.wallet.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.mpay.wallet.Classes.ReplaceFont;
import app.mpay.wallet.R;
import app.mpay.wallet.Utils.Utils;
import app.mpay.wallet.adapters.Retailer.state_code;
import app.mpay.wallet.fragment.Retailer.State_code_list;
import app.mpay.wallet.fragment.Retailer.frag_browse_plans;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plan browser for the operator whose plan code comes in the "PlanCode" extra. It shows the zone
 * list first; a chosen zone fetches the plans, and each distinct recharge_short_description gets a
 * tab in linear_scroll that shows frag_browse_plans for that type. "searchbar" ("prepaid" or
 * "dth") is passed to frag_browse_plans as its rtype.
 */
public class Browse_Plans extends AppCompatActivity {

    /**
     * Tapping this view calls finish().
     */
    RelativeLayout back;
    /**
     * Static, so every Browse_Plans instance shares this list. Each entry maps recharge_amount,
     * recharge_talktime, recharge_validity, recharge_short_description and
     * recharge_long_description.
     */
    public static ArrayList<HashMap<String, String>> Plans = new ArrayList<>();
    /**
     * Holds the distinct short descriptions in first-seen order, and the tabs are built in this
     * order. It is static, so every instance shares it, like Plans.
     */
    public static ArrayList<String> rec_type = new ArrayList<>();
    /**
     * plans_layout is R.id.ll and receives the generated tabs; each successful response empties it
     * first.
     */
    public LinearLayout plans_layout, linear_scroll;
    public RelativeLayout toolbar;
    SharedPreferences preferences;
    /**
     * planCode and searchbar come from the intent extras, and the other three come from shared
     * preferences; each is null when its source lacks the key.
     */
    String planCode,
            userid,
            tokenno,
            authkey,
            searchbar;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the slide-out animation applies to the closing transition.
        overridePendingTransition(R.anim.nothing, R.anim.out_from_left);
    }

    /**
     * No back stack entry is added, so Back closes the activity.
     */
    public void load_fragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // replace drops whatever fragment was in R.id.frame, so each tab tap shows only that
        // type's plans.
        transaction.replace(R.id.frame, fragment).commit();
    }

    private void load_plans(String type) {
        Bundle bundle = new Bundle();
        // The fragment receives the plan type under "type" and the recharge kind under "rtype".
        bundle.putString("type", type);
        bundle.putString("rtype", searchbar);
        frag_browse_plans fragment = new frag_browse_plans();
        fragment.setArguments(bundle);
        load_fragment(fragment);
    }

    /**
     * Posts userId, planCode, zoneCode and tokenNumber under "Multi" to the BrowsePlans path, with
     * the auth key header. Both callbacks cancel the loader the zone adapter shows.
     */
    public void get_request(String zoneCode) {
        JSONObject object = new JSONObject();
        JSONObject innerobject = new JSONObject();
        try {
            innerobject.put("userId", userid);
            innerobject.put("planCode", planCode);
            innerobject.put("zoneCode", zoneCode);
            innerobject.put("tokenNumber", tokenno);
            object.put("Multi", innerobject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL joins the http, server, folder and BrowsePlans string resources with "/" between
        // the last three.
        AndroidNetworking.post(
                getString(R.string.http)
                        + getString(R.string.server)
                        + "/"
                        + getString(R.string.folder)
                        + "/"
                        + getString(R.string.BrowsePlans))
                .addJSONObjectBody(object)
                .addHeaders("Authentication", authkey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onError(ANError anError) {
                        // On failure only the loader is dismissed; the previous plans, tabs and
                        // fragment stay as they were.
                        state_code.loader.cancel();
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        state_code.loader.cancel();
                        // Clearing first stops a second zone choice from appending to the first
                        // zone's plans and tabs.
                        Plans.clear();
                        rec_type.clear();
                        plans_layout.removeAllViews();
                        try {
                            if (response.has("Multi")) {
                                // Re-parsing the reply text gives the same "Multi" object as
                                // reading it from response directly.
                                JSONObject inner_obj = new JSONObject(response.toString()).getJSONObject("Multi");
                                String resp = inner_obj.getString("response");

                                // A response value other than "Success" or "Fail" leaves the
                                // now-empty lists and tab bar with no message.
                                if (resp.equals("Success")) {
                                    JSONArray records = inner_obj.getJSONArray("records");

                                    for (int i = 0; i < records.length(); i++) {
                                        JSONObject obj = records.getJSONObject(i);

                                        HashMap<String, String> map = new HashMap<>();
                                        // Each getString throws when its key is missing. The catch
                                        // below then ends the loop, so Plans keeps only the
                                        // earlier records and no tabs are built.
                                        map.put("recharge_amount", obj.getString("recharge_amount"));
                                        map.put("recharge_talktime", obj.getString("recharge_talktime"));
                                        map.put("recharge_validity", obj.getString("recharge_validity"));
                                        map.put("recharge_short_description", obj.getString("recharge_short_description"));
                                        map.put("recharge_long_description", obj.getString("recharge_long_description"));
                                        Plans.add(map);

                                        // Example: descriptions A, B, A give rec_type [A, B], so
                                        // there are two tabs and all three records stay in Plans.
                                        if (!rec_type.contains(map.get("recharge_short_description"))) {
                                            rec_type.add(map.get("recharge_short_description"));
                                        }
                                    }

                                    // type is final so each click listener keeps its own tab's
                                    // value.
                                    for (final String type : rec_type) {
                                        TextView tab = new TextView(Browse_Plans.this);
                                        tab.setText(type);
                                        tab.setTextColor(Color.WHITE);
                                        // Padding values are raw pixels, not dp.
                                        tab.setPadding(30, 20, 30, 20);
                                        tab.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                load_plans(type);
                                            }
                                        });
                                        plans_layout.addView(tab);
                                    }

                                    // With no records the zone list stays on screen.
                                    if (rec_type.size() > 0) {
                                        // Opens the first type by default, which replaces the zone
                                        // list.
                                        load_plans(rec_type.get(0));
                                    }

                                } else if (resp.equals("Fail")) {
                                    // A duration of 1000 is not over 2000, so Utils shows a short
                                    // toast.
                                    Utils.showToast(getApplicationContext(), inner_obj.getString("Message"), 1000);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_plans);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        // Replaces the static SERIF typeface, which affects views built after this point across
        // the process.
        ReplaceFont.ReplaceDefaultFont(Browse_Plans.this, "SERIF", "fonts/open-sans.regular.ttf");
        back = findViewById(R.id.back);
        plans_layout = findViewById(R.id.ll);
        toolbar = findViewById(R.id.toolbar);
        linear_scroll = findViewById(R.id.linear_scrollbar);
        // The same private "Mypreference" store that holds userId, tokenNumber and authoKey.
        preferences = getApplicationContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userid = preferences.getString("userId", null);
        tokenno = preferences.getString("tokenNumber", null);
        authkey = preferences.getString("authoKey", null);
        planCode = getIntent().getStringExtra("PlanCode");
        searchbar = getIntent().getStringExtra("searchbar");

        load_fragment(new State_code_list());

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling finish directly skips onBackPressed, so the custom exit animation is not
                // applied here.
                Browse_Plans.this.finish();
            }
        });
    }
}
