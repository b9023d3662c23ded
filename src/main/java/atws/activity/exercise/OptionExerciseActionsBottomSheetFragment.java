/*
 * Shows a bottom sheet of actions for one option-exercise position. `showSheet` opens it once per
 * fragment manager. `createContentView` reads the contract from the arguments and looks up the
 * matching position. If one is found, it registers a portfolio listener, creates the
 * `OrderActionsHelper` and builds the title and buttons. Each button hands its work to `m_actions`
 * or `RecordUtils` and then dismisses the sheet. The listener closes the sheet when the position
 * disappears, and `onDestroy` unregisters it.
 */
package atws.activity.exercise;

import atws.app.R;
import common.StringUtils;

import app.contract.SecurityType;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import atws.activity.base.ActivityCallbacks;
import atws.activity.base.BaseActivity;
import atws.activity.base.BaseFragmentLogic;
import atws.activity.contractdetails2.OrderActionsHelper;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.ui.TwsBottomSheetDialogFragment;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.RecordUtils;

import control.ControlRegistry;

import contractdetails.ContractDetailsData;

import portfolio.Position;
import portfolio.PortfolioUtils;

import uportfolio.PortfolioAdapter;
import uportfolio.PortfolioListener;
import uportfolio.UPortfolio;
import uportfolio.UPortfolioType;

import utils.Logger;

public class OptionExerciseActionsBottomSheetFragment extends TwsBottomSheetDialogFragment implements ActivityCallbacks {
    /**
     * Created in `createContentView` only after a position is found. The cancel, close and details
     * handlers, and the cancel-button check in `setupButtons`, all depend on it.
     */
    public OrderActionsHelper m_actions;
    public ViewGroup m_content;
    public ContractDetailsData contract;
    public LinearLayout m_buttonsContainer;
    /**
     * Registered on the option-exercise portfolio in `createContentView` and removed in
     * `onDestroy`. It reacts only to position removal, re-checking the portfolio instead of
     * trusting the removed id.
     */
    public final PortfolioListener portfolioListener = new PortfolioAdapter() {
        @Override
        public void onPositionRemoved(UPortfolio uPortfolio, int id) {
            ContractDetailsData contract = OptionExerciseActionsBottomSheetFragment.this.contract;
            if (contract != null) {
                // Close the sheet once the position is gone or emptied
                Position position = PortfolioUtils.findPosition(contract, UPortfolioType.OPTION_EXERCISE);
                // A position that still exists but whose id equals the string "0" is treated the
                // same as no position. `dismissAllowingStateLoss` is used so the sheet can close
                // even after the host's state has been saved.
                if (position == null || StringUtils.isEqual("0", position.getId())) {
                    dismissAllowingStateLoss();
                }
            }
        }
    };
    public Button sendButton;
    public Button closeButton;
    public Button detailsButton;
    public Button cancelButton;
    public TextView titleView;

