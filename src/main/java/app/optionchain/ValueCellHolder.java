/*
 * Base holder for option chain cells: the constructor resolves theme values through the resolver,
 * clears the text views and, by default, listens for touches on the cell. bind chooses text colors
 * by whether the row's value for this holder's side is highlighted, then calls the subclass's
 * bindRow. onTouch treats a release within 10 px of the press as a tap, which walks up the view
 * tree to the ListView row and passes its position to the owning OptionChainTableAdapter through
 * the PanelAdapter.
 */
package app.optionchain;

import chain.AttrResolver;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import atws.shared.activity.combo.OptionChainRow;
import atws.shared.ui.table.ColumnViewHolder;
import atws.shared.util.BaseUIUtil;

import control.OrderTypes;

import java.text.NumberFormat;
import java.text.ParseException;

import profiling.CallTimer;
import common.StringUtils;
import rows.TableRow;
import utils.NumberUtils;

/**
 * Cell holder for option chain values; a tap on the cell is passed to the owning table adapter.
 */
public abstract class ValueCellHolder extends ColumnViewHolder implements View.OnTouchListener {
    public final TextView primaryText;
    public final TextView secondaryText;

    /**
     * One formatter for all holders, using NumberUtils.locale.
     */
    public static final NumberFormat numberFormat = NumberFormat.getNumberInstance(NumberUtils.locale);

    public static CallTimer layoutTimer = new CallTimer();
    public static CallTimer bindTimer = new CallTimer();

    /**
     * -1 in both coordinates means no tap is in progress; a move too far from the press point
     * resets them.
     */
    public float downX = -1f;
    public float downY = -1f;

    public final int textColorAttr;
    public final int textColorAltAttr;
    public final int selectedColor;
    /**
     * Picks the row side read in bind and reported on a tap.
     */
    public final boolean selectOnTap;

    public abstract void bindRow(OptionChainRow or, int normalColor, int highlightColor);
    
    public final int pressedColorAttr;
    public final int pressedBgAttr;
    public final int fontAttr;
    public final int marginAttr;
    public final int paddingAttr;
    public final int fontAltAttr;
    public final Context context;

    /**
     * Listens for touches unless the four-argument constructor is told otherwise.
     */
    public ValueCellHolder(View cell, boolean selectOnTap, AttrResolver attrResolver) {
        this(cell, selectOnTap, attrResolver, true);
    }

    /** Create with cell view, selection flag and theme attrs */
    public ValueCellHolder(View cell, boolean selectOnTap, AttrResolver attrResolver, boolean listenTouch) {
        super(cell);

        if (PerfLogger.enabled) layoutTimer.start();
        textColorAttr = attrResolver.resolve(2130970025);
        textColorAltAttr = attrResolver.resolve(2130970103);

        pressedColorAttr = attrResolver.resolve(2130968799);
        pressedBgAttr = attrResolver.resolve(2130968800);
        fontAttr = attrResolver.resolve(2130969097);
        fontAltAttr = attrResolver.resolve(2130969098);
        marginAttr = attrResolver.resolve(2130970280);
        paddingAttr = attrResolver.resolve(2130969591);
        if (PerfLogger.enabled) layoutTimer.stop();

        this.primaryText = (TextView) cell.findViewById(2131430860);
        this.secondaryText = (TextView) cell.findViewById(2131431241);

        // Text views are cleared so a new cell shows nothing until bind; either one may be missing
        // from the layout.
        if (primaryText != null) { primaryText.setText(""); }
        if (secondaryText != null) { secondaryText.setText(""); }

        this.selectOnTap = selectOnTap;
        if (listenTouch) {
            cell.setOnTouchListener(this);
        }

        context = cell.getContext();
        // Selected color is read from the context theme directly, not through the resolver.
        selectedColor = BaseUIUtil.getThemeColor(context, 2130969380);
    }

    /**
     * Blank text is returned unchanged. Otherwise the leading number is parsed in
     * NumberUtils.locale, any fraction is dropped by longValue, and the result is reformatted;
     * e.g. "1,234.7" in an English locale becomes 1234 before formatting. Text with no leading
     * number is returned as is.
     */
    public static String formatValue(String text) {
        if (StringUtils.isBlank(text)) {
            return text;
        } else {
            try {
                Number value = numberFormat.parse(text);
                return NumberUtils.formatLong(value.longValue());
            } catch (ParseException ex) {
                return text;
            }
        }
    }

    @Override
    public void bind(TableRow row) {
        // Rows of other types leave the cell unchanged.
        if (!(row instanceof OptionChainRow)) return;

        if (PerfLogger.enabled) bindTimer.start();
        OptionChainRow mutableRow = (OptionChainRow) row;
        // When this side is highlighted both colors become selectedColor; otherwise the primary
        // and alternate theme colors are used.
        boolean isSelected = OrderTypes.isHighlighted(mutableRow.getSideValue(selectOnTap));
        int textColor = isSelected ? selectedColor : textColorAttr;
        int color = isSelected ? selectedColor : textColorAltAttr;
        bindRow(mutableRow, textColor, color);
        if (PerfLogger.enabled) bindTimer.stop();
    }

    public final boolean isTapInside(MotionEvent event) {
        return hasTouchDown() && isTouchNear(event);
    }

    /**
     * Strict 10 px limit on each axis measured from the press point.
     */
    public final boolean isNear(float x, float y) {
        return Math.abs(x - downX) < 10 && Math.abs(y - downY) < 10;
    }

    public final boolean isTouchNear(MotionEvent event) {
        return isNear(event.getX(), event.getY());
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        // Always returns true, consuming every event so the view's own click handling does not
        // run.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                // Moving past the threshold cancels the tap, so a scroll gesture never selects a
                // row.
                if (hasTouchDown() && !isTouchNear(ev)) {
                    downX = -1f;
                    downY = -1f;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (isTapInside(ev)) {
                    dispatchTap(view, selectOnTap);
                }
                break;
            }
        }
        return true;
    }

    /**
     * Expects the list's adapter to be a PanelAdapter and applies the selection without toggling.
     */
    public void toggleCell(ListView table, int pos, boolean isLeftSide) {
        OptionChainTableAdapter.PanelAdapter adapter = (OptionChainTableAdapter.PanelAdapter) table.getAdapter();
        OptionChainTableAdapter oa = adapter.getOwner();
        oa.applyRowSelection(pos, isLeftSide, false);
    }

    public final boolean hasTouchDown() {
        return downX != -1f && downY != -1f;
    }

    /**
     * Climbs parents until one is a ListView, then uses that list's position for the view; it
     * stops at a view without parent or at an invalid position.
     */
    public final void dispatchTap(View view, boolean side) {
        ViewGroup parent = (ViewGroup)view.getParent();
        if (parent == null) return;

        if (parent instanceof ListView) {
            ListView table = (ListView)parent;
            int pos = table.getPositionForView(view);
            if (pos != -1) {
                toggleCell(table, pos, side);
            }
        } else { 
            // not a direct list item yet, go one level up
            dispatchTap(parent, side);
        }
    }
}
