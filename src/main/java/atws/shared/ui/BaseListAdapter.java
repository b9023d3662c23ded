package atws.shared.ui;

import android.view.View;

/**
 * A MenuAdapter of a fixed list that the subclass holds.
 */
public abstract class BaseListAdapter extends MenuAdapter {

    public BaseListAdapter() {
        super();
    }

    public BaseListAdapter(int minSelected, int maxSelected) {
        super(minSelected, maxSelected);
    }

    public static class ViewHolder extends MenuViewHolder {
        public ViewHolder(View itemView, BaseListAdapter adapter) {
            super(itemView, adapter);
        }
    }
}
