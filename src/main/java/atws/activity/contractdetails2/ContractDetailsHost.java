package atws.activity.contractdetails2;

import android.app.Activity;
import android.view.LayoutInflater;

import androidx.fragment.app.FragmentManager;

import atws.shared.activity.base.FragmentStateMask;

import control.Record;

import portfolio.OrderParams;
import portfolio.PartitionAllocation;

/**
 * Host of contract details sections. It supplies the record, the subscription and the order,
 * exercise, roll and message actions.
 */
public interface ContractDetailsHost {
    void exerciseOption2();

    void rollPosition2();

    void onExchangePosition2();

    void showOrderDialog(char side, boolean closing, OrderParams intentSource);

    /** An order ticket on the side 'B' or 'S'; from the chart's settings, for a partition's allocation (or none). */
    void openOrderEntry(char buySellChar, boolean chartSettings, PartitionAllocation partData);

    void showMessage(String message);

    void openComboLegsQuotes();

    void openDeliveryIntent();

    Record getRecord();

    void updatePartitionAllocations();

    /** The screen's actions (its menu), from the view that asked (or none). */
    void showActions(android.view.View anchor);

    /** The contract's working orders are offered for cancelling. */
    void cancelOrders();

    /** Tells which exchange is the contract's primary listing. */
    void showExchangeDetails();

    /** The web view of the screen's web app section with the id (null when it has none). */
    app.performance.PerformanceDetailsWebViewWrapper webViewWrapper(String sectionId);

    CharSequence getTitle();

    SectionWrapperListener getSectionListener();

    boolean isSameActivity();

    FragmentManager getSupportFragmentManager();

    Activity getActivity3();

    ContractDetailsSubscription getSubscription();

    LayoutInflater getLayoutInflater();

    /** The screen itself (its orders model, its table). */
    ContractDetailsActivity2 getActivity();

    /** Where the screen is in its life (whether it shows now). */
    FragmentStateMask getDisplayState();
}
