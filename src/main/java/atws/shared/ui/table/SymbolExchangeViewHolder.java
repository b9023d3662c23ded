/*
 * A row view holder that finds its symbol and exchange text views by searching up from the row
 * view. It sets their content descriptions and text sizes once, in the constructor. Every setter
 * does nothing when its view was not found, so layouts without one of these views still work.
 * updateValue sends each row to bindSymbolRow, which does nothing unless a subclass overrides it.
 */
package atws.shared.ui.table;

import android.view.View;
import android.widget.TextView;

import atws.shared.util.BaseUIUtil;

import app.ids.ViewIds;
import rows.TableRow;

public abstract class SymbolExchangeViewHolder extends TableColumnViewHolder {

    /**
     * The symbol view's text size, read before applyTextSize is called on the row.
     */
    public float symbolTextSize;

    public final TextView symbolView;

    public final TextView exchangeView;

    public SymbolExchangeViewHolder( View rowView ) {
        this( rowView, ViewIds.symbolViewId, ViewIds.exchangeViewId );
    }

    public SymbolExchangeViewHolder( View rowView, int symbolViewId, int exchangeViewId ) {
        super( rowView );

        // Either view may be null when the row has no view with that id. Every accessor and setter
        // allows for this.
        symbolView = (TextView) BaseUIUtil.findViewUpwards( rowView, symbolViewId );
        if (symbolView != null) {
            BaseUIUtil.setContentDescriptionByMode( symbolView, null, "SYMBOL" );
            symbolTextSize = symbolView.getTextSize();
            AdjustableTextView.applyTextSize( rowView, symbolTextSize, symbolView );
        }
        
        exchangeView = (TextView)BaseUIUtil.findViewUpwards( rowView, exchangeViewId );
        if (exchangeView != null) {
            BaseUIUtil.setContentDescriptionByMode( exchangeView, null, "EXCHANGE" );
            AdjustableTextView.applyTextSize( rowView, exchangeView.getTextSize(), exchangeView );
        }
    }

    public void setExchange( CharSequence exchange ) {
        if (exchangeView != null) {
            exchangeView.setText( exchange );
        }
    }

    public void setExchangeVisibility( int visible ) {
        if (exchangeView != null) {
            exchangeView.setVisibility( visible );
        }
    }

    public void setSymbol( CharSequence symbol ) {
        if (symbolView != null) {
            // The symbol is passed through wrapBidi before it is shown.
            symbolView.setText( BaseUIUtil.wrapBidi( symbol ) );
        }
    }
    
    public void setSymbolColor(int color) {
        if(symbolView != null) {
            symbolView.setTextColor( color );
        }
    }
    
    public TextView getSymbolView() {
        return symbolView;
    }

    /** The cell shows its row's symbol: a holder that fills it from the row overrides this. */
    @Override
    public void updateValue(TableRow row) {
        bindSymbolRow(row);
    }

    /**
     * Does nothing here. A subclass overrides it to fill the symbol and exchange views from the
     * row.
     */
    public void bindSymbolRow(TableRow row) {
    }
}
