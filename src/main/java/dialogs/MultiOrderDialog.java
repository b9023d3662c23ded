package dialogs;

import android.app.Activity;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.util.List;

/**
 * An order message about several orders: one line a symbol, each with its label and, under it,
 * its secondary label; the message's links in the link line.
 */
public class MultiOrderDialog extends OrderDialog {

    public MultiOrderDialog(Activity activity, int flags, List symbols, boolean cancelable, boolean displayView, int labelStyle,
                            List labels, List links, List secondaryLabels, List rawSymbols, Long timeoutMs,
                            String confirmText, String cancelText, String helpUrl) {
        super(activity, DialogBuilderFactory.create().withFlags(flags)
                .withCancelable(cancelable)
                .withDisplayView(displayView)
                .withLabelLayout(labelStyle)
                .withRawSymbols(rawSymbols)
                .withTimeout(timeoutMs)
                .withExpanded(true)
                .withConfirmText(confirmText)
                .withCancelText(cancelText)
                .withHelpUrl(helpUrl)
                .withLinks(links));
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (int i = 0; i < symbols.size(); i++) {
            if (i > 0) {
                text.append("\n\n");
            }
            text.append(OrderTextParser.stripTransmitMark(String.valueOf(symbols.get(i))));
            Object label = i < labels.size() ? labels.get(i) : null;
            if (label != null && !TextUtils.isEmpty(label.toString())) {
                text.append('\n').append(Html.fromHtml(label.toString(), Html.FROM_HTML_MODE_LEGACY));
            }
            Object secondary = displayView && secondaryLabels != null && i < secondaryLabels.size() ? secondaryLabels.get(i) : null;
            if (secondary != null && !TextUtils.isEmpty(secondary.toString())) {
                text.append('\n').append(secondary.toString());
            }
        }
        setLabel(text);
        if (links != null && !links.isEmpty()) {
            StringBuilder html = new StringBuilder();
            for (Object link : links) {
                if (html.length() > 0) {
                    html.append("<br>");
                }
                html.append("<a href=\"").append(link).append("\">").append(link).append("</a>");
            }
            setLinkText(Html.fromHtml(html.toString(), Html.FROM_HTML_MODE_LEGACY), true);
        }
    }
}
