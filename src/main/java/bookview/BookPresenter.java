package bookview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.app.R;
import atws.shared.activity.booktrader.BookTraderContext;
import atws.shared.activity.booktrader.BookTraderController;
import atws.shared.activity.booktrader.BookTraderModel;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Draws the book of the context's model: one row a price, highest first, with the bid size left
 * and the ask size right of the price. Redrawn at each change of the book while attached.
 */
public class BookPresenter implements BookTraderController.BookTraderView {
    private static final DecimalFormat NUMBER = new DecimalFormat("0.########");

    private final BookView m_view;
    private final LayoutInflater m_inflater;
    private final BookTraderContext m_context;
    private final ViewGroup m_rows;
    private final TextView m_status;

    public BookPresenter(BookView view, View root, LayoutInflater inflater, BookTraderContext context) {
        m_view = view;
        m_inflater = inflater;
        m_context = context;
        m_rows = root.findViewById(R.id.book_rows);
        m_status = root.findViewById(R.id.book_status);
        onAttached();
    }

    public BookView view() {
        return m_view;
    }

    /** Draws the book as it stands. */
    public void update() {
        BookTraderModel model = model();
        if (model != null) {
            onBookChanged(model);
        }
    }

    /** Asks the server for the book again. */
    public void refresh() {
        BookTraderModel model = model();
        if (model != null) {
            model.unsubscribe();
            // The screen's intent names the contract: a new intent may have brought another one.
            String conidEx = m_view.getIntent() != null ? m_view.getIntent().getStringExtra("atws.activity.conidExchange") : null;
            if (conidEx != null) {
                model.conidEx(conidEx);
            }
            model.subscribe();
            onBookChanged(model);
        }
    }

    /** Empties the drawn book. */
    public void reset() {
        if (m_rows != null) {
            m_rows.removeAllViews();
        }
        if (m_status != null) {
            m_status.setVisibility(View.VISIBLE);
        }
    }

    public void onStateChanged(int changes) {
        update();
    }

    public void onTabChanged(int position) {
        update();
    }

    /** Draws the book's changes from now on. */
    public void onAttached() {
        BookTraderModel model = model();
        if (model != null) {
            model.setView(this);
            onBookChanged(model);
        }
    }

    public void onDetached() {
        BookTraderModel model = model();
        if (model != null && model.view() == this) {
            model.setView(null);
        }
    }

    @Override
    public void onBookChanged(BookTraderModel model) {
        reset();
        List<BookTraderModel.Row> rows = model.rows();
        if (m_status != null) {
            m_status.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        }
        if (m_rows == null) {
            return;
        }
        for (BookTraderModel.Row row : rows) {
            View rowView = m_inflater.inflate(R.layout.bto_book_row, m_rows, false);
            setText(rowView, R.id.book_bid_size, row.bidSize);
            setText(rowView, R.id.book_price, row.price);
            setText(rowView, R.id.book_ask_size, row.askSize);
            m_rows.addView(rowView);
        }
    }

    private BookTraderModel model() {
        return m_context != null ? m_context.getBookTraderModel() : null;
    }

    private static void setText(View row, int id, double value) {
        TextView text = row.findViewById(id);
        // An empty side of a price shows no size.
        text.setText(value == 0 && id != R.id.book_price ? "" : NUMBER.format(value));
    }
}
