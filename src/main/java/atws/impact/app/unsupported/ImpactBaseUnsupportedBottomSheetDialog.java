/*
 * Provides a bottom sheet base that inflates a layout chosen by the subclass and fills its title,
 * description and footer text views from abstract getters. createContentView inflates
 * getLayoutId() without attaching it to the parent. onViewCreated then finds each view through the
 * overridable id getters and sets text only when the view exists and the string is non-empty, so a
 * missing view or empty text leaves the layout's own content in place. Static helpers for an open
 * button let subclasses launch another app or fall back to a store page in the browser.
 */
package atws.impact.app.unsupported;

import atws.app.R;
import common.StringUtils;

import resources.ResourceStrings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import atws.shared.app.BaseClient;
import atws.shared.ui.TwsBottomSheetDialogFragment;
import atws.shared.util.BaseUIUtil;

import utils.Logger;

public abstract class ImpactBaseUnsupportedBottomSheetDialog extends TwsBottomSheetDialogFragment {
    public abstract String getDescription();

    public abstract String getFooterText();

    @LayoutRes
    public abstract int getLayoutId();

    public abstract String getTitle();

    @Override
    public View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(getLayoutId(), viewGroup, false);
    }

    /**
     * The id getters can be overridden so a subclass layout can use different view ids;
     * onViewCreated looks up whatever these return.
     */
    @IdRes
    public int getDescriptionViewId() {
        return R.id.description;
    }

    @IdRes
    public int getFooterViewId() {
        return R.id.impactUnsupportedFooterText;
    }

    @IdRes
    public int getTitleViewId() {
        return R.id.title;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // The text getters are called here, after createContentView has run, so a subclass can
        // read state it set while building the content view.
        super.onViewCreated(view, bundle);
        TextView titleView = (TextView) view.findViewById(getTitleViewId());
        if (titleView != null) {
            String title = getTitle();
            if (StringUtils.isNotEmpty(title)) {
                titleView.setText(title);
            }
        }
        TextView descriptionView = (TextView) view.findViewById(getDescriptionViewId());
        if (descriptionView != null) {
            String description = getDescription();
            if (StringUtils.isNotEmpty(description)) {
                descriptionView.setText(description);
            }
        }
        TextView footerView = (TextView) view.findViewById(getFooterViewId());
        if (footerView != null) {
            String footerText = getFooterText();
            if (StringUtils.isNotEmpty(footerText)) {
                footerView.setText(footerText);
            }
        }
    }

    // Launches the full app when it is installed, otherwise opens its store page.
    public static void openAtwsOrGooglePlay(Activity activity) {
        // A null activity is only logged, so no intent is started and no browser is opened.
        if (activity != null) {
            Intent launchIntentForPackage = activity.getPackageManager().getLaunchIntentForPackage("");
            // getLaunchIntentForPackage returns null when no launchable package matches, and that
            // null is what selects the store-page fallback.
            if (launchIntentForPackage != null) {
                activity.startActivity(launchIntentForPackage);
            } else {
                BaseClient.getInstance().openBrowser(BaseUIUtil.getAppStoreUrl(""), false);
            }
        } else {
            Logger.error("ImpactBaseUnsupportedBottomSheetDialog.openATWSorGooglePlay activity is null");
        }
    }

    public static boolean shouldShowOpenButton() {
        return StringUtils.isNotEmpty("");
    }

    public static String getOpenButtonText() {
        // The button label is a formatted resource string with one argument filled in.
        return ResourceStrings.getFormattedString(R.string.IMPACT_UNSUPPORTED_CONTRACT_DIALOG_OPEN_BUTTON, "");
    }
}
