/*
 * Shows a mixed list of direct-debit items and picks a view holder from the type number each
 * DdListItem reports: 0 header, 1, 9 and 10 chevron rows, 3 and 4 text rows, 5 accept or cancel
 * action, 6 spacer, 7 scanning indicator and 8 detail row. Theme colours are read once in the
 * constructor and passed to the row holders, whose shared base class binds label, value and detail
 * text with them. Row clicks reach the stored ItemClickListener through handleItemClick. The
 * action row's accept button or a swipe goes through handleAction, which runs the superclass's
 * applyAction and then notifies the ItemActionListener.
 */
package atws.activity.lorvavia.directdebit;

import atws.app.R;
import ddmodel.DdAccount;
import ddmodel.DdActionItem;
import ddmodel.DdCountItem;
import ddmodel.DdGroupItem;
import ddmodel.DdListItem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import atws.shared.ui.ActivityUtils;
import atws.shared.ui.MenuAdapter;
import atws.shared.ui.SwipeableAdapter;
import atws.shared.ui.component.ChevronView;
import atws.shared.util.BaseUIUtil;

public class DataItemAdapter extends SwipeableAdapter {
    public final int colorPrimary;
    public final int colorAccent;
    public final int colorSecondaryText;
    public final LayoutInflater inflater;
    /**
     * Kept here as well as in the superclass so that handleItemClick can call it directly; null
     * means clicks are ignored.
     */
    public MenuAdapter.ItemClickListener listener;
    /**
     * May be null; handleAction checks before calling it.
     */
    public ItemActionListener actionListener;

    public DataItemAdapter(LayoutInflater inflater) {
        this.inflater = inflater;

        // Colours are resolved from the inflater's context theme at construction, so existing
        // holders keep these values.
        colorPrimary = BaseUIUtil.getThemeColor(inflater.getContext(), R.attr.colorPrimary);
        colorAccent = BaseUIUtil.getThemeColor(inflater.getContext(), R.attr.colorAccent);
        colorSecondaryText = BaseUIUtil.getThemeColor(inflater.getContext(), android.R.attr.textColorSecondary);
    }

    public void setActionListener(ItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void setItemClickListener(MenuAdapter.ItemClickListener listener) {
        super.setItemClickListener(listener);
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type chooses the holder, so a type 0 item must be a DdAccount and a type
        // 8 item a DdGroupItem.DdSubItem, or the holder's cast fails.
        return ((DdListItem) getItem(position)).getType();
    }

    public final void handleItemClick(int position, View view) {
        // NO_POSITION comes from a holder whose position is no longer known; passing it on would
        // make getItem look up -1.
        if (position != RecyclerView.NO_POSITION && listener != null) {
            DdListItem item = (DdListItem) getItem(position);
            listener.onItemClick(this, item, view);
        }
    }

    @Override
    public ActivityUtils.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // These numbers must match the types the model reports and the ones DividerDecoration
        // groups into top and bottom types; any other value, including 2, throws.
        switch (viewType) {
            case 0:
                return new HeaderViewHolder(parent, inflater, this);
            case 1:
                return new ChevronItemViewHolder(parent, inflater, this, colorPrimary, colorAccent, colorSecondaryText);
            case 3:
                return new TextItemViewHolder(parent, inflater, this, colorPrimary, colorAccent, colorSecondaryText);
            case 4:
                return new ExtraTextItemViewHolder(parent, inflater, this, colorPrimary, colorAccent, colorSecondaryText);
            case 5:
                return new ActionViewHolder(parent, inflater, this);
            case 6:
                return new SpacerViewHolder(parent, inflater, this);
            case 7:
                return new ScannerViewHolder(parent, inflater, this);
            case 8:
                return new DetailViewHolder(parent, inflater, this);
            case 9:
                return new ClickableChevronViewHolder(parent, inflater, this, colorPrimary, colorAccent, colorSecondaryText);
            case 10:
                return new ChevronVariantViewHolder(parent, inflater, this, colorPrimary, colorAccent, colorSecondaryText);
            default:
                throw new IllegalArgumentException("LorvaViaDdDataItemAdapter.onCreateViewHolder() is called with an unknown viewType = " + viewType);
        }
    }

