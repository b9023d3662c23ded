/*
 * Manages one account-value section of the order entry screen, binding account, amount, side,
 * disclosure and cross-currency views looked up from a single root view. The constructor finds
 * every view and clears the text ones, then callers fill them through setAccount, bindOrder,
 * updateCurrencyRow and updateDisclosure. bindOrder stores the order so that refreshOrder can
 * rebind it later. Taps on the info icon apply the shown amount through
 * OrderEntryDataHolder.applyAmount. The contract link button enlarges its touch area through a
 * touch delegate on the root view, and tapping it asks the shared OrderEntryState controller to
 * refresh.
 */
package atws.shared.activity.orders;

import common.StringUtils;

import resources.ResourceStrings;

import app.ids.DrawableIds;
import app.ids.StringIds;
import app.ids.ViewIds;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import account.Account;
import account.AccountEvent;

import atws.shared.control.AEventSide;
import atws.shared.ui.AnnotationViewUtil;
import atws.shared.ui.ExtendedTouchDelegate;
import atws.shared.ui.component.LinkTextHelper;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.UserSettings;

import control.FeatureFlags;
import control.Record;

import kotlin.Pair;

import orders.OrderParamValue;

import utils.CodecUtils;
import utils.Logger;

public class AccountDataSection {
    public final View rootView;
    public final TextView accountText;
    public final View crossCurrencyRow;
    public final TextView valueText;
    public final View linkButton;
    public final TextView titleText;
    public final TextView subtitleText;
    public final ImageView infoIcon;
    public final Drawable infoDrawable;
    public final TextView sideText;
    public final OrderEntryState controller;
    public final View disclosureRow;
    public final ImageView disclosureIcon;
    public final TextView disclosureText;
    /**
     * Reused by every bindOrder call as the bounds of the root view's touch delegate, so no new
     * Rect is made per bind.
     */
    public final Rect touchRect = new Rect();
    /**
     * Last order given to bindOrder, possibly null; refreshOrder binds it again.
     */
    public OrderParamValue order;

    public AccountDataSection(View rootView, OrderEntryState controller) {
        this.rootView = rootView;
        accountText = rootView.findViewById(ViewIds.account_val);
        titleText = rootView.findViewById(ViewIds.account_value_title);
        subtitleText = rootView.findViewById(ViewIds.account_value_subtitle);
        valueText = rootView.findViewById(ViewIds.account_value);
        infoIcon = rootView.findViewById(ViewIds.buying_power_calc_icon);
        infoDrawable = AppCompatResources.getDrawable(rootView.getContext(), DrawableIds.ic_info);
        // AppCompatResources.getDrawable can return null, so mirroring is applied only to a real
        // drawable; mirroring flips the info icon in right-to-left layouts.
        if (infoDrawable != null) {
            infoDrawable.setAutoMirrored(true);
        }
        disclosureRow = rootView.findViewById(ViewIds.disclosure_row);
        disclosureIcon = rootView.findViewById(ViewIds.disclosure_icon);
        disclosureText = rootView.findViewById(ViewIds.disclosure_text);
        sideText = rootView.findViewById(ViewIds.side_view);
        crossCurrencyRow = rootView.findViewById(ViewIds.cross_currency_cell);
        crossCurrencyRow.setOnClickListener(this::onCrossCurrencyClick);
        linkButton = rootView.findViewById(ViewIds.contract_link_btn);
        this.controller = controller;
        // Blank the text views and hide the disclosure row so no layout placeholder text shows
        // before the first bind or update call.
        accountText.setText("");
        subtitleText.setText("");
        valueText.setText("");
        disclosureText.setText("");
        disclosureRow.setVisibility(View.GONE);
    }

    public final View.OnClickListener createInfoClickListener(String value, OrderEntryDataHolder orderEntryDataHolder) {
        // The listener captures the amount text from bind time, so a later bindOrder has to
        // install a new listener to change it.
        return v -> applyConvertedAmount(value, orderEntryDataHolder, v);
    }

    public static void applyConvertedAmount(String value, OrderEntryDataHolder orderEntryDataHolder, View v) {
        // The amount is decoded, parsed and made positive before use: if the decoded text parses
        // to -1500, 1500 is applied. A value that parses to zero is skipped, so the holder's
        // amount stays unchanged.
        value = CodecUtils.decode(value);
        final double d = Math.abs(BaseUIUtil.parseNumberOrZero(value));
        if (d > 0) {
            orderEntryDataHolder.applyAmount(d);
        }
    }

    public final void onCrossCurrencyClick(View view) {
        // The popup is anchored to the cross-currency row whatever view was clicked.
        View pointView = (View) crossCurrencyRow;
        CharSequence message = BaseUIUtil.fromHtml(ResourceStrings.getString(StringIds.cross_currency_disclosure));
        PopupWindow popup = BaseUIUtil.showPopupAtLocation(pointView, message);

        View contentView = popup.getContentView();
        // Links in the message can open the disclosure only when the popup content is a TextView;
        // for any other content the warning is logged and the links stay inert.
        if (contentView instanceof TextView) {
            TextView messageView = (TextView) contentView;
            new LinkTextHelper(messageView).setOnLinkClick(AccountDataSection::showCurrencyDisclosure, true);
        } else {
            Logger.warn("AccountDataSection->Cross-Currency disclosure: TextView is expected to open Link.");
        }
    }

