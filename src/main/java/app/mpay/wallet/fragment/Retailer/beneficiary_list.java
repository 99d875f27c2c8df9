/*
 * Lists the beneficiaries held in remitter_number.Beneficiary_list in a vertical RecyclerView. An
 * add button opens add_beneficiary. The fragment fetches nothing itself: the shared list must
 * already be filled, as add_beneficiary does before loading this screen.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.mpay.wallet.Activity.Dashboard;
import app.mpay.wallet.Classes.CustomLoader;
import app.mpay.wallet.Classes.ReplaceFont;
import app.mpay.wallet.R;
import app.mpay.wallet.adapters.Retailer.beneficiary_list_adapter;

public class beneficiary_list extends Fragment {

    View rootView;

    /**
     * Static, so other classes can reach these views without a reference to this fragment; each
     * onCreateView call overwrites them with the newest instance.
     */
    public static Dashboard dashboard;

    ImageView addButton;

    public static RelativeLayout rl;

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;

    CustomLoader loader;

    private void runAdapter(){
        // The adapter is given the shared list object itself, built by add_beneficiary's
        // getbeneficiarylist.
        beneficiary_list_adapter adapter = new beneficiary_list_adapter(getContext(), remitter_number.Beneficiary_list);
        recyclerView.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.beneficiary_list, container, false);

        rl = (RelativeLayout)rootView.findViewById(R.id.rl);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.rv);
        addButton = (ImageView)rootView.findViewById(R.id.add_request);

        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");

        dashboard = (Dashboard)getActivity();
        dashboard.heading.setText("Beneficiary List");
        dashboard.heading.setTextSize(16);

        loader = new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // With zero entries no adapter is attached, so the RecyclerView stays blank.
        if(remitter_number.Beneficiary_list.size()>0){
            runAdapter();
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap creates a new add_beneficiary, which re-reads its preferences and form
                // state from scratch.
                Fragment fragment = new add_beneficiary();
                ((Dashboard) getActivity()).load_fragment(fragment);
            }
        });
        return rootView;
    }
}
