/*
 * Shows one category of recharge plans held by the Browse_Plans activity. The "type" argument is
 * matched exactly against each plan's recharge_short_description, and "rtype" chooses the prepaid
 * or DTH adapter mode. The matching plans are collected into filteredPlans and shown through a
 * browse_plans_adapter on the RecyclerView. The no-data view appears when the activity has plans
 * but none of them match.
 */
package app.mpay.wallet.fragment.Retailer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.mpay.wallet.R;
import app.mpay.wallet.Activity.Browse_Plans;
import app.mpay.wallet.Classes.ReplaceFont;
import app.mpay.wallet.adapters.Retailer.browse_plans_adapter;

import java.util.ArrayList;
import java.util.HashMap;

public class frag_browse_plans extends Fragment{
    View rootView;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    /**
     * Rebuilt on every filter call; it holds the same map objects as the activity's Plans list.
     */
    ArrayList<HashMap<String, String>> filteredPlans = new ArrayList<HashMap<String, String>>();
    String type, rechargeType;
    RelativeLayout noDataLayout;
    Browse_Plans browse_plans;


    /**
     * Same filter as runAdapter_prepaid; only the "dth" mode given to the adapter differs.
     */
    private void runAdapter_dth(String str) {
        if (this.filteredPlans != null) {
            this.filteredPlans.clear();
        }
        for (int i = 0; i < browse_plans.Plans.size(); i++) {
            if (browse_plans.Plans.get(i).get("recharge_short_description").contentEquals(str)) {
                this.filteredPlans.add(browse_plans.Plans.get(i));
            }
        }
        // An empty Plans list leaves the no-data view as the layout set it; it is shown only when
        // plans exist and none match.
        if (this.filteredPlans.size() == 0 && browse_plans.Plans.size() != 0) {
            noDataLayout.setVisibility(View.VISIBLE);
        }
        browse_plans_adapter bpa= new browse_plans_adapter(getContext(), this.filteredPlans, "dth");
        recyclerView.setAdapter(bpa);
    }

    private void runAdapter_prepaid(String str) {
        if (this.filteredPlans != null) {
            this.filteredPlans.clear();
        }
        for (int i = 0; i < browse_plans.Plans.size(); i++) {
            if (browse_plans.Plans.get(i).get("recharge_short_description").contentEquals(str)) {
                this.filteredPlans.add(browse_plans.Plans.get(i));
            }
        }
        if (this.filteredPlans.size() == 0 && browse_plans.Plans.size() != 0) {
            noDataLayout.setVisibility(View.VISIBLE);
        }
        browse_plans_adapter bpa= new browse_plans_adapter(getContext(), this.filteredPlans, "prepaid");
        recyclerView.setAdapter(bpa);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_browse_plans, container, false);
        // The host must be Browse_Plans, whose Plans, toolbar and linear_scroll are used below.
        browse_plans=(Browse_Plans)getActivity();

        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/open-sans.regular.ttf");
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.Nodata);
        layoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);
        browse_plans.toolbar.setVisibility(View.VISIBLE);
        browse_plans.linear_scroll.setVisibility(View.VISIBLE);

        ///====================================get argument=================
        type = getArguments().getString("type");
        rechargeType = getArguments().getString("rtype");

        // Any rtype other than "prepaid" takes the DTH path.
        if (this.rechargeType.contentEquals("prepaid")) {
            runAdapter_prepaid(type);
            return rootView;
        }
            runAdapter_dth(type);
        return rootView;
    }
}
