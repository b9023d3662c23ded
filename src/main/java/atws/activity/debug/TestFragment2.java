/*
 * Debug screen for tooltip placement. Five views in the layout each get a click handler that
 * builds a TextTooltip from the same two string resources, highlight mode and type. Each tooltip
 * is shown anchored to the clicked view through the host BaseActivity, and the handlers differ
 * only in the gravity flags they pass. The fragment holds no data, so it returns the shared empty
 * subscription.
 */
package atws.activity.debug;

import atws.app.R;
import resources.ResourceStrings;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import atws.activity.base.BaseActivity;
import atws.activity.base.BaseFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.ui.tooltip.TextTooltip;
import atws.shared.ui.tooltip.TooltipType;

/**
 * Keeps no fields; all behaviour is set up in createViewGuarded.
 */
public class TestFragment2 extends BaseFragment {

    @Override public void onCreateGuarded2(Bundle savedInstanceState) {
    }

    @Override public View createViewGuarded(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.test_page2, container, false);
        // Each click builds a fresh tooltip, so nothing carries over from one click to the next.
        v.findViewById(R.id.spread_tab).setOnClickListener( new View.OnClickListener() {
            @Override public void onClick(View view) {
                // getActivity() is read at click time, and the cast below requires the host to be
                // a BaseActivity or it throws ClassCastException.
                TextTooltip tooltip = new TextTooltip(getActivity(),
                        ResourceStrings.getString(R.string.LEDGER_RESTING), //2132086324
                        ResourceStrings.getString(R.string.EQUITY_COMPONENT_CALCULATION_EQUITY_WITH_LOAN_VALUE), //2132086331
                        Gravity.TOP | Gravity.START,
                        TextTooltip.HighlightMode.RECTANGULAR,
                        TooltipType.DUMMY, false);
                ((BaseActivity)getActivity()).showTooltip(tooltip, view);
            }
        });
        // This anchor is looked up by a numeric id, not an R.id constant; it must still match a
        // view in this layout, because a null result would make setOnClickListener throw.
        v.findViewById(2131429870).setOnClickListener( new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Same tooltip as the first handler, except that BOTTOM replaces TOP.
                TextTooltip tooltip = new TextTooltip(getActivity(),
                        ResourceStrings.getString(R.string.LEDGER_RESTING), //2132086324
                        ResourceStrings.getString(R.string.EQUITY_COMPONENT_CALCULATION_EQUITY_WITH_LOAN_VALUE), //2132086331
                        Gravity.BOTTOM | Gravity.START,
                        TextTooltip.HighlightMode.RECTANGULAR,
                        TooltipType.DUMMY, false);
                ((BaseActivity)getActivity()).showTooltip(tooltip, view);
            }
        });
        v.findViewById(R.id.spread_tab_right_center).setOnClickListener( new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Centers horizontally instead of aligning to START, still with BOTTOM.
                TextTooltip tooltip = new TextTooltip(getActivity(),
                        ResourceStrings.getString(R.string.LEDGER_RESTING), //2132086324
                        ResourceStrings.getString(R.string.EQUITY_COMPONENT_CALCULATION_EQUITY_WITH_LOAN_VALUE), //2132086331
                        Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM,
                        TextTooltip.HighlightMode.RECTANGULAR,
                        TooltipType.DUMMY, false);
                ((BaseActivity)getActivity()).showTooltip(tooltip, view);
            }
        });
        v.findViewById(R.id.spread_tab_center_bottom).setOnClickListener( new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The horizontally centered variant with TOP.
                TextTooltip tooltip = new TextTooltip(getActivity(),
                        ResourceStrings.getString(R.string.LEDGER_RESTING), //2132086324
                        ResourceStrings.getString(R.string.EQUITY_COMPONENT_CALCULATION_EQUITY_WITH_LOAN_VALUE), //2132086331
                        Gravity.CENTER_HORIZONTAL | Gravity.TOP,
                        TextTooltip.HighlightMode.RECTANGULAR,
                        TooltipType.DUMMY, false);
                ((BaseActivity)getActivity()).showTooltip(tooltip, view);
            }
        });
        v.findViewById(R.id.spread_btn).setOnClickListener( new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The only handler that uses END, mirroring the first handler's START.
                TextTooltip tooltip = new TextTooltip(getActivity(),
                        ResourceStrings.getString(R.string.LEDGER_RESTING), //2132086324
                        ResourceStrings.getString(R.string.EQUITY_COMPONENT_CALCULATION_EQUITY_WITH_LOAN_VALUE), //2132086331
                        Gravity.TOP | Gravity.END,
                        TextTooltip.HighlightMode.RECTANGULAR,
                        TooltipType.DUMMY, false);
                ((BaseActivity)getActivity()).showTooltip(tooltip, view);
            }
        });
        return v;
    }

    @Override public String toString() {
        return "Tooltips";
    }

    @Override public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        return BaseSubscription.EMPTY_SUBSCRIPTION;
    }

}
