/*
 * Row holder for a currency position that offers FX conversion. bindRow stores the position's
 * currency for the two buttons and, unless the row is a total, checks whether the current account
 * supports conversion. If it does, the convert button is enabled and the details button is shown,
 * colored and enabled according to the balance sign and whether the position can close. Otherwise
 * a status message is shown, convert is disabled and details is hidden. The buttons open the
 * converter screen or the close-currency sheet for the stored currency.
 */
package app.portfolio.rows;

import atws.app.R;
import common.StringUtils;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import account.Account;

import atws.activity.base.BaseActivity;
import atws.activity.converter.ConverterActivity;
import atws.activity.fxconversion.BaseCloseCurrencyBottomSheetFragment;
import atws.shared.ui.table.ColumnViewHolder;
import atws.shared.util.BaseUIUtil;

import control.ControlRegistry;

import positions.PositionMapper;

import rows.TableRow;

import portfolio.Position;

import resources.ResourceStrings;

public class FxConversionViewHolder extends ColumnViewHolder {
    public static final String DEFAULT_LABEL = ResourceStrings.getString(R.string.FX_SELL_ALL_SYMBOL);

    public final Button convertButton;
    public final Button detailsButton;
    public final TextView statusView;
    public String currency;

    public FxConversionViewHolder(final Activity activity, View rootView) {
        super(rootView);
        convertButton = (Button) rootView.findViewById(R.id.convert);
        // openConverter casts the captured activity to BaseActivity.
        convertButton.setOnClickListener((View v) -> openConverter(activity, v));

        detailsButton = (Button) rootView.findViewById(R.id.details);
        detailsButton.setOnClickListener((View v) -> openCloseCurrency(activity, v));
        statusView = (TextView) rootView.findViewById(R.id.status);
    }


    @Override
    public void bindRow(TableRow row) {
        Position position = PositionMapper.toPosition(row);
        // Stored before the total-row return, so the buttons use this row's currency even for a
        // total row.
        currency = position.getCurrency();
        if (position.isTotalRow()) return;

        if (Account.supportsFxConversion(ControlRegistry.getInstance().getCurrentAccount())) {
            convertButton.setEnabled(true);
            statusView.setVisibility(View.GONE);
            String symbol = position.getBalance();
            // A blank balance text hides the details button.
            if (StringUtils.isNotBlank(symbol)) {
                // canClose gives an enabled button and a close restriction alone gives a disabled
                // one. A closing position hides the button in either case.
                if (position.canClose() || position.hasCloseRestriction()) {
                    if (position.isClosing()) {
                        detailsButton.setVisibility(View.GONE);
                    } else if (position.canClose()) {
                        setupDetailsButton(DEFAULT_LABEL, symbol, true);
                    } else if (position.hasCloseRestriction()) {
                        setupDetailsButton(DEFAULT_LABEL, symbol, false);
                    }
                } else {
                    detailsButton.setVisibility(View.GONE);
                }
            } else {
                detailsButton.setVisibility(View.GONE);
            }
        } else {
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(R.string.ERR_MSG_FX_NOT_AVAILABLE_FOR_SUB_ACCOUNT);
            convertButton.setEnabled(false);
            detailsButton.setVisibility(View.GONE);
        }
    }

    public final int getButtonColor(boolean isBalanceNegative, boolean isActive) {
        // Active picks red attributes and inactive picks blue. A negative balance uses the active
        // variant of that color and any other balance uses the default variant. Example: negative
        // and active gives red_color_active, while positive and inactive gives blue_color_default.
        int colorSwitch = isActive ? R.attr.red_color_active : R.attr.blue_color_active;
        int newColorUnswitch = isActive ? R.attr.red_color_default : R.attr.blue_color_default;
        int newColor = isBalanceNegative ? colorSwitch : newColorUnswitch;
        return BaseUIUtil.getThemeColor(context(), newColor);
    }

    public final void openConverter(Activity activity, View v) {
        ConverterActivity.start((BaseActivity) activity, currency);
    }

    public final void openCloseCurrency(Activity activity, View v) {
        BaseCloseCurrencyBottomSheetFragment.showCloseCurrencyOrCancelTime(activity, currency, "cls1pch");
    }


    public final void setupDetailsButton(String defaultLabel, String symbol, boolean isActive) {
        // Negativity is judged from the balance text itself.
        boolean isBalanceNegative = BaseUIUtil.isNegative(symbol);
        int foregroundColor = getButtonColor(isBalanceNegative, isActive);

        detailsButton.setText(defaultLabel);
        detailsButton.setTextColor(foregroundColor);
        detailsButton.setEnabled(isActive);
        detailsButton.setVisibility(View.VISIBLE);
    }
}
