package spreadlist;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import atws.activity.futurespread.FutureSpreadBottomSheetDialogFragment;

import futures.SpreadContract;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the future spread list: each spread's dates (or its name), the selected one marked.
 * A tap goes to the listener; reloadItems takes the listener's display params again and scrolls to
 * the selected row.
 */
public class SpreadAdapter extends RecyclerView.Adapter<SpreadAdapter.SpreadHolder> {

    /** The list's host: taps, the display params and scrolling to a row. */
    public interface SpreadItemClickListener {
        void onSpreadItemClick(SpreadContract item);

        DisplayParams getDisplayParams();

        void onScrollToPosition(int position);
    }

    static final class SpreadHolder extends RecyclerView.ViewHolder {
        final TextView text;

        SpreadHolder(TextView view) {
            super(view);
            text = view;
        }
    }

    private final List<SpreadContract> m_items;
    private final SpreadItemClickListener m_listener;
    private DisplayParams m_params;

    public SpreadAdapter(List items, SpreadItemClickListener listener, DisplayParams params) {
        m_items = new ArrayList<>(items);
        m_listener = listener;
        m_params = params;
    }

    public void reloadItems() {
        m_params = m_listener.getDisplayParams();
        for (int i = 0; i < m_items.size(); i++) {
            if (m_params.isSelected(m_items.get(i))) {
                m_listener.onScrollToPosition(i);
                break;
            }
        }
    }

    @Override
    public SpreadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SpreadHolder(view);
    }

    @Override
    public void onBindViewHolder(SpreadHolder holder, int position) {
        SpreadContract item = m_items.get(position);
        holder.text.setText(FutureSpreadBottomSheetDialogFragment.ContractFragmentFactory.formatContractDate(item));
        holder.text.setSelected(m_params.isSelected(item));
        holder.text.setTypeface(null, m_params.isSelected(item) ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        holder.text.setOnClickListener(v -> m_listener.onSpreadItemClick(item));
    }

    @Override
    public int getItemCount() {
        return m_items.size();
    }
}
