package featuretips;

import android.app.Activity;
import android.app.Dialog;

import java.util.List;

import atws.activity.navmenu.ExpandableMenuItem;
import atws.activity.navmenu.NavMenuBase;
import atws.activity.navmenu.NavMenuItemData;
import atws.shared.util.BaseUIUtil;
import resources.ResourceStrings;

/**
 * The navigation menu's feature tips row: a tap shows the tips of TipStore in a popup (with the
 * row's title); dismiss closes it again. It belongs to the menu that built it.
 */
public class TipPopup extends ExpandableMenuItem {

    private final Activity m_activity;
    private Dialog m_dialog;

    public TipPopup(Activity activity, NavMenuBase menu, int titleResId) {
        super(Type.BASIC_TWS, null);
        m_activity = activity;
        m_entry = new NavMenuItemData("FEATURE_TIPS", ResourceStrings.getString(titleResId), null, null, null, null, null,
                "FEATURE_TIPS", titleResId, null, null, null, null, this::show, null);
    }

    private final NavMenuItemData m_entry;

    @Override
    public NavMenuItemData entry() {
        return m_entry;
    }

    @Override
    public NavMenuItemData getData() {
        return m_entry;
    }

    /** Shows the tips over the menu's activity; nothing when the activity is gone. */
    public void show() {
        if (m_activity.isFinishing()) {
            return;
        }
        dismiss();
        List<String> tips = TipStore.instance.getTips();
        CharSequence[] texts = tips == null ? new CharSequence[0] : tips.toArray(new CharSequence[0]);
        m_dialog = BaseUIUtil.createDialogBuilder(m_activity)
                .setTitle(m_entry.getDisplayTitle())
                .setItems(texts, null)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        m_dialog.show();
    }

    public void dismiss() {
        if (m_dialog != null) {
            m_dialog.dismiss();
            m_dialog = null;
        }
    }
}
