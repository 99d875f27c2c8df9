/*
 * Shows the payment layout and nothing else: the view is inflated without attaching it to the
 * container and returned with no views looked up, no listeners set and no data loaded.
 */
package app.mpay.wallet.fragment.Retailer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.mpay.wallet.R;

public class payment_bus extends Fragment {

    View rootView;

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater,  @Nullable ViewGroup container,  @Nullable Bundle savedInstanceState) {
        rootView= inflater.inflate(R.layout.payment, container, false);
        return rootView;
    }
}
