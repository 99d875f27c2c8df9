/*
 * Builds the API user's home screen. It inflates the dashboard layout and puts the host Dashboard
 * activity's toolbars, heading, frame and footer into their home state. It then fills a flipper
 * with one styled card per saved holiday notice and a single text line from the saved offer
 * messages. Both lists are read as JSON strings from the "Mypreference" shared preferences, so
 * nothing is fetched here. Five tiles each hand a new fragment to the activity's load_fragment,
 * one of them operator_code from this package.
 */
package app.mpay.wallet.fragment.APIuser;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.mpay.wallet.Activity.Dashboard;
import app.mpay.wallet.Classes.Constants;
import app.mpay.wallet.Classes.ReplaceFont;
import app.mpay.wallet.R;
import app.mpay.wallet.fragment.common.bank_details;
import app.mpay.wallet.fragment.common.commisionRate;
import app.mpay.wallet.fragment.common.feedback;
import app.mpay.wallet.fragment.common.frag_sendpayment_request;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class Dashboard_frag_api extends Fragment
{
    ViewFlipper viewFlipper;
    View rootView;
    LinearLayout bankLayout, paymentRequestLayout, marginRateLayout, feedbackLayout, operatorCodeLayout;
    TextView messageView;
    Dashboard dashboard;
    SharedPreferences preferences;
    JSONArray holidayArray;

    /**
     * The argument is cast to String, so callers must pass a String holding whole seconds; it is
     * multiplied by 1000 because Calendar works in milliseconds, e.g. "60" becomes 60000 ms, one
     * minute past the epoch.
     */
    public String getDate(CharSequence s)
    {
        /* Converts a timestamp in epoch seconds to a text like "Dec-03-2013, Tuesday " */
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s)*1000);
        String date = DateFormat.format("MMM-dd-yyyy, EEEE ", cal).toString();
        return date;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.dashboard_other_api, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/open-sans.regular.ttf");

        viewFlipper = rootView.findViewById(R.id.viewflipper);
        bankLayout = rootView.findViewById(R.id.bank);
        paymentRequestLayout =rootView.findViewById(R.id.paymentreq);
        marginRateLayout = rootView.findViewById(R.id.marginrate);
        feedbackLayout = rootView.findViewById(R.id.feedback);
        operatorCodeLayout = rootView.findViewById(R.id.op_code);
        messageView = rootView.findViewById(R.id.msg);

        // The casts here and in the click listeners require the fragment to be hosted by
        // Dashboard; any other host throws ClassCastException.
        dashboard = ((Dashboard) getActivity());
        dashboard.heading.setText(getResources().getText(R.string.app_name));
        dashboard.heading.setTextSize(16);

        Dashboard.toolbar2.setVisibility(View.GONE);
        Dashboard.toolbar.setVisibility(View.VISIBLE);

        Dashboard.v1.setVisibility(View.GONE);
        Dashboard.v2.setVisibility(View.GONE);
        Dashboard.v3.setVisibility(View.GONE);
        Dashboard.v4.setVisibility(View.GONE);
        Dashboard.v5.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
        // The bottom margin leaves room under the frame for the footer shown just below;
        // operator_code swaps in margin-free params and hides the footer.
        layoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen._60sdp));
        dashboard.frame.setLayoutParams(layoutParams);

        dashboard.footer.setVisibility(View.VISIBLE);

        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);

        try {
            // Each element needs "dateTime" (epoch seconds as text) and "message"; a missing key
            // ends the loop through the catch, and cards already added stay in the flipper.
            holidayArray = new JSONArray(preferences.getString("holiday_array", null));

            for (int i=0; i<holidayArray.length(); i++) {
                String messageText = getDate(holidayArray.getJSONObject(i).getString("dateTime").toString()) + "\n\n" + holidayArray.getJSONObject(i).getString("message").toString();

                SpannableString spannable = new SpannableString(messageText);
                // With English three-letter month names the pattern "MMM-dd-yyyy" is exactly 11
                // characters, so only the date part is drawn 1.7 times larger, and the weekday and
                // message keep the 17sp size.
                spannable.setSpan(new RelativeSizeSpan(1.7f), 0, 11, 0);

                TextView title = new TextView(getContext());
                title.setTextColor(Color.WHITE);
                title.setText(spannable);
                title.setTextSize(17);
                title.setTypeface(Typeface.DEFAULT);
                // Cards are added in array order, one flipper child per holiday.
                viewFlipper.addView(title);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        try {
            // Each offer element needs a "message" key.
            JSONArray messageList = new JSONArray(preferences.getString(Constants.offers, null));
            String abc = "";
            String single = "";

            for (int i=0; i<messageList.length(); i++) {
                single = messageList.getJSONObject(i).getString("message").toString();

                // Each message is put in front of the text built so far, so the order is reversed
                // and the separator trails: messages A then B give "A , " and then "B , A , ".
                if (messageList.length() > 1)
                    abc = single + " , " + abc;
            }

            // With exactly one message the line shows it alone; with an empty array single keeps
            // its initial "" and the line is blank.
            if (messageList.length() > 1) {
                messageView.setText(abc);
                messageView.setSelected(true);
            }
            else {
                messageView.setText(single);
                messageView.setSelected(true);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each click builds a fresh fragment instance instead of reusing one.
        bankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bank_details profileFragment = new bank_details();
                ((Dashboard) getActivity()).load_fragment(profileFragment);
            }
        });

        paymentRequestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frag_sendpayment_request frag_sendpayment_request = new frag_sendpayment_request();
                ((Dashboard) getActivity()).load_fragment(frag_sendpayment_request);
            }
        });

        marginRateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commisionRate commisionRate = new commisionRate();
                ((Dashboard) getActivity()).load_fragment(commisionRate);
            }
        });

        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedback feedback = new feedback();
                ((Dashboard) getActivity()).load_fragment(feedback);
            }
        });

        operatorCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // operator_code sits in this package, so it needs no import.
                operator_code operator_code = new operator_code();
                ((Dashboard) getActivity()).load_fragment(operator_code);
            }
        });

        return rootView;
    }

}