    public final void handleAction(int position) {
        if (position != RecyclerView.NO_POSITION) {
            // The superclass applies the action first, so the listener sees the updated state.
            applyAction(position);
            // The field is read once into a local so the null check and the call use the same
            // listener.
            ItemActionListener listener = actionListener;
            if (listener != null) {
                listener.onAction();
            }
        }
    }

    public interface ItemActionListener {
        void onAction();
    }

    @SuppressWarnings({"unused", "WeakerAccess", "RedundantSuppression"})
    public static class SpacerViewHolder extends ActivityUtils.BaseViewHolder {

        public SpacerViewHolder(ViewGroup parent, LayoutInflater inflater, MenuAdapter adapter) {
            super(inflater.inflate(R.layout.item_spacer, parent, false), adapter);
        }

        @Override
        public void onBind(Object item) {
            bind((DdListItem) item);
        }

        public void bind(DdListItem item) {
            // Draw nothing
        }
    }

    @SuppressWarnings({"unused", "WeakerAccess", "RedundantSuppression"})
    public static class HeaderViewHolder extends ActivityUtils.BaseViewHolder {
        public final TextView textView;

        public HeaderViewHolder(ViewGroup parent, LayoutInflater inflater, MenuAdapter adapter) {
            super(inflater.inflate(R.layout.header, parent, false), adapter);
            // The root of the header layout is itself the TextView, so the cast fails if that
            // layout changes.
            textView = (TextView) itemView;
        }

        @Override
        public void onBind(Object item) {
            // Header rows are bound from a DdAccount, showing its name.
            bind((DdAccount) item);
        }

        public void bind(DdAccount item) {
            textView.setText(item.getName());
        }
    }

    @SuppressWarnings({"unused", "WeakerAccess", "RedundantSuppression"})
    public static class ActionViewHolder extends ActivityUtils.BaseViewHolder {
        public final TextView titleView;

