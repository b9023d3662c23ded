package filter;

import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import app.contract.SecurityType;

/** The rows of the contract search's type filter: one check box a security type, on while the search takes it. */
public class CacheInvalidator extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final AppRegistry m_registry;

    public CacheInvalidator(AppRegistry registry) {
        m_registry = registry;
    }

    @Override
    public int getItemCount() {
        return m_registry.getTypes().size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CheckBox box = new CheckBox(parent.getContext());
        box.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(box) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SecurityType type = m_registry.getTypes().get(position);
        CheckBox box = (CheckBox) holder.itemView;
        box.setOnCheckedChangeListener(null);
        box.setText(type.getAliasOrLabel());
        box.setChecked(m_registry.isEnabled(type));
        box.setOnCheckedChangeListener((button, checked) -> m_registry.setEnabled(type, checked));
    }
}
