/*
 * Shows a position's profit and loss in an expandable contract-details section, for a whole
 * position or for one partition allocation. bindHeader inflates a colored circle and a status
 * text. bindData creates a PnlSectionUpdater for the content, and onContentCreated creates a
 * PnlButtonsAdapter. bindPnl is the single path for data: it tints the circle from the P&L color,
 * sets the title, rebinds the action buttons only while expanded, and updates the value text
 * through the updater. Every expand or collapse asks the host to update partition allocations.
 */
package atws.activity.contractdetails2;

import atws.app.R;
import app.contract.Contract;
import app.contract.SecurityType;

import app.attrs.AppContext;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import atws.activity.contractdetails.ContractDetailsSectionHolder;
import atws.shared.activity.orders.OrderUtils;
import atws.shared.ui.TwsBottomSheetDialogFragment;
import atws.shared.util.BaseUIUtil;

import control.ControlRegistry;
import control.Record;

import portfolio.PnlData;
import portfolio.PortfolioUtils;
import portfolio.PositionUtils;

import columns.ActionBarConfig;
import columns.ColumnIds;

public class PnlSection extends ExpandableTextCdSection {

    /**
     * Daily, unrealized and realized P&L columns form the section state returned by createState;
     * one instance is shared by all sections.
     */
    public static final ActionBarConfig ACTION_BAR_CONFIG = new ActionBarConfig(ColumnIds.DAILY_PNL, ColumnIds.UNREALIZED_PNL, ColumnIds.REALIZED_PNL);
    public TextView titleView;
    public PnlSectionUpdater updater;
    public View backgroundView;
    public PnlButtonsAdapter buttonsAdapter;
    public PnlData currentPnl;

    /**
     * createExpanded and createCollapsed differ only in the initial expanded flag passed to the
     * constructor.
     */
    public static PnlSection createExpanded(String sectionId, ViewGroup container, ContractDetailsHost activity, Contract contract) {
        return new PnlSection(sectionId, container, activity, contract, true);
    }

    /**
     * A partition allocation's section. It starts collapsed: the screen restores the stored
     * expansion right after adding it, and expands the partition it was opened for.
     */
    public static PnlSection create(String sectionId, ViewGroup container, ContractDetailsHost activity, Contract contract) {
        return createCollapsed(sectionId, container, activity, contract);
    }

    public static PnlSection createCollapsed(String sectionId, ViewGroup container, ContractDetailsHost activity, Contract contract) {
        return new PnlSection(sectionId, container, activity, contract, false);
    }

    public PnlSection(String sectionId, ViewGroup container, ContractDetailsHost activity, Contract contract, boolean expanded) {
        // The base title is empty because the header shows the P&L title in titleView instead.
        super(sectionId, container, activity, contract, R.layout.cd_section_pnl, "", expanded);
    }

    @Override
    public ContractDetailsSubscription2 createController(ContractDetailsHost host) {
        // With no controller of its own, the section is fed only through bindPnl and
        // setAllocation.
        return null;
    }

    @Override
    public ActionBarConfig createState() {
        return ACTION_BAR_CONFIG;
    }

    @Override
    public void bindData(Object data) {
        updater = new PnlSectionUpdater(getView());
    }

    @Override
    public View bindHeader(String title) {
        View headerView = super.bindHeader(title);
        ViewGroup container = (ViewGroup) headerView.findViewById(R.id.detailsContainer);
        LayoutInflater.from(headerView.getContext()).inflate(R.layout.cd_section_pnl_values, container);
        backgroundView = headerView.findViewById(R.id.circle_background);
        // The circle is made visible here, and bindPnl later tints its background.
        backgroundView.setVisibility(View.VISIBLE);
        titleView = (TextView) headerView.findViewById(R.id.status_text);
        return headerView;
    }

    @Override
    public void setExpandedState(boolean expanded) {
        super.setExpandedState(expanded);
        // The host is told of every expand or collapse so it can refresh the partition allocation
        // sections.
        getHost().updatePartitionAllocations();
    }

    @Override
    public void onContentCreated() {
        super.onContentCreated();
        // The buttons adapter exists only after content creation, and bindPnl uses it only while
        // the section is expanded.
        buttonsAdapter = new PnlButtonsAdapter(getView(), getHost());
    }

    /** The partition this section shows (null for the whole position's section). */
    public portfolio.PartitionAllocation allocation;

    /** A partition's section: it keeps the allocation and shows the record's P&L. */
    public void setAllocation(Record rec, portfolio.PartitionAllocation allocation) {
        this.allocation = allocation;
        // PnlData.of derives the P&L from the record itself, so a partition section shows that
        // record's figures.
        bindPnl(rec, PnlData.of(rec));
    }

