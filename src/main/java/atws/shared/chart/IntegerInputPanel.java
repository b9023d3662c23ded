/*
 * Edits an integer chart setting: the value selector offers the setting's range from min to max
 * through an IntegerRangeAdapter, and applyInputValue stores the chosen text back in the setting.
 */
package atws.shared.chart;

import android.content.Context;
import android.view.View;

import atws.shared.ui.editor.IntegerRangeAdapter;

import chartdata.ChartSettingsModel;

public class IntegerInputPanel extends CriteriaFlow {

    public final ChartSettingsModel.IntegerSetting settingsModel;

    public IntegerInputPanel(Context context, View v, ChartSettingsModel.IntegerSetting mdl, RequestStateViewHolder rsvh) {
        super(v, mdl, rsvh);
        settingsModel = mdl;

        int minValue = mdl.getMinValue();
        int maxValue = mdl.getMaxValue();
        IntegerRangeAdapter adapter = new IntegerRangeAdapter(context, minValue, maxValue);
        getValueSelector().setAdapter(adapter);
    }

    @Override
    public void applyInputValue(String inputValue) {
        // Parsing rejects non-integer text with NumberFormatException and normalises the rest; for
        // example "007" is stored as "7".
        int value = Integer.parseInt(inputValue);
        settingsModel.setValue(Integer.toString(value));
    }
}
