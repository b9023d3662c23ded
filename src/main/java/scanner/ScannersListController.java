package scanner;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import atws.activity.scanners.SelectInstrumentActivity;
import atws.shared.ui.table.TableModel;
import atws.shared.util.RequestCodes;

import rows.RowSet;

import scanners.ScannerModel;
import scanners.ScannerParams;
import scanners.ScannerStore;

import utils.Logger;

/**
 * The scanners page's list (its fragment, a ScannerPageHost, is a thin host): the scanners of the
 * scanner store, one row each, in the store's order. A tap opens the scanner's results; Create starts
 * the new-scanner flow (instrument, then type and filters: SelectInstrumentActivity hands back the
 * whole scanner, which joins the store); Remove takes a scanner out of the store; after the list's
 * editor (ScannerListEditActivity) has rewritten the store the rows are read again. The list's
 * position survives a rotation.
 */
public class ScannersListController {
    public static final String LIST_POSITION = "atws.scanners.list.position";

    private final TableModel m_tableModel = new TableModel(null);
    private ScannerPageHost m_host;
    private ListView m_listView;
    private RowsAdapter m_adapter;
    private int m_restoredPosition = -1;

    /** Shows the store's scanners in the view's list (android.R.id.list) and handles its taps. */
    public void attach(ScannerPageHost host, View view) {
        m_host = host;
        m_listView = view.findViewById(android.R.id.list);
        m_adapter = new RowsAdapter();
        m_listView.setAdapter(m_adapter);
        m_listView.setOnItemClickListener((parent, row, position, id) -> openScanner(position));
        host.registerForContextMenu(m_listView);
        reload();
        if (m_restoredPosition >= 0) {
            m_listView.setSelection(m_restoredPosition);
        }
    }

    public ListView getListView() {
        return m_listView;
    }

    public TableModel getTableModel() {
        return m_tableModel;
    }

    public ScannerStore getScannerModel() {
        return ScannerController.getScannerStore();
    }

    /** Reads the rows again from the store. */
    public void reload() {
        RowSet rows = m_tableModel.getRows();
        rows.clear();
        for (Object scanner : getScannerModel().getScannerList()) {
            rows.add(new ScannerRow((scanners.Scanner) scanner));
        }
        update();
    }

    /** Redraws the rows. */
    public void update() {
        if (m_adapter != null) {
            m_adapter.notifyDataSetChanged();
        }
    }

    public void saveState(Bundle outState) {
        if (m_listView != null) {
            outState.putInt(LIST_POSITION, m_listView.getFirstVisiblePosition());
        }
    }

    public void restoreState(Bundle savedState) {
        if (savedState != null) {
            m_restoredPosition = savedState.getInt(LIST_POSITION, -1);
            if (m_listView != null && m_restoredPosition >= 0) {
                m_listView.setSelection(m_restoredPosition);
            }
        }
    }

    /** The list has no dialogs of its own: null for every request code. */
    public Dialog createDialog(int requestCode) {
        return null;
    }

    /** Starts the new-scanner flow from the screen, whose result its page hears (onActivityResultHandled, then handleActivityResult). */
    public void createScanner() {
        m_host.getActivity().startActivityForResult(new Intent(m_host.getActivity(), SelectInstrumentActivity.class), RequestCodes.SELECT_INSTRUMENT);
    }

    /** Takes the scanner of the row out of the store; a position outside the rows (-1: none selected) does nothing. */
    public void removeScanner(int position) {
        RowSet rows = m_tableModel.getRows();
        if (position < 0 || position >= rows.size()) {
            return;
        }
        ScannerStore store = getScannerModel();
        store.getScannerList().remove(((ScannerRow) rows.getRow(position)).getScannerInfo());
        store.save();
        reload();
    }

    /** A new scanner from the create flow joins the store; after the list's editor the rows are read again. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RequestCodes.SELECT_INSTRUMENT) {
            ScannerParams params = ScannerController.readScannerParams(data);
            ScannerStore store = getScannerModel();
            store.getScannerList().add(new ScannerModel(params));
            store.save();
            reload();
        } else if (requestCode == RequestCodes.EDIT_SCANNERS) {
            reload();
        }
    }

    private void openScanner(int position) {
        Object scanner = ((ScannerRow) m_tableModel.getRows().getRow(position)).getScannerInfo();
        if (scanner instanceof ScannerModel) {
            m_host.getActivity().startActivity(ScannerLauncher.createScannerIntent(m_host.getActivity(), (ScannerModel) scanner));
        } else {
            Logger.warning("ScannersListController: no scanner screen for " + scanner);
        }
    }

    /** The rows, each shown by its scanner's title. */
    private class RowsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_tableModel.getRowCount();
        }

        @Override
        public Object getItem(int position) {
            return m_tableModel.getRows().getRow(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            ((TextView) view.findViewById(android.R.id.text1)).setText(m_tableModel.getRows().getRow(position).getDisplayName());
            return view;
        }
    }
}
