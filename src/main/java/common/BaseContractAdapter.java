package common;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import atws.activity.selectcontract.QueryContractActivity;

import java.util.List;

/**
 * The base of the contract search's result lists: the search screen they serve, its inflater, the whole
 * list given (setItems; a subclass may show part of it) and the view holders its subclass makes and binds.
 */
public abstract class BaseContractAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final QueryContractActivity m_activity;
    private final LayoutInflater m_inflater;
    private List m_items;

    public BaseContractAdapter(QueryContractActivity activity) {
        m_activity = activity;
        m_inflater = LayoutInflater.from(activity);
    }

    public QueryContractActivity getActivity() {
        return m_activity;
    }

    public LayoutInflater getInflater() {
        return m_inflater;
    }

    /** The whole list last given to setItems. */
    public List getAllItems() {
        return m_items;
    }

    public void setItems(List items) {
        m_items = items;
    }

    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    public abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }
}
