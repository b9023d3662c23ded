package atws.activity.trades.unlimited;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

/**
 * Texts of the unlimited trades (the trade history's aggregated trades) that their screens share.
 */
public final class UnlimitedTrades {
    private UnlimitedTrades() {
    }

    /** A combination trade's legs, one a line, as the server describes them. */
    public static CharSequence describeLegs(Context context, List<String> legs) {
        return legs == null ? "" : TextUtils.join("\n", legs);
    }
}
