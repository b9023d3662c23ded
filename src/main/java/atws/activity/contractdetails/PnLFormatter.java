package atws.activity.contractdetails;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import atws.shared.util.BaseUIUtil;

import common.StringUtils;

/**
 * The P&L values of a position section: the amount with its currency (ABSOLUTE) or the percent
 * (RELATIVE), coloured by the value's colour code (up, down). The P&L flags the server sends with
 * a value don't change its text.
 */
public final class PnLFormatter {
    private PnLFormatter() {
    }

    public static CharSequence formatUnrealizedPnl(Context context, String currency, String value, String percent, ContractDetailsPnLMode mode, int colorCode, String flags) {
        return format(context, currency, value, percent, mode, colorCode);
    }

    public static CharSequence formatDailyPnl(Context context, String currency, String value, String percent, ContractDetailsPnLMode mode, int colorCode, String flags) {
        return format(context, currency, value, percent, mode, colorCode);
    }

    private static CharSequence format(Context context, String currency, String value, String percent, ContractDetailsPnLMode mode, int colorCode) {
        String text = mode == ContractDetailsPnLMode.RELATIVE ? percent : value;
        if (StringUtils.isEmpty(text)) {
            return "";
        }
        SpannableString result = new SpannableString(BaseUIUtil.wrapBidi(mode.formatText(currency, text)));
        int defaultColor = BaseUIUtil.getThemeColor(context, android.R.attr.textColorPrimary);
        int color = BaseUIUtil.getForegroundColor(colorCode, defaultColor, true, context);
        result.setSpan(new ForegroundColorSpan(color), 0, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }
}
