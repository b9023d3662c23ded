/*
 * Turns a row holder into a collapsible section of the contract details screen. The chevron and
 * the right part toggle the details container, a two-column grid shows items through a
 * SectionGridAdapter, and an inflated action button calls the subclass's onActionRequested. When
 * PnL details are enabled, tapping the ask, last or delta cell opens a PnL computation sheet for
 * the bound record's conid. bindAll stores the record, binds the inherited cells, shows the
 * portfolio row only when there is a value, sets stale typefaces and requests a crypto
 * clarification when needed.
 */
package atws.activity.contractdetails;

import common.StringUtils;

import app.contract.SecurityType;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import atws.activity.contractdetails2.ClickGuardListener;
import atws.activity.contractdetails2.ContractDetailsHost;
import atws.activity.contractdetails2.PnLComputationBottomSheetFragment;
import atws.app.R;
import atws.shared.crypto.ContractClarificationUILogic;
import atws.shared.ui.TwsBottomSheetDialogFragment;
import atws.shared.ui.component.Chevron;
import atws.shared.ui.component.ChevronView;

import control.Record;
import control.ControlRegistry;

import crypto.ContractClarificationOrigin;

import portfolio.PortfolioData;
import portfolio.PortfolioEntry;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.ValueUtils;

public abstract class ContractDetailsSectionHolder extends ContractDetailsRowHolder {
    public final SectionGridAdapter adapter;
    public final ChevronView chevron;
    public final Button actionButton;
    public final View container;
    public final View portfolioRow;
    public boolean expanded;
    public RecyclerView recyclerView;
    public final ContractDetailsHost activity;
    public final ContractClarificationUILogic clarificationLogic;

    public ContractDetailsSectionHolder(View view, ContractDetailsHost activity) {
        super(view);
        // Sections start expanded, so the first toggle collapses them.
        expanded = true;
        container = view;
        this.activity = activity;
        chevron = (ChevronView) view.findViewById(R.id.section_detail_chevron);
        portfolioRow = view.findViewById(R.id.section_portfolio_data_container);
        if (ControlRegistry.getInstance().getSessionTracker().isPnlDetailsEnabled()) {
            // The ask, last and optional delta cells share one listener, and onCellClick tells
            // them apart by view id.
            final View.OnClickListener listener = this::onCellClick;
            getAskCell().makeClickable();
            getLastCell().makeClickable();
            getAskCell().getContainer().setOnClickListener(listener);
            getLastCell().getContainer().setOnClickListener(listener);
            if (getDeltaCell() != null) {
                getDeltaCell().makeClickable();
                getDeltaCell().getContainer().setOnClickListener(listener);
            }
        }

        if (chevron != null) {
            // The toggle is registered only when a chevron exists, so the listener can use chevron
            // without a null check.
            chevron.setOnClickListener(m_toggleListener);
            View detailView = view.findViewById(R.id.section_right_part);
            if (detailView != null) {
                detailView.setOnClickListener(m_toggleListener);
            }
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.table_grid);
        // The grid view must be in the layout; it is laid out in two columns.
        recyclerView.setLayoutManager(new GridLayoutManager(view.getContext(), 2));
        adapter = new SectionGridAdapter();
        recyclerView.setAdapter(adapter);

        // The button is inflated without a parent and not added to the view here; its clicks pass
        // through ClickGuardListener to onActionRequested.
        actionButton = (Button) activity.getLayoutInflater().inflate(R.layout.action_button, null);
        actionButton.setText(R.string.BUY_SELL_ORDER);
        actionButton.setOnClickListener(new ClickGuardListener(this::onActionButtonClick));
        clarificationLogic = new ContractClarificationUILogic(view, -1);
    }

    private void onActionButtonClick(View v) {
        onActionRequested();
    }

    public final void onCellClick(View v) {
        String side;
        int id = v.getId();
        // Ask maps to "A", last to "U" and delta to "D"; any other view id throws
        // IllegalArgumentException.
        if (id == R.id.ask) {
            side = "A";
        } else if (id == R.id.last) {
            side = "U";
        } else if (id == R.id.delta) {
            side = "D";
        } else {
            throw new IllegalArgumentException("No field id exist to this view.");
        }
        // No sheet opens before a record is bound, since record is set only through setRecord.
        if (record != null) {
            createPnLSheet(side, record.getConid())
                    .show(activity.getSupportFragmentManager(), "");
        }
    }

