package atws.activity.orders.posttrade;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Pair;

/**
 * The post-trade list: one section an order, its description on top, then a line a summary row
 * (label at the start, value at the end) and its note last. A section keeps its place by its id.
 */
public class PostTradeAdapter extends ListAdapter<OrderSummary, PostTradeAdapter.SectionHolder> {

    public PostTradeAdapter() {
        super(new DiffUtil.ItemCallback<OrderSummary>() {
            @Override
            public boolean areItemsTheSame(@NonNull OrderSummary oldItem, @NonNull OrderSummary newItem) {
                return TextUtils.equals(oldItem.getId(), newItem.getId());
            }

            @Override
            public boolean areContentsTheSame(@NonNull OrderSummary oldItem, @NonNull OrderSummary newItem) {
                return oldItem.equals(newItem);
            }
        });
    }

    @NonNull
    @Override
    public SectionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout section = new LinearLayout(parent.getContext());
        section.setOrientation(LinearLayout.VERTICAL);
        section.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SectionHolder(section);
    }

    @Override
    public void onBindViewHolder(@NonNull SectionHolder holder, int position) {
        holder.bind(getItem(position));
    }

    public static class SectionHolder extends RecyclerView.ViewHolder {
        private final LinearLayout m_section;

        public SectionHolder(LinearLayout section) {
            super(section);
            m_section = section;
        }

        public void bind(OrderSummary summary) {
            m_section.removeAllViews();
            Context context = m_section.getContext();
            addText(context, summary.getDescription());
            for (Pair<String, String> row : summary.getRows()) {
                LinearLayout line = new LinearLayout(context);
                line.setOrientation(LinearLayout.HORIZONTAL);
                TextView label = new TextView(context);
                label.setText(row.getFirst());
                line.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                TextView value = new TextView(context);
                value.setText(row.getSecond());
                value.setGravity(Gravity.END);
                line.addView(value, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                m_section.addView(line);
            }
            addText(context, summary.getNote());
        }

        private void addText(Context context, String text) {
            if (!TextUtils.isEmpty(text)) {
                TextView view = new TextView(context);
                view.setText(text);
                m_section.addView(view);
            }
        }
    }
}
