/*
 * Home screen of the Dashboard: a banner slider with dot indicators, a scrolling line of offer
 * messages, and tiles that each open another fragment through Dashboard.load_fragment. Its data
 * comes from the "Mypreference" store. The JSON arrays under "banner_list" (field imgUrl) and
 * Constants.offers (field message) feed the slider and the text, and parentId decides whether the
 * bank tile shows. A Timer advances the pager every 6 s and wraps to the first page; onDestroyView
 * cancels it. onCreateView also resets the Dashboard header, toolbars, frame margin and footer
 * that other fragments change.
 */
package app.mpay.wallet.fragment.others;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.mpay.wallet.Activity.Dashboard;
import app.mpay.wallet.Classes.Constants;
import app.mpay.wallet.Classes.CustomPagerAdapter2;
import app.mpay.wallet.Classes.ReplaceFont;
import app.mpay.wallet.R;
import app.mpay.wallet.fragment.common.bRcvd_report;
import app.mpay.wallet.fragment.common.bank_details;
import app.mpay.wallet.fragment.common.commisionRate;
import app.mpay.wallet.fragment.common.feedback;
import app.mpay.wallet.fragment.common.frag_sendpayment_request;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class Dashboard_frag_other extends Fragment {
    LinearLayout paymentRequestLayout, revertLayout, bankLayout, receivePayLayout, transferLayout, feedbackLayout, commissionLayout, addUserLayout, memberListLayout, imageCountLayout, receivedReportLayout;
    View rootView;
    ViewFlipper viewFlipper;
    ArrayList<HashMap<String, String>> banners = new ArrayList<>();
    /**
     * Static, so it is shared across instances; each onCreateView replaces it with one dot per
     * banner page.
     */
    public static TextView[] mDotsText;
    Handler handler;
    Integer bannerCount;
    SharedPreferences preferences;
    Dashboard dashboard;
    CustomPagerAdapter2 pagerAdapter;
    ViewPager bannerPager;
    TextView messageText;
    String parentId;
    /**
     * Started in onCreateView and cancelled in onDestroyView, so each view has its own timer.
     */
    Timer swipeTimer;

    /**
     * s must be a String holding seconds since the epoch; it is multiplied by 1000 for
     * milliseconds, so "86400" becomes 86,400,000 ms. The result has the form "MMM-dd-yyyy, EEEE "
     * with a trailing space, in the device time zone.
     */
    public String getDate(CharSequence s) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000L);
        String date = DateFormat.format("MMM-dd-yyyy, EEEE ", cal).toString();
        return date;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dashboard_other_new, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/open-sans.regular.ttf");
        viewFlipper = (ViewFlipper) rootView.findViewById(R.id.viewflipper);
        imageCountLayout = (LinearLayout) rootView.findViewById(R.id.image_count);
        revertLayout = (LinearLayout) rootView.findViewById(R.id.revert);
        paymentRequestLayout = (LinearLayout) rootView.findViewById(R.id.paymentreq);
        receivePayLayout = (LinearLayout) rootView.findViewById(R.id.rcvpay);
        commissionLayout = (LinearLayout) rootView.findViewById(R.id.margin);
        feedbackLayout = (LinearLayout) rootView.findViewById(R.id.feedback);
        bankLayout = (LinearLayout) rootView.findViewById(R.id.bank);
        addUserLayout = (LinearLayout) rootView.findViewById(R.id.adduser);
        memberListLayout = (LinearLayout) rootView.findViewById(R.id.memlist);
        transferLayout = (LinearLayout) rootView.findViewById(R.id.transferbal);
        receivedReportLayout = (LinearLayout) rootView.findViewById(R.id.rcvBal_rep);
        bannerPager = (ViewPager) rootView.findViewById(R.id.pager);
        messageText = (TextView) rootView.findViewById(R.id.msg);

        dashboard = (Dashboard) getActivity();
        // Puts back the home header, the main toolbar and the v5 indicator, and hides the other
        // indicators.
        dashboard.heading2.setText(getResources().getText(R.string.app_name));
        dashboard.heading2.setTextSize(16);
        Dashboard.toolbar2.setVisibility(View.GONE);
        Dashboard.toolbar.setVisibility(View.VISIBLE);
        Dashboard.v1.setVisibility(View.GONE);
        Dashboard.v2.setVisibility(View.GONE);
        Dashboard.v3.setVisibility(View.GONE);
        Dashboard.v4.setVisibility(View.GONE);
        Dashboard.v5.setVisibility(View.VISIBLE);
        Dashboard.v2_.setVisibility(View.GONE);
        Dashboard.v3_.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The _60sdp bottom margin leaves room for the footer made visible below.
        params.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen._60sdp));
        dashboard.frame.setLayoutParams(params);
        dashboard.footer.setVisibility(View.VISIBLE);

        preferences = getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);
        parentId = preferences.getString("parentId", null);

        try {
            // If the stored list does not parse, the exception comes before clear(), so banners
            // keeps what it already held.
            JSONArray array = new JSONArray(preferences.getString("banner_list", null));
            if (banners != null) {
                // Clearing first means the list is rebuilt from storage, with no duplicates, each
                // time the view is created.
                banners.clear();
            }
            for (int i = 0; i < array.length(); i++) {

                String bannerUri = array.getJSONObject(i).getString("imgUrl").toString();
                HashMap<String, String> map = new HashMap<>();
                map.put("imgUrl", bannerUri);
                banners.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only parentId "1" shows the bank tile.
        if (parentId.contentEquals("1")) {
            bankLayout.setVisibility(View.VISIBLE);
        } else {
            bankLayout.setVisibility(View.GONE);
        }
        try {
            JSONArray array = new JSONArray(preferences.getString(Constants.offers, null));
            String message = "", allMds = "";
            // With more than one offer each message is put in front of the rest. For A, B, C: "A ,
            // " then "B , A , " then "C , B , A , ".
            for (int i = 0; i < array.length(); i++) {
                message = array.getJSONObject(i).getString("message").toString();
                if (array.length() > 1) {
                    allMds = message + " , " + allMds;
                }
            }


            // With one offer its message is shown alone; with none the text is set to "".
            if (array.length() > 1) {
                messageText.setText(allMds);
            } else {
                messageText.setText(message);

            }

            // A TextView marquee only scrolls while the view is selected.
            messageText.setSelected(true);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        pagerAdapter = new CustomPagerAdapter2(getContext(), banners);
        bannerPager.setAdapter(pagerAdapter);

        // One dot is made per page the adapter reports, so mDotsText and the pager stay the same
        // length.
        bannerCount = bannerPager.getAdapter().getCount();
        mDotsText = new TextView[bannerCount];

        for (int i = 0; i < bannerCount; i++) {
            mDotsText[i] = new TextView(getContext());
            mDotsText[i].setText(".");
            mDotsText[i].setTextSize(45);
            mDotsText[i].setTextColor(Color.GRAY);
            imageCountLayout.addView(mDotsText[i]);
        }

        handler = new Handler();

        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Greys every dot, then colours the one at position, the page at the left edge
                // while scrolling.
                for (int i = 0; i < bannerCount; i++) {
                    mDotsText[i].setTextColor(getResources().getColor(R.color.grey));
                }
                mDotsText[position].setTextColor(getResources().getColor(R.color.color_app));
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The first tick fires after 4 s and then every 6 s. The ticks run on the Timer's
        // background thread, which onDestroyView ends with this view.
        swipeTimer = new Timer();
        swipeTimer.scheduleAtFixedRate(new SliderTimer(), 4000, 6000);

        // Each tile makes a new fragment and passes it to load_fragment; the bank tile can only be
        // tapped when parentId made it visible.
        bankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bank_details bank = new bank_details();
                ((Dashboard) getActivity()).load_fragment(bank);
            }
        });


        paymentRequestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frag_sendpayment_request send = new frag_sendpayment_request();
                ((Dashboard) getActivity()).load_fragment(send);
            }
        });

        receivePayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frag_receivedpayment_request_other receive = new frag_receivedpayment_request_other();
                ((Dashboard) getActivity()).load_fragment(receive);
            }
        });

        addUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                add_member add = new add_member();
                ((Dashboard) getActivity()).load_fragment(add);
            }
        });

        memberListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frag_user_list member_list = new frag_user_list();
                ((Dashboard) getActivity()).load_fragment(member_list);
            }
        });

        revertLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                revert_balance revert = new revert_balance();
                ((Dashboard) getActivity()).load_fragment(revert);
            }
        });

        transferLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Balance_transfer balance_transfer = new Balance_transfer();
                ((Dashboard) getActivity()).load_fragment(balance_transfer);
            }
        });

        commissionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commisionRate comission = new commisionRate();
                ((Dashboard) getActivity()).load_fragment(comission);
            }
        });

        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                feedback feed = new feedback();
                ((Dashboard) getActivity()).load_fragment(feed);
            }
        });

        receivedReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bRcvd_report report = new bRcvd_report();
                ((Dashboard) getActivity()).load_fragment(report);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops future ticks, so no SliderTimer posts to a pager whose view is gone.
        swipeTimer.cancel();
    }


    /**
     * run executes on the Timer thread, so the page change is posted to the UI thread. A tick with
     * no activity attached does nothing. With three pages the order is 0, 1, 2, then back to 0.
     */
    private class SliderTimer extends TimerTask {
        @Override
        public void run() {
            if ((getActivity()) != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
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
