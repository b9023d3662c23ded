/*
 * Dialog handler bound to a ConfigMenuProvider; it builds an error dialog from the presenter's
 * chooser holder, or returns null when there is no holder.
 */
package atws.activity.fxconversion;

import android.app.Activity;
import android.app.Dialog;

import atws.shared.activity.base.ActionHelper;

public class ConversionDialogFactory extends ActionHelper.DialogHandler {
    public ConversionDialogFactory(ConfigMenuProvider owner) {
        // The base class is inner to ActionHelper, so the presenter serves as its enclosing
        // instance.
        owner.super();
        m_owner = owner;
    }

    @Override
    public Dialog createDialog(Activity activity) {
        ConfigMenuProvider.ChooserHolder holder = ConfigMenuProvider.getChooserHolder(m_owner);
        if (holder != null) {
            return m_owner.new ErrorDialog(holder).build(activity, 146, false);
        }
        return null;
    }

    final ConfigMenuProvider m_owner;
}
