/*
 * Shows the margin section: four values for initial and maintenance margin, each on the long and
 * the short side. Each value row reads its primary field from the record and uses the combined
 * initial or maintenance field when the primary field is not visible. Rows are built once the view
 * exists and are dropped with the root view. Each loaded record rebinds them, and the whole
 * section is hidden when the record carries no margin info. Its subscription is a
 * SectionSubscription subclass that differs only in its name.
 */
package atws.activity.contractdetails4.section;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.activity.contractdetails.ContractDetailsModel;
import atws.activity.contractdetails2.ContractDetailsMarketField;
import atws.activity.contractdetails4.ContractDetails4BaseFragment;
import atws.activity.contractdetails4.config.ContractDetails4SectionDescriptor;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.UserSettings;

import control.FieldFilter;
import control.Record;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import subscription.SectionSubscription;

public class ContractDetails4MarginSectionFragment extends ContractDetails4BaseFragment<SectionSubscription> {

    /**
     * Filled in onViewCreatedGuarded and emptied in clearRootView; a record loaded while the list
     * is empty only toggles the section's visibility.
     */
    public final List<MarginFieldRow> rows = new ArrayList<>();

    @Override
    public void onRecordLoaded(Record marketDataRec, FieldFilter ff) {
        JSONObject jsonObject = marketDataRec.getMarginInfo();
        // The whole fragment view is hidden when the record has no margin JSON, and the early
        // return leaves the rows showing their previous text.
        BaseUIUtil.setVisibleOrGone(getView(), jsonObject != null);
        if (jsonObject == null)
            return;
        
        for (MarginFieldRow row : rows) {
            row.bindRecord(marketDataRec);
        }
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131624204, container, false);
    }

    @Override
    public void clearRootView() {
        // The rows hold references to views of the old root; clearing them stops a recreated view
        // from adding a second set next to stale rows.
        rows.clear();
        super.clearRootView();
    }

    @Override
    public void onViewCreatedGuarded(View mainView, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(mainView, savedInstanceState);
        // Connects the help icon to the "android_margin_info" help key.
        UserSettings.bindHelpIcon(
                mainView.findViewById(2131430049),
                "android_margin_info",
                null,
                true
        );

        // The long and short rows share one fallback field, so when only the combined value is
        // visible, both rows show the same number.
        rows.addAll(Arrays.asList(
                new MarginFieldRow(mainView, ContractDetailsMarketField.MARGIN_INITIAL_LONG, ContractDetailsMarketField.MARGIN_INITIAL, 2131429996),
                new MarginFieldRow(mainView, ContractDetailsMarketField.MARGIN_INITIAL_SHORT, ContractDetailsMarketField.MARGIN_INITIAL, 2131431330),
                new MarginFieldRow(mainView, ContractDetailsMarketField.MARGIN_MAINTENANCE_LONG, ContractDetailsMarketField.MARGIN_MAINTENANCE, 2131429998),
                new MarginFieldRow(mainView, ContractDetailsMarketField.MARGIN_MAINTENANCE_SHORT, ContractDetailsMarketField.MARGIN_MAINTENANCE, 2131431332)
        ));
    }

    @Override
    public SectionSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, ContractDetails4SectionFragLogic logic, ContractDetailsModel mainModel, Object... params) {
        // The descriptor comes from the section logic, so the subscription and the logic describe
        // the same section.
        return new MarginSectionSubscription(subscriptionKey, logic, mainModel, logic.getSectionDescriptor());
    }

    @Override
    public String loggerName() {
        return "ContractDetails4MarginSectionFragment";
    }

    public static class MarginSectionSubscription extends SectionSubscription {

        public MarginSectionSubscription(BaseSubscription.SubscriptionKey subscriptionKey,
                                         ContractDetails4SectionFragLogic logic,
                                         ContractDetailsModel mainModel,
                                         ContractDetails4SectionDescriptor sectionDescriptor) {
            super(subscriptionKey, logic, mainModel, sectionDescriptor);
        }

        @Override
        public String subscriptionName() {
            return "ContractDetails4MarginSectionSubscription";
        }
    }

    /**
     * One displayed margin value, bound to a primary record field and a fallback record field.
     */
    public static class MarginFieldRow {

        public final TextView valueView;
        public final ContractDetailsMarketField fallbackField;
        public final ContractDetailsMarketField primaryField;

        public MarginFieldRow(View root,
                       ContractDetailsMarketField primaryField,
                       ContractDetailsMarketField fallbackField,
                       int valueViewRes) {
            this.primaryField = primaryField;
            this.fallbackField = fallbackField;
            valueView = (TextView) root.findViewById(valueViewRes);
        }

        /**
         * The row is visible when either field is visible, and the primary field wins when both
         * are. For example, if the long-side initial field is hidden but the combined initial
         * field is visible, the row shows the combined value. When both are hidden the row is
         * gone, but its text is still set from the fallback field.
         */
        public void bindRecord(Record rec) {
            boolean primaryVisible = primaryField.visibleInUI(rec);
            boolean fallbackVisible = fallbackField.visibleInUI(rec);
            BaseUIUtil.setVisibleOrGone(valueView, primaryVisible || fallbackVisible);

            String value = primaryVisible ? primaryField.recordValue(rec) : fallbackField.recordValue(rec);
            valueView.setText(value);
        }
    }
}
