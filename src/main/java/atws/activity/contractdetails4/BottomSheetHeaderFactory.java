package atws.activity.contractdetails4;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import atws.activity.contractdetails.BottomSheetToHeaderViewModel;
import atws.shared.util.BaseUIUtil;

import common.StringUtils;

/**
 * The text of a position's header: its market value (with the position's currency, unless values
 * show in the base currency) in the colour of the position's change, its average cost, its status
 * and, in the crypto demo mode, the market's name.
 */
public final class BottomSheetHeaderFactory {
    private BottomSheetHeaderFactory() {
    }

    public static CharSequence buildText(BottomSheetToHeaderViewModel.HeaderData data, Context context, boolean withValues) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (withValues && data.showValues && StringUtils.isNotEmpty(data.marketValue)) {
            text.append(data.marketValue);
            if (StringUtils.isNotEmpty(data.persistentEntries)) {
                text.append(' ').append(data.persistentEntries);
            }
            int defaultColor = BaseUIUtil.getThemeColor(context, android.R.attr.textColorPrimary);
            text.setSpan(new ForegroundColorSpan(BaseUIUtil.getForegroundColor(data.color, defaultColor, true, context)),
                    0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (StringUtils.isNotEmpty(data.averageCost)) {
                text.append(" @ ").append(data.averageCost);
            }
        }
        appendWord(text, data.status);
        if (data.paxosMode) {
            appendWord(text, data.marketName);
        }
        return text;
    }

    private static void appendWord(SpannableStringBuilder text, String word) {
        if (StringUtils.isNotEmpty(word)) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(word);
        }
    }
}
