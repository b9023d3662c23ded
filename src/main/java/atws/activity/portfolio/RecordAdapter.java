/*
 * Lists the subscription's records as menu items in a RecyclerView. The record list is read from
 * the PortfolioBaseSubscription on each call, so count, items and positions follow its current
 * contents. Binding runs the menu binding, then the holder's bindRecord, then tells a
 * BaseBriviNexFragment host that the record was bound. The holder draws an up or down triangle
 * from the record's change, colours the value and shows the timestamp badge. Subclasses supply how
 * the value is bound and what happens with the final colour.
 */
package atws.activity.portfolio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import atws.shared.ui.MenuAdapter;
import atws.shared.ui.component.TriangleDrawable;
import atws.shared.util.BaseUIUtil;

import common.StringUtils;

import control.Record;

import resources.ResourceStrings;

public abstract class RecordAdapter extends MenuAdapter {

    public final PortfolioBaseSubscription dataSource;
    public final LayoutInflater inflater;

    public RecordAdapter(PortfolioBaseSubscription dataSource, Context context) {
        // Both menu adapter arguments are zero.
        super(0, 0);

        this.dataSource = dataSource;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemPosition(Object item) {
        // The item must be a Record; a record that is not in the list gives -1.
        return indexOfRecord((Record) item);
    }

    @Override
    public int getItemCount() {
        return dataSource.getRecords().size();
    }

    @Override
    public Record getItem(int position) {
        // The position must be within the current record list.
        return (Record) dataSource.getRecords().get(position);
    }

    public int indexOfRecord(Record record) {
        return dataSource.getRecords().indexOf(record);
    }

    public void bindViewHolder(RecordViewHolder holder, int position) {
        super.bindMenuItem(holder, position);

        final Record record = (Record) dataSource.getRecords().get(position);
        holder.bindRecord(record);
        // The bound record is reported back only when the subscription's callbacks are a
        // BaseBriviNexFragment.
        if (dataSource.activityCallbacks() instanceof BaseBriviNexFragment) {
            ((BaseBriviNexFragment) dataSource.activityCallbacks()).onRecordBound(record);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((RecordViewHolder) holder, position);
    }

    public void refreshRecord(Record record) {
        int index = indexOfRecord(record);
        // Records that are no longer in the list are ignored.
        if (index != -1) {
            notifyItemChanged(index);
        }
    }

    public abstract static class RecordViewHolder extends MenuAdapter.MenuViewHolder {

        public final View indicatorView;
        public final TextView nameView;
        public final TextView valueView;
        public final int upColor;
        public final int downColor;
        public final int defaultColor;
        public final TriangleDrawable triangle;
        public final TextView timeView;

        public RecordViewHolder(View itemView, MenuAdapter menuAdapter) {
            super(itemView, menuAdapter);

            indicatorView = itemView.findViewById(2131427847);
            triangle = new TriangleDrawable();
            // The indicator is optional in the layout. When present, it shows the triangle and
            // starts invisible.
            if (indicatorView != null) {
                indicatorView.setBackground(triangle);
                indicatorView.setVisibility(View.INVISIBLE);
            }

            nameView = (TextView) itemView.findViewById(2131431585);
            valueView = (TextView) itemView.findViewById(2131428336);

            // The up and down colours come from theme attributes, and the default colour from a
            // colour resource.
            upColor = BaseUIUtil.getThemeColor(itemView.getContext(), 2130969997);
            downColor = BaseUIUtil.getThemeColor(itemView.getContext(), 2130969906);
            defaultColor = ResourceStrings.getColor(2131100979);
            this.timeView = (TextView) itemView.findViewById(2131429135);
        }

        public void bindRecord(Record r) {
            boolean negative = BaseUIUtil.isNegative(r.getChange());

            if (indicatorView != null) {
                // Shown only when the change text is not empty. Any change not judged negative
                // draws a north triangle in the up colour.
                BaseUIUtil.setVisibleOrInvisible(indicatorView, StringUtils.isNotEmpty(r.getChange()));
                if (!negative) {
                    triangle.setColor(upColor);
                    triangle.setDirection(TriangleDrawable.Direction.NORTH);
                } else {
                    triangle.setColor(downColor);
                    triangle.setDirection(TriangleDrawable.Direction.SOUTH);
                }
                triangle.invalidateSelf();
            }
            // The bold record text sets the colour, which is then passed to bindValue and to
            // onWidthMeasured.
            final String val = BaseUIUtil.getRecordTextBold(itemView.getContext(), r).toString();
            final int color = BaseUIUtil.getColorCodeForRecord(r, val, false);
            bindValue(r, color, valueView);
            BaseUIUtil.setBadgeText(timeView, r.getTimestamp());
            onWidthMeasured(color);
        }

        public abstract void onWidthMeasured(int color);

        public abstract void bindValue(Record r, int color, final TextView container);
    }
}
