/*
 * Binds the top row of a contract details screen from a Record. It shows a privacy-masked value
 * with a positive or negative label and optional commission details that open on click. When daily
 * PnL is shown, it also shows an action text whose colours and typeface follow the record's
 * frozen, delayed, suspended and stale states. bind stores the record first, then fills the value
 * and then the action text. Subclasses change the row view id, labels and colour through
 * overridable getters, and this constructor already calls one of them.
 */
package atws.activity.contractdetails;

import common.StringUtils;

import app.contract.SecurityType;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import app.attrs.AppContext;
import atws.app.R;
import atws.shared.ui.component.PrivacyDisplayMode;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.CommR;

import control.Record;
import control.ControlRegistry;

import atws.shared.util.ValueUtils;

import privacy.PrivacyCell;

import resources.ResourceStrings;

public class ContractDetailsHeaderHolder extends BaseTopPanelHolder {
    public TextView m_actionButton;
    public TextView m_descriptionButton;
    public PrivacyCell privacyMask;
    public Record record;
    public final View detailsView;

    public ContractDetailsHeaderHolder(View view) {
        super(view.getContext());
        // getRowViewId is called from this constructor, so an override runs before the subclass's
        // own fields are set. Returning Integer.MIN_VALUE leaves privacyMask null, and bind and
        // bindValue then skip it.
        int rowViewId = getRowViewId();
        if (rowViewId != Integer.MIN_VALUE) {
            privacyMask = new PrivacyCell(view, rowViewId, PrivacyDisplayMode.HIDE_PASSTHROW_CLICK);
        }

        detailsView = view.findViewById(R.id.commission_report_details);
        if (detailsView != null) {
            detailsView.setOnClickListener(this::onDetailsClick);
        }

        // The two header buttons are looked up only when daily PnL is shown; otherwise they stay
        // null and applyText returns at once.
        if (AppContext.instance().showDailyPnl()){
            m_actionButton = (TextView) view.findViewById(R.id.menu_header_col2);
            m_descriptionButton = (TextView) view.findViewById(R.id.menu_header_col3);
            if (m_descriptionButton != null) {
                m_descriptionButton.setText(R.string.DELTA);
            }
        }
    }

    public static String getDisplayTitle(Record r) {
        // Bonds show the record's alternate display value in place of the display value.
        return SecurityType.isBond(r.getAssetClass()) ? r.getAlternateDisplayValue() : r.getDisplayValue();
    }

    private void onDetailsClick(View v) {
        CommR.showDetails(record);
    }

    public int getRowViewId() {
        return R.id.contract_details_header;
    }

    public int getPositiveTextRes() {
        return R.string.DETAILS_POSITIVE;
    }

    public int getNegativeTextRes() {
        return R.string.DETAILS_NEGATIVE;
    }

    public int getDefaultColor() {
        return defaultTextColor;
    }

    public void setRecord(Record r) {
        record = r;
    }

    public void applyText(String eventText, boolean isFrozen, int eventType, boolean isStale) {
        if (m_actionButton == null) {
            return;
        }
        // Event type 1 marks delayed data and 6 suspended data. Frozen wins the background, so
        // eventType 1 with isFrozen true still gets frozenBackgroundColor.
        boolean isDelayed = eventType == 1;
        boolean isSuspended = eventType == 6;
        int background = isFrozen ? frozenBackgroundColor : isDelayed ? delayedBackgroundColor : defaultBackgroundColor;

        m_actionButton.setText(StringUtils.notNull(eventText));
        int textColor = isFrozen ? frozenTextColor : pickColor(isSuspended, isDelayed, eventText);
        m_actionButton.setTextColor(textColor);
        m_actionButton.setBackgroundColor(background);
        // Stale data is shown in italics, anything else in the normal typeface.
        m_actionButton.setTypeface(null, isStale ? Typeface.ITALIC : Typeface.NORMAL);
    }

    public void bindValue(String pnlValue, boolean superscript) {
        // A null value is treated as "0", and only the exact text "0" gets no label, so "0.00" is
        // still prefixed with the positive label. For "-12.5" the text becomes the negative label,
        // a space and the bidi-wrapped "-12.5".
        String value = pnlValue != null ? pnlValue : "0";
        boolean isZero = value.equals("0");
        boolean isNegative = value.startsWith("-");
        value = (isZero ? "" : new StringBuilder().append(ResourceStrings.getString(isNegative ? getNegativeTextRes() : getPositiveTextRes())).append(" ").toString()) + BaseUIUtil.wrapBidi(value);
        SpannableString styledValue = BaseUIUtil.getSuperscriptString(value, superscript);
        int defaultColor = getDefaultColor();
        if (privacyMask != null) {
            privacyMask.setStyledText(styledValue, defaultColor);
        }
        if (detailsView != null) {
            // Commission details come from the record stored through setRecord; before any record
            // is stored, null is passed.
            String commissionDetails = record != null ? record.getCommissionDetails() : null;
            CommR.bindDetailsView(detailsView, commissionDetails);
        }
    }

    public void bind(Record record, int eventType) {
        // The record is stored before bindValue runs, because bindValue reads it for the
        // commission details.
        setRecord(record);
        String displayTitle = getDisplayTitle(record);
        // Without a title, the mask and both header buttons are hidden, yet the value and action
        // text are still bound.
        boolean hasTitle = ValueUtils.hasValue(displayTitle);
        if (privacyMask != null) {
            privacyMask.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
        }

        BaseUIUtil.setVisibleOrGoneAll(hasTitle, m_actionButton, m_descriptionButton);
        bindValue(displayTitle, record.useSuperscript());
        // The action text is empty when daily PnL is hidden. A frozen record counts as frozen only
        // while the session tracker does not ignore frozen data.
        String actionValue = AppContext.instance().showDailyPnl() ? record.getDailyPnl() : "";
        boolean showAction = record.isFrozen() && !ControlRegistry.getInstance().getSessionTracker().isFrozenIgnored();
        applyText(actionValue, showAction, eventType, record.isStale());
    }
}