    public static void showCurrencyDisclosure() {
        UserSettings.showInfoOnce("disclosure_auto_curr_conv", StringIds.disclosure_auto_curr_conv);
    }

    public final void onLinkClick(View view) {
        controller.refreshState();
    }

    public void updateCurrencyRow(OrderPreviewState previewState, Record record) {
        // The pair's first element becomes the title and its second the subtitle; both are cast to
        // CharSequence, so the preview state has to supply text there.
        Pair<?, ?> data = previewState.getAmountLabel(record);
        subtitleText.setText((CharSequence) data.getSecond());
        titleText.setText((CharSequence) data.getFirst());
        boolean visible = OrderPreviewState.isApplicable(previewState);
        BaseUIUtil.setVisibleOrGone(crossCurrencyRow, visible);
    }

    public void updateDisclosure(String warningId, AccountEvent accountEvent) {
        if (StringUtils.hasText(warningId)) {
            // With a non-empty warning, the text and annotation are still bound, but the row is
            // shown only while the ORDER_DISCLOSURE feature flag is enabled.
            final boolean apiMode = FeatureFlags.ORDER_DISCLOSURE.isEnabled(true);
            BaseUIUtil.setVisibleOrGone(disclosureRow, apiMode);
            disclosureText.setText(warningId);
            AnnotationViewUtil.bindAnnotation(accountEvent, disclosureRow, disclosureIcon, "OrderEntry", StringIds.disclosure_annotation);
        } else {
            disclosureRow.setVisibility(View.GONE);
        }
    }

    public void bindOrder(OrderParamValue order, OrderEntryDataHolder orderEntryDataHolder) {
        this.order = order;
        String amount = order != null ? order.getValue() : null;
        // An amount counts only if it is non-empty and is neither "0" nor the dash placeholder.
        // For example, null or "0" hides the info icon and the link button and leaves the side
        // hidden.
        boolean acceptAmount = StringUtils.isNotEmpty(amount);
        acceptAmount = acceptAmount && !StringUtils.areEqual("0", amount) && !Logger.safeEquals("\u2014", amount);
        AEventSide side = null;
        if (acceptAmount) {
            infoIcon.setImageDrawable(infoDrawable);
            BaseUIUtil.setVisibleOrGone(infoIcon, true);
            infoIcon.setOnClickListener(createInfoClickListener(amount, orderEntryDataHolder));
            // Side is read only for an accepted amount, so a zero or missing amount never shows a
            // side label.
            side = order.getSide();
        } else {
            BaseUIUtil.setVisibleOrGone(infoIcon, false);
            BaseUIUtil.setVisibleOrGone(linkButton, false);
        }
        // An empty or null amount is shown as a dash, while "0" is shown as is.
        valueText.setText(StringUtils.isEmpty(amount) ? "\u2014" : amount);
        // The same flag is reused for three separate decisions: side visibility here, then
        // contract link visibility below.
        acceptAmount = side != null;
        BaseUIUtil.setVisibleOrGone(sideText, acceptAmount);
        if (acceptAmount) {
            sideText.setText(side.getDisplayName());
            sideText.setTextColor(side.color(sideText.getContext()));
        }
        acceptAmount = OrderUtils.hasContractLink(amount, controller);
        BaseUIUtil.setVisibleOrGone(linkButton, acceptAmount);
        if (acceptAmount) {
            linkButton.setOnClickListener(this::onLinkClick);
            // The touch area runs from the parent's left edge to that left plus the button's right
            // edge, over the full root height. For example, a parent left of 40, a button right of
            // 100 and a root height of 60 give (40, 0, 140, 60).
            touchRect.set(
                    ((View) linkButton.getParent()).getLeft()
                    , 0
                    , ((View) linkButton.getParent()).getLeft() + linkButton.getRight()
                    , rootView.getHeight());
            rootView.setTouchDelegate(new ExtendedTouchDelegate(touchRect, linkButton));
        } else {
            linkButton.setOnClickListener(null);
            // Removing the delegate keeps taps in the old area from reaching the now hidden link
            // button.
            rootView.setTouchDelegate(null);
        }
    }

    public void refreshOrder(OrderEntryDataHolder orderEntryDataHolder) {
        bindOrder(order, orderEntryDataHolder);
    }

    public void setAccount(Account account) {
        // Both null and Account.EMPTY show a dash instead of a name.
        final boolean set = account != null && !account.equals(Account.EMPTY);
        accountText.setText(set ? account.getDisplayName() : "\u2014");
    }
}
