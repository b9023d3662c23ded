package privacy;

import android.view.View;

import atws.shared.ui.component.PrivacyDisplayMode;

import resources.ResourceStrings;

/**
 * A privacy cell that names its value (the label is the value view's description for
 * accessibility) and shows a placeholder when it has no value.
 */
public class LabeledPrivacyCell extends PrivacyCell {
    private final String m_emptyText;

    public LabeledPrivacyCell(View root, int valueViewId, int labelResId, PrivacyDisplayMode mode, String emptyText) {
        super(root, valueViewId, mode);
        m_emptyText = emptyText;
        if (getValueView() != null && labelResId != 0) {
            getValueView().setContentDescription(ResourceStrings.getString(labelResId));
        }
    }

    @Override
    public void setText(CharSequence text) {
        super.setText(text == null || text.length() == 0 ? m_emptyText : text);
    }
}
