package atws.activity.contractdetails;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import control.Record;

/**
 * What the sections of the contract details screens ask of the screen that shows them.
 */
public final class ContractDetailsSections {

    private ContractDetailsSections() {
    }

    /** A section's view of its screen: the screen and the contract's record. */
    public interface SectionListener {
        FragmentActivity getActivity();

        Record getRecord();

        /** The record the section trades (a leg's underlying for a combination); the record itself by default. */
        default Record getPrimaryRecord() {
            return getRecord();
        }

        default boolean canTrade() {
            Record record = getRecord();
            return record != null && record.canTrade();
        }

        /** The section's buttons can be pressed now. */
        default boolean isSelectionEnabled() {
            return true;
        }
    }

    /** The legacy screen's part: its buttons, chart and share panel. */
    public interface SectionCallbacks extends SectionListener {
        boolean hasPosition();

        void onButtonClick(int buttonId);

        boolean isChartAvailable();

        boolean isChartVisible();

        View getSharePanel();

        boolean isTradingEnabled();
    }
}