    public TwsBottomSheetDialogFragment createPnLSheet(String field, String conid) {
        // The third argument is null here; a subclass can override this method to build another
        // sheet.
        return PnLComputationBottomSheetFragment.newInstance(field, conid, null);
    }

    public abstract void onActionRequested();

    public final View.OnClickListener m_toggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The details container is looked up on each click. If it is absent, nothing changes,
            // not even expanded.
            View detailsView = container.findViewById(R.id.section_details_container);
            if (detailsView != null) {
                // Collapsing hides the details and points the chevron down; expanding shows them
                // and points it up.
                if (expanded) {
                    expanded = false;
                    detailsView.setVisibility(View.GONE);
                    chevron.setDirection(Chevron.Direction.DOWN);
                } else {
                    expanded = true;
                    detailsView.setVisibility(View.VISIBLE);
                    chevron.setDirection(Chevron.Direction.UP);
                }
            }
        }
    };

    @Override
    public void bindAll(Record r, int changeType, String value, String ask, String title, String delta, String last, String bid, String detail) {
        // The record is stored first, because the inherited bindValue reads it for the commission
        // details.
        setRecord(r);
        super.bindAll(r, changeType, value, ask, title, delta, last, bid, detail);
        if (portfolioRow != null) {
            // The portfolio row is shown only when the bound value has a value.
            if (!ValueUtils.hasValue(value)) {
                portfolioRow.setVisibility(View.GONE);
            } else {
                portfolioRow.setVisibility(View.VISIBLE);
            }
        }
        // Stale rows get style 2 on every cell present, other rows style 0; the detail and delta cells may be absent.
        int style = r.isStale() ? 2 : 0;
        getTitleCell().setTypefaceStyle(style);
        getLastCell().setTypefaceStyle(style);
        getBidCell().setTypefaceStyle(style);
        if (getDetailView() != null) {
            getDetailView().setTypefaceStyle(style);
        }
        if (getDeltaCell() != null) {
            getDeltaCell().setTypefaceStyle(style);
        }

        String conid = r.getClarificationConid();
        // Only crypto asset classes with a non-empty clarification conid request a clarification,
        // with POSITION as the origin.
        if (StringUtils.isNotEmpty(conid) && SecurityType.isCrypto(r.getAssetClass())) {
            clarificationLogic.requestClarification(conid, ContractClarificationOrigin.POSITION);
        }
    }

    /** The text colour of a signed value (gain, loss or neutral). */
    public int getValueColor(String value) {
        return BaseUIUtil.getValueColor(value, container.getContext());
    }

    /** The section's action button is offered unless the contract's actions are disabled. */
    public void updateButtons(String secType, boolean isDisabled) {
        if (actionButton != null) {
            actionButton.setEnabled(!isDisabled);
        }
    }

    /** The colour of a tradable contract's buttons: the theme's accent. */
    public int getAccentColor(String secType) {
        return BaseUIUtil.getColorFromAttr(container.getContext(), R.attr.atws_accent);
    }

    public SectionGridAdapter getAdapter() {
        return adapter;
    }

    public static String resolveFieldValue(Record r, String type) {
        String displayValue = null;
        // With a type, the value comes from that portfolio entry: its formatted value, or its raw
        // value when the formatted one is empty. With no portfolio data or no entry the result is
        // null, and an empty or null type gives the record's display value.
        if (StringUtils.isNotEmpty(type)) {
            PortfolioData portfolio = r.getPortfolioData();
            if (portfolio != null) {
                PortfolioEntry entry = portfolio.getEntry(type);
                if (entry != null) {
                    displayValue = entry.getFormattedValue();
                    if (StringUtils.isEmpty(displayValue)) {
                        displayValue = entry.getValue();
                    }
                }
            }
        } else {
            displayValue = r.getDisplayValue();
        }
        return displayValue;
    }

    public void clearClarification() {
        clarificationLogic.flushPending();
    }
}
