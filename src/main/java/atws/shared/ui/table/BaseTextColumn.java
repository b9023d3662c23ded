package atws.shared.ui.table;

import android.view.Gravity;

import app.contract.SecurityType;
import atws.app.R;
import resources.ResourceStrings;

/**
 * A column of plain text whose color tells the security type of its row: contracts that cannot be
 * traded get the non-tradable color.
 */
public class BaseTextColumn extends TableColumn {

    public BaseTextColumn() {
        super("q.txt", DEFAULT_POSITION, Gravity.START, R.id.textView, new String[]{""});
    }

    public BaseTextColumn(String id, int widthPercent) {
        super(id, widthPercent, Gravity.START, R.id.textView, new String[]{""});
    }

    public int colorFor(String securityTypeCode) {
        SecurityType type = SecurityType.fromCode(securityTypeCode);
        return SecurityType.isNonTradable(type)
                ? ResourceStrings.getColor(R.color.non_tradable_text)
                : ResourceStrings.getColor(R.color.normal_text);
    }
}
