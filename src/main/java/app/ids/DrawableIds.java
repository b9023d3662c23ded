package app.ids;

import atws.app.R;

/**
 * The app's drawables, by the names the code uses.
 */
public final class DrawableIds {

    private DrawableIds() {
    }

    public static final int INLINE_ICON = R.drawable.INLINE_ICON;
    public static final int ic_fix_f = R.drawable.ic_fix_f;
    public static final int ic_fix_v = R.drawable.ic_fix_v;
    public static final int ic_info = R.drawable.ic_info;
    public static final int ic_tif_algo = R.drawable.ic_tif_algo;
    public static final int ic_tif_orth = R.drawable.ic_tif_orth;
    public static final int row_bg_first = R.drawable.row_bg_first;
    public static final int row_bg_last = R.drawable.row_bg_last;
    public static final int row_bg_middle = R.drawable.row_bg_middle;
    public static final int row_bg_single = R.drawable.row_bg_single;
    public static final int searchIcon = R.drawable.searchIcon;
    public static final int status_bg_active = R.drawable.status_bg_active;
    public static final int status_bg_cancelled = R.drawable.status_bg_cancelled;
    public static final int status_bg_filled = R.drawable.status_bg_filled;
    public static final int table_control_background = R.drawable.table_control_background;
}
