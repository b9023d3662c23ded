package atws.activity.orders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import atws.shared.util.BaseUIUtil;

/**
 * The overnight trading ad of an order ticket: the ad text of the order rules' overnight rules
 * (html, with its links), added once under its tag into the ticket's ad container.
 */
public class OvernightTradingAdFragment extends Fragment {
    private static final String AD_TEXT = "atws.act.order.overnight_ad_text";

    public static String getFragmentTag() {
        return "OvernightTradingAdFragment";
    }

    public static OvernightTradingAdFragment newInstance(String adText) {
        Bundle args = new Bundle();
        args.putString(AD_TEXT, adText);
        OvernightTradingAdFragment fragment = new OvernightTradingAdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView adText = new TextView(inflater.getContext());
        adText.setText(BaseUIUtil.fromHtmlWithLinks(requireArguments().getString(AD_TEXT)));
        return adText;
    }
}
