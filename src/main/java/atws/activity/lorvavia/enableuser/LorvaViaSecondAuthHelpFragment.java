/*
 * A help screen that picks one of two layouts through AppType.impact(). Both layouts fill three
 * messages from string resources and show the mobile icon outside a simulated environment. The
 * impact layout additionally replaces "{0}" markers in its second and third messages with tinted
 * icons, using buildIconText and buildAppIconText.
 */
package atws.activity.lorvavia.enableuser;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import atws.activity.lorvavia.LorvaViaBaseFragment;
import atws.app.R;
import atws.shared.util.BaseUIUtil;

import control.AppType;
import control.ControlRegistry;

import resources.ResourceStrings;

public class LorvaViaSecondAuthHelpFragment extends LorvaViaBaseFragment {

    @Override
    public void onCreateGuarded2(Bundle savedInstanceState) {

    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is chosen anew each time the view is created.
        return AppType.impact() ? createImpactView(inflater, container) : createDefaultView(inflater, container);
    }

    /**
     * The second and third messages get their "{0}" marker replaced by an icon. Each icon is
     * tinted with the primary text colour and sized as a square of lorvavia_list_popup_icon_size
     * pixels.
     */
    public final View createImpactView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.ib_key_help_fragment_impactview, container, false);
        showIconIfNeeded(rootView, R.id.mobile_icon);
        // A pixel size, used for both the width and the height of each icon.
        int dim_size = ResourceStrings.getDimensionPixelSize(R.dimen.lorvavia_list_popup_icon_size);
        ColorStateList tint = ColorStateList.valueOf(BaseUIUtil.getViewThemeColor(rootView, android.R.attr.textColorPrimary));
        String mobileTWS_string = ResourceStrings.getStringWithPlaceholder(R.string.LORVAVIA_ENABLED_WITH_IMPACT, "${mobileTws}");
        TextView msg1 = rootView.findViewById(R.id.mobileTws_ref_text);
        msg1.setText(mobileTWS_string);
        // buildIconText loads the raw resource string without placeholder substitution, unlike the
        // "${keyApp}" message below, which is substituted first and then given its icon.
        CharSequence string = buildIconText(rootView.getContext(), R.string.LORVAVIA_ENABLED_OTP_APP, "{0}", R.drawable.ic_keyfob, tint, dim_size);
        TextView msg2 = rootView.findViewById(R.id.keyImpact_ref_text);
        msg2.setText(string);
        final int redirectedElementResID = R.string.LORVAVIA_APPROVE_IBOT_ACCESS;
        String keyApp_string = ResourceStrings.getStringWithPlaceholder(redirectedElementResID, "${keyApp}");
        final CharSequence impactHelpText = buildAppIconText(rootView.getContext(), keyApp_string, "{0}", R.drawable.lorvavia_logo, tint, dim_size);
        TextView msg3 = rootView.findViewById(R.id.review_keyApp_text);
        msg3.setText(impactHelpText);
        return rootView;
    }

    public final View createDefaultView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.lorvavia_activation_info_fragment, container, false);
        showIconIfNeeded(rootView, R.id.mobile_icon);
        String keyFobMessage = ResourceStrings.getStringWithPlaceholder(R.string.LORVAVIA_ENABLED_WITH_CHALLENGE, "${keyApp}");
        TextView msg1 = rootView.findViewById(R.id.keyFob_ref_text);
        msg1.setText(keyFobMessage);
        String mobileTWS_string = ResourceStrings.getStringWithPlaceholder(R.string.LORVAVIA_ENABLED_WITH_MOBILE_TWS, "${mobileTws}");
        TextView msg2 = rootView.findViewById(R.id.mobileTws_ref_text);
        msg2.setText(mobileTWS_string);
        String keyApp_string = ResourceStrings.getStringWithPlaceholder(2132084289, "${keyApp}");
        TextView msg3 = rootView.findViewById(2131429478);
        msg3.setText(keyApp_string);
        return rootView;
    }

    public final void showIconIfNeeded(final View container, final int viewId) {
        // Only ever makes the view visible and never hides it, so in a simulated environment the
        // view keeps the visibility set in the layout.
        if (!ControlRegistry.isSimulatedEnvironment()) {
            container.findViewById(viewId).setVisibility(View.VISIBLE);
        }
    }

    public final CharSequence buildIconText(Context context, int res, String iconMarker, int icon, ColorStateList tint, int dim_size) {
        // Loads the resource text and hands it to buildAppIconText.
        return buildAppIconText(context, ResourceStrings.getString(res), iconMarker, icon, tint, dim_size);
    }

    // Replaces the first occurrence of iconMarker in text with the tinted icon.
    public final CharSequence buildAppIconText(Context context, String text, String iconMarker, int image, ColorStateList tint, int dim_size) {
        final Drawable d = AppCompatResources.getDrawable(context, image);
        d.setTintList(tint);
        // ImageSpan draws the drawable within its bounds, so these set the icon to a dim_size by
        // dim_size square.
        d.setBounds(0, 0, dim_size, dim_size);
        // The text must contain the marker, because indexOf returns -1 otherwise and setSpan
        // rejects a negative start. For example, "Tap {0} here" gives startIdx 4, and the span
        // covers 4 to 7.
        int startIdx = text.indexOf(iconMarker);
        Spannable spanText = new SpannableString(text);
        // ALIGN_BASELINE sits the icon's bottom on the text baseline.
        ImageSpan imgSpan = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span, so only the
        // three marker characters become the icon.
        spanText.setSpan(imgSpan, startIdx, startIdx + iconMarker.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanText;
    }

}
