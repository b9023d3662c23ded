/*
 * Clickable link text whose click stores zero under the "asx_variable_tick" user setting.
 */
package atws.activity.contractdetails2;

import android.text.style.ClickableSpan;
import android.view.View;

import atws.shared.util.UserSettings;

public class AsxTooltipSpan extends ClickableSpan {
    @Override
    public void onClick(View widget) {
        UserSettings.putInt("asx_variable_tick", 0);
    }
}
