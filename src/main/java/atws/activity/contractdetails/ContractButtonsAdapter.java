package atws.activity.contractdetails;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.details.views.ContractSectionListener;
import app.navigation.Refreshable;

import atws.app.R;
import atws.shared.util.BaseUIUtil;

import contractdetails.ContractDetailsData;

import control.Record;

import java.util.ArrayList;
import java.util.List;

import resources.ResourceStrings;

/**
 * The trade panel of the contract details 3 page (R.id.contract_buttons in the page's layout): the
 * message line that tells why the contract can't be traded, the rows and the buy and sell buttons
 * that a subclass finds in onCreateViews. Buy and sell open the order ticket with their side; the
 * closing button (altClickListener) opens it to close; while the contract can't be traded, a tap
 * on a button or on the message opens the restricted sheet instead; the options permission button
 * (R.id.equivalency_stub) asks the page's subscription for the permissions (Refreshable.refresh).
 * The page builds the panel once it has its record and hands each record change to
 * onRecordChanged.
 */
public abstract class ContractButtonsAdapter {

    public final ContractSectionListener subscription;
    public final View.OnClickListener clickListener = this::onClick;
    public final View.OnClickListener altClickListener = this::onAltClick;
    public ViewGroup rootView;
    public TextView messageView;
    public View firstRow;
    public View secondRow;
    public View thirdRow;
    public View buyButton;
    public View sellButton;
    public View thirdButton;
    public View fourthButton;

    public ContractButtonsAdapter(ContractSectionListener subscription) {
        this.subscription = subscription;
        onCreateViews();
        addViewsToContainer();
    }

    public abstract String getName();

    /** The sheet that explains why the contract can't be traded. */
    public abstract BaseTradingRestrictedBottomSheetDialog createRestrictedDialog(CharSequence title);

    /** Finds the panel's own views in the page; a subclass finds its buttons after. */
    public void onCreateViews() {
        rootView = subscription.getActivity().findViewById(R.id.contract_buttons);
        messageView = rootView.findViewById(R.id.info_message);
        messageView.setOnClickListener(clickListener);
        firstRow = rootView.findViewById(R.id.contract_buttons_row1);
        secondRow = rootView.findViewById(R.id.contract_buttons_row2);
        thirdRow = rootView.findViewById(R.id.contract_buttons_row3);
    }

    /** Lays the panel's views out in its order. */
    public void addViewsToContainer() {
        rootView.removeAllViews();
        rootView.addView(messageView);
        rootView.addView(firstRow);
        rootView.addView(secondRow);
        rootView.addView(thirdRow);
    }

    public void onRecordChanged(Record record) {
        onUpdate();
    }

    /** Buy and sell show with their listener; the message line follows the record. */
    public void onUpdate() {
        for (View button : new View[] {buyButton, sellButton}) {
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(clickListener);
        }
        updateMessageVisibility();
    }

    /** The message line says why the record can't be traded, and hides when it can be. */
    public void updateMessageVisibility() {
        Record record = subscription.getRecord();
        boolean restricted = record == null || !subscription.canTrade() || !record.isTradingAllowed();
        messageView.setText(restricted ? ResourceStrings.getString(R.string.INSUFFICIENT_PERMISSIONS) : "");
        BaseUIUtil.setVisibleOrGone(messageView, restricted);
        updateDividerVisibility();
    }

    public void updateDividerVisibility() {
        BaseUIUtil.setVisibleOrGone(rootView.findViewById(R.id.divider_message), messageView.getVisibility() == View.VISIBLE);
    }

    public void onVisibilityChanged(boolean visible) {
        BaseUIUtil.setVisibleOrGone(rootView, visible);
    }

    public void hideButtons() {
        buyButton.setVisibility(View.GONE);
        sellButton.setVisibility(View.GONE);
    }

    public void onClear() {
        hideButtons();
        messageView.setVisibility(View.GONE);
    }

    public void onDetach() {
        messageView.setOnClickListener(null);
    }

    public boolean isGlobalTraderMode() {
        return false;
    }

    public List getButtons() {
        List buttons = new ArrayList();
        buttons.add(buyButton);
        buttons.add(sellButton);
        buttons.add(thirdButton);
        buttons.add(fourthButton);
        return buttons;
    }

    public void onClick(View v) {
        if (v.getId() == R.id.equivalency_stub && subscription instanceof Refreshable) {
            ((Refreshable) subscription).refresh();
        } else if (v == messageView || !subscription.canTrade() || !subscription.getRecord().isTradingAllowed()) {
            showRestrictedDialog();
        } else if (v == buyButton || v == sellButton) {
            openOrder(v == sellButton ? 'S' : 'B', false);
        }
    }

    /** The closing button: the ticket closes the position on the button's side. */
    public void onAltClick(View v) {
        if (!subscription.canTrade() || !subscription.getRecord().isTradingAllowed()) {
            showRestrictedDialog();
        } else {
            openOrder(v == sellButton ? 'S' : 'B', true);
        }
    }

    public void openOrder(char side, boolean isClose) {
        FragmentActivity activity = subscription.getActivity();
        activity.startActivity(ActivityNavigator.orderIntent(activity, ContractDetailsData.fromRecord(subscription.getRecord()), side, isClose, null));
    }

    public void showRestrictedDialog() {
        createRestrictedDialog(ResourceStrings.getString(R.string.INSUFFICIENT_PERMISSIONS))
                .show(subscription.getActivity().getSupportFragmentManager(), "TradingRestricted");
    }
}
