/*
 * Drives a collapsible title header inside an app bar. The plain title and a collapsed-title
 * format resource are chosen from an order action or an event-contract side, and refresh redraws
 * the container's first child TextView. An app-bar offset listener marks the header collapsed
 * whenever the offset is nonzero and refreshes it. Collapsed headers show the formatted title with
 * no icon and take no clicks; expanded ones show the plain title and, unless locked, the tinted
 * icon and a clickable container.
 */
package app.lorrevik;

import atws.app.R;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import atws.activity.base.BaseActivity;

import com.google.android.material.appbar.AppBarLayout;

import control.EventContractData;

import resources.ResourceStrings;

import utils.Logger;

public class OrderHeaderView {

    public final BaseActivity activity;
    public final LinearLayout container;
    public final int iconRes;
    public final boolean isChild;
    /**
     * Argument for the collapsed title format; setSubtitle changes it only for the next refresh.
     */
    public CharSequence subtitle;
    public TextView titleView = null;
    /**
     * Format resource used for the collapsed title, filled with the subtitle.
     */
    public int titleResId;
    public String titleText;
    public boolean collapsed;
    public boolean locked;


    public OrderHeaderView(BaseActivity activity, LinearLayout container, AppBarLayout appBarLayout,
                    String sub, int iconRes, boolean isChild) {

        this.activity = activity;

        this.container = container;

        // If the first child isn't a TextView, the exception is logged and titleView stays null.
        try {
             titleView = (TextView) container.getChildAt(0);
        } catch (Exception e) {
            Logger.err(e.getMessage());
        }

        this.iconRes = iconRes;
        this.subtitle = sub;
        this.isChild = isChild;
        // The listener is an inner class, so its refreshes act on this header's collapsed flag.
        appBarLayout.addOnOffsetChangedListener(new AppBarOffsetListener());
    }

    public void applyAction(char action) {

        // Child headers get long and short titles for B and S, parent headers get buy and sell to
        // open, and any other action falls back to the buy question. Each branch sets both the
        // plain and the collapsed title before refresh.
        switch (action) {
            case 'B':
                if (isChild) {
                    titleText = ResourceStrings.get(R.string.LONG);
                    titleResId = 2132082944;
                } else {
                    titleText = ResourceStrings.get(2132083085);
                    titleResId = R.string.BUY_TO_OPEN_DESCR;
                }
                break;
            case 'S':
                if (isChild) {
                    titleText = ResourceStrings.get(R.string.SHORT);
                    titleResId = 2132082946;
                } else {
                    titleText = ResourceStrings.get(2132085789);
                    titleResId = R.string.SELL_TO_OPEN_DESCR;
                }
                break;
            default:
                titleText = ResourceStrings.get(R.string.BUY_QUESTION);
                titleResId = R.string.BUY_QUESTION_DESCR;
        }
        refresh();
    }

    public void applySide(EventContractData.Side side, boolean isPreview) {
        // Preview takes priority over the side. A null side outside preview keeps the previous
        // titles but still refreshes, and any side other than YES gets the NO titles.
        if (isPreview) {
            titleText = ResourceStrings.get(R.string.REVIEW_ORDER);
            titleResId = R.string.REVIEW_EVENT_CONTRACT_ORDER;
        } else if (side != null) {
            if (side == EventContractData.Side.YES) {
                titleText = ResourceStrings.get(R.string.YES_QUESTION);
                titleResId = R.string.YES_QUESTION_DESCR;
            } else {
                titleText = ResourceStrings.get(R.string.NO_QUESTION);
                titleResId = R.string.NO_QUESTION_DESCR;
            }
        }
        refresh();
    }

    public final void updateIcon(boolean setIcon) {

        if (setIcon) {
            // The icon sits at the end of the text and is tinted with the current text color so
            // the two match.
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(titleView.getContext(), iconRes), null);
            setTextColorAndTint(titleView.getCurrentTextColor());
        } else {
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        }
    }

    public void setTextColorAndTint(int textColor) {
        titleView.setTextColor(textColor);
        // Every compound drawable present is tinted; empty slots are null and skipped.
        for (Drawable d : titleView.getCompoundDrawables()) {
            if (d != null) {
                d.setTint(textColor);
            }
        }
    }


    public void lock() {
        // Locking drops the icon and clicks but keeps the title.
        locked = true;
        container.setClickable(false);
        updateIcon(false);
    }

    public void unlock() {
        locked = false;
        // A collapsed header stays non-clickable without an icon even once unlocked; the next
        // expanded refresh restores both.
        if (!isCollapsed()) {
            container.setClickable(true);
            updateIcon(true);
        }
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public boolean isLocked() {
        return locked;
    }

    public void refresh() {

        int instances = 0;
        // With the counter switch on, the title shows the activity's instance count in place of
        // any real title.
        boolean showCounter = BaseActivity.SHOW_INSTANCE_COUNTER.enabled();
        if (showCounter) {
            instances = Logger.toInt(activity.getInstanceCount(), 0);
        }

        if (isCollapsed()) {
            // Example: a subtitle of "ABC" is passed to the format as "ABC ", and a null subtitle
            // becomes "null ".
            showTitle(ResourceStrings.format(titleResId, subtitle + " "), instances, showCounter);
            updateIcon(false);
            container.setClickable(false);
        } else {
            showTitle(titleText, instances, showCounter);

            // A locked header keeps the state lock gave it: no icon and no clicks.
            if (!isLocked()) {
                updateIcon(true);
                container.setClickable(true);
            }
        }
    }


    public final void showTitle(String text, int instanceCount, boolean showCounter) {
        if (showCounter) {
            titleView.setText("instance cnt: " + instanceCount);
        } else {
            titleView.setText(text);
        }
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }


    public class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {

        /**
         * Starts at -1, so a first report of 0 (fully expanded) still triggers a refresh.
         */
        public int lastOffset = -1;

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            if (verticalOffset != lastOffset) {
                lastOffset = verticalOffset;
                // Any nonzero offset, even a partial scroll, counts as collapsed.
                collapsed = verticalOffset != 0;
                refresh();
            }
        }
    }
}
