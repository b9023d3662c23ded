package atws.impact.transactionhistory;

import atws.app.R;
import common.StringUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;

import app.contract.SecurityType;

import atws.impact.app.unsupported.ImpactBaseUnsupportedBottomSheetDialog;

import control.AppType;

import orders.Order;
import orders.OrderInfo;

import resources.ResourceStrings;

/**
 * Shown in place of the edit screen for an order whose security type this app doesn't trade: it
 * names the order and its security type, and offers the full app, as the unsupported contract
 * sheet does for a contract.
 */
public class UnsupportedOrderBottomSheetFragment extends ImpactBaseUnsupportedBottomSheetDialog {
    private static final String TAG = "UNSUPPORTED_ORDER_DIALOG";
    private static final String TITLE = "atws.unsupported.order.title";
    private static final String SEC_TYPE = "atws.unsupported.order.sectype";

    public static UnsupportedOrderBottomSheetFragment newInstance(OrderInfo order) {
        return create(order != null ? order.getDisplayTitle() : null, order != null ? order.getSecType() : null);
    }

    /** An order the server holds is named by its status record; a new one only by its type. */
    public static UnsupportedOrderBottomSheetFragment createFragment(Order order) {
        OrderInfo info = order instanceof Order.ActiveOrder ? ((Order.ActiveOrder) order).info : null;
        return create(info != null ? info.getDisplayTitle() : null, order != null ? order.getSecType() : null);
    }

    /** An order of an order list: named by its status record. */
    public static UnsupportedOrderBottomSheetFragment createFragment(OrderInfo order) {
        return newInstance(order);
    }

    private static UnsupportedOrderBottomSheetFragment create(String title, String secType) {
        UnsupportedOrderBottomSheetFragment fragment = new UnsupportedOrderBottomSheetFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(SEC_TYPE, secType);
        fragment.setArguments(args);
        return fragment;
    }

    public void showIn(FragmentManager manager) {
        show(manager, TAG);
    }

    /** Shown where the impact app swaps the edit screen for this sheet. */
    public void showImpactSwap(FragmentManager manager) {
        showIn(manager);
    }

    @Override
    public String getTitle() {
        Bundle args = getArguments();
        return args != null ? args.getString(TITLE) : null;
    }

    /** The security type's name; an unknown type gets the generic text. */
    @Override
    public String getDescription() {
        Bundle args = getArguments();
        SecurityType secType = SecurityType.fromCode(args != null ? args.getString(SEC_TYPE) : null);
        return secType != SecurityType.NONE ? secType.getAliasOrLabel() : ResourceStrings.getString(R.string.IMPACT_UNSUPPORTED_CONTRACT_DIALOG_UNKNOWN_SEC_TYPE);
    }

    @Override
    public String getFooterText() {
        String title = getTitle();
        return AppType.hsbc() ? ResourceStrings.getFormattedString(R.string.IMPACT_UNSUPPORTED_CONTRACT_DIALOG_FOOTER_TXT_HSBC, "${mobileTws}")
                : ResourceStrings.getFormattedString(R.string.IMPACT_UNSUPPORTED_CONTRACT_DIALOG_FOOTER_TXT, StringUtils.notNull(title));
    }

    @Override
    public int getLayoutId() {
        return R.layout.impact_unsupported_contact_bottom_sheet;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        Button button = view.findViewById(R.id.impactUnsupportedOpenButton);
        if (button != null) {
            button.setText(getOpenButtonText());
            button.setVisibility(shouldShowOpenButton() ? View.VISIBLE : View.GONE);
            button.setOnClickListener(v -> {
                openAtwsOrGooglePlay(getActivity());
                dismiss();
            });
        }
    }
}
