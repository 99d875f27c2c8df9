/*
 * Shows a paged list of the user's complaints, fetched by JSON POST requests and extended as the
 * user scrolls to the bottom of the list. onCreateView resets the page counter and the list, then
 * requests the first page. recyclerview_scroller requests each later page. Each successful
 * response appends its rows to the shared complaints list, rebuilds the adapter through
 * runAdapter, and updates the stored and displayed balances. The loading flag lets only one
 * request be in flight: it is cleared when a request starts and set again when that request ends.
 */
package app.mpay.wallet.fragment.others;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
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
import app.mpay.wallet.adapters.others.complain_other_adapter;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class complaint_list_other extends Fragment {

    View rootView;
    RecyclerView recyclerView;
    Dashboard dashboard;
    ImageView addRequestButton;
    CustomLoader loader;
    SharedPreferences preferences;
    LinearLayoutManager layoutManager;
    RelativeLayout listLayout;
    RelativeLayout loadItemsLayout;

    /**
     * Scroll position captured on every scroll event, so runAdapter can put the list back where it
     * was after swapping in a new adapter.
     */
    Parcelable layoutState;

    /**
     * Rows accumulated across all loaded pages, one map of eight string fields per complaint, in
     * the order the server returned them.
     */
    ArrayList<HashMap<String, String>> complaints = new ArrayList<>();

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.complaint_list_other, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/open-sans.regular.ttf");
        // pageIndex is static, so its value outlives this fragment instance; resetting it makes
        // every newly created view start again from page 0.
        pageIndex = 0;
        addRequestButton = (ImageView) rootView.findViewById(R.id.add_request);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);

        dashboard = (Dashboard) getActivity();
        loader = new CustomLoader(getContext() , android.R.style.Theme_Translucent_NoTitleBar);
        listLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        loadItemsLayout = (RelativeLayout) rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        preferences = getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);
        // These values are null when the keys were never stored, and are then sent as they are in
        // the request body and header.
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        // The list is an instance field and can still hold rows from an earlier view of this
        // fragment; clearing it keeps them from repeating now that paging restarts at 0.
        if(complaints!=null)
            complaints.clear();

        dashboard = (Dashboard) getActivity();
        // Sets the dashboard header for this screen, showing v4 and hiding the other listed views.
        dashboard.heading.setText("Complain");
        dashboard.heading.setTextSize(16);
        dashboard.v1.setVisibility(View.GONE);
        dashboard.v2.setVisibility(View.GONE);
        dashboard.v3.setVisibility(View.GONE);
        dashboard.v4.setVisibility(View.VISIBLE);
        dashboard.v5.setVisibility(View.GONE);
        dashboard.v2_.setVisibility(View.GONE);
        dashboard.v3_.setVisibility(View.GONE);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        if(Utils.isNetworkConnectedAvail(getContext())) {
            loader.show();
            // Requests the first page. The loader dialog shown here is dismissed in either
            // callback.
            get_complain(this.loading);
        }
        else
            ShowSnackbar("No Internet Connection");

        addRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Replaces this screen with a complain_other fragment through the dashboard.
                dashboard.load_fragment(new complain_other());
            }
        });

        recyclerview_scroller();

        return rootView;
    }

    /**
     * Zero-based number of the next page to request; it advances only after a successful page.
     */
    static int pageIndex;

    String userId, authKey, tokenNumber;

    private void get_complain(final boolean doRefresh) {
        // The index is sent as a string, so after two successful pages pageIndex is 2 and the
        // request carries "2".
        final String index = Integer.toString(pageIndex);
        JSONObject jsonBody = new JSONObject();
        JSONObject account = new JSONObject();
        try {
            account.put("userId", userId);
            account.put("index", index);
            account.put("tokenNumber", tokenNumber);
            jsonBody.put("Multi", account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The endpoint URL is built from string resources, and the stored auth key goes in the
        // Authentication header.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.Complains))
            .addJSONObjectBody(jsonBody)
            .addHeaders("Authentication", authKey)
            .setTag("test")
            .setPriority(Priority.MEDIUM)
            .build().
            getAsJSONObject(new JSONObjectRequestListener() {
                @Override public void onResponse(JSONObject response) {
                    loader.cancel();
                    // Hides the footer spinner that the scroll listener shows when it asks for a
                    // later page.
                    loadItemsLayout.setVisibility(View.INVISIBLE);
                    try {
                        if (response.has("Multi")) {
                            JSONObject res = new JSONObject(response.toString()).getJSONObject("Multi");
                            String result = res.getString("response");
                            if (result.equals("Success")) {
                                // commit writes both balances synchronously before the on-screen
                                // values are updated.
                                preferences.edit()
                                    .putString("currentBalance", res.getString("currentBalance").toString())
                                    .putString("utilityBalance", res.getString("utilityBalance").toString())
                                    .commit();
                                // Shows the balance with two decimals, so "1234.5" is displayed as
                                // "1234.50".
                                Dashboard.balance.setText( String.format("%.2f",Float.parseFloat(res.getString("currentBalance").toString())) );
                                Dashboard.ubalance.setText( String.format("%.2f",Float.parseFloat(res.getString("utilityBalance").toString())) );

                                JSONArray data_array = res.getJSONArray("data");
                                // getString throws JSONException when an entry lacks any of the
                                // eight keys. That ends the loop, and pageIndex is then not
                                // advanced.
                                for (int i = 0; i < data_array.length(); i++) {
                                    JSONObject obj = data_array.getJSONObject(i);
                                    HashMap<String, String> complaintName = new HashMap<>();
                                    complaintName.put("complainId", obj.getString("complainId"));
                                    complaintName.put("rechargeId", obj.getString("rechargeId"));
                                    complaintName.put("solveBy", obj.getString("solveBy"));
                                    complaintName.put("complain", obj.getString("complain"));
                                    complaintName.put("status", obj.getString("status"));
                                    complaintName.put("adminRemark", obj.getString("adminRemark"));
                                    complaintName.put("addDate", obj.getString("addDate"));
                                    complaintName.put("solveDate", obj.getString("solveDate"));

                                    complaints.add(complaintName);
                                }
                                // The adapter is built only once the list holds rows, so an empty
                                // first page leaves the RecyclerView with no adapter.
                                if(complaints.size() > 0)
                                    runAdapter();
                                // Advances only on Success, so a Fail or unparsable response
                                // leaves the index unchanged and the next scroll asks for the same
                                // page.
                                pageIndex++;
                            }
                            else if(result.equals("Fail")){
                                // On Fail, the server's Message text is shown to the user in the
                                // custom snackbar.
                                String message = res.getString("Message");
                                try{
                                    ShowSnackbar(message);
                                }catch (Exception e){

                                }
                            }
                        }
                    } catch (JSONException e) { }
                    // Runs after every response, successful or not, so the next scroll to the
                    // bottom can request another page.
                    loading = true;
                }
                @Override public void onError(ANError anError) {
                    // handle error
                    loader.cancel();
                    loadItemsLayout.setVisibility(View.INVISIBLE);
                    // Reopens the paging gate, so a later scroll asks for the page again.
                    loading = true;
                }
            });
    }

    int totalItemCount, firstVisibleItem, visibleItemCount;
    /**
     * Paging gate: true means a new page may be requested, false means a request is in flight.
     */
    private boolean loading = true;
    private void recyclerview_scroller(){
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Saved before the network check, so the position stays current even while
                // offline.
                layoutState = rv.getLayoutManager().onSaveInstanceState();
                if(!Utils.isNetworkConnectedAvail(getContext()))
                    return;
                // Only downward scrolls can trigger a load. An upward scroll, or dy of 0, never
                // does.
                if (dy > 0) {
                     visibleItemCount = layoutManager.getChildCount();
                     totalItemCount = layoutManager.getItemCount();
                     firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // The end of the list has been reached when the visible rows reach the
                        // last item. For example, 4 visible starting at position 6 of 10 items
                        // gives 10 >= 10 and loads the next page.
                        if ( (visibleItemCount + firstVisibleItem) >= totalItemCount) {
                            // Closing the gate before the request stops further scroll events from
                            // sending duplicate requests for the same page.
                            loading = false;
                            loadItemsLayout.setVisibility(View.VISIBLE);
                            get_complain(loading);
                        }
                    }
                }
            }
        });
    }
    /**
     * A new adapter is built over the whole accumulated list each time. Restoring layoutState
     * keeps the user's position instead of jumping back to the top.
     */
    private void runAdapter(){
        complain_other_adapter recycleViewAdapter = new complain_other_adapter(getContext() , complaints );
        recyclerView.setAdapter(recycleViewAdapter);
        recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);
    }
    /**
     * Builds a blank snackbar anchored on the dashboard's cl view, hides its own text view, and
     * inserts the custom layout with centred white text at index 0. Any exception is swallowed, so
     * the message is then simply not shown.
     */
    private void ShowSnackbar(String textTo){
        try {
            Snackbar snackbar = Snackbar.make(this.dashboard.cl, "", Snackbar.LENGTH_LONG);
            Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
            TextView tv = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
            tv.setVisibility(View.INVISIBLE);

            LayoutInflater inflater = LayoutInflater.from(getContext());
            View snackView = inflater.inflate(R.layout.snackbar_custom, null);

            ImageView image = (ImageView)snackView.findViewById(R.id.image);
            TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
            textViewTop.setText(textTo);
            textViewTop.setGravity(Gravity.CENTER);
            textViewTop.setTextColor(Color.WHITE);
            snackbarLayout.setPadding(10 , 0 , 0 , 0);

            snackbarLayout.addView(snackView, 0);
            snackbar.show();
        }
        catch (Exception ex){

        }
    }

}
