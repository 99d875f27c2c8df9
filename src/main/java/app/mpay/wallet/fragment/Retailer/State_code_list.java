/*
 * Shows a scrolling list of zones inside the Browse_Plans activity and hides that activity's
 * toolbar and linear_scroll. Names and codes come from two string-array resources paired by index,
 * and each pair becomes one map handed to the state_code adapter.
 */
package app.mpay.wallet.fragment.Retailer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.mpay.wallet.Activity.Browse_Plans;
import app.mpay.wallet.Classes.ReplaceFont;
import app.mpay.wallet.R;
import app.mpay.wallet.adapters.Retailer.state_code;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class State_code_list extends Fragment {

    View rootView;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    List<String> zoneNames, zoneCodes;
    Browse_Plans browsePlans;
    ArrayList<HashMap<String, String>> zoneList = new ArrayList<HashMap<String, String>>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.state_code, container, false);


        // The cast requires the host activity to be Browse_Plans, since its toolbar and
        // linear_scroll fields are used directly.
        browsePlans = (Browse_Plans) getActivity();
        browsePlans.toolbar.setVisibility(View.GONE);
        browsePlans.linear_scroll.setVisibility(View.GONE);

        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF","fonts/open-sans.regular.ttf");

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Entry i of Zone_name pairs with entry i of Zone_code.
        zoneNames = Arrays.asList(getResources().getStringArray(R.array.Zone_name));
        zoneCodes = Arrays.asList(getResources().getStringArray(R.array.Zone_code));


        // Each row map holds "zone_name" and "zone_code", the keys the state_code adapter
        // receives. zoneList is a field that outlives the view, so it is emptied first.
        zoneList.clear();
        // The loop runs over zoneNames, so Zone_code must have at least as many entries as
        // Zone_name.
        for (int i=0; i< zoneNames.size(); i++){
            HashMap<String, String> zoneMap = new HashMap<>();
            zoneMap.put("zone_name",zoneNames.get(i));
            zoneMap.put("zone_code", zoneCodes.get(i));

            zoneList.add(zoneMap);
        }


        state_code rvAdapter = new state_code(getContext(), zoneList);
        recyclerView.setAdapter(rvAdapter);


        return rootView;
    }
}
