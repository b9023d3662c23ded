/*
 * Drives a link text view between a collapsed and an expanded label. It starts collapsed and
 * forwards each link tap to the given listener with the link view as the clicked view, and
 * setCollapsedState picks the label from a count.
 */
package app.optionchain;

import resources.ResourceStrings;

import android.view.View;
import android.widget.TextView;

import atws.shared.ui.component.LinkTextView;
import atws.shared.util.BaseUIUtil;

public class CollapsibleLinkText {
    public final LinkTextView linkTextView;
    public boolean collapsed;
    public final CharSequence collapsedText = ResourceStrings.getString(2132085939);
    public final CharSequence expandedText = BaseUIUtil.toSpannable(ResourceStrings.getString(2132085940));

    public CollapsibleLinkText(LinkTextView view, View.OnClickListener listener) {
        linkTextView = view;
        view.setText(collapsedText);
        view.setLinkAction(new Runnable() {
            @Override
            public void run() {
                listener.onClick(linkTextView);
            }
        }, true);
        collapsed = true;
    }

    /**
     * A count of zero or less collapses and any positive count expands; the text is replaced only
     * when the state changes, so counts 3 then 5 set the expanded text once.
     */
    public void setCollapsedState(int count) {
        boolean collapse = count <= 0;
        if (collapsed != collapse) {
            collapsed = collapse;
            if (collapse) {
                linkTextView.setText(collapsedText);
            } else {
                linkTextView.setText(expandedText, TextView.BufferType.SPANNABLE);
            }
        }
    }

}
