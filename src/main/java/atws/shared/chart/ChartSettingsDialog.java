package atws.shared.chart;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import atws.app.R;
import atws.shared.activity.base.BaseActivityScreen;
import atws.shared.activity.base.ChartCallbacks;
import atws.shared.activity.base.ChartScreenLogic;
import atws.shared.activity.base.ChartTimeZoneType;

import chartdata.ChartType;
import chartdata.TimeSeriesKey;

import control.Record;

import resources.ResourceStrings;

/**
 * The settings of a chart: its type (bars or a line) and the time zone its times are shown in. A
 * change applies at once: the chart asks for its data as the new type, the time zone goes to all
 * charts. It is dark on a dark chart screen.
 */
public class ChartSettingsDialog extends Dialog {
    private final Activity m_activity;
    private final ChooserHolder m_holder;
    private final LinearLayout m_content;
    private RadioGroup m_typeGroup;
    private RadioGroup m_timeZoneGroup;
    private boolean m_updating;

    public ChartSettingsDialog(Activity activity, ChooserHolder holder, Record record, BaseActivityScreen screen, boolean dark) {
        super(activity, dark ? android.R.style.Theme_DeviceDefault_Dialog : android.R.style.Theme_DeviceDefault_Light_Dialog);
        m_activity = activity;
        m_holder = holder;
        setOwnerActivity(activity);
        setTitle(R.string.CHART_SETTINGS);
        m_content = new LinearLayout(activity);
        m_content.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        m_content.setPadding(pad, pad, pad, pad);

        buildViews();
        setContentView(m_content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void buildViews() {
        m_content.removeAllViews();
        m_content.addView(label(R.string.CHART_SETTINGS_TYPE));
        m_typeGroup = new RadioGroup(m_activity);
        m_typeGroup.addView(radio(R.id.chart_type_bar, R.string.CHART_TYPE_BAR));
        m_typeGroup.addView(radio(R.id.chart_type_line, R.string.CHART_TYPE_LINE));
        m_typeGroup.setOnCheckedChangeListener((group, id) -> onTypeChosen(id == R.id.chart_type_bar ? ChartType.BAR : ChartType.LINE));
        m_content.addView(m_typeGroup);
        m_content.addView(label(R.string.CHART_TIME_ZONE));
        m_timeZoneGroup = new RadioGroup(m_activity);
        m_timeZoneGroup.addView(radio(R.id.chart_time_zone_local, R.string.CHART_TIME_ZONE_LOCAL));
        m_timeZoneGroup.addView(radio(R.id.chart_time_zone_exchange, R.string.CHART_TIME_ZONE_EXCHANGE));
        m_timeZoneGroup.setOnCheckedChangeListener((group, id) -> onTimeZoneChosen(
                id == R.id.chart_time_zone_exchange ? ChartTimeZoneType.EXCHANGE : ChartTimeZoneType.LOCAL));
        m_content.addView(m_timeZoneGroup);
        refresh();
    }

    private TextView label(int text) {
        TextView tv = new TextView(m_activity);
        tv.setText(ResourceStrings.getString(text));
        return tv;
    }

    private RadioButton radio(int id, int text) {
        RadioButton b = new RadioButton(m_activity);
        b.setId(id);
        b.setText(ResourceStrings.getString(text));
        return b;
    }

    private ChartScreenLogic controller() {
        return m_holder != null ? m_holder.getChartScreenLogic() : null;
    }

    /** Shows the chart's current settings. */
    public void refresh() {
        m_updating = true;
        ChartScreenLogic c = controller();
        ChartType type = c != null ? c.getChartState().getChartType() : ChartType.DEFAULT;
        m_typeGroup.check(type == ChartType.BAR ? R.id.chart_type_bar : R.id.chart_type_line);
        m_timeZoneGroup.check(ChartTimeZoneUtils.getType() == ChartTimeZoneType.EXCHANGE ? R.id.chart_time_zone_exchange : R.id.chart_time_zone_local);
        m_updating = false;
    }

    /** As refresh, before the dialog is shown again. */
    public void prepare() {
        refresh();
    }

    /** Builds the views anew (the screen turned). */
    public void updateLayout() {
        buildViews();
    }

    /** Puts the time-zone choice in focus. */
    public void openTimeZonePage() {
        m_timeZoneGroup.requestFocus();
    }

    private void onTypeChosen(ChartType type) {
        ChartScreenLogic c = controller();
        if (m_updating || c == null || type == c.getChartState().getChartType()) {
            return;
        }
        c.getChartState().setChartType(type);
        if (c instanceof ChartCallbacks) {
            ChartCallbacks callbacks = (ChartCallbacks) c;
            TimeSeriesKey key = callbacks.getTimeSeriesKey();
            if (key != null) {
                callbacks.requestTimeSeries(key.withChartType(type), false);
                return;
            }
        }
        c.reloadChart();
    }

    private void onTimeZoneChosen(ChartTimeZoneType type) {
        if (!m_updating && type != ChartTimeZoneUtils.getType()) {
            ChartTimeZoneUtils.setType(m_activity, type);
        }
    }
}
