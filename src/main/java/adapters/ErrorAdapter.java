package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

import atws.app.R;
import atws.lorvavia.LorvaViaError;
import atws.shared.ui.MenuAdapter;

import resources.ResourceStrings;

/**
 * The debug list of the errors that the IB Key screens show (as LorvaViaError: code and text);
 * a tap hands the error to the screen's listener, which shows it as the screens do.
 */
public class ErrorAdapter extends MenuAdapter {
    private final LayoutInflater m_inflater;

    public ErrorAdapter(Context context) {
        m_inflater = LayoutInflater.from(context);
        // The error that the IB Key requests end with when the service can't answer.
        setItems(Collections.singletonList(new LorvaViaError(0, ResourceStrings.getString(R.string.NOT_AVAILABLE))));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = m_inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        return new MenuViewHolder(view, this) {
            @Override
            public void bind(Object item) {
                ((TextView) itemView.findViewById(android.R.id.text1)).setText(String.valueOf(item));
            }
        };
    }
}
