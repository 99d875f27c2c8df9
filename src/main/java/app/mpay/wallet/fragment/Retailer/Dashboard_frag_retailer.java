/*
 * Builds the retailer home screen inside the Dashboard activity: it fills an auto-advancing banner
 * pager and an offers line from JSON stored in the "Mypreference" shared preferences, and loads
 * prepaid and DTH operator rows from the SQLite operator table into two static lists. Each tile's
 * click listener swaps in another fragment through Dashboard.load_fragment. The operator shortcut
 * tiles search those lists by name to pick an operator id, so both lists must be filled before any
 * click is handled. A Timer started in onCreateView drives the banner pager through SliderTimer,
 * and onDestroyView cancels it.
 */
package app.mpay.wallet.fragment.Retailer;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.mpay.wallet.Activity.Dashboard;
import app.mpay.wallet.Classes.Constants;
import app.mpay.wallet.Classes.CustomPagerAdapter2;
import app.mpay.wallet.Classes.DB;
import app.mpay.wallet.Classes.ReplaceFont;
import app.mpay.wallet.R;
import app.mpay.wallet.fragment.common.bank_details;
import app.mpay.wallet.fragment.common.commisionRate;
import app.mpay.wallet.fragment.common.feedback;
import app.mpay.wallet.fragment.common.frag_sendpayment_request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class Dashboard_frag_retailer extends Fragment {
    DB db;
    /**
     * Static, so every instance of this fragment shares one list. getOperatorprepaid and
     * getOperatordth clear and refill these lists on each onCreateView, and the operator tile
     * listeners read them at click time. Each map holds the keys operatorId, operatorName, imgUrl
     * and instantPayCode.
     */
    public static ArrayList<HashMap<String, String>> prepaid_list = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> dth_list = new ArrayList<HashMap<String, String>>();

    View rootView;
    ViewPager bannerPager;
    LinearLayout moneyLayout,prepaidLayout, postpaidLayout, gasLayout, waterLayout,d2hLayout,tataLayout,dishLayout,airtelLayout,
vodafoneLayout,bsnlLayout, dthLayout, electricityLayout,jioLayout, paymentRequestLayout, marginRateLayout, feedbackLayout, bankLayout, insuranceLayout;
    TextView offersText;


    SharedPreferences prefs;
    CustomPagerAdapter2 bannerAdapter;
    Handler sliderHandler;
    Timer timer;

    /**
     * Read from shared preferences under "parentId". The value "1" is the only one that shows the
     * bank tile.
     */
    String parentId;
    Dashboard dashboardActivity;


    /**
     * Holds one map per banner with the single key "imgUrl". The same list instance is handed to
     * CustomPagerAdapter2.
     */
    ArrayList<HashMap<String, String>> bannerList = new ArrayList<HashMap<String, String>>();




    //Method to Get list of DTH Operators saved in SQLite



    private void getOperatordth() {
        // Clearing first keeps rows from an earlier view from being duplicated in the static list.
        dth_list.clear();

        String query = " SELECT * FROM operator" +
                " WHERE " + DB.Table.Name.serviceName.toString() + " = 'DTH'";

        Cursor cursor = db.findCursor(query, null);

        // The first moveToNext places the cursor on row 0 and also rejects an empty result. The
        // loop then runs getCount times and reads the current row before advancing. With three DTH
        // rows it reads rows 0, 1 and 2, and the last moveToNext moves past the end.
        if (cursor != null && cursor.moveToNext()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                HashMap<String, String> operatorMap = new HashMap<>();

                // The column names come from the DB.Table.Name enum, and the map keys are the
                // literal names the click handlers read.
                operatorMap.put("operatorId", cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorId.toString())));
                operatorMap.put("operatorName", cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorName.toString())));
                operatorMap.put("imgUrl", cursor.getString(cursor.getColumnIndex(DB.Table.Name.imgUrl.toString())));
                operatorMap.put("instantPayCode", cursor.getString(cursor.getColumnIndex(DB.Table.Name.instantPayCode.toString())));

                dth_list.add(operatorMap);

                cursor.moveToNext();
            }
        }

        cursor.close();

        Log.d("kok---", dth_list+"****0");
    }



    private void getOperatorprepaid() {
        // Mirrors getOperatordth, but keeps rows whose serviceName is 'PRE-PAID' and fills
        // prepaid_list instead.
        prepaid_list.clear();

        String query = " SELECT * FROM operator" +
                " WHERE " + DB.Table.Name.serviceName.toString() + " = 'PRE-PAID'";

        Cursor cursor = db.findCursor(query, null);

        if (cursor != null && cursor.moveToNext()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                HashMap<String, String> operatorMap = new HashMap<>();

                operatorMap.put("operatorId", cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorId.toString())));
                operatorMap.put("operatorName", cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorName.toString())));
                operatorMap.put("imgUrl", cursor.getString(cursor.getColumnIndex(DB.Table.Name.imgUrl.toString())));
                operatorMap.put("instantPayCode", cursor.getString(cursor.getColumnIndex(DB.Table.Name.instantPayCode.toString())));

                prepaid_list.add(operatorMap);

                cursor.moveToNext();
            }
        }

        cursor.close();
    }





    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dashboard_frag_retailer, container, false);

        ReplaceFont.ReplaceDefaultFont(getContext(),"SERIF","fonts/open-sans.regular.ttf");


        bankLayout = (LinearLayout) rootView.findViewById(R.id.bank);

        paymentRequestLayout = (LinearLayout) rootView.findViewById(R.id.paymentreq);

        marginRateLayout = (LinearLayout) rootView.findViewById(R.id.marginrate);

        feedbackLayout = (LinearLayout) rootView.findViewById(R.id.feedback);


        prepaidLayout = (LinearLayout) rootView.findViewById(R.id.prepaid);

        postpaidLayout = (LinearLayout) rootView.findViewById(R.id.postpaid);

        dthLayout = (LinearLayout) rootView.findViewById(R.id.dth);

        electricityLayout = (LinearLayout) rootView.findViewById(R.id.electricity);

        gasLayout = (LinearLayout) rootView.findViewById(R.id.gas);

        waterLayout = (LinearLayout) rootView.findViewById(R.id.water);

        moneyLayout = (LinearLayout) rootView.findViewById(R.id.money);

        insuranceLayout = (LinearLayout) rootView.findViewById(R.id.insurance);

        bannerPager = (ViewPager) rootView.findViewById(R.id.pager);


        jioLayout = (LinearLayout) rootView.findViewById(R.id.jio);

        d2hLayout = (LinearLayout) rootView.findViewById(R.id.d2h);

        tataLayout = (LinearLayout) rootView.findViewById(R.id.tata);

        dishLayout = (LinearLayout) rootView.findViewById(R.id.dish);

        airtelLayout = (LinearLayout) rootView.findViewById(R.id.airtel);

        vodafoneLayout = (LinearLayout) rootView.findViewById(R.id.voda);

        bsnlLayout = (LinearLayout) rootView.findViewById(R.id.bsnl);

        offersText = (TextView) rootView.findViewById(R.id.msg);


        // The cast requires the host activity to be Dashboard. Its heading2 field is reset to the
        // app name each time this view is built.
        dashboardActivity = ((Dashboard) getActivity());
        dashboardActivity.heading2.setText(getResources().getText(R.string.app_name));
        dashboardActivity.heading2.setTextSize(16);


        // This static field on frag_sendpayment_request is set before the payment-request tile can
        // open that fragment.
        frag_sendpayment_request.request_for = "Recharge";

        prefs = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        parentId = prefs.getString("parentId", null);




        // These static views on Dashboard are toggled on each view creation. toolbar2 and v1 to v4
        // are hidden, and toolbar and v5 are shown.
        Dashboard.toolbar2.setVisibility(View.GONE);
        Dashboard.toolbar.setVisibility(View.VISIBLE);

        Dashboard.v1.setVisibility(View.GONE);
        Dashboard.v2.setVisibility(View.GONE);
        Dashboard.v3.setVisibility(View.GONE);
        Dashboard.v4.setVisibility(View.GONE);
        Dashboard.v5.setVisibility(View.VISIBLE);


        RelativeLayout.LayoutParams frame_params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        // The frame is resized to fill its parent, minus a bottom margin of the _60sdp dimension,
        // while the footer below is made visible.
        frame_params.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen._60sdp));
        Dashboard.frame.setLayoutParams(frame_params);

        Dashboard.footer.setVisibility(View.VISIBLE);


        db = new DB(getContext());



        try {
            JSONArray banners = new JSONArray(prefs.getString("banner_list", null));

            // bannerList is a field and outlives the view. Clearing it stops a recreated view from
            // appending a second copy of the banners.
            if (bannerList != null)
                bannerList.clear();

            for (int i = 0; i < banners.length(); i++) {
                // Each array element must have an "imgUrl" string. A missing key throws
                // JSONException, which ends the loop early, and the banners added before it are
                // kept.
                String url = banners.getJSONObject(i).getString("imgUrl").toString();
                HashMap<String, String> bannerMap = new HashMap<>();
                bannerMap.put("imgUrl", url);
                bannerList.add(bannerMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The bank tile shows only when parentId is exactly "1". Any other value hides it.
        if(parentId.contentEquals("1"))
            bankLayout.setVisibility(View.VISIBLE);
        else
            bankLayout.setVisibility(View.GONE);



        try {
            JSONArray offers = new JSONArray(prefs.getString(Constants.offers, null));

            int i;

            String offer = "";
            String offertemp = "";

            // With more than one offer, each message is placed in front of the text built so far,
            // followed by " , ". For messages A, B and C the result is "C , B , A , ". offertemp
            // always ends holding the last message.
            for (i = 0; i < offers.length(); i++) {
                offertemp = offers.getJSONObject(i).getString("message").toString();
                if (offers.length() > 1) {
                    offer = offertemp + " , " + offer;
                }
            }


            // With exactly one offer the text is that message. With an empty array offertemp stays
            // "", so the view shows empty text.
            if (offers.length() > 1) {
                offersText.setText(offer);
                offersText.setSelected(true);
            } else {
                offersText.setText(offertemp);
                offersText.setSelected(true);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The adapter is built over bannerList after parsing, so it sees whatever banners were
        // added before any JSON error.
        bannerAdapter = new CustomPagerAdapter2(getContext(), bannerList);
        bannerPager.setAdapter(bannerAdapter);
        sliderHandler = new Handler();

        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });



        // The first page change comes 4 s after start, then one every 6 s. The task runs on the
        // Timer's own thread, so SliderTimer posts to the UI thread. onDestroyView cancels it.
        timer = new Timer();
        timer.scheduleAtFixedRate(new SliderTimer(), 4000, 6000);



        // Both operator lists are loaded before the tile listeners are attached, and the listeners
        // read them only when clicked.
        getOperatorprepaid();

        getOperatordth();




        // Scans prepaid_list for the first operator whose lower-cased name contains "jio". It
        // opens a prepaid fragment with that operator's operatorId under the argument key "id". If
        // no name matches, the click does nothing.
        jioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < prepaid_list.size(); i++) {
                if(prepaid_list.get(i).get("operatorName").toLowerCase().contains("jio")) {
                    Fragment fragment;

                    String id = prepaid_list.get(i).get("operatorId").toString();

                    Bundle bundle = new Bundle();
                    bundle.putString("id", id);

                    fragment = new prepaid();
                    fragment.setArguments(bundle);


                    ((Dashboard) getActivity()).load_fragment(fragment);
                    // break keeps only the first match, so at most one fragment is loaded per
                    // click.
                    break;
                }
            }
            }
        });



        // Same search as the jio tile, but over dth_list for "videocon", and it opens a dth
        // fragment.
        d2hLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < dth_list.size(); i++) {
                    if(dth_list.get(i).get("operatorName").toLowerCase().contains("videocon")) {
                        Fragment fragment;

                        String id = dth_list.get(i).get("operatorId").toString();

                        Bundle bundle = new Bundle();
                        bundle.putString("id", id);

                        fragment = new dth();
                        fragment.setArguments(bundle);


                        ((Dashboard) getActivity()).load_fragment(fragment);
                        break;
                    }
                }
            }
        });

        // Searches dth_list for a name containing "tata" and passes the match's id to a dth
        // fragment.
        tataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < dth_list.size(); i++) {
                    if(dth_list.get(i).get("operatorName").toLowerCase().contains("tata")) {
                        Fragment fragment;

                        String id = dth_list.get(i).get("operatorId").toString();

                        Bundle bundle = new Bundle();
                        bundle.putString("id", id);

                        fragment = new dth();
                        fragment.setArguments(bundle);


                        ((Dashboard) getActivity()).load_fragment(fragment);
                        break;
                    }
                }
            }
        });



        // Searches dth_list for a name containing "dish". A name such as "Dish TV" lower-cases to
        // "dish tv" and matches.
        dishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < dth_list.size(); i++) {
                    if(dth_list.get(i).get("operatorName").toLowerCase().contains("dish")) {
                        Fragment fragment;

                        String id = dth_list.get(i).get("operatorId").toString();

                        Bundle bundle = new Bundle();
                        bundle.putString("id", id);

                        fragment = new dth();
                        fragment.setArguments(bundle);


                        ((Dashboard) getActivity()).load_fragment(fragment);
                        break;
                    }
                }
            }
        });

        // Searches prepaid_list for "airtel" and opens prepaid with the first matching operatorId.
        airtelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < prepaid_list.size(); i++) {
                    if(prepaid_list.get(i).get("operatorName").toLowerCase().contains("airtel")) {
                        Fragment fragment;

                        String id = prepaid_list.get(i).get("operatorId").toString();

                        Bundle bundle = new Bundle();
                        bundle.putString("id", id);

                        fragment = new prepaid();
                        fragment.setArguments(bundle);


                        ((Dashboard) getActivity()).load_fragment(fragment);
                        break;
                    }
                }
            }
        });

        // Searches prepaid_list for "vodafone". Only the first matching row's id is used.
        vodafoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < prepaid_list.size(); i++) {
                    if(prepaid_list.get(i).get("operatorName").toLowerCase().contains("vodafone")) {
                        Fragment fragment;

                        String id = prepaid_list.get(i).get("operatorId").toString();

                        Bundle bundle = new Bundle();
                        bundle.putString("id", id);

                        fragment = new prepaid();
                        fragment.setArguments(bundle);


                        ((Dashboard) getActivity()).load_fragment(fragment);
                        break;
                    }
                }
            }
        });

        // Searches prepaid_list for "bsnl" and opens prepaid with that id under "id".
        bsnlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < prepaid_list.size(); i++) {
                    if(prepaid_list.get(i).get("operatorName").toLowerCase().contains("bsnl")) {
                        Fragment fragment;

                        String id = prepaid_list.get(i).get("operatorId").toString();

                        Bundle bundle = new Bundle();
                        bundle.putString("id", id);

                        fragment = new prepaid();
                        fragment.setArguments(bundle);


                        ((Dashboard) getActivity()).load_fragment(fragment);
                        break;
                    }
                }
            }
        });

        // Opens bank_details. The tile can be clicked only when parentId is "1", because otherwise
        // it is GONE.
        bankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new bank_details();
                ((Dashboard) getActivity()).load_fragment(fragment);
            }
        });

        // Opens frag_sendpayment_request, which finds request_for already set to "Recharge"
        // earlier in onCreateView.
        paymentRequestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new frag_sendpayment_request();
                ((Dashboard) getActivity()).load_fragment(fragment);
            }
        });

        marginRateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new commisionRate();
                ((Dashboard) getActivity()).load_fragment(fragment);
            }
        });

        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new feedback();
                ((Dashboard) getActivity()).load_fragment(fragment);
            }
        });

        // Unlike the operator tiles, this opens prepaid with no arguments, so no operator id is
        // preselected.
        prepaidLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new prepaid();
                ((Dashboard) getActivity()).load_fragment(fragment);
            }
        });

        postpaidLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new postpaid();
                ((Dashboard) getActivity()).load_fragment(fragment);
            }
        });

        // Opens a dth fragment without an "id" argument.
        dthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new dth();
                ((Dashboard) getActivity()).load_fragment(fragment);
            }
        });
        electricityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new electricity();
                ((Dashboard) getActivity()).load_fragment(fragment);
            }
        });
        waterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new water();
                ((Dashboard) getActivity()).load_fragment(fragment);
            }
        });
        gasLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new gasbill();
                ((Dashboard) getActivity()).load_fragment(fragment);
            }
        });
        // The money tile opens remitter_number.
        moneyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new remitter_number();
                ((Dashboard) getActivity()).load_fragment(fragment);
            }
        });
        insuranceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new insurance();
                ((Dashboard) getActivity()).load_fragment(fragment);
            }
        });


        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView makes a new Timer each time the view is created. Cancelling here stops that
        // view's slider, and a recreated view gets a fresh timer.
        timer.cancel();
    }


    // Advances the banner pager, wrapping back to the first page at the end
    private class SliderTimer extends TimerTask {
        @Override
        public void run() {
            // The task can still fire after the fragment is detached and before the cancel takes
            // effect. getActivity is null then, so nothing is posted.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The pager moves forward one page and wraps to the start after the last
                        // page. With 3 banners it goes 0, 1, 2, 0. With no banners the count is 0,
                        // the test 0 < -1 fails, and it sets page 0.
                        if (bannerPager.getCurrentItem() < bannerPager.getAdapter().getCount() - 1) {
                            bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1);
                        } else {
                            bannerPager.setCurrentItem(0);
                        }
                    }
                });
            }
        }
    }
}
