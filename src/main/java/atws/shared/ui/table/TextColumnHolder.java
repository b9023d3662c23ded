/*
 * View holder for a row with a symbol, a sub-symbol and one value text view. The value view is
 * found by searching upwards from the row view and is set up as a fixed column. Normal and
 * non-tradable colours are resolved from the theme once, at construction. getColorFor picks
 * between them by security type, and the setters skip silently when no value view was found.
 */
package atws.shared.ui.table;

import android.view.View;
import android.widget.TextView;

import atws.shared.util.BaseUIUtil;
import app.contract.SecurityType;
import app.ids.AttrIds;
import app.ids.ViewIds;

abstract public class TextColumnHolder extends SymbolExchangeViewHolder
{
    public final TextView valueView;
    public final int normalColor;
    public final int highlightColor;

    public TextColumnHolder( View view )
    {
        // The default constructor passes 95 as the column index for the fixed-column setup.
        this( view, ViewIds.symbolText, ViewIds.subSymbolText, ViewIds.valueText, 95 );
    }

    public TextColumnHolder( View view, int valueViewResourceId )
    {
        // The second argument goes into the column index slot, not the value view id; the value
        // view is always ViewIds.valueText here.
        this( view, ViewIds.symbolText, ViewIds.subSymbolText, ViewIds.valueText, valueViewResourceId );
    }

    public TextColumnHolder( View view, int symbolViewId, int subSymbolViewId, int valueViewId, int columnId )
    {
        super( view, symbolViewId, subSymbolViewId );

        // findViewUpwards can come back with null, and every use of valueView below checks for
        // that.
        valueView = (TextView) BaseUIUtil.findViewUpwards( view, valueViewId );

        normalColor = BaseUIUtil.getViewThemeColor( view, AttrIds.normalTextColor );
        highlightColor = BaseUIUtil.getViewThemeColor( view, AttrIds.nonTradableTextColor );

        if( valueView != null ) {
            FixedColumnViewHolder.applyFixedColumn( view, columnId, valueView.getTextSize(), valueView );
        }
    }

    public TextView getValueView()
    {
        return valueView;
    }

    public int getColorFor( String securityTypeCode )
    {
        SecurityType secType = SecurityType.fromCode( securityTypeCode );
        // Non-tradable security types get the highlight colour; every other code, unknown ones
        // included, gets the normal colour.
        return ( SecurityType.isNonTradable( secType ) ) ? highlightColor : normalColor;
    }

    public int getNormalColor()
    {
        return normalColor;
    }

    /** The value's colour when nothing marks it. */
    public int getTextColor()
    {
        return normalColor;
    }

    public void setText( CharSequence text )
    {
        if( valueView != null ) {
            valueView.setText( text );
        }
    }

    public void setTextColor( int color )
    {
        if( valueView != null ) {
            valueView.setTextColor( color );
        }
    }
}
