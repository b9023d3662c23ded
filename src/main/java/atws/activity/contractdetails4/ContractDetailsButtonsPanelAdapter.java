/*
 * Extends the shared buttons panel with two icons and two buttons, which go through the same view
 * lookup, layout order, click listener and visibility updates as the base buttons. Which buttons
 * are visible depends on the record's order restrictions and on option mode. The right icon shows
 * only when the contract has options, and then asks a ContractDetailsActivity4 host to schedule
 * its alerts tooltip anchored on that icon.
 */
package atws.activity.contractdetails4;

import atws.app.R;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import atws.activity.contractdetails.BaseTradingRestrictedBottomSheetDialog;
import atws.activity.contractdetails2.ButtonsPanelAdapter;
import atws.activity.contractdetails.TradingRestrictedBottomSheetDialog;
import atws.activity.contractdetails2.ContractDetailsSectionListener;
import atws.shared.activity.orders.OrderUtils;
import atws.shared.persistent.PersistentSettings;
import atws.shared.util.BaseUIUtil;

import control.Record;

import java.util.List;

public class ContractDetailsButtonsPanelAdapter extends ButtonsPanelAdapter {

    public ImageView leftIcon;
    public ImageView rightIcon;
    public Button leftButton;
    public Button rightButton;

    public ContractDetailsButtonsPanelAdapter(ContractDetailsSectionListener listener) {
        super(listener);
    }

    @Override
    public String getAdapterName() {
        return "ButtonsPanelAdapter4";
    }

    @Override
    public void setupPanelScrolling() {
        // empty
    }

    @Override
    public void findViews() {
        super.findViews();
        // The lookups depend on panelLayout, which is set up by super.findViews.
        leftIcon = panelLayout.findViewById(R.id.left_icon);
        rightIcon = panelLayout.findViewById(R.id.right_icon);

        leftButton = panelLayout.findViewById(R.id.left_button);
        rightButton = panelLayout.findViewById(R.id.right_button);
    }

    @Override
    public void updateVisibility(Record r) {
        super.updateVisibility(r);
        // The left button shows exactly when isFeatureDisabledForOrder returns true; the right one
        // also needs isSecondaryActionAllowed.
        BaseUIUtil.setVisibleOrGone(leftButton, OrderUtils.isFeatureDisabledForOrder(r));
        BaseUIUtil.setVisibleOrGone(rightButton, OrderUtils.isFeatureDisabledForOrder(r) && r.isSecondaryActionAllowed());
    }

    @Override
    public List getViews() {
        // The base list is extended in place with the two icons.
        List res = super.getViews();
        res.add(leftIcon);
        res.add(rightIcon);
        return res;
    }

    @Override
    public void addButtonViews() {
        // The reverse setting flips each pair, but the extra buttons always come after the base
        // ones, e.g. reversed gives buttonTwo, buttonOne, rightButton, leftButton.
        if (PersistentSettings.instance.reverseButtonsOrder()) {
            panelLayout.addView(buttonTwo);
            panelLayout.addView(buttonOne);
            panelLayout.addView(rightButton);
            panelLayout.addView(leftButton);
        } else {
            panelLayout.addView(buttonOne);
            panelLayout.addView(buttonTwo);
            panelLayout.addView(leftButton);
            panelLayout.addView(rightButton);
        }
    }

    @Override
    public void addIcons() {
        // The two icons are placed before those added by the base class.
        panelLayout.addView(leftIcon);
        panelLayout.addView(rightIcon);
        super.addIcons();
    }

    @Override
    public BaseTradingRestrictedBottomSheetDialog createDialog(CharSequence title) {
        return TradingRestrictedBottomSheetDialog.newInstance(title);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        leftIcon.setOnClickListener(clickListener);
        rightIcon.setOnClickListener(clickListener);
        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        // Icons and panel visibility are applied here only when the listener reports the panel
        // ready.
        if (((ContractDetailsSectionListener) listener).isPanelReady()) {
            updateIcons();
            BaseUIUtil.setVisibleOrGone(panelLayout, !((ContractDetailsSectionListener) listener).isPanelHidden());
        }
    }

    @Override
    public void applyOptionMode(boolean isOption) {
        super.applyOptionMode(isOption);
        // The left button is always hidden here; the right one keeps its state for options and is
        // hidden otherwise.
        leftButton.setVisibility(View.GONE);
        if (!isOption) {
            rightButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateIcons() {
        super.updateIcons();
        boolean optionsEnabled = ((ContractDetailsSectionListener) listener).getContractDetails().hasOptions();
        FragmentActivity act = ((ContractDetailsSectionListener) listener).getActivity();
        // The right icon's visibility follows whether the contract has options.
        BaseUIUtil.setVisibleOrGone(rightIcon, optionsEnabled);
        // Tooltip scheduling happens only in ContractDetailsActivity4, whose scheduleTooltip
        // allows it once.
        if (act instanceof ContractDetailsActivity4 && optionsEnabled) {
            ((ContractDetailsActivity4) act).scheduleTooltip(rightIcon);
        }
    }
}
