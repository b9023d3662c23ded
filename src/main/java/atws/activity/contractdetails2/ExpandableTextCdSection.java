/*
 * Shows a record's description in a text view that a tap switches between one line and unlimited
 * lines. setRecord supplies the record, and updateText shows the view only when the description is
 * non-empty. bindViews, run from onContentCreated, must come before updateText or a tap, since
 * both use the views it finds.
 */
package atws.activity.contractdetails2;

import atws.app.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.shared.util.VisibilityUtil;

import app.contract.Contract;

import control.Record;

import common.StringUtils;

public abstract class ExpandableTextCdSection extends BaseCdSectionWrapper {

    public View clickableView;
    public Record record;
    public TextView textView;

    public ExpandableTextCdSection(String key, ViewGroup container, ContractDetailsHost host, Contract contract, int topContainerId, String title, boolean isCollapsed) {
        super(key, container, host, contract, topContainerId, title, isCollapsed);
    }

    @Override
    public void onContentCreated() {
        bindViews();
    }

    public final void bindViews() {
        clickableView = getView().findViewById(R.id.expandable_text_view);
        textView = (TextView) clickableView.findViewById(R.id.text);
        clickableView.setOnClickListener((View v) -> {
            onToggleExpand(v);
        });
    }

    public final void onToggleExpand(View view) {
        Record record = this.record;
        boolean hasData = StringUtils.isNotEmpty(record != null ? record.getDescriptionText() : null);
        // Exactly one max line counts as collapsed; any other value counts as expanded, so the tap
        // collapses it to one line.
        boolean collapsed = (textView.getMaxLines() == 1);
        // Without a description the tap changes nothing.
        if (hasData) {
            textView.setMaxLines(collapsed ? Integer.MAX_VALUE : 1);
        }
    }

    public void setRecord(Record record) {
        this.record = record;
    }

    public void updateText() {
        String currentText;
        // With a null record the view's visibility and text are left as they were.
        if (record != null && VisibilityUtil.showIfNotEmpty(clickableView, (currentText = record.getDescriptionText()))) {
            textView.setText(currentText);
        }
    }
}
