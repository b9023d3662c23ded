package app.optionchain;

import chain.ThemeAttrResolver;

import android.view.View;

import atws.shared.ui.table.ColumnViewHolder;
import atws.shared.ui.table.TableColumn;

/**
 * Option chain column whose view holders are created for either the call or the put side.
 */
public abstract class BaseOptionColumn extends TableColumn {
    public BaseOptionColumn(String key, int width, int gravity, int flags, String... titles) {
        super(key, width, gravity, flags, titles);
    }

    /** A cell of two lines (ValueCellHolder's). */
    @Override
    public int getCellLayout() {
        return atws.app.R.layout.option_chain_cell;
    }

    /**
     * Without side information, this builds a put-side holder whose resolver returns 0 for every
     * attribute. Any theme-derived color is then 0.
     */
    @Override
    public ColumnViewHolder createHolder(View convert) {
        return createViewHolder(convert, false, new ThemeAttrResolver() {
            @Override
            public int resolve(int attr) {
                return 0;
            }
        });
    }

    public abstract ColumnViewHolder createViewHolder(View view, boolean isCall, ThemeAttrResolver theme);
}