    public static OptionExerciseActionsBottomSheetFragment newInstance(Bundle args) {
        OptionExerciseActionsBottomSheetFragment fragment = new OptionExerciseActionsBottomSheetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The tag lookup keeps a second sheet from opening while one is already shown under
     * "optionExerciseActionsBottomSheet". In that case the call does nothing, so a repeated tap
     * has no effect.
     */
    public static void showSheet(FragmentManager fm, ContractDetailsData contract) {
        Bundle args = new Bundle();
        args.putParcelable("atws.contractdetails.data", contract);
        if (fm.findFragmentByTag("optionExerciseActionsBottomSheet") == null) {
            newInstance(args).show(fm, "optionExerciseActionsBottomSheet");
        }
    }

    private BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public final Button createButton(LayoutInflater inflater, int title) {
        // Inflated with no parent, so the button takes its layout parameters from
        // `m_buttonsContainer` when it is added.
        @SuppressLint("InflateParams")
        Button button = (Button) inflater.inflate(R.layout.bottom_sheet_button, null);
        button.setText(title);
        return button;
    }

    /**
     * Needs `m_content` inflated and `m_actions` set first. Buttons are added in a fixed order:
     * send, then cancel (conditional), then close (conditional), then details. All four are
     * created and wired even when not added, so their fields are never null after this runs.
     */
    public final void setupButtons(LayoutInflater inflater, ContractDetailsData contract, Position position) {
        m_buttonsContainer = m_content.findViewById(R.id.buttons);

        int theme_color = BaseUIUtil.getThemeColor(m_content.getContext(), R.attr.colorPrimary);

        sendButton = createButton(inflater, R.string.SEND_INSTRUCTIONS);
        sendButton.setOnClickListener(view -> onSendClick(position, view));
        m_buttonsContainer.addView(sendButton);

        cancelButton = createButton(inflater, R.string.CANCEL);
        cancelButton.setOnClickListener(view -> onCancelClick(view));
        // The cancel button is shown only for an option or futures-option contract on a paper
        // account whose position description is available from `m_actions`.
        if (SecurityType.isOptionOrFop(SecurityType.fromCode(contract.getSecType()))
                && ControlRegistry.getInstance().getSessionTracker().isPaperAccount()
                && m_actions.getPositionDescription() != null) {
            m_buttonsContainer.addView(cancelButton);
        }

        closeButton = createButton(inflater, R.string.PORT_CLOSE);
        closeButton.setOnClickListener(view -> onCloseClick(view));
        // The close button appears only if `PortfolioUtils.canClose` accepts the position.
        if (PortfolioUtils.canClose(position)) {
            m_buttonsContainer.addView(closeButton);
        }

        detailsButton = createButton(inflater, R.string.DETAILS);
        detailsButton.setOnClickListener(view -> onDetailsClick(view));
        detailsButton.setTextColor(theme_color);
        m_buttonsContainer.addView(detailsButton);
    }

    public final void setupTitle(ContractDetailsData contract) {
        titleView = m_content.findViewById(R.id.title);
        titleView.setText(contract.getDescriptor().getName());
    }

    @Override
    public View findViewById(int id) {
        // Before `createContentView` runs, lookups log a stack trace and return null instead of
        // throwing.
        if (m_content != null) {
            return m_content.findViewById(id);
        } else {
            Logger.error("Can not find view by id, m_content==null on " + this, new Exception("TRACE"));
            return null;
        }
    }

    @Override
    public boolean onDialogResult(int requestCode, Dialog dialog, Bundle data) {
        return false;
    }

    @Override
    public BaseSubscription getSubscription4() {
        return BaseSubscription.DEFAULT;
    }

    /** The sheet keeps no subscription of its own. */
    public BaseSubscription.SubscriptionKey getSubscriptionKey() {
        return BaseSubscription.SubscriptionKey.DEFAULT;
    }

    @Override
    public void setChildrenVisible(boolean flag) {
    }

    @Override
    public Activity getHostActivity() {
        return BaseFragmentLogic.getResumedActivity(this);
    }

    @Override
    public Fragment getHostFragment() {
        return this;
    }

    public final void onSendClick(Position position, View view) {
        // Opens contract details for the position captured when the buttons were built, not a
        // fresh lookup.
        RecordUtils.openContractDetails(getActivity(), position, null);
        dismiss();
    }

    public final void onCancelClick(View view) {
        m_actions.openOptionsComboAtDefault();
        dismiss();
    }

    public final void onCloseClick(View view) {
        m_actions.createDefaultClosePositionOrder();
        dismiss();
    }

    public final void onDetailsClick(View view) {
        m_actions.openContract();
        dismiss();
    }

    @Override
    public void onDestroy() {
        // Runs whether or not the listener was registered. It covers the case where the sheet was
        // dismissed early for a missing position.
        UPortfolio portfolio = ControlRegistry.getInstance().getPortfolio(UPortfolioType.OPTION_EXERCISE);
        if (portfolio != null) {
            portfolio.removeListener(portfolioListener);
        }
        super.onDestroy();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_content = (ViewGroup) inflater.inflate(R.layout.option_exercise_bottom_sheet, container, false);
        // The contract comes from the arguments written by `showSheet` under
        // "atws.contractdetails.data".
        contract = ContractDetailsData.fromBundle(requireArguments());

        UPortfolioType uPortfolioType = UPortfolioType.OPTION_EXERCISE;
        Position position = PortfolioUtils.findPosition(contract, uPortfolioType);
        // With no matching position, the sheet dismisses itself at once. It still returns the
        // inflated view, but adds no listener and builds no helper, title or buttons.
        if (position == null) {
            Logger.warn("Cannot open bottom sheet since could not find position in Portfolio. Contract: " + contract);
            dismiss();
            return m_content;
        }

        // The listener is added before the helper and buttons are built, so a removal during setup
        // still closes the sheet.
        ControlRegistry.getInstance().getPortfolio(uPortfolioType).addListener(portfolioListener);
        m_actions = new OrderActionsHelper(getBaseActivity(), contract, position, uPortfolioType);

        setupTitle(contract);
        setupButtons(inflater, contract, position);

        return m_content;
    }
}
