/*
 * A table cell that sets its text color and background from the row's color index. bind records
 * the text, runs bindValue to apply colors, and falls back to bindDefault only if bindValue left
 * the text unchanged. Subclasses adjust the outcome by overriding the color, availability,
 * gradient and click hooks.
 */
package atws.shared.ui.table;

import android.view.View;

import atws.shared.ui.component.RefreshableView;
import atws.shared.util.BaseUIUtil;

import rows.TableRow;

public abstract class ColoredTextCell extends FixedColumnViewHolder  {

    /**
     * The last color given to setCellBackground, used to skip refreshing the view when the color
     * has not changed.
     */
    public int backgroundColor;
    /**
     * Null when the text view is not a CellBackground.Holder. setCellBackground then sets the
     * view's background color directly.
     */
    public final CellBackground backgroundHolder;
    
    /**
     * Read on every click, not only when the listener is installed, so an override may return a
     * different action over time.
     */
    public Runnable getClickRunnable() {
        return null;
    }

    public ColoredTextCell( View view, int columnWidth, int gravity ) {
        super( view, columnWidth, gravity );
        View tv = getTextView();
        // hasClickListener is checked once, inside the superclass constructor. Its answer must not
        // rely on fields that a subclass constructor sets later.
        if (hasClickListener() && tv != null) {
            tv.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    Runnable runnable = getClickRunnable();
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            } );
        }
        if (tv instanceof FixedColumnTextView && view instanceof ColumnStyle) {
            ((FixedColumnTextView) tv).setColumnStyle( (ColumnStyle) view );
        }
        if (tv instanceof CellBackground.Holder) {
            backgroundHolder = new CellBackground( (CellBackground.Holder)tv );
            tv.setBackgroundDrawable( backgroundHolder );
        } else {
            backgroundHolder = null;
        }
    }

    public boolean isSpecial() {
        return false;
    }

    public static RowIdProvider asRowItem( TableRow data ) {
        return (data instanceof RowIdProvider) ? (RowIdProvider)data : null;
    }

    public static RowIdProvider from( TableRow data ) {
        return asRowItem( data );
    }

    public static RowIdProvider stateOf( TableRow data ) {
        return asRowItem( data );
    }

    /**
     * The view is refreshed only when the color actually changes. backgroundColor is updated after
     * that comparison, so the next call compares against this color.
     */
    public void setCellBackground( int bgColor ) {
        if (backgroundHolder == null) {
            // Just set background
            getTextView().setBackgroundColor( bgColor );
        } else {
            // Use predefined CellBackground drawable object
            backgroundHolder.setColor( bgColor );        
        }
        if (backgroundColor != bgColor ) {
            if(getTextView() instanceof RefreshableView)
                ((RefreshableView) getTextView()).refresh();
        }
        backgroundColor = bgColor;
    }

    public int getRowColor( TableRow data, int columnWidth ) {
        int rowColor = getColor( data ); 
        return BaseUIUtil.getColorForTypeAlt( columnWidth, rowColor, isSpecial(), getTextView().getContext() );
    }

    
    public int getColor( TableRow data ) {
        return  getDefaultColor();
    }
    
    public abstract int getColorIndex( TableRow data );

    /**
     * The background comes from the gradient rule for colorType, or is the plain base color. The
     * text color comes from the row color rule, or from getColor. When colorType is 2 and the
     * value is unavailable, the text is replaced before the colors are applied.
     */
    public void bindValue( TableRow data, int colorType ) {
        int bgColorVal = usesGradientColor() ?
                BaseUIUtil.getColorForTypeValue( colorType, getBaseColor(), isSpecial(), getTextView().getContext() ) :
                getBaseColor();

        int textColor = usesRowColorRule() ? getRowColor( data, colorType) : getColor( data );
        if (colorType == 2) {
            if (!isValueAvailable()) {
                getTextView().setText( "???" );
            }
        }
        getTextView().setTextColor( textColor );
        setCellBackground( bgColorVal );
    }

    public boolean isValueAvailable() {
        return false;
    }

    @Override
    public void bind( int position, TableRow data ) {
        // Bidi characters are stripped from both texts before comparing. A change that only adds
        // or removes those characters still counts as unchanged and leads to bindDefault.
        String previousText = BaseUIUtil.stripBidiChars(getTextView().getText().toString());
        int colorType = getColorIndex(data);
        bindValue( data, colorType );

        // default binding only when the text was left unchanged
        if (previousText.equals(BaseUIUtil.stripBidiChars ( getTextView().getText().toString() ))) {
            super.bindDefault( data );
        }
    }

    public boolean usesRowColorRule() {
        return true;
    }

    public boolean usesGradientColor() {
        return true;
    }

    public boolean hasClickListener() {
        return false;
    }
}
