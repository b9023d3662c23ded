package atws.activity.config;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import atws.shared.activity.config.SettingScreen;
import control.ControlRegistry;
import resources.ResourceStrings;

/**
 * The list of the settings' screens (all, or those a search found); a tap opens the screen.
 */
public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.Holder> {

    private final CriteriaFlow.Host m_host;
    private final List<SettingScreen> m_items = new ArrayList<>();

    public SettingsAdapter(CriteriaFlow.Host host) {
        m_host = host;
        clearFilter();
    }

    /** Shows all the screens again. */
    public void clearFilter() {
        setFilteredSettings(ControlRegistry.getInstance().getSettingsBuilder().screens());
    }

    public void setFilteredSettings(List<SettingScreen> settings) {
        m_items.clear();
        m_items.addAll(settings);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return m_items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        SettingScreen screen = m_items.get(position);
        holder.title.setText(ResourceStrings.getString(screen.titleResId()));
        holder.itemView.setOnClickListener(v -> m_host.openSpecificSettingScreen(v.getContext(), screen.typeId(), false, null));
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(android.R.id.text1);
        }
    }
}
