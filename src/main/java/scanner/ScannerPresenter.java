package scanner;

import amc.table.ListState;
import common.StringUtils;
import model.ScanDescription;
import scanner2.ScannerView;
import scanners.Scanner;
import scanners.ScannerModel;
import scanners.ScannerParams;
import tablemodel.QuoteTableModel;

/**
 * The model of a scanner's table (scanner.ScannerTableModel creates it): the scanner shown, the
 * rows of its results and the scan that brings them (scanner2.ScannerTableModel, which asks the
 * server for a stored scanner's scan by its params, or for any other scanner by its title).
 */
public class ScannerPresenter extends QuoteTableModel {
    private volatile Scanner m_scanner;
    private final ScannerTableModel m_adapter;
    private final scanner2.ScannerTableModel m_tableModel;

    /** The scanner's table is a list (not a fixed-column table): the model redraws it through the adapter. */
    public ScannerPresenter(ScannerTableModel adapter) {
        super(null);
        m_adapter = adapter;
        m_tableModel = new scanner2.ScannerTableModel(new ScannerView() {
            @Override
            public String getLabel() {
                Scanner scanner = m_scanner;
                return scanner != null ? scanner.getTitle() : null;
            }

            @Override
            public void postToUi(Runnable r) {
                post(r);
            }

            @Override
            public ScannerRequest getSource() {
                Scanner scanner = m_scanner;
                if (scanner instanceof ScannerModel) {
                    ScannerParams params = ((ScannerModel) scanner).getParams();
                    return new ScannerRequest(params.getScanType(), params.getInstrument(), params.getLocation(), 0);
                }
                return null;
            }

            @Override
            public QuoteTableModel getTableModel() {
                return ScannerPresenter.this;
            }

            @Override
            public void showSymbols(String[] text) {
                setListState(ListState.LOADED, null);
            }

            @Override
            public void notifyDataChanged() {
                notifyRowsChanged();
            }
        });
    }

    @Override
    public void notifyRowsChanged() {
        post(m_adapter::refresh);
    }

    /** A list redraws its rows together. */
    @Override
    public void fireRowUpdated(int index) {
        notifyRowsChanged();
    }

    public void setScanner(Scanner scanner) {
        m_scanner = scanner;
    }

    public scanner2.ScannerTableModel getTableModel() {
        return m_tableModel;
    }

    /** The headers: the title the scan's answer gave, else the scanner's own; and the subtitle. */
    public ScanDescription getDescription() {
        String title = m_tableModel.getTitle();
        Scanner scanner = m_scanner;
        if (StringUtils.isEmpty(title) && scanner != null) {
            title = scanner.getTitle();
        }
        return new ScanDescription(title, m_tableModel.getSubtitle());
    }

    public void subscribe() {
        m_tableModel.subscribe();
    }

    public void unsubscribe() {
        m_tableModel.unsubscribe();
    }
}
