package atws.activity.selectcontract;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import contractsearch.ContractRows;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of the contract selection screen: first its header (the refinement rows the screen adds to
 * getHeaderContainer()), then the contracts found (ContractRows.Row), each picked with a tap once row
 * selection is on (and added to the watchlist with its add button when the screen allows it), and, while the
 * rows can't be picked, a submit button once the refinements are complete (setReady).
 */
public class ContractAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ROW = 1;
    private static final int TYPE_SUBMIT = 2;
    private static final String STATE_SELECTED = "atws.selectcontract.selected_row";

    /** What the list's taps do. */
    public interface Callbacks {
        void onSubmit();

        void onSelect(ContractRows.Row item);

        void onSelectAndAdd(ContractRows.Row item);
    }

    private final Callbacks m_callbacks;
    private final boolean m_watchlistAddEnabled;
    private final LinearLayout m_header;
    private final List<ContractRows.Row> m_rows = new ArrayList<>();
    private boolean m_rowSelection;
    private boolean m_ready;
    private int m_selected = -1;

    /** bond: a bond search (its rows are its filters' results; nothing differs in the list). */
    public ContractAdapter(Activity activity, Callbacks callbacks, boolean watchlistAddEnabled, boolean bond) {
        m_callbacks = callbacks;
        m_watchlistAddEnabled = watchlistAddEnabled;
        m_header = new LinearLayout(activity);
        m_header.setOrientation(LinearLayout.VERTICAL);
        m_header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public ViewGroup getHeaderContainer() {
        return m_header;
    }

    public void setRows(List rows) {
        m_rows.clear();
        for (Object row : rows) {
            m_rows.add((ContractRows.Row) row);
        }
        if (m_selected >= m_rows.size()) {
            m_selected = -1;
        }
    }

    public ContractRows.Row getSelectedRow() {
        return m_selected >= 0 && m_selected < m_rows.size() ? m_rows.get(m_selected) : null;
    }

    public void enableRowSelection() {
        m_rowSelection = true;
    }

    /** The refinements are complete: the contracts can be asked (and submitted). */
    public void setReady(boolean ready) {
        m_ready = ready;
    }

    public void saveState(Bundle outState) {
        outState.putInt(STATE_SELECTED, m_selected);
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            m_selected = savedInstanceState.getInt(STATE_SELECTED, -1);
        }
    }

    private boolean showsSubmit() {
        return m_ready && !m_rowSelection;
    }

    @Override
    public int getItemCount() {
        return 1 + m_rows.size() + (showsSubmit() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : position <= m_rows.size() ? TYPE_ROW : TYPE_SUBMIT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_HEADER) {
            if (m_header.getParent() != null) {
                ((ViewGroup) m_header.getParent()).removeView(m_header);
            }
            view = m_header;
        } else if (viewType == TYPE_SUBMIT) {
            Button submit = new Button(parent.getContext());
            submit.setText(android.R.string.ok);
            submit.setOnClickListener(v -> m_callbacks.onSubmit());
            view = submit;
        } else {
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            TextView text = new TextView(parent.getContext());
            int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
            text.setPadding(pad, pad, pad, pad);
            row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            Button add = new Button(parent.getContext());
            add.setText("+");
            add.setVisibility(m_watchlistAddEnabled ? View.VISIBLE : View.GONE);
            row.addView(add);
            view = row;
        }
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != TYPE_ROW) {
            return;
        }
        final int index = position - 1;
        final ContractRows.Row item = m_rows.get(index);
        LinearLayout row = (LinearLayout) holder.itemView;
        ((TextView) row.getChildAt(0)).setText(item.toString());
        row.setActivated(index == m_selected);
        row.setOnClickListener(v -> {
            if (m_rowSelection) {
                m_selected = index;
                m_callbacks.onSelect(item);
            }
        });
        row.getChildAt(1).setOnClickListener(v -> {
            m_selected = index;
            m_callbacks.onSelectAndAdd(item);
        });
    }
}
