package model;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;

import atws.app.R;
import atws.shared.ui.table.FixedColumnTableAdapter;
import atws.shared.ui.table.TableModel;

import chooser.ChooserHolder;
import chooser.LoadingNotifier;

import utils.CapabilitySet;
import utils.StringList;

/**
 * A page of the account screen: the list of the selected page's values (name and value rows) for
 * the account the page shows. All pages share one AccountModel; a page binds to the model's
 * selected page when it is shown and refills its rows when that page's data comes in.
 */
public class AccountPage extends TableModel implements ListAdapter, LoadingNotifier.Listener {
    private final AccountModel m_model;
    private final PageDataSource m_source;
    private final LayoutInflater m_inflater;
    private final int m_rowLayoutId;
    private final DataSetObservable m_observable = new DataSetObservable();
    private PageLoadingState m_loadingState;
    private int m_selectedIndex;
    private boolean m_shown;
    private boolean m_updating;
    private boolean m_listening;

    public AccountPage(Fragment fragment, View view, AccountModel model, PageDataSource source, int rowLayoutId) {
        super((FixedColumnTableAdapter) null);
        m_model = model != null ? model : new AccountModel();
        m_source = source;
        m_inflater = LayoutInflater.from(view.getContext());
        m_rowLayoutId = rowLayoutId;
    }

    public AccountModel getModel() {
        return m_model;
    }

    public PageLoadingState getLoadingState() {
        return m_loadingState;
    }

    /** The page's views: the switcher between its list and its progress. */
    public void attachViews(ViewSwitcher switcher, LinearLayout container, View footer) {
        m_loadingState = new PageLoadingState(switcher);
    }

    @Override
    public void prepare() {
        listen();
        super.prepare();
    }

    /** The page hears the model's loading from its first binding or showing, whichever comes first. */
    private void listen() {
        if (!m_listening) {
            m_model.addListener(this);
            m_listening = true;
        }
    }

    @Override
    public void requestData() {
        m_model.load(m_model.getSelected(), getSelectedKey());
    }

    /** Shows the model's selected page for the page's account. */
    public void bindModel() {
        listen();
        m_shown = true;
        requestData();
        fill();
    }

    public void onPageHidden() {
        m_shown = false;
    }

    /** A tap on the page's title asks its data again. */
    public void onHeaderClick() {
        m_model.reload();
    }

    public int getSelectedIndex() {
        return m_selectedIndex;
    }

    /** The page shows the account at that index of the model's accounts. */
    public void setSelectedIndex(int index) {
        m_selectedIndex = index;
        if (!m_updating && m_shown) {
            requestData();
        }
    }

    /** The page shows the account of that name (as the choice shows it, upper-cased). */
    public void setSelectedName(String name) {
        CapabilitySet choices = m_model.getChoices();
        for (int i = 0; i < choices.size(); i++) {
            if (choices.getLabel(i).toUpperCase().equals(name)) {
                setSelectedIndex(i);
                return;
            }
        }
    }

    /** The code of the account the page shows; null when there are no accounts. */
    public String getSelectedKey() {
        StringList keys = m_model.getAccountKeys();
        return m_selectedIndex >= 0 && m_selectedIndex < keys.size() ? keys.get(m_selectedIndex) : null;
    }

    /** Changes between beginUpdate and endUpdate ask the data once, at the end. */
    public void beginUpdate() {
        m_updating = true;
    }

    public void endUpdate() {
        m_updating = false;
        if (m_shown) {
            bindModel();
        }
    }

    @Override
    public void destroy() {
        m_model.removeListener(this);
        m_listening = false;
        m_source.clear();
        m_observable.notifyInvalidated();
        super.destroy();
    }

    private void fill() {
        m_source.setValues(m_model.getValues(m_model.getSelected()), m_model.getLabels(m_model.getSelected()));
        m_observable.notifyChanged();
    }

    @Override
    public void onSelectionChanged(ChooserHolder newItem) {
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        if (!loading) {
            post(() -> {
                if (m_shown) {
                    fill();
                }
            });
        }
    }

    // ---- the list of the page's values

    @Override
    public int getCount() {
        return m_source.size();
    }

    @Override
    public Object getItem(int position) {
        return m_source.getName(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : m_inflater.inflate(m_rowLayoutId, parent, false);
        TextView label = row.findViewById(R.id.label);
        TextView value = row.findViewById(R.id.value);
        if (label != null) {
            label.setText(m_source.getName(position));
        }
        if (value != null) {
            value.setText(m_source.getValue(position));
        }
        return row;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return m_source.size() == 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        m_observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        m_observable.unregisterObserver(observer);
    }
}
