/*
 * Builds a fixed list of seven date filter entries for a RecyclerView and maps each entry to a
 * one-bit flag. The first two entries take their labels from string resources. The other five are
 * dated labels that go back one day each, starting two days before the current date. Entry i
 * carries flag 1 << i, so indexOfFlag can turn a flag back into a list position by counting
 * trailing zeros, and getItemPosition relies on that. RecyclerView inflates a TextView per row in
 * onCreateViewHolder, and onBindViewHolder runs the base menu binding and then sets the entry's
 * label.
 */
package atws.activity.trades;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import atws.shared.ui.BaseListAdapter;

import java.util.Calendar;

import login.MaintenanceManager;

import resources.ResourceStrings;

public class TradeDateFilterAdapter extends BaseListAdapter {
    public final LayoutInflater inflater;
    /**
     * Holds exactly seven entries; getItemCount reports this length, and position i always holds
     * flag 1 << i.
     */
    public final FilterItem[] items = new FilterItem[7];

    public static class FilterItem {

        public final int flag;
        public final String label;

        public FilterItem(int flag, String label) {
            this.flag = flag;
            this.label = label;
        }
    }

    public static class FilterViewHolder extends BaseListAdapter.ViewHolder {

        public final TextView dateLabel;

        public FilterViewHolder(TextView dateLabel, BaseListAdapter adapter) {
            super(dateLabel, adapter);
            this.dateLabel = dateLabel;
        }
    }

    public TradeDateFilterAdapter(Context context) {
        // Flags 1 and 2 equal 1 << 0 and 1 << 1, so the first two entries also follow the rule
        // that the flag's bit position equals the array index.
        items[0] = new FilterItem(1, ResourceStrings.getString(2132086071));
        items[1] = new FilterItem(2, ResourceStrings.getString(2132086370));

        // Remaining entries go back one day each, starting two days ago
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -2);
        // The calendar starts two days back and steps back one day after each entry; for example,
        // on the 10th of a month entries 2 to 6 show the 8th, 7th, 6th, 5th and 4th, named in the
        // locale from MaintenanceManager.
        for (int i = 2, len = items.length; i < len; i++) {
            String dayOfWeek = c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, MaintenanceManager.getLocale());
            String month = c.getDisplayName(Calendar.MONTH, Calendar.SHORT, MaintenanceManager.getLocale());
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Flag doubles with the index: i = 2 gives 4 and i = 6 gives 64.
            items[i] = new FilterItem(1 << i, dayOfWeek + " " + month + " " + day);
            c.add(Calendar.DAY_OF_MONTH, -1);
        }
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns the index of a one-bit flag, or -1. Trailing zeros give the bit position, and
     * shifting right by that count leaves exactly 1 only when a single bit is set. For example,
     * flag 8 has 3 trailing zeros and 8 >>> 3 == 1, so the result is 3; flag 12 has 2 trailing
     * zeros but 12 >>> 2 == 3, so the result is -1. A null item or flag 0 also gives -1.
     */
    public int indexOfFlag(FilterItem item) {
        if (item == null || item.flag == 0) {
            return -1;
        } else {
            int trailingZeros = Integer.numberOfTrailingZeros(item.flag);
            return item.flag >>> trailingZeros == 1 ? trailingZeros : -1;
        }
    }

    public void bindFilterItem(FilterViewHolder viewHolder, int position) {
        // The base binding runs before the label is set, so the label from the FilterItem is what
        // the TextView finally shows.
        super.bindMenuItem(viewHolder, position);
        FilterItem item = getItem(position);
        viewHolder.dateLabel.setText(item.label);
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        TextView textView = (TextView) inflater.inflate(2131625530, viewGroup, false);
        return new FilterViewHolder(textView, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindFilterItem((FilterViewHolder) viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public FilterItem getItem(int position) {
        return items[position];
    }

    @Override
    public int getItemPosition(Object obj) {
        // The position is found from the flag alone, so any FilterItem with the same flag maps to
        // the same index, not only the instance stored in items.
        return indexOfFlag((FilterItem) obj);
    }

}