    /**
     * Bind Profit n Loss computation result.
     */
    public void bindPnl(Record rec, PnlData pd) {
        setRecord(rec);

        String color = pd.getColor();
        // A null color leaves the previous tint in place. Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse. SRC_ATOP paints the color only
        // over the drawable's own pixels, so the circle keeps its shape.
        if (color != null) {
            Drawable backgroundDrawable = backgroundView.getBackground();
            if (backgroundDrawable != null) {
                backgroundDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP));
            }
        }

        titleView.setText(pd.getTitle());
        updateText();

        int colorCode = BaseUIUtil.getColorCodeForRecord(rec, rec.getChangeDirection(), false);
        // When collapsed, the buttons are not rebound, so currentPnl keeps the value from the last
        // update made while expanded.
        if (isExpanded()) {
            buttonsAdapter.updateButtons(rec, pd, colorCode);
        }

        // updater exists only after bindData; before then, only the header and title are
        // refreshed.
        if (updater != null) {
            updater.updateFromPnl(rec, pd, colorCode);
        }
    }

    /**
     * Holds five action buttons that are created once, and decides on each update which of them
     * occupy the numbered slots of the base adapter. The click and sheet handlers read currentPnl,
     * which only updateButtons assigns.
     */
    public class PnlButtonsAdapter extends ContractDetailsSectionHolder {

        public final Button orderButton;
        public final Button rollButton;
        public final Button exerciseButton;
        public final Button deliveryButton;
        public final Button exchangePositionButton;

        public PnlButtonsAdapter(View view, final ContractDetailsHost host) {
            super(view, host);

            // Inflated with a null parent, so the layout_* attributes of the XML root are not
            // applied until the button is placed in a container.
            orderButton = (Button) host.getLayoutInflater().inflate(R.layout.v3_cd_action_button, null);
            orderButton.setText(R.string.PLACE_ORDER);
            orderButton.setOnClickListener(v -> onOrderClick(host, v));

            rollButton = (Button) host.getLayoutInflater().inflate(R.layout.v3_cd_action_button, null);
            rollButton.setText(R.string.ROLL_POSITION);
            rollButton.setOnClickListener(v -> onActionButtonClick(v));

            exerciseButton = (Button) host.getLayoutInflater().inflate(R.layout.v3_cd_action_button, null);
            exerciseButton.setText(R.string.EXERCISE_FUTURE_OPTION);
            exerciseButton.setOnClickListener(v -> onExerciseClick(v));

            deliveryButton = (Button) host.getLayoutInflater().inflate(R.layout.v3_cd_action_button, null);
            deliveryButton.setText(R.string.CLAIM_DELIVERY);
            deliveryButton.setOnClickListener(v -> onDeliveryClick(v));

            exchangePositionButton = (Button) host.getLayoutInflater().inflate(R.layout.v3_cd_action_button, null);
            exchangePositionButton.setText(R.string.EXCHANGE_POSITION);
            exchangePositionButton.setOnClickListener(v -> onExchangePositionClick(v));
        }

        @Override
        public TwsBottomSheetDialogFragment createPnLSheet(String title, String imageUrl) {
            // Reads currentPnl, so updateButtons must have run at least once before the sheet is
            // created.
            return PnLComputationBottomSheetFragment.newInstance(title, imageUrl, currentPnl.getPnlItems());
        }

        public final void onActionButtonClick(View view) {
            PnlSection.this.getHost().rollPosition2();
        }

        @Override
        public void onActionRequested() {
            PnlSection.this.getHost().showMessage(currentPnl.getDescription());
        }

        public final void onOrderClick(ContractDetailsHost host, View view) {
            // Passes the last bound P&L to the host's order dialog.
            host.showOrderDialog('B', true, currentPnl);
        }

        public final void onExerciseClick(View view) {
            PnlSection.this.getHost().exerciseOption2();
        }

        public final void onDeliveryClick(View view) {
            PnlSection.this.getHost().openDeliveryIntent();
        }

        public final void onExchangePositionClick(View view) {
            PnlSection.this.getHost().onExchangePosition2();
        }

        /**
         * Prepare or re-bind action buttons to relevant state.
         */
        public void updateButtons(Record rec, PnlData pd, int colorCode) {
            currentPnl = pd;

            SecurityType type = SecurityType.fromCode(rec.getSecType());
            // Bond records get the bond-specific P&L text; every other type gets the general text.
            String pnlText = SecurityType.isBond(type) ? pd.getBondPnlText() : pd.getPnlText();
            String account = pd.getAccount();
            String contractSymbol = pd.getContractSymbol();
            String conid = pd.getConid();
            String expiry = pd.getExpiry();
            String optionRight = pd.getOptionRight();

            // When the P&L link is disabled, an empty link is bound instead of the data's link.
            String link = AppContext.getInstance().isPnlLinkEnabled() ? pd.getLink() : "";

            bindAll(rec, colorCode, pnlText, account, contractSymbol, link, conid, expiry, optionRight);

            boolean showOrder = pd.isOrderAllowed() && OrderUtils.isTaxOptimizerAvailable(rec);
            // The slot number sets the button's position. Passing null clears the slot, so a
            // button hidden by one update is removed rather than left in place.
            getAdapter().setButton(4, showOrder ? orderButton : null);

            boolean showRoll = SecurityType.isOptionOrFop(type) && ControlRegistry.getInstance().getSessionTracker().allowsRollPosition();
            getAdapter().setButton(2, showRoll ? rollButton : null);

            boolean showExercise = PositionUtils.canExerciseOrLapse(rec);
            getAdapter().setButton(3, showExercise ? exerciseButton : null);

            // Delivery also requires the order condition, so the delivery button never appears
            // without the order button.
            boolean showDelivery = showOrder && PositionUtils.isSecondaryActionAvailable(rec);
            getAdapter().setButton(5, showDelivery ? deliveryButton : null);

            boolean showSetup = PnlSection.this.isRecordEligible(rec);
            // actionButton comes from the base holder and is offered only when the section accepts
            // the record.
            getAdapter().setButton(6, showSetup ? actionButton : null);

            boolean showExchangePosition = PortfolioUtils.isMutualFundExchangeAvailable(rec);
            getAdapter().setButton(9, showExchangePosition ? exchangePositionButton : null);
        }

        /**
         * Apply text color depending on value.
         */
        @Override
        public void bindValue(String value, boolean forceBind) {
            super.bindValue(value, forceBind);

            // The order and roll buttons take the same text color that getValueColor assigns to
            // the bound value.
            int textColor = getValueColor(value);
            orderButton.setTextColor(textColor);
            rollButton.setTextColor(textColor);
        }
    }
}
