package atws.shared.activity.login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import atws.activity.login.LoginMenuBottomSheet;

/**
 * The login screen's menu sheet with the flavour's maintenance icon (tinted in its theme colour)
 * above the rows.
 */
public abstract class BaseMaintenanceBottomSheetFragment extends LoginMenuBottomSheet {

    /** The icon's drawable. */
    public abstract int getLayoutResId();

    public abstract int getThemeColor(Context context);

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout rows = (LinearLayout) super.createContentView(inflater, container, savedInstanceState);
        ImageView icon = new ImageView(inflater.getContext());
        icon.setImageResource(getLayoutResId());
        icon.setColorFilter(getThemeColor(inflater.getContext()));
        rows.addView(icon, 0);
        return rows;
    }
}
