/*
 * Presents a drop-down as a single-choice alert dialog placed next to the host's text view. The
 * host supplies the text view, adapter, item formatting and measuring, and receives show, dismiss
 * and close notices. selectedValue holds the current choice and is mirrored into the text view.
 * Picking a row updates the value and calls onSelectionChanged only when the value differs. The
 * dialog is sized from the widest row and placed again on every layout change; the nested adapter
 * highlights the selected row and measures rows by their type.
 */
package atws.shared.activity.orders;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import atws.shared.util.BaseUIUtil;
import atws.shared.util.PopupPosition;
import atws.shared.util.UserSettings;

import common.StringUtils;

import app.ids.ColorIds;
import app.ids.DimenIds;
import app.ids.StringIds;

import java.util.List;

import resources.ResourceStrings;

/**
 * Shows the drop down items in a single choice dialog next to the host's text view.
 */
public abstract class
OrderTypeDropDownPresenter extends OrderDialogController {

    public final DropDownView dropDownView;

    public Object selectedValue;
    /**
     * Sized to the drop-down text size and used only to measure rows in computeWidth.
     */
    public final TextPaint textPaint = new TextPaint();

    public
    OrderTypeDropDownPresenter(DropDownView view) {
        super(view);
        this.dropDownView = view;
        textPaint.setTextSize(ResourceStrings.getDimension(DimenIds.DROP_DOWN_TEXT_SIZE));
    }

    public void
    notifyShown() {
        dropDownView.onShow();
    }

    public void
    notifyDismissed() {
        dropDownView.onDismiss2();
    }

    public void
    saveOrderTypePreference() {
        UserSettings.store("mobile_order_types", StringIds.MOBILE_ORDER_TYPES);
    }

    public void
    onDropDownClosed() {
        dropDownView.onClosed();
    }

    public void
    setSelectedValue(Object value) {
        selectedValue = value;
        updateViewText();
    }

    public void
    selectItem(int position) {
        ArrayAdapter adapter = getAdapter();
        // An out-of-range position, including -1, falls back to the host's default item for " ".
        selectedValue = (position < 0 || position >= adapter.getCount()) ?
                dropDownView.getDefaultItem(" ") :
                adapter.getItem(position);

        updateViewText();
    }

    public void
    attachToView() {
        final TextView view = dropDownView.getTextView();
        if (view != null) {
            setClickListener(view);
            updateViewText();
        }
    }

    public TextPaint
    getTextPaint() {
        return textPaint;
    }

    public void
    updateViewText() {
        final TextView textView = dropDownView.getTextView();
        if (textView != null) {
            // The host formats the value, including null.
            textView.setText(dropDownView.formatItem(selectedValue));
        }
    }

    @Override
    public void
    setClickBlocked(boolean blocked) {
        // Without a text view, only the base class handles the block.
        View textView = dropDownView.getTextView();
        if (textView == null) {
            super.setClickBlocked(blocked);
            return;
        }
        // Blocking hides the text view and removes its click listener; unblocking shows it and
        // attaches the listener again.
        textView.setVisibility(blocked ? View.GONE : View.VISIBLE);
        if (blocked) {
            textView.setOnClickListener(null);
        } else {
            setClickListener(textView);
        }
        super.setClickBlocked(blocked);
    }

    @Override
    public PopupPosition
    updateTouchDelegate() {
        PopupPosition delegate = super.updateTouchDelegate();
        if (delegate != null) {
            final View clickView = dropDownView.getTextView();
            if (clickView != null) {
                // The popup's own bounds are excluded from the touch delegate, so touches there do
                // not reach the text view.
                final Rect exclude = dropDownView.getPopupBounds();
                if (exclude != null) {
                    delegate.exclude(clickView, exclude);
                }
            }
        }
        return delegate;
    }

    @Override
    public void
    onDialogButton(int which) {
        Object oldValue = getSelectedValue();
        Object newValue = getAdapter().getItem(which);

        setSelectedValue(newValue);
        // Selecting the same value again still sets it and refreshes the text, but does not call
        // onSelectionChanged.
        if (!StringUtils.areEqual(oldValue, newValue)) {
            onSelectionChanged(oldValue, newValue);
        }

        // The text is bold while the host reports that the drop-down is showing.
        BaseUIUtil.setBoldStyle(dropDownView.getTextView(), dropDownView.isShowingDropDown());
    }

    public abstract void
    onSelectionChanged(Object oldValue, Object newValue);

    @Override
    public void
    createDialog(Activity a, final View anchor) {
        AlertDialog.Builder builder = BaseUIUtil.createAlertDialogBuilder(anchor.getContext());
        builder.setCancelable(true);

        configureBuilder(builder);

        // The dialog is shown before its list view and window are adjusted, because getListView is
        // used only after show.
        AlertDialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();

        final ListView listView = dlg.getListView();
        listView.setPadding(0, 0, 0, 0);
        listView.setFadingEdgeLength(0);
        listView.setDivider(null);

        View.OnTouchListener dismissTouchListener = new View.OnTouchListener() {

            @Override
            public boolean
            onTouch(View v, MotionEvent event) {
                // Any touch on the window's decor dismisses the dialog; returning false lets the
                // touch be processed further.
                dismissDialog();
                return false;
            }
        };

        // Make parent transparent
        (((View) listView.getParent())).setBackgroundDrawable(new ColorDrawable(ResourceStrings.getColor(android.R.color.transparent)));

        final Window window = dlg.getWindow();
        window.getDecorView().setOnTouchListener(dismissTouchListener);

        // The window is placed again on every layout change, so a size change keeps it next to the
        // target view.
        window.getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void
            onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                repositionWindow(window, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
            }
        });

        BaseUIUtil.positionWindowNearView(window, getTargetView(), computeWidth(), dropDownView.getParentView(), DropDownOrderField.disabledColor);

        showDialog(dlg);
    }

    public final void
    repositionWindow(Window window, View v, int left, int top, int right, int bottom,
                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        BaseUIUtil.positionWindowNearView(
            window, getTargetView(), computeWidth(), dropDownView.getParentView(),
            DropDownOrderField.disabledColor
        );
    }

    public ArrayAdapter
    getAdapter() {
        return dropDownView.getAdapter();
    }

    public int
    computeWidth() {
        ArrayAdapter adapter = getAdapter();
        float maxWidth = 0;
        // A DropDownAdapter measures by row type, so special rows count as empty; other adapters
        // ask the host to measure the item.
        for (int i = 0; i < adapter.getCount(); i++) {
            float width;
            if (adapter instanceof DropDownAdapter) {
                width = ((DropDownAdapter) adapter).measureRow(textPaint, i);
            } else {
                width = dropDownView.measureItem(textPaint, adapter.getItem(i));
            }
            maxWidth = Math.max(maxWidth, width);
        }
        // The widest row is widened by 20% plus four paddings, with a floor of
        // DropDownOrderField.normalColor. For example, a widest row of 100 px with 8 px padding
        // gives 120 + 32 = 152.
        return Math.max((int) (maxWidth * 1.2 + ResourceStrings.getDimensionPixelSize(DimenIds.DROP_DOWN_PADDING) * 4), DropDownOrderField.normalColor);
    }

    public void
    setOrderTypeMode(BaseOrderEntryDataHolder.OrderTypeDropDownMode mode) {
        dropDownView.setOrderTypeMode(mode);
        Dialog dialog = getDialog();
        // A dialog that is already open is placed again, because the new mode can change the rows'
        // widths.
        if (dialog != null) {
            BaseUIUtil.positionWindowNearView(dialog.getWindow(), getTargetView(), computeWidth(), dropDownView.getParentView(), DropDownOrderField.disabledColor);
        }
    }

    public
    interface DropDownView extends DialogHost {

        void onDismiss2();

        void onShow();

        void setOrderTypeMode(BaseOrderEntryDataHolder.OrderTypeDropDownMode mode);

        TextView
        getTextView();

        boolean
        isShowingDropDown();

        String
        formatItem(Object item);

        float
        measureItem(TextPaint textPaint, Object item);

        Rect
        getPopupBounds();

        ArrayAdapter
        getAdapter();

        void
        onClosed();

        String
        getSelectedLabel();

        Object
        getDefaultItem(String defaultDigitsString);
    }

    public void
    configureBuilder(AlertDialog.Builder builder) {
        ArrayAdapter adapter = getAdapter();
        // ArrayAdapter.getPosition gives -1 for a value that is not in the list, so no row is
        // checked.
        builder.setSingleChoiceItems(adapter, adapter.getPosition(selectedValue), dialogClickListener);
    }

    public DropDownView
    getHost() {
        return dropDownView;
    }

    public String
    getDisplayText() {
        return dropDownView.getSelectedLabel();
    }

    public Object
    getSelectedValue() {
        return selectedValue;
    }

    public int
    getSelectedPosition() {
        // -1 when the selected value is not in the adapter.
        return getAdapter().getPosition(selectedValue);
    }

    public static class
    DropDownAdapter extends ArrayAdapter {

        public final LayoutInflater inflater;
        public final OrderTypeDropDownPresenter presenter;

        public
        DropDownAdapter(Context context,
                        int textViewResourceId, List items, OrderTypeDropDownPresenter ph) {

            this(context, textViewResourceId, 0, items, ph);
        }

        public
        DropDownAdapter(Context context,
                        int resource,
                        int textViewResourceId,
                        List items,
                        OrderTypeDropDownPresenter presenter_) {

            super(context, resource, textViewResourceId, items);

            this.presenter = presenter_;
            inflater = LayoutInflater.from(context);

        }

        public LayoutInflater
        getInflater() {
            return inflater;
        }

        public void
        highlightRow(int position, View element, boolean selectDefault) {
            // The selected row gets the highlight color; other rows are reset to transparent only
            // when selectDefault is set, and getView always sets it so reused views lose an old
            // highlight.
            if (position == presenter.getSelectedPosition()) {
                element.setBackgroundColor(ResourceStrings.getColor(ColorIds.SELECTED_ROW_BACKGROUND));
            } else if (selectDefault) {
                element.setBackgroundColor(ResourceStrings.getColor(android.R.color.transparent));
            }
        }

        public OrderTypeDropDownPresenter
        getPresenter() {
            return presenter;
        }

        public String
        getRowText(int position) {
            int viewType = getItemViewType(position);
            String text;
            // Only normal rows have text; other row types return "" and so add no width.
            if (viewType == DropDownRowType.NORMAL.id()) {
                text = presenter.dropDownView.formatItem(getItem(position));
            } else {
                text = "";
            }
            return text;
        }

        public float
        measureRow(TextPaint textPaint, int position) {
            return textPaint.measureText(getRowText(position));
        }

        @Override
        public int
        getViewTypeCount() {
            // One view type per DropDownRowType value, so recycled row views are reused only
            // within the same type.
            return DropDownRowType.values().length;
        }

        @Override
        public int
        getItemViewType(int position) {
            String rowName = presenter.dropDownView.formatItem(getItem(position));
            // The row type is looked up from the formatted display name.
            return DropDownRowType.getByDisplayName(rowName).id();
        }

        @Override
        public View
        getView(int position, View convertView, ViewGroup parent) {
            String text = presenter.dropDownView.formatItem(getItem(position));
            // The base view is reused, and its text is replaced by the host's formatting.
            View v = super.getView(position, convertView, parent);
            if (v instanceof TextView) {
                ((TextView) v).setText(text);
            }
            highlightRow(position, v, true);
            return v;
        }
    }
}
