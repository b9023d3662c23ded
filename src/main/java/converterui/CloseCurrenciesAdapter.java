package converterui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import atws.app.R;
import atws.shared.ui.MenuAdapter;

import currency.CurrencyBalance;

/**
 * The close-currencies list: a row for each currency balance that can be closed (it has a balance
 * and is not the base currency), with its amount; a tap selects or unselects it, and the listener
 * hears each change of the selection.
 */
public class CloseCurrenciesAdapter extends MenuAdapter {

    /** Hears a change of the list (rows inserted or removed, null for none) or of its selection. */
    public interface DataChangeListener {
        void onDataChanged(MenuAdapter adapter, int[] rowsInsertedInterval, int[] rowsRemovedInterval);
    }

    private final LayoutInflater m_inflater;
    private DataChangeListener m_listener;

    public CloseCurrenciesAdapter(Activity activity) {
        super(0, Integer.MAX_VALUE);
        m_inflater = LayoutInflater.from(activity);
    }

    public void setDataChangeListener(DataChangeListener listener) {
        m_listener = listener;
    }

    /** Shows the closable balances of items, keeping the selected currencies that are still there. */
    public void setItems(List items) {
        List selected = getSelectedItems();
        List closable = new ArrayList();
        if (items != null) {
            for (Object o : items) {
                CurrencyBalance balance = (CurrencyBalance) o;
                if (balance.hasBalance() && !balance.isExcluded()) {
                    closable.add(balance);
                }
            }
        }
        super.setItems(closable);
        setSelectedItems(selected);
    }

    /** Selects the rows of the given balances (by currency); null selects none. */
    public void setSelectedItems(List selected) {
        List<Integer> positions = new ArrayList<>();
        if (selected != null) {
            for (Object item : selected) {
                int position = getItemPosition(item);
                if (position >= 0) {
                    positions.add(position);
                }
            }
        }
        int[] out = new int[positions.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = positions.get(i);
        }
        setSelection(out);
    }

    @Override
    public void toggleSelection(int position) {
        super.toggleSelection(position);
        if (m_listener != null) {
            m_listener.onDataChanged(this, null, null);
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void release() {
        m_listener = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MenuViewHolder(m_inflater.inflate(R.layout.close_currencies_row, parent, false), this) {
            @Override
            public void bind(Object item) {
                CurrencyBalance balance = (CurrencyBalance) item;
                CheckedTextView view = itemView.findViewById(R.id.close_currency_item);
                view.setText(String.format(Locale.getDefault(), "%s  %,.2f", balance.getCurrency(), balance.getAmount()));
                view.setChecked(itemView.isSelected());
            }
        };
    }
}
