package atws.shared.ui;

import android.view.View;

/**
 * Rows with an icon that shows whether the row is selected.
 */
public abstract class BaseSelectableAdapter extends MenuAdapter {

    public BaseSelectableAdapter(int minSelected, int maxSelected) {
        super(minSelected, maxSelected);
    }

    public static class BaseViewHolder extends MenuViewHolder {
        public final View icon;

        public BaseViewHolder(View itemView, View icon, MenuAdapter adapter) {
            super(itemView, adapter);
            this.icon = icon;
        }
    }
}
