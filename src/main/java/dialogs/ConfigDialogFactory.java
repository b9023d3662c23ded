package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import atws.app.R;
import atws.shared.util.BaseUIUtil;

import common.StringUtils;

import control.ControlRegistry;
import control.Record;

import resources.ResourceStrings;

/**
 * The rules dialog of a contract (dialog 122): the rules text that the server gives for the
 * record (EVENT_RULES), the contract's value (its amount) and a button that confirms that the user
 * has read them. show/showDialog open it over a screen for a record; createDialog builds it from
 * the arguments that show puts in. Subclasses (the impact flavour's OrderRuleDialog) give their
 * own content, help text and value formats through the hooks.
 */
public class ConfigDialogFactory extends Dialog {
    public static final int DIALOG_ID = 122;
    /** What a value that isn't there shows. */
    public static final String NO_VALUE = "\u2014";

    private static final String CONIDEX = "atws.order.rule.conidex";
    private static final String TRADING_CURRENCY = "atws.order.rule.trading.currency";

    private final Record m_record;
    private final Rule m_rule;
    private final TextView m_helpView;
    private final TextView m_valueView;
    private final Button m_confirmButton;
    private final View m_contentView;
    private boolean m_expanded;

    /** The rule the dialog shows: the rules text of the contract. */
    public static final class Rule {
        private final String m_description;

        public Rule(String description) {
            m_description = description;
        }

        public String getDescription() {
            return StringUtils.nullToEmpty(m_description);
        }
    }

    public ConfigDialogFactory(Activity activity, Bundle args) {
        super(activity);
        String conidEx = args != null ? args.getString(CONIDEX) : null;
        m_record = conidEx != null ? ControlRegistry.getInstance().getRecord(conidEx) : null;
        m_rule = new Rule(m_record != null ? m_record.eventRules() : null);

        LinearLayout frame = new LinearLayout(activity);
        frame.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        frame.setPadding(padding, padding, padding, padding);
        m_valueView = new TextView(activity);
        frame.addView(m_valueView);
        m_helpView = new TextView(activity);
        // a tap on the help text folds it away or opens it again
        m_helpView.setOnClickListener(v -> {
            m_expanded = !m_expanded;
            updateVisibility(m_record != null, m_expanded);
        });
        frame.addView(m_helpView);
        m_contentView = createContentView();
        if (m_contentView != null) {
            frame.addView(m_contentView);
        }
        m_confirmButton = new Button(activity);
        m_confirmButton.setText(ResourceStrings.getString(R.string.OK));
        m_confirmButton.setOnClickListener(v -> confirm());
        frame.addView(m_confirmButton);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(frame);
        setContentView(scroll);
        setTitle(m_record != null ? m_record.getTitle() : null);
        m_expanded = true;
    }

    /** A time (ms) in the format, in the device's zone when local, else in UTC. */
    public static String formatTime(long timeMillis, java.text.DateFormat format, boolean local) {
        java.text.DateFormat f = (java.text.DateFormat) format.clone();
        f.setTimeZone(local ? java.util.TimeZone.getDefault() : java.util.TimeZone.getTimeZone("UTC"));
        return f.format(new java.util.Date(timeMillis));
    }

    /** The dialog of the arguments that show put in. */
    public static Dialog createDialog(Activity activity, Bundle args) {
        return new ConfigDialogFactory(activity, args);
    }

    /** Opens the rules of the record over the screen (its dialog 122). */
    public static void show(Activity activity, Record record) {
        if (activity == null || record == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString(CONIDEX, record.conidExchangeString());
        args.putString(TRADING_CURRENCY, record.getCurrency());
        activity.showDialog(DIALOG_ID, args);
    }

    public static void showDialog(Activity activity, Record record) {
        show(activity, record);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // bound when shown, so a subclass's own fields are set by then
        setHelpText(m_helpView);
        if (m_record != null) {
            bindRecord(m_record);
        } else {
            m_valueView.setText(NO_VALUE);
        }
        updateVisibility(m_record != null, m_expanded);
    }

    public Rule getRule() {
        return m_rule;
    }

    public Button getConfirmButton() {
        return m_confirmButton;
    }

    public TextView getValueView() {
        return m_valueView;
    }

    /** The subclass's own content under the rules, or null. */
    public View getContentView() {
        return m_contentView;
    }

    /** The user has read the rules: the dialog closes. */
    public void confirm() {
        dismiss();
    }

    /** The rules text. */
    public void setHelpText(TextView textView) {
        textView.setText(BaseUIUtil.fromHtml(m_rule.getDescription()));
    }

    /** The content shows while there is a record; the rules text while it is unfolded. */
    public void updateVisibility(boolean visible, boolean expanded) {
        BaseUIUtil.setVisibleOrGone(m_contentView, visible);
        m_helpView.setMaxLines(expanded ? Integer.MAX_VALUE : 2);
    }

    /** Content of a subclass under the rules text; none here. */
    public View createContentView() {
        return null;
    }

    /** The contract's value: its amount, or NO_VALUE. */
    public void bindRecord(Record record) {
        String amount = record.getAmount();
        m_valueView.setText(StringUtils.isNotEmpty(amount) ? amount : NO_VALUE);
    }

    /** A limit as "quantity x days", or empty while the days aren't known. */
    public CharSequence formatLimit(boolean isDaysValueDefined, String quantity, String daysValue) {
        return isDaysValueDefined ? String.format("%s x %s", StringUtils.nullToEmpty(quantity), StringUtils.nullToEmpty(daysValue)) : "";
    }

    /** formatLimit with the operands exchanged. */
    public CharSequence formatLimitSwapped(boolean isDaysValueDefined, String quantity, String daysValue) {
        return isDaysValueDefined ? String.format("%s x %s", StringUtils.nullToEmpty(daysValue), StringUtils.nullToEmpty(quantity)) : "";
    }
}
