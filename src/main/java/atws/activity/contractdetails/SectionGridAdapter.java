package atws.activity.contractdetails;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The action buttons of a contract details section, in a grid: each button has a fixed slot
 * (setButton), and the grid shows the filled slots in slot order.
 */
public class SectionGridAdapter extends RecyclerView.Adapter<SectionGridAdapter.SlotHolder> {

    private final TreeMap<Integer, Button> m_slots = new TreeMap<>();
    private final List<Button> m_buttons = new ArrayList<>();

    /** Puts button in slot; null empties the slot. */
    public void setButton(int slot, Button button) {
        Button old = button != null ? m_slots.put(slot, button) : m_slots.remove(slot);
        if (old != button) {
            m_buttons.clear();
            m_buttons.addAll(m_slots.values());
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return m_buttons.size();
    }

    @Override
    public SlotHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout cell = new FrameLayout(parent.getContext());
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SlotHolder(cell);
    }

    @Override
    public void onBindViewHolder(SlotHolder holder, int position) {
        holder.bind(m_buttons.get(position));
    }

    /** A grid cell that holds one button (moved out of the cell it showed in before). */
    public static class SlotHolder extends RecyclerView.ViewHolder {
        private final FrameLayout m_cell;

        public SlotHolder(FrameLayout cell) {
            super(cell);
            m_cell = cell;
        }

        public void bind(Button button) {
            if (button.getParent() == m_cell) {
                return;
            }
            m_cell.removeAllViews();
            if (button.getParent() instanceof ViewGroup) {
                ((ViewGroup) button.getParent()).removeView(button);
            }
            m_cell.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
