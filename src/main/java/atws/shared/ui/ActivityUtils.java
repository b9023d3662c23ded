package atws.shared.ui;

import android.view.View;

/**
 * A MenuAdapter whose rows are BaseViewHolders.
 */
public abstract class ActivityUtils extends MenuAdapter {

    public ActivityUtils() {
        super();
    }

    public ActivityUtils(int minSelected, int maxSelected) {
        super(minSelected, maxSelected);
    }

    public static class BaseViewHolder extends MenuViewHolder {
        public BaseViewHolder(View itemView, MenuAdapter adapter) {
            super(itemView, adapter);
        }
    }
}
