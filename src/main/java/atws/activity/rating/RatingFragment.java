/*
 * Shows the rating screen. Its note text from the layout is re-parsed as HTML so link clicks can
 * be reported to analytics. The rate button logs a "RATE" action and opens the app store link in
 * the app's URL handler. If no store link resolves, it logs an error instead. Each time the view
 * is created, a screen-shown event is also reported.
 */
package atws.activity.rating;

import atws.app.R;
import app.attrs.AppContext;

import analytics.Analytics2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.activity.base.BaseFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.ui.component.LinkTextView;
import atws.shared.util.BaseUIUtil;

import utils.Logger;

public class RatingFragment extends BaseFragment {

    @Override
    public void onCreateGuarded2(Bundle savedInstanceState) {
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.rate_fragment, container, false);
        LinkTextView text = root.findViewById(R.id.rating_note);
        // The layout's plain text is converted from HTML and set as SPANNABLE so its link spans
        // stay clickable.
        text.setText(BaseUIUtil.fromHtml(text.getText().toString()), TextView.BufferType.SPANNABLE);
        text.setLinkClickAction(() -> {
            openLink(text);
        }, true);
        root.findViewById(R.id.rating_button)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics2.logAction("RATE");
                        String appDownloadLink = BaseUIUtil.getAppStoreLink(getContext());
                        // A null store link is only logged, so the tap then has no visible effect.
                        if (appDownloadLink != null) {
                            AppContext.instance().openUrl(appDownloadLink, true);
                        } else {
                            Logger.error("Unable to open app market! " + appDownloadLink);
                        }
                    }
                });
        // Reported on every view creation, so recreating the view counts as another showing.
        Analytics2.onScreenShown(null);
        return root;
    }

    /**
     * Only reports the click to analytics with the view's context; nothing here opens a page.
     */
    public static void openLink(LinkTextView link) {
        Analytics2.onLinkClicked(link.getContext());
    }

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... args) {
        return BaseSubscription.NULL_SUBSCRIPTION;
    }
}
