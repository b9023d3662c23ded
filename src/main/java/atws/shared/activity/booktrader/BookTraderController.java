package atws.shared.activity.booktrader;

import app.contract.ConidExchange;

import atws.shared.activity.base.ActionHelper;

/**
 * Runs the book trader of one contract for its hosting subscription: the model (the ladder and the
 * order rules) and the view that draws it, redrawn on the screen's thread at each change.
 */
public class BookTraderController {

    /** Draws the book; the presenter of the screen that shows it. */
    public interface BookTraderView {
        void onBookChanged(BookTraderModel model);
    }

    private final ActionHelper m_host;
    private final BookTraderModel m_model;
    private final ActionHelper.DataHelper m_dataHelper;
    private final ActionHelper.ReloadFlag m_reloadFlag;

    public BookTraderController(ActionHelper host, BookTraderContext context, String conidExchange) {
        m_host = host;
        m_model = new BookTraderModel(this, conidExchange);
        m_dataHelper = host.new DataHelper();
        m_reloadFlag = host.new ReloadFlag();
    }

    public BookTraderModel getModel() {
        return m_model;
    }

    public BookTraderView getView() {
        return m_model.view();
    }

    public ActionHelper.DataHelper getDataHelper() {
        return m_dataHelper;
    }

    public ActionHelper.ReloadFlag getReloadFlag() {
        return m_reloadFlag;
    }

    public long getConid() {
        return ConidExchange.parseConid(m_model.conidEx());
    }

    /** Another contract: the book keeps its exchange. */
    public void setConid(long conid) {
        String exchange = ConidExchange.parseExchange(m_model.conidEx());
        m_model.conidEx(new ConidExchange((int) conid, exchange).getConidEx());
    }

    /** The book changed (any thread): redraws it on the screen's thread. */
    void onBookChanged() {
        m_host.runOnUi(() -> {
            BookTraderView view = m_model.view();
            if (view != null) {
                view.onBookChanged(m_model);
            }
        });
    }
}