        public ActionViewHolder(ViewGroup parent, LayoutInflater inflater, DataItemAdapter adapter) {
            super(inflater.inflate(R.layout.item_action, parent, false), adapter);
            titleView = itemView.findViewById(R.id.action_title);

            // The transfer button acts as a click on the whole row, while accept goes to
            // handleAction.
            itemView.findViewById(R.id.transfer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemView.performClick();
                }
            });
            itemView.findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((DataItemAdapter) ActionViewHolder.this.adapter).handleAction(getAdapterPosition());
                }
            });
        }

        // Swiping left or right triggers the same action as the accept button
        @Override
        public int getMovementFlags() {
            // Drag flags are 0 so rows cannot be moved; only horizontal swipes are enabled.
            return ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        }

        @Override
        public void onSwiped(int direction) {
            ((DataItemAdapter) adapter).handleAction(getAdapterPosition());
        }

        @Override
        public void onBind(Object item) {
            bind((DdActionItem) item);
        }

        public void bind(DdActionItem item) {
            // Once accepted, the same button offers to cancel; before, it offers to accept.
            int res = item.isAccepted() ? R.string.CANCEL_TRANSFER : R.string.ACCEPT_TRANSFER;
            titleView.setText(res);
        }
    }

    @SuppressWarnings({"unused", "FieldCanBeLocal", "RedundantSuppression", "WeakerAccess"})
    public static class ScannerViewHolder extends ActivityUtils.BaseViewHolder {
        public final atws.impact.search.scanner.ScanIndicator scanner;

        // Last status resource bound; it starts at 0 to match the empty status set in the
        // constructor, so a first item reporting 0 changes nothing.
        public int count = 0;

        public ScannerViewHolder(ViewGroup parent, LayoutInflater inflater, MenuAdapter adapter) {
            super(inflater.inflate(R.layout.item_scanner, parent, false), adapter);
            scanner = new atws.impact.search.scanner.ScanIndicator(itemView, R.id.scan_status_text, R.id.scan_animation, R.id.scan_image);
            scanner.setStatus(null, null);
        }

        @Override
        public void onBind(Object item) {
            bindCount((DdCountItem) item);
        }

        // Only updates the indicator when the status text resource changes; 0 means no text
        public void bindCount(DdCountItem item) {
            if (count != item.getStatusResId()) {
                // Example: count is 0 and the item reports a string resource, so count takes that
                // id and its text is shown; binding the same item again skips setStatus.
                if ((count = item.getStatusResId()) == 0) {
                    scanner.setStatus(null, null);
                } else {
                    scanner.setStatus(itemView.getResources().getString(count), null);
                }
            }
        }
    }

    @SuppressWarnings({"unused", "WeakerAccess", "RedundantSuppression"})
    public static class TextItemViewHolder extends BaseItemViewHolder {
        public final TextView textView;

        public TextItemViewHolder(ViewGroup parent, LayoutInflater inflater, MenuAdapter adapter, int primaryColor, int accentColor, int secondaryTextColor) {
            // Uses item_text; the second constructor lets subclasses supply a layout that has the
            // same ids.
            this(R.layout.item_text, parent, inflater, adapter, primaryColor, accentColor, secondaryTextColor);
        }

        public TextItemViewHolder(int layoutRes, ViewGroup parent, LayoutInflater inflater, MenuAdapter adapter, int primaryColor, int accentColor, int secondaryTextColor) {
            super(inflater.inflate(layoutRes, parent, false), adapter, primaryColor, accentColor, secondaryTextColor);
            textView = itemView.findViewById(R.id.text);

            // Clicks on the content child are forwarded to the row so they take the row-click
            // path.
            itemView.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemView.performClick();
                }
            });
        }

        @Override
        public void onBind(Object item) {
            bindData((DdGroupItem) item);
        }

        @Override
        public void bindData(DdGroupItem group) {
            // The base class sets label, value and detail first, then the plain text is added.
            super.bindData(group);
            textView.setText(group.getText());
        }
    }

    @SuppressWarnings("unused")
    public static class ExtraTextItemViewHolder extends TextItemViewHolder {

        public ExtraTextItemViewHolder(ViewGroup parent, LayoutInflater inflater, MenuAdapter adapter, int primaryColor, int accentColor, int secondaryTextColor) {
            // Same binding as the text row, with the item_text_ex layout, which must contain the
            // same ids.
            super(R.layout.item_text_ex, parent, inflater, adapter, primaryColor, accentColor, secondaryTextColor);
        }
    }

    @SuppressWarnings("unused")
    public static class ClickableChevronViewHolder extends ChevronItemViewHolder {

        public ClickableChevronViewHolder(ViewGroup parent, LayoutInflater inflater, MenuAdapter adapter, int primaryColor, int accentColor, int secondaryTextColor) {
            super(parent, inflater, adapter, primaryColor, accentColor, secondaryTextColor);

            // Value and chevron clicks go to the adapter's performItemClick with the current
            // position, skipped when the position is unknown.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        ClickableChevronViewHolder.this.adapter.performItemClick(position);
                    }
                }
            };

            // valueView here is the base class's row_value view, not subtitleText.
            valueView.setOnClickListener(clickListener);
            chevron.setOnClickListener(clickListener);
        }

        @Override
        public void onBind(Object item) {
            bindData((DdGroupItem) item);
        }

        @Override
        public void onClick() {
            ((DataItemAdapter) adapter).handleItemClick(getAdapterPosition(), itemView);
        }

        @Override
        public void bindData(DdGroupItem group) {
            super.bindData(group);
            // These parts respond only when the group has children, matching the chevron being
            // hidden otherwise.
            boolean clickable = group.getChildCount() > 0;
            valueView.setClickable(clickable);
            chevron.setClickable(clickable);
        }
    }

    @SuppressWarnings({"unused", "FieldCanBeLocal", "RedundantSuppression", "WeakerAccess"})
    public static class ChevronItemViewHolder extends BaseItemViewHolder {
        public final TextView titleText;
        public final TextView subtitleText;
        public final ChevronView chevron;

        // Any layout given here must hold name, value and chevron plus the base ids row_label,
        // row_value and row_detail, since all six are looked up and set.
        public ChevronItemViewHolder(int layoutRes, ViewGroup parent, LayoutInflater inflater, MenuAdapter adapter, int primaryColor, int accentColor, int secondaryTextColor) {
            super(inflater.inflate(layoutRes, parent, false), adapter, primaryColor, accentColor, secondaryTextColor);
            titleText = itemView.findViewById(R.id.name);
            subtitleText = itemView.findViewById(R.id.value);
            chevron = itemView.findViewById(R.id.chevron);
        }

        public ChevronItemViewHolder(ViewGroup parent, LayoutInflater inflater, MenuAdapter adapter, int primaryColor, int accentColor, int secondaryTextColor) {
            this(R.layout.item_chevron, parent, inflater, adapter, primaryColor, accentColor, secondaryTextColor);
        }

        @Override
        public void onBind(Object item) {
            bindData((DdGroupItem) item);
        }

        @Override
        public void bindData(DdGroupItem group) {
            super.bindData(group);
            titleText.setText(group.getName());
            subtitleText.setText(group.getValue());
            // The chevron appears only for groups with at least one child.
            chevron.setVisibility(group.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public static class ChevronVariantViewHolder extends ChevronItemViewHolder {

        public ChevronVariantViewHolder(ViewGroup parent, LayoutInflater inflater, MenuAdapter adapter, int primaryColor, int accentColor, int secondaryTextColor) {
            // Same chevron binding with the item_chevron_variant layout.
            super(R.layout.item_chevron_variant, parent, inflater, adapter, primaryColor, accentColor, secondaryTextColor);
        }
    }

    @SuppressWarnings({"unused", "FieldCanBeLocal", "RedundantSuppression", "WeakerAccess"})
    public static class DetailViewHolder extends ActivityUtils.BaseViewHolder {
        public final TextView labelView;
        public final TextView valueView;
        public final TextView nameView;

        public DetailViewHolder(ViewGroup parent, LayoutInflater inflater, MenuAdapter adapter) {
            super(inflater.inflate(R.layout.detail, parent, false), adapter);
            labelView = itemView.findViewById(R.id.label);
            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
        }

        @Override
        public void onBind(Object item) {
            // Detail rows take a DdSubItem; name and value come from its parent group, the label
            // from the sub-item.
            bind((DdGroupItem.DdSubItem) item);
        }

        // A click on the detail row is handled as a click on the row above it
        @Override
        public void onClick() {
            adapter.performItemClick(getAdapterPosition() - 1);
        }

        public void bind(DdGroupItem.DdSubItem item) {
            labelView.setText(item.getLabel());
            nameView.setText(item.getGroup().getName());
            valueView.setText(item.getGroup().getValue());
        }
    }

    @SuppressWarnings({"FieldCanBeLocal", "RedundantSuppression", "WeakerAccess"})
    public static abstract class BaseItemViewHolder extends ActivityUtils.BaseViewHolder {
        public final TextView labelView;
        public final TextView valueView;
        public final TextView detailView;

        // These three colours are the ones DataItemAdapter reads from the theme.
        public final int secondaryTextColor;
        public final int primaryColor;
        public final int accentColor;

        // These three numbers (the adapter's colours) are stored as given and passed unchanged in bindData.
        public BaseItemViewHolder(View view, MenuAdapter adapter, int primaryColor, int accentColor, int secondaryTextColor) {
            super(view, adapter);
            this.primaryColor = primaryColor;
            this.accentColor = accentColor;
            this.secondaryTextColor = secondaryTextColor;
            // Every subclass layout must contain these three ids.
            labelView = itemView.findViewById(R.id.row_label);
            valueView = itemView.findViewById(R.id.row_value);
            detailView = itemView.findViewById(R.id.row_detail);
        }

        public void bindData(DdGroupItem group) {
            // The label gets only the secondary colour, the value primary and secondary, and the
            // detail accent and secondary.
            labelView.setText(group.getLabel(secondaryTextColor));
            valueView.setText(group.getValueText(primaryColor, secondaryTextColor));
            detailView.setText(group.getDetailText(accentColor, secondaryTextColor));
        }
    }
}
