/*
 * A drop-down for an order's decision maker, fed by the DecisionMakerRegistry singleton rather
 * than by the list given at construction. applyValue looks up a String key from the order. Without
 * one it uses the registry's selected entry, or the registry's empty entry when the selected entry
 * is empty, and leaves the value alone when the registry has no decision makers. The field is
 * visible only while the registry holds decision makers, and its adapter draws DECISION_MAKER rows
 * as clickable headers.
 */
package atws.shared.activity.orders;

import app.ids.LayoutIds2;
import app.ids.StringIds2;
import app.ids.ViewIds;

import resources.ResourceStrings;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import orders.DecisionMakerRegistry;
import orders.Order;
import utils.Logger;

/**
 * Handles Decision Maker field in order entry
 */
public abstract class DecisionMakerController extends DropDownOrderField {

    /**
     * A shared constant entry whose name is the decisionMakerNone resource string, resolved once
     * when the class loads.
     */
    public static final DecisionMakerRegistry.DecisionMaker DECISION_MAKER = new DecisionMakerRegistry.DecisionMaker("", ResourceStrings.getString(StringIds2.decisionMakerNone));

    public DecisionMakerController(OrderParamHost host, View rootView, OrderEntryFieldBase2.ValueChangeListener valueChangeListener) {
        super(host, new ArrayList<>(), rootView, ViewIds.decisionMakerContainer, ViewIds.decisionMakerLabel, ViewIds.decisionMakerValue, valueChangeListener);
    }

    /**
     * An entry for which isEmptyEntry is true can never be picked, whatever the base rules say.
     */
    public boolean isSelectableValue(DecisionMakerRegistry.DecisionMaker item) {
        return !DecisionMakerRegistry.DecisionMaker.isEmptyEntry(item) && super.isSelectable(item);
    }

    @Override
    public void applyValue(Object value) {
        // The order supplies either a registry key as a String or some other value, which sends
        // the code to the registry's current selection.
        Object entryValue = ((Order) value).getDecisionMaker();
        if (entryValue instanceof String) {
            setValue(findValue((String) entryValue));
        } else {
            DecisionMakerRegistry registry = DecisionMakerRegistry.instance;
            List<DecisionMakerRegistry.DecisionMaker> dmSourceList = registry.getDecisionMakers();
            DecisionMakerRegistry.DecisionMaker selectedDecisionMaker = registry.getSelected();
            if (!dmSourceList.isEmpty()) {
                if (DecisionMakerRegistry.DecisionMaker.isEmptyEntry(selectedDecisionMaker)) {
                    setValue(DecisionMakerRegistry.emptyEntry);
                } else {
                    setValue(selectedDecisionMaker);
                }
            }
        }
    }

    @Override
    public String toText(Object object) {
        return toDisplayString((DecisionMakerRegistry.DecisionMaker) object);
    }

    @Override
    public OrderTypeDropDownPresenter.DropDownAdapter createAdapter(Activity activity, List items, OrderTypeDropDownPresenter presenter) {
        return new DecisionMakerAdapter(activity, LayoutIds2.decisionMakerDropDownItem, items, presenter);
    }

    @Override
    public void refresh() {
        super.refresh();
        setVisible(!Logger.isNullOrEmpty(DecisionMakerRegistry.instance.getDecisionMakers()));
    }

    @Override
    public boolean isSelectable(Object item) {
        return isSelectableValue((DecisionMakerRegistry.DecisionMaker) item);
    }

    /**
     * Always returns the registry's empty entry, whatever the text.
     */
    @Override
    public DecisionMakerRegistry.DecisionMaker resolveItem(String itemString) {
        return DecisionMakerRegistry.emptyEntry;
    }

    @Override
    public DecisionMakerRegistry.DecisionMaker findValue(String key) {
        return DecisionMakerRegistry.instance.findDecisionMaker(key);
    }

    /**
     * A null entry shows as null.
     */
    public String toDisplayString(DecisionMakerRegistry.DecisionMaker item) {
        return item != null ? item.getName() : null;
    }

    public static class DecisionMakerAdapter extends OrderTypeDropDownPresenter.DropDownAdapter {

        public DecisionMakerAdapter(Context context, int textViewResourceId, List<DecisionMakerRegistry.DecisionMaker> objects, OrderTypeDropDownPresenter presenter) {
            super(context, textViewResourceId, objects, presenter);
        }

        @Override
        public String getRowText(int position) {
            // Header rows show the row type's display string instead of an item's text.
            if (getItemViewType(position) == DropDownRowType.DECISION_MAKER.id()) {
                return DropDownRowType.DECISION_MAKER.displayString();
            }
            return super.getRowText(position);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == DropDownRowType.DECISION_MAKER.id()) {
                // A recycled view is reused; otherwise the header layout is inflated without a
                // parent.
                if (convertView == null) {
                    convertView = getInflater().inflate(LayoutIds2.decisionMakerDropDownHeader, null);
                }
                TextView firstHeader = (TextView) convertView.findViewById(ViewIds.decisionMakerHeader);
                firstHeader.setText(getRowText(position));
                // The click listener is set again on every bind, so a recycled header always calls
                // the current presenter's notifyShown.
                firstHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getPresenter().notifyShown();
                    }
                });
                return convertView;
            }
            return super.getView(position, convertView, parent);
        }
    }
}
