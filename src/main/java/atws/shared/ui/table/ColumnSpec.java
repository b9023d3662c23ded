package atws.shared.ui.table;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import alignment.ColumnAlignment;
import atws.app.R;
import control.ContractRecord;
import resources.ResourceStrings;
import rows.TableRow;

/**
 * One column of a table: its key, its share of the table width, how its cells align, its header
 * and the holder that binds its cell in each row. A column whose cell id is a layout inflates that
 * layout into the row's scrolling cells; any other id names the view in the row that the column
 * binds. The sort state of the column is kept here too.
 */
public class ColumnSpec implements ColumnHeaderData {
    public static final int DEFAULT_POSITION = 25;
    public static final int DEFAULT_COLUMN_ID = DEFAULT_POSITION;

    /** A column whose header spans the headers of the next columns. */
    public interface SpanningColumn {
        int getSpanCount();
    }

    public String id;
    public int widthPercent;
    public int gravity;
    public int cellResId;
    public String[] headerTexts;
    public ColumnAlignment alignment = ColumnAlignment.DEFAULT;
    public int headerLayoutId;
    public int headerTextId;
    public int cellLayoutId;
    public int valueLayoutId;
    public int rowLayoutId;
    public int titleRes;
    /** The colours (resource ids) of a cell's main and secondary texts; 0: the theme's. */
    public int primaryTextColor;
    public int secondaryTextColor;
    public int portraitWidthId;
    public int moreModeDimenId;
    public int fixedWidth;
    /** 0: not sorted, 1: ascending, -1: descending. */
    public int sortDirection;
    public TextView headerView;

    public ColumnSpec() {
        this(null, DEFAULT_POSITION, Gravity.END, 0, new String[]{""});
    }

    public ColumnSpec(String id, int widthPercent) {
        this(id, widthPercent, Gravity.END, 0, new String[]{""});
    }

    public ColumnSpec(int widthPercent, int gravity, int cellResId, String[] headerTexts) {
        this(null, widthPercent, gravity, cellResId, headerTexts);
    }

    public ColumnSpec(String id, int widthPercent, int gravity, int cellResId, String[] headerTexts) {
        this.id = id;
        this.widthPercent = widthPercent;
        this.gravity = gravity;
        this.cellResId = cellResId;
        this.headerTexts = headerTexts != null ? headerTexts : new String[]{""};
    }

    /** The column with its alignment set; null keeps the default. */
    public static <C extends ColumnSpec> C of(C column, ColumnAlignment alignment) {
        if (alignment != null) {
            column.setAlignment(alignment);
        }
        return column;
    }

    public static <C extends ColumnSpec> C create(C column) {
        return of(column, ColumnAlignment.DEFAULT);
    }

    public static <C extends ColumnSpec> C createAlternate(C column) {
        return of(column, ColumnAlignment.END);
    }

    public static <C extends ColumnSpec> C amountColumn(C column, ColumnAlignment alignment) {
        return of(column, alignment);
    }

    public static <C extends ColumnSpec> C percentColumn(C column, ColumnAlignment alignment) {
        return of(column, alignment);
    }

    /** The record a row shows, or null for a row without one. */
    /** The record of a row that is one, or whose data is one (a position's row: its position's record). */
    public static ContractRecord getRecord(TableRow row) {
        return row instanceof RecordRow ? ((RecordRow) row).getRecord()
                : row != null && row.getRowData() instanceof RecordRow ? ((RecordRow) row.getRowData()).getRecord() : null;
    }

    public static ContractRecord recordOf(TableRow row) {
        return getRecord(row);
    }

    // ---- identity and header

    public String getId() {
        return id;
    }

    public String getKey() {
        return getId();
    }

    public String getName() {
        return getId();
    }

    public String columnName() {
        return getName();
    }

    public String getColumnName() {
        return getName();
    }

    public void setHeaders(String[] headers) {
        headerTexts = headers != null ? headers : new String[]{""};
    }

    /** Which of the header texts the header shows (a column of two sides names both and shows one). */
    public int headerIndex;

    public int headerIndex() {
        return headerIndex;
    }

