/*
 * Contract for one section of a contract details screen. An implementation fills a text holder,
 * gives a title, a section config and a subscription. By default it has no record, no action bar
 * configs and reports itself supported, and its record, selection, account and name hooks do
 * nothing. Two static helpers build an optional bottom separator row and apply the config's
 * margins.
 */
package contractdetails;

import impact.contractdetails.TextHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import atws.impact.contractdetails3.config.SectionConfig;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.RecordUtils;

import control.Record;

import utils.ValuePair;

import columns.ActionBarConfig;

import account.Account;

public interface ContractDetailsView {

    void applyLayout(TextHolder textHolder);

    default Record getRecord(){
        return null;
    }

    String getTitle();

    SectionConfig getConfig();

    default ActionBarConfig createListener(){
        return null;
    }

    default ActionBarConfig createDataListener(){
        return null;
    }

    default boolean isSupported(){
        return true;
    }

    default void onRecordChanged(Record record){

    }

    default void onRecordSelected(Record record){

    }

    default void onAccountChanged(Account account){

    }

    default void onNameChanged(String name){

    }


    /**
     * Returns null when config is null or asks for no bottom separator. Otherwise it inflates the
     * row without attaching it to the parent.
     */
    static ViewGroup createConfigView(SectionConfig config, LayoutInflater infalter, ViewGroup row) {
        if (config == null) {
            return null;
        }
        ViewGroup bottom = null;
        if (config.needBottomSeparator()) {
            bottom = (ViewGroup) infalter.inflate(2131624175, row, false);
            View separator = bottom.findViewById(2131428072);
            // Inside this branch needBottomSeparator is true, so the separator is always made
            // visible here.
            BaseUIUtil.setVisible(separator, config.needBottomSeparator());
        }
        return bottom;
    }

    static void bindConfig(View view, SectionConfig config) {
        // A null config leaves the view's margins untouched.
        if (config != null) {
            RecordUtils.applyMargins(view, config.getSideMargins(), new ValuePair(config.getTopMargin(), -1));
        }
    }

    BaseSubscription getSubscription();
}
