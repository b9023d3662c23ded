/*
 * Holds the views of an order-preview impact section and fills them from an impact response. The
 * constructor looks up an upper and a lower half, each with a primary icon and text plus a
 * secondary icon, text and description, and shows one of two dividers according to the app type.
 * update passes each half through updateSection, shows the whole section only if either half had
 * content, and copies that visibility to any extra views.
 */
package atws.shared.activity.orders;

import app.ids.ViewIds;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import atws.shared.sydalio.ImpactIconLoader;
import atws.shared.util.BaseUIUtil;

import control.AppType;

import preview.OrderPreviewResult;

import java.util.List;

public class OrderRowViews {

    public final TextView textOne;
    public final TextView textTwo;
    public final TextView textThree;
    public final TextView textFour;
    public final ImageView iconOne;
    public final ImageView iconTwo;
    public final ImageView iconThree;
    public final ImageView iconFour;
    public final View sectionView;
    public final TextView textFive;
    public final TextView textSix;
    /**
     * Views whose visibility follows the section in update; an empty array when the constructor
     * receives no extra views.
     */
    public final View[] extraViews;

    public OrderRowViews(View view, View... extraViews) {
        sectionView = view.findViewById(ViewIds.impact_section);
        iconOne = (ImageView) view.findViewById(ViewIds.upper_primary_icon);
        textOne = (TextView) view.findViewById(ViewIds.upper_primary_text);
        iconTwo = (ImageView) view.findViewById(ViewIds.upper_secondary_icon);
        textTwo = (TextView) view.findViewById(ViewIds.upper_secondary_text);
        textThree = (TextView) view.findViewById(ViewIds.upper_secondary_description);
        iconThree = (ImageView) view.findViewById(ViewIds.lower_primary_icon);
        textFour = (TextView) view.findViewById(ViewIds.lower_primary_text);
        iconFour = (ImageView) view.findViewById(ViewIds.lower_secondary_icon);
        textFive = (TextView) view.findViewById(ViewIds.lower_secondary_text);
        textSix = (TextView) view.findViewById(ViewIds.lower_secondary_description);
        this.extraViews = extraViews;

        View primaryBorder = view.findViewById(ViewIds.non_impact_divider);
        View secondaryBorder = view.findViewById(ViewIds.impact_divider);

        // Exactly one divider shows: the non-impact divider outside the impact app type, the
        // impact divider inside it.
        BaseUIUtil.setVisibleOrGone(primaryBorder, !AppType.impact());
        BaseUIUtil.setVisibleOrGone(secondaryBorder, AppType.impact());
    }

    /**
     * Fills one half of the section from its primary and secondary lists and returns true if
     * either line is present, which update uses to decide the section's visibility.
     */
    public final boolean updateSection(List<OrderPreviewResult.PrimaryLine> primaryItems, List<OrderPreviewResult.SecondaryLine> secondaryItems,
                                  ImageView firstImageView, TextView primaryTextView, TextView secondaryTextView, ImageView secondaryImageView, TextView secondaryDescription) {
        // Uses the only item, or the second one when there are two
        OrderPreviewResult.PrimaryLine primaryLine = null;
        // A list of any other size, empty or longer than two, leaves the line null, so that half
        // is treated as absent.
        if (primaryItems != null) {
            if (primaryItems.size() == 1) {
                primaryLine = primaryItems.get(0);
            } else if (primaryItems.size() == 2) {
                primaryLine = primaryItems.get(1);
            }
        }

        OrderPreviewResult.SecondaryLine secondaryLine = null;
        if (secondaryItems != null) {
            if (secondaryItems.size() == 1) {
                secondaryLine = secondaryItems.get(0);
            } else if (secondaryItems.size() == 2) {
                secondaryLine = secondaryItems.get(1);
            }
        }

        // isAbsent decides emptiness, so a null line from the selection above is handed straight
        // to it.
        boolean emptyPrimaryItem = OrderPreviewResult.PrimaryLine.isAbsent(primaryLine);
        boolean emptySecondaryItem = OrderPreviewResult.SecondaryLine.isAbsent(secondaryLine);

        BaseUIUtil.setVisibleOrGone(firstImageView, !emptyPrimaryItem);
        BaseUIUtil.setVisibleOrGone(primaryTextView, !emptyPrimaryItem);

        // The primary HTML is flattened to plain text, dropping styling, while the secondary
        // description below keeps the styled result of fromHtml.
        if (!emptyPrimaryItem) {
            Drawable up = ImpactIconLoader.loadIcon(firstImageView.getContext(), primaryLine.getIconPath());
            firstImageView.setImageDrawable(up);
            String text = Html.fromHtml(primaryLine.getHtmlText()).toString();
            primaryTextView.setText(text);
        } else {
            // Clearing the text keeps content from an earlier response out of the hidden view.
            primaryTextView.setText(null);
        }

        BaseUIUtil.setVisibleOrGone(secondaryTextView, !emptySecondaryItem);
        BaseUIUtil.setVisibleOrGone(secondaryImageView, !emptySecondaryItem);
        BaseUIUtil.setVisibleOrGone(secondaryDescription, !emptySecondaryItem);

        if (!emptySecondaryItem) {
            secondaryTextView.setText(secondaryLine.getText());
            CharSequence secondaryText = Html.fromHtml(secondaryLine.getHtmlText());
            secondaryDescription.setText(secondaryText);
        } else {
            secondaryTextView.setText("");
            secondaryDescription.setText(null);
        }

        // For example, a half with no primary line but one secondary line returns true and keeps
        // the section visible.
        return !emptyPrimaryItem || !emptySecondaryItem;
    }

    /**
     * A null response, or one without data, hides the section without touching either half's
     * views, which keep their previous text.
     */
    public void update(OrderPreviewResult.ImpactResponse response) {
        boolean visible0 = false;
        if (response != null && response.hasData()) {
            boolean visible = updateUpperSection(response);
            boolean visible1 = updateLowerSection(response);
            visible0 = visible || visible1;
        }

        sectionView.setVisibility(visible0 ? View.VISIBLE : View.GONE);
        // Read back from sectionView so each extra view matches exactly the visibility just set.
        for (View v : extraViews) {
            v.setVisibility(sectionView.getVisibility());
        }
    }

    public final boolean updateLowerSection(OrderPreviewResult.ImpactResponse response) {
        // Lower half: third and fourth icons with the fourth to sixth texts.
        return updateSection(response.getLowerPrimaryItems(), response.getLowerSecondaryItems(), iconThree, textFour, textFive, iconFour, textSix);
    }

    public final boolean updateUpperSection(OrderPreviewResult.ImpactResponse response) {
        // Upper half: first and second icons with the first to third texts.
        return updateSection(response.getUpperPrimaryItems(), response.getUpperSecondaryItems(), iconOne, textOne, textTwo, iconTwo, textThree);
    }
}
