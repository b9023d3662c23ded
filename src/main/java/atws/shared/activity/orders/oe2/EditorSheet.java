package atws.shared.activity.orders.oe2;

import android.widget.EditText;

import app.contract.SecurityType;

import atws.shared.ui.component.OrderSliderWidget;

import control.OrderSide;
import control.Record;

import editor.EditorValueSource;

import java.util.List;

import orders.OrderAvailability;
import orders.OrderDestination;
import orders.OrderRulesResponse;

/**
 * The order ticket's editor sheet (Oe2EditorBottomSheetDialog) as the ticket sees it.
 */
public interface EditorSheet {

    /** The ticket whose fields the sheet edits: their values, inputs and options, and the editor it opens. */
    interface Host {
        boolean isEditorEnabled();
        EditorValueSource getAmountSource();
        EditorValueSource getLimitPriceSource();
        String getHeaderText();
        OrderSliderWidget getQuantitySlider();
        boolean isSupportsZero();
        void clearFocusAndRefresh();
        OrderSide getOrderSide();
        void openEditor(Oe2EditorType editorType);
        List getAvailableTifs();
        EditText getPriceInput();
        OrderRulesResponse getRulesResponse();
        double getPriceValue();
        String getQuantityString();
        SecurityType getSecurityType();
        Record getRecordForEditor();
        OrderAvailability getOrderTypeValue();
        String getOrderSummaryText();
        OrderDestination getTifValue();
        boolean isOvernightSupported();
        EditText getStopPriceInput();
        MarketHours getMarketHoursValue();
        EditText getQuantityInput();
        double getLimitPriceNumeric();
        void setOrderTypeValue(OrderAvailability value);
        List getMarketHoursOptions();
        List getVisibleEditorTypes();
        List getOrderTypeOptions();
        double getLimitPrice();
        boolean isDirty();
        void setTifValue(OrderDestination timeInForce);
        String getQuantityLabel();
        boolean isQuantityEnabled();
        EditText getAmountInput();
        void onQuantityFocusChanged(boolean isFocus);
        boolean isSimpleMode();
        void setMarketHours(MarketHours value);
        void resetFocus();
    }
}
