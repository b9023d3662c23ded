/*
 * Adds a warning line and a summary line to an attach-order panel and recomputes both on every
 * refresh. setSummary and setWarningHidden store their input and refresh at once.
 */
package atws.shared.activity.orders;

import app.ids.StringIds2;
import app.ids.ViewIds;

import resources.ResourceStrings;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

public class OrderWarningAttachController extends AttachController {
    public final TextView warningView;

    public final AttachOrderToggleController ruleSource;
    public final AttachOrderSwitchController[] ruleChecks;

    public final TextView summaryView;

    public String summaryText;
    public boolean warningHidden;

    public boolean showSummary;

    public OrderWarningAttachController(View rootView,
                                        Activity context,
                                        DropDownOrderField dropDownDelegate,
                                        AttachOrderToggleController source,
                                        AttachOrderSwitchController... checks) {
        super(rootView, context, dropDownDelegate);
        ruleSource = source;
        ruleChecks = checks;
        summaryView = (TextView) rootView.findViewById(ViewIds.attach_summary);
        warningView = (TextView) rootView.findViewById(ViewIds.attach_warning);
    }

    @Override
    public boolean isMultiItem(int count) {
        // Two or more items count as multiple; one or none does not.
        return count > 1;
    }

    public void setSummary(boolean show, String text) {
        showSummary = show;
        summaryText = text;
        // The text is formatted into the summary view even when show is false; only the visibility
        // computed in refresh decides whether it appears.
        summaryView.setText(ResourceStrings.formatString(StringIds2.attach_summary_format, text));
        refresh();
    }

    public void setWarningHidden(boolean hidden) {
        this.warningHidden = hidden;
        refresh();
    }

    @Override
    public void refresh() {
        super.refresh();
        // The warning needs warnings present, the source toggle expanded and every check switch
        // off. One checked switch is enough to suppress it.
        boolean toShowWarning = hasWarnings() && ruleSource.isExpanded();
        for (AttachOrderSwitchController check : ruleChecks) {
            toShowWarning = toShowWarning && !check.isSwitchChecked();
        }
        // Either hiding the warning or showing the summary removes the warning. For example,
        // showSummary true with warningHidden false shows only the summary, and warningHidden true
        // hides both lines.
        warningView.setVisibility(warningHidden || showSummary || !toShowWarning ? View.GONE : View.VISIBLE);
        summaryView.setVisibility(!showSummary || warningHidden ? View.GONE : View.VISIBLE);
    }
}
