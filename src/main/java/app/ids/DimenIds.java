package app.ids;

import atws.app.R;

/**
 * The app's dimensions, by the names the code uses.
 */
public final class DimenIds {

    private DimenIds() {
    }

    public static final int DROP_DOWN_PADDING = R.dimen.DROP_DOWN_PADDING;
    public static final int DROP_DOWN_TEXT_SIZE = R.dimen.DROP_DOWN_TEXT_SIZE;
    public static final int column_border = R.dimen.column_border;
    public static final int fixedColumnSize = R.dimen.fixedColumnSize;
    public static final int headerCellTopPadding = R.dimen.headerCellTopPadding;
    public static final int headerCellVerticalPadding = R.dimen.headerCellVerticalPadding;
    public static final int header_expand_padding = R.dimen.header_expand_padding;
    public static final int header_max_text_size = R.dimen.header_max_text_size;
    public static final int header_padding_bottom = R.dimen.header_padding_bottom;
    public static final int header_padding_top = R.dimen.header_padding_top;
    public static final int listIndent = R.dimen.listIndent;
    public static final int price_min_width = R.dimen.price_min_width;
    public static final int rowCornerRadius = R.dimen.rowCornerRadius;
    public static final int trailingDecorationMargin = R.dimen.trailingDecorationMargin;
}
