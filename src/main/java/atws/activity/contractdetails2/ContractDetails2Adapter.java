/*
 * Feeds a RecyclerView with contract detail rows. setItems wraps each Item in a RowItem, replaces
 * the whole list and notifies. getItemViewType then picks one of three holder kinds from the
 * item's flags, onCreateViewHolder inflates the matching layout, and onBindViewHolder hands the
 * row's Item to that holder's bindData. The view type codes 0, 1 and 2 must match between
 * getItemViewType and onCreateViewHolder.
 */
package atws.activity.contractdetails2;

import atws.app.R;
import details.ContractDetailsRows.Item;

import common.StringUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import atws.shared.util.BaseUIUtil;

import java.util.ArrayList;
import java.util.List;

public class ContractDetails2Adapter extends RecyclerView.Adapter<ContractDetails2Adapter.BaseRowViewHolder> {

    /**
     * Backing list read by position in getItemCount, getItemViewType and bindHolder; setItems
     * fills it and notifies the RecyclerView afterwards.
     */
    public final List<RowItem> items = new ArrayList<>();
    public final LayoutInflater inflater;

    public ContractDetails2Adapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(BaseRowViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(BaseRowViewHolder holder, int position) {
        RowItem rowItem = items.get(position);
        holder.bindData(rowItem.getItem());
    }

    @Override
    public BaseRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so a row with none of the title, highlighted or
        // detail flags arrives here as -1 and hits the default branch, throwing
        // IllegalArgumentException.
        switch (viewType) {
            case 0: // TextViewHolder
                return new TextViewHolder(inflater, parent);
            case 1: // AltTextViewHolder
                return new AltTextViewHolder(inflater, parent);
            case 2: // DetailViewHolder
                return new DetailViewHolder(inflater, parent);
            default:
                throw new IllegalArgumentException("View type of " + viewType + " is not supported.");
        }
    }

    /**
     * Replaces the contents instead of merging, then redraws everything with notifyDataSetChanged;
     * an empty list leaves an empty adapter, and a null list throws a NullPointerException in the
     * loop.
     */
    public void setItems(List<Item> list) {
        this.items.clear();
        for (Item item : list) {
            this.items.add(new RowItem(item));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The order of checks sets precedence: an item that is both a title and highlighted gets
        // type 0, and a highlighted item with detail text gets type 1, whose holder binds only the
        // title.
        RowItem rowItem = items.get(position);
        if (rowItem.isTitle()) {
            return 0; // TextViewHolder
        } else if (rowItem.isHighlighted()) {
            return 1; // AltTextViewHolder
        } else if (rowItem.hasDetailText() || rowItem.hasSecondDetail()) {
            return 2; // DetailViewHolder
        }
        // No case in onCreateViewHolder handles -1.
        return -1;
    }

    /**
     * Thin wrapper that forwards each flag query to the wrapped Item.
     */
    public static class RowItem {
        public final Item item;

        public RowItem(Item item) {
            this.item = item;
        }

        public Item getItem() {
            return item;
        }

        public boolean hasDetailText() {
            return item.hasDetail();
        }

        public boolean isTitle() {
            return item.isTitle();
        }

        public boolean hasSecondDetail() {
            return item.hasSecondDetail();
        }

        public boolean isHighlighted() {
            return item.isHighlighted();
        }
    }

    /**
     * Both views are looked up by id in whatever layout the subclass inflates; TextViewHolder and
     * AltTextViewHolder bind only titleView.
     */
    public abstract static class BaseRowViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;
        public final TextView detailView;

        public BaseRowViewHolder(View root) {
            super(root);
            this.titleView = root.findViewById(R.id.text);
            this.detailView = root.findViewById(R.id.detail);
        }

        public abstract void bindData(Item data);
    }

    public static class TextViewHolder extends BaseRowViewHolder {

        public TextViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.contract_details_two_column_row_item, parent, false));
        }

        @Override
        public void bindData(Item item) {
            this.titleView.setText(item.getTitleText());
        }
    }

    public static class AltTextViewHolder extends BaseRowViewHolder {

        public AltTextViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.contract_details_two_column_header_item, parent, false));
        }

        @Override
        public void bindData(Item item) {
            this.titleView.setText(item.getTitleText());
        }
    }

    public static class DetailViewHolder extends BaseRowViewHolder {

        public DetailViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.details_row_item, parent, false));
        }

        @Override
        public void bindData(Item item) {
            this.titleView.setText(item.getTitleText());
            String detailText = item.getDetailText();
            // A null or empty detail clears detailView's text.
            if (StringUtils.isNotEmpty(detailText)) {
                detailView.setText(BaseUIUtil.wrapBidi(detailText));
            } else {
                detailView.setText("");
            }
        }
    }
}