    public void setHeaderIndex(int headerIndex) {
        this.headerIndex = headerIndex;
    }

    public String getHeaderText() {
        return headerTexts.length > 0 ? headerTexts[headerIndex < headerTexts.length ? headerIndex : 0] : "";
    }

    public String headerText() {
        return getHeaderText();
    }

    public String headerName() {
        return getHeaderText();
    }

    public String getHeaderTitle() {
        return getHeaderText();
    }

    public String getShortHeaderText() {
        return getHeaderText();
    }

    public String[] getHeaderTexts() {
        return headerTexts;
    }

    /** The title shown where the column is chosen; the title resource when set, else the header. */
    public String getTitle() {
        return titleRes != 0 ? ResourceStrings.getString(titleRes) : getHeaderText();
    }

    public String displayName() {
        return getTitle();
    }

    public String getDisplayName() {
        return displayName();
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    public ColumnAlignment getAlignment() {
        return alignment;
    }

    public void setAlignment(ColumnAlignment alignment) {
        this.alignment = alignment;
    }

    public int getGravity() {
        switch (alignment) {
            case START:
            case TEXT:
                return Gravity.START;
            case END:
            case VALUE:
                return Gravity.END;
            case LEFT:
                return Gravity.LEFT;
            case RIGHT:
                return Gravity.RIGHT;
            default:
                return gravity;
        }
    }

    public int cellGravity() {
        return getGravity();
    }

    public int gravity() {
        return getGravity();
    }

    public void setPrimaryTextColor(int colorRes) {
        primaryTextColor = colorRes;
    }

    public void setSecondaryTextColor(int colorRes) {
        secondaryTextColor = colorRes;
    }

    public int headerGravity() {
        return getGravity() | Gravity.CENTER_VERTICAL;
    }

    public int getTextStyleId() {
        return getGravity();
    }

    public int getViewTextColumnIndex() {
        return getGravity();
    }

    public int columnIndex() {
        return getViewTextColumnIndex();
    }

    public void bindHeader(TextView view) {
        if (view != null) {
            bindTextView(view);
        }
    }

    /** Binds the header's text view; the columns that name it so override this instead of fillView. */
    public void bindTextView(TextView view) {
        bindText(view);
    }

    /** The header's binder under the scanner columns' name. */
    public void bindText(TextView view) {
        fillView(view);
    }

    public int columnGravity() {
        return getGravity();
    }

    /** The display mode of a column of several header texts: the one its header shows. */
    public int displayMode() {
        return headerIndex();
    }

    /** The lines of text a cell shows: one per header text. */
    public int textLines() {
        return Math.max(1, headerTexts.length);
    }

    /** Fills the column's header view: its text and gravity. */
    public void fillView(TextView view) {
        view.setText(getHeaderText());
        view.setGravity(headerGravity());
    }

    public void setupTextView(TextView view) {
        bindHeader(view);
    }

    public void bindLabel(TextView view) {
        bindHeader(view);
    }

    /** The column's label: its header text. */
    public String getLabel() {
        return getHeaderText();
    }

    // ---- width

    public int getWidth() {
        return widthPercent;
    }

    public void setWidth(int widthPercent) {
        this.widthPercent = widthPercent;
    }

    public int widthPercent() {
        return getWidthPercent();
    }

    public int getWidthPercent() {
        return getWidth();
    }

    /** Pixels the column takes on top of its share of the width. */
    public int getFixedWidth() {
        return fixedWidth;
    }

    public int extraWidth() {
        return getFixedWidth();
    }

    public void setFixedWidth(int fixedWidth) {
        this.fixedWidth = fixedWidth;
    }

    public int getMinWidth() {
        return 0;
    }

    /** The cell's layout, under the name the table columns give it. */
    public void setMinWidth(int cellLayoutId) {
        setCellLayoutId(cellLayoutId);
    }

    /** The header's layout, under the names the table columns give it. */
    public void setDisplayWidth(int headerLayoutId) {
        setHeaderLayoutId(headerLayoutId);
    }

    public void setTotalWidth(int headerLayoutId) {
        setHeaderLayoutId(headerLayoutId);
    }

    public int getTotalWidth() {
        return getHeaderLayout();
    }

    public boolean hasMinimumWidth() {
        return getMinWidth() > 0;
    }

    public void setPortraitWidthId(int dimenId) {
        this.portraitWidthId = dimenId;
    }

    public void setMoreMode(int dimenId) {
        this.moreModeDimenId = dimenId;
    }

    // ---- layouts

    /** The layout of the header cell; the plain column header unless set. */
    public int getHeaderLayout() {
        return headerLayoutId != 0 ? headerLayoutId : R.layout.table_header_cell;
    }

    public int headerLayoutId() {
        return getHeaderLayout();
    }

    public void setHeaderLayoutId(int layoutId) {
        this.headerLayoutId = layoutId;
    }

    public void setHeaderLayout(int layoutId) {
        setHeaderLayoutId(layoutId);
    }

    /** The id of the text view in the header layout. */
    public int getHeaderCellId() {
        return headerTextId != 0 ? headerTextId : R.id.columnHeaderText;
    }

    public int headerTextId() {
        return getHeaderCellId();
    }

    /** The id of the fixed header view that shows this column's header, or -1 when it has none. */
    public int getHeaderViewId() {
        return isScrollable() || cellResId == 0 ? -1 : cellResId;
    }

    /** The cell layout the column inflates: set explicitly, or the cell id when that is a layout. */
    public int getCellLayout() {
        if (cellLayoutId != 0) {
            return cellLayoutId;
        }
        if (valueLayoutId != 0) {
            return valueLayoutId;
        }
        return isLayoutResource(cellResId) ? cellResId : 0;
    }

    public int cellLayoutId() {
        return getCellLayout();
    }

    public int cellLayout() {
        return getCellLayout();
    }

    public void setCellLayoutId(int layoutId) {
        this.cellLayoutId = layoutId;
    }

    public void setLayoutId(int layoutId) {
        setCellLayoutId(layoutId);
    }

    public void setValueLayoutId(int layoutId) {
        this.valueLayoutId = layoutId;
    }

    /** The layout of a whole row of a table made of this one column. */
    public void setRowLayout(int layoutId) {
        this.rowLayoutId = layoutId;
    }

    public int getRowLayout() {
        return rowLayoutId;
    }

    /** The id of the view in the row that this column binds when it has no cell layout. */
    public int getCellViewId() {
        return isLayoutResource(cellResId) ? 0 : cellResId;
    }

    /** The cell layout the column inflates. */
    public void setCellLayout(int layoutId) {
        setCellLayoutId(layoutId);
    }

    /** The id of the text view in the cell that shows the column's text (0: the cell's own view). */
    public int textViewId;

    public void setTextViewId(int textViewId) {
        this.textViewId = textViewId;
    }

    public int getTextViewId() {
        return textViewId != 0 ? textViewId : getCellViewId();
    }

    /** The view its cell holders bind: the id of the cell's text view. */
    public int getViewType() {
        return getTextViewId();
    }

    /** The space (px) its cells keep at their sides; none unless a column sets it. */
    public int horizontalPadding;

    public int getHorizontalPadding() {
        return horizontalPadding;
    }

    /** The key the column is saved and found by. */
    public String getColumnKey() {
        return getKey();
    }

    /** A column with its own cell layout is one of the scrolling columns. */
    public boolean isScrollable() {
        return getCellLayout() != 0;
    }

    public boolean isCellColumn() {
        return isScrollable();
    }

    public static boolean isLayoutResource(int resId) {
        if (resId == 0 || resId == -1) {
            return false;
        }
        try {
            return "layout".equals(ResourceStrings.resources().getResourceTypeName(resId));
        } catch (RuntimeException e) {
            return false;
        }
    }

    // ---- sorting

    public boolean isSortable() {
        return true;
    }

    public boolean isSorted() {
        return sortDirection != 0;
    }

    public boolean isSortColumn() {
        return isSorted();
    }

    public int getSortDirection() {
        return sortDirection;
    }

    public void setSortDirection(int direction) {
        this.sortDirection = isSortable() ? direction : 0;
        updateSortIndicator(headerView);
    }

    public void toggleSortDirection() {
        setSortDirection(sortDirection == 1 ? -1 : 1);
    }

    public void resetSort() {
        setSortDirection(0);
    }

    /** The key that tells the sort state of this column: its id and direction. */
    public String sortKey() {
        return getId() + ":" + sortDirection;
    }

    /** Marks the header with the sort direction: an arrow after the text of the sorted column. */
    public void updateSortIndicator(TextView header) {
        if (header == null) {
            return;
        }
        String text = getHeaderText();
        if (sortDirection > 0) {
            text = text + " \u25B2";
        } else if (sortDirection < 0) {
            text = text + " \u25BC";
        }
        header.setText(text);
    }

    public void setHeaderView(TextView header) {
        this.headerView = header;
        updateSortIndicator(header);
    }

    /**
     * Called at the end of a column's constructor, once its own overrides answer: the column
     * starts unsorted, with its header texts in place.
     */
    public void initColumn() {
        resetSort();
        if (headerTexts == null || headerTexts.length == 0) {
            headerTexts = new String[]{""};
        }
    }

    public boolean hasClickAction() {
        return false;
    }

    // ---- values

    /** The market data fields the column shows. */
    public Integer[] getFieldIds() {
        return getColumnIds();
    }

    public Integer[] getColumnIds() {
        return getIds();
    }

    public Integer[] getIds() {
        return marketDataFields();
    }

    public Integer[] marketDataFields() {
        return getRequiredFields();
    }

    public Integer[] getRequiredFields() {
        return fieldIds();
    }

    public Integer[] fieldIds() {
        return new Integer[0];
    }

    public Integer[] getColumnFields() {
        return getFieldIds();
    }

    public String getValueText(ContractRecord record) {
        return getColumnValue(record);
    }

    public String getColumnValue(ContractRecord record) {
        return getValue(record);
    }

    public String getValue(ContractRecord record) {
        return extractValue(record);
    }

    public String extractValue(ContractRecord record) {
        return getCellText(record);
    }

    /** The text of a cell of this column for the record; none by default. */
    public String getCellText(ContractRecord record) {
        return "";
    }

    /** The market data fields the column's rows sort by: the fields it shows. */
    public Integer[] getSortKeys() {
        return getFieldIds();
    }

    /** The value of this column in a row: the text of the row's record. */
    public Object getValue(TableRow row) {
        ContractRecord record = getRecord(row);
        return record != null ? getValueText(record) : null;
    }

    public Object getRowValue(TableRow row) {
        return getValue(row);
    }

    public String getText(TableRow row) {
        Object value = getRowValue(row);
        return value != null ? value.toString() : "";
    }

    // ---- holders

    /** The holder of this column's cell in one row; the column is handed to it. */
    public RowHolder createCellHolder(View cell, boolean compact) {
        RowHolder holder = createViewHolder(cell);
        if (holder != null) {
            holder.setColumn(this);
            holder.setCompact(compact);
        }
        return holder;
    }

    public ColumnViewHolder createHolder(View view, boolean allowTextStyle) {
        RowHolder holder = createCellHolder(view, !allowTextStyle);
        return holder instanceof ColumnViewHolder || holder == null ? (ColumnViewHolder) holder : new ColumnViewHolder.Wrapper(holder);
    }

    public RowHolder createViewHolder(View view) {
        return createRowHolder(view);
    }

    public RowHolder createRowHolder(View view) {
        return createHolder(view);
    }

    public ColumnViewHolder createHolder(View view) {
        return createColumnViewHolder(view);
    }

    /** Without a holder of its own a column shows its value as text in its cell view. */
    public ColumnViewHolder createColumnViewHolder(View view) {
        int textId = getCellViewId() != 0 ? getCellViewId() : R.id.textView;
        return new TextColumnBase(view, textId, getTextStyleId());
    }

    @Override
    public String getColumnId() {
        return getId();
    }

    @Override
    public String getSortId() {
        return getId();
    }

    @Override
    public String getWebAppKey() {
        return null;
    }

    public Context context(View view) {
        return view.getContext();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getId() + "]";
    }
}
