/*
 * Shows a bottom sheet with two bullet texts that carry inline icons and colored text, plus a
 * close button. onCreateViewGuarded builds an icon span tinted and sized to each bullet's text and
 * passes it, with a colored TextPlaceholder, to setFormattedText, which puts them in place of
 * "{0}", "{1}" markers in a string resource. Any dismissal clears the persisted first-time flag
 * that WebAppComboActivity checks before showing the sheet.
 */
package atws.activity.combo.webapp;

import atws.app.R;
import resources.ResourceStrings;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;

import atws.shared.persistent.PersistentSettings;
import atws.shared.ui.TwsBottomSheetDialogFragment;
import atws.shared.util.BaseUIUtil;

public class TrySpreadsBottomSheet extends TwsBottomSheetDialogFragment {
   
    /**
     * A text argument for setFormattedText: the string resource that replaces a marker and the
     * color it is painted in. start is filled in by setFormattedText with the offset where that
     * text lands.
     */
    public static class TextPlaceholder {
        public final int textResId;
        public final int color;
        public int start;

        public TextPlaceholder(int textResId, int color) {
            this.textResId = textResId;
            this.color = color;
        }

        public ForegroundColorSpan createColorSpan() {
            return new ForegroundColorSpan(color);
        }

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public String getText() {
            return ResourceStrings.getString(textResId);
        }
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, not only the close button. WebAppComboActivity shows the sheet
        // only while this flag is set.
        PersistentSettings.INSTANCE.setLegacyOptionChainsFirstTime(Boolean.FALSE);
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        var root = inflater.inflate(R.layout.option_chain_try_spreads, container, false);
        TextView firstBullet = root.findViewById(R.id.first_bullet);
        TextPlaceholder unlockedIconPlaceholder = new TextPlaceholder(R.string.SCF_LOCKED_ICON, BaseUIUtil.getColorByAttr(getContext(), 2130969312));
        ImageSpan unlockedIcon = createIconSpan(firstBullet, R.drawable.sf_lock2, R.attr.toolTipSecondaryText);
        // The first bullet gets two arguments, so its resource text must hold both "{0}" for the
        // colored text and "{1}" for the icon.
        setFormattedText(firstBullet, R.string.FIRST_SDK_BULLET, unlockedIconPlaceholder, unlockedIcon);
        TextView secondBullet = root.findViewById(R.id.second_bullet);
        ImageSpan lockedIcon = createIconSpan(secondBullet, R.drawable.sf_lock, R.attr.colorGrey);
        setFormattedText(secondBullet, R.string.SECOND_SDK_BULLET, lockedIcon);
        root.findViewById(R.id.close_button).setOnClickListener(this::onCloseClicked);
        return root;
        
    }

    /**
     * Tints the drawable with the theme color behind colorAttr and makes it a square as tall as
     * the view's text size in pixels, so the baseline-aligned icon matches the glyphs.
     */
    private ImageSpan createIconSpan(TextView view, int drawableRes, int colorAttr) {
        FragmentActivity context = getActivity();
        Drawable icon = AppCompatResources.getDrawable(context, drawableRes);
        DrawableCompat.setTint(icon, BaseUIUtil.getColorByAttr(context, colorAttr));
        int txtSize = (int) view.getTextSize();
        icon.setBounds(0, 0, txtSize, txtSize);
        return new ImageSpan(icon, DynamicDrawableSpan.ALIGN_BASELINE);
    }

    /**
     * Works in two passes. First, each TextPlaceholder's marker is replaced by its text and its
     * offset is recorded, while any other argument's marker is left as it is. Second,
     * TextPlaceholders get a color span over their text and every other argument is set as a span
     * over its literal marker, so an ImageSpan draws in place of those characters. Example: "{0}
     * then {1}" with (placeholder "Lock", icon) becomes "Lock then {1}", colored over 0–4, with
     * the icon over 10–13.
     */
    public final void setFormattedText(TextView textView, int textResId, Object... objectArgs) {
        String mutableString = ResourceStrings.getString(textResId);
        int idx = 0;
        // Replace placeholders
        for (int i = 0; i < objectArgs.length; i++) {
            String placeholder = "{" + i + "}";
            // The offset is found in the text as already changed by earlier replacements, before
            // this marker is itself replaced.
            int idxStart = mutableString.indexOf(placeholder);
            Object arg = objectArgs[i];
            if (arg instanceof TextPlaceholder) {
                ((TextPlaceholder) arg).setStart(idxStart);
                mutableString = mutableString.replace(placeholder, ((TextPlaceholder) arg).getText());
            }
        }
        // Apply formatting
        SpannableString spannableString = new SpannableString(mutableString);
        for (int i = 0; i < objectArgs.length; i++) {
            String placeholder = "{" + i + "}";
            Object arg = objectArgs[i];
            if (arg instanceof TextPlaceholder) {
                spannableString.setSpan(((TextPlaceholder) arg).createColorSpan(),
                        ((TextPlaceholder) arg).getStart(),
                        ((TextPlaceholder) arg).getStart() + ((TextPlaceholder) arg).getText().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // Each marker must appear in the resource text. Otherwise indexOf gives -1, which
                // setSpan rejects.
                idx = mutableString.indexOf(placeholder);
                spannableString.setSpan(
                        arg,
                        idx,
                        idx + placeholder.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(spannableString);
    }
}
