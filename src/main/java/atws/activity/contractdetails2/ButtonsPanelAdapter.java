/*
 * Adapts the contract-details bottom button panel. findViews locates a progress container and two
 * trade buttons and wires them to the shared click listener. addButtonViews inserts the buttons in
 * an order chosen by a persistent setting, and addOptionalView puts the progress container first.
 * adjustLayout and refreshState hide the progress container and give the message view a taller
 * three-line layout when the listener reports no market types or no permissions. Record updates
 * show the first button when the record can trade, and the second only when it can also sell.
 */
package atws.activity.contractdetails2;

import atws.app.R;
import resources.ResourceStrings;

import android.view.View;

import atws.activity.contractdetails.BaseButtonsPanelAdapter;
import atws.activity.contractdetails.BaseTradingRestrictedBottomSheetDialog;
import atws.activity.contractdetails.TradingRestrictedBottomSheetDialog;
import atws.shared.persistent.PersistentSettings;
import atws.shared.util.BaseUIUtil;

import control.Record;

import java.util.List;

public class ButtonsPanelAdapter extends BaseButtonsPanelAdapter {

    public View optionalView;
    public View buttonOne;
    public View buttonTwo;

    public ButtonsPanelAdapter(ContractDetailsSectionListener panel) {
        super(panel);
    }

    @Override
    public void addButtonViews() {
        // With the sell-buy setting on, the second button is added before the first, which swaps
        // their order on screen.
        if (PersistentSettings.instance.isTradeButtonSellBuy()) {
            panelLayout.addView(buttonTwo);
            panelLayout.addView(buttonOne);
        } else {
            panelLayout.addView(buttonOne);
            panelLayout.addView(buttonTwo);
        }
    }

    @Override
    public List getViews() {
        List tmp = super.getViews();
        tmp.add(optionalView);
        return tmp;
    }

    @Override
    public void adjustLayout() {
        final boolean noMarketTypes = ((ContractDetailsSectionListener) listener).hasNoMarketTypes();
        final boolean noPermissions = ((ContractDetailsSectionListener) listener).hasNoPermissions();

        // Missing market types or missing permissions each trigger this branch: the message view
        // gets the maximum height and up to three lines, instead of the normal height and two
        // lines.
        if (noMarketTypes || noPermissions) {
            if (optionalView != null) {
                optionalView.setVisibility(View.GONE);
            }
            messageView.getLayoutParams().height = ResourceStrings.getDimension(R.dimen.CD_BUTTON_PANEL_LAYOUT_MAX_HEIGHT);
            messageView.setMaxLines(3);
        } else {
            if (optionalView != null) {
                optionalView.setOnClickListener(clickListener);
            }
            messageView.getLayoutParams().height = ResourceStrings.getDimension(R.dimen.CD_BUTTON_PANEL_LAYOUT_HEIGHT);
            messageView.setMaxLines(2);
        }
    }

    @Override
    public void setSecondaryVisibility(boolean visible) {
        // The first button is hidden in every case; visible only decides whether the second button
        // keeps its current visibility or is hidden too.
        buttonOne.setVisibility(View.GONE);
        if (!visible) {
            buttonTwo.setVisibility(View.GONE);
        }
    }

    @Override
    public void findViews() {
        super.findViews();

        // The progress container may be missing from the layout, which is why adjustLayout and
        // refreshState check it for null.
        optionalView = panelLayout.findViewById(R.id.progressBarLayout);

        buttonOne = panelLayout.findViewById(R.id.button1);
        buttonTwo = panelLayout.findViewById(R.id.button2);
        buttonOne.setOnClickListener(clickListener);
        buttonTwo.setOnClickListener(clickListener);
    }

    @Override
    public String getAdapterName() {
        return "ButtonsPanelAdapter";
    }

    @Override
    public void addOptionalView() {
        super.addOptionalView();
        // Index 0 places the progress container ahead of every view already in the panel.
        panelLayout.addView(optionalView, 0);
    }

    @Override
    public void refreshState() {
        super.refreshState();

        // Nothing changes until the listener reports it is initialized. Then the progress
        // container is hidden unless progress is shown and both market types and permissions
        // exist, and the status subscription is updated.
        if (((ContractDetailsSectionListener) listener).isInitialized()) {
            if (optionalView != null) {
                if (((ContractDetailsSectionListener) listener).isProgressShown()) {
                    boolean noMarketTypes = ((ContractDetailsSectionListener) listener).hasNoMarketTypes();
                    boolean noPermissions = ((ContractDetailsSectionListener) listener).hasNoPermissions();
                    if (noMarketTypes || noPermissions) {
                        optionalView.setVisibility(View.GONE);
                    } else {
                        optionalView.setOnClickListener(clickListener);
                    }
                } else {
                    optionalView.setVisibility(View.GONE);
                }
            }
            updateStatusSubscription();
        }
    }

    @Override
    public BaseTradingRestrictedBottomSheetDialog createDialog(CharSequence msg) {
        return TradingRestrictedBottomSheetDialog.newInstance(msg);
    }

    @Override
    public void updateVisibility(Record rec) {
        BaseUIUtil.setVisibleOrGone(buttonOne, (rec.canTrade()));
        // Example: a record that can trade but cannot sell shows the first button and hides the
        // second.
        BaseUIUtil.setVisibleOrGone(buttonTwo, (rec.canTrade()) && rec.canSell());
    }
}
