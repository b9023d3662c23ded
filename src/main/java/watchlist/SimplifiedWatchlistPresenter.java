package watchlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.app.R;
import resources.ResourceStrings;

/**
 * The bar of a simplified watchlist page (its footer, or its contract actions toolbar): a title, a
 * subtitle and an edit button that the listener hears. Its views are inflated into the container
 * the page gives.
 */
public class SimplifiedWatchlistPresenter {

    /** Hears the bar's buttons. */
    public interface PresenterListener {
        void onEditButtonClicked();

        /** A row that the list was asked to show (after an undo) is in place now. */
        default void onPendingAnchor() {
        }
    }

    public final View container;
    public final PresenterListener listener;
    public final TextView titleView;
    public final TextView subtitleView;
    public final View editButton;

    public SimplifiedWatchlistPresenter(View container, LayoutInflater inflater, PresenterListener listener) {
        this.container = container;
        this.listener = listener;
        View content = container instanceof ViewGroup
                ? inflater.inflate(R.layout.simplified_watchlist_presenter, (ViewGroup) container, true)
                : container;
        titleView = content.findViewById(R.id.text1);
        subtitleView = content.findViewById(R.id.subtitle);
        editButton = content.findViewById(R.id.edit);
        if (editButton != null) {
            editButton.setOnClickListener(v -> onEditClick());
        }
    }

    /** The page's title and subtitle; the edit button shows when the page can be edited. */
    public void update(String title, String subtitle, boolean editable) {
        setText(titleView, title);
        setText(subtitleView, subtitle);
        if (editButton != null) {
            editButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        }
    }

    /** The contracts the actions apply to, and whether the 52 week high and low show beside them. */
    public void update(int contractsCount, boolean show52WeekHighLow, boolean editable) {
        String subtitle = show52WeekHighLow
                ? ResourceStrings.getString(R.string.CD_FIELD_WEEK52_HIGH) + " / " + ResourceStrings.getString(R.string.CD_FIELD_WEEK52_LOW)
                : null;
        update(String.valueOf(contractsCount), subtitle, editable);
    }

    /** The tooltip's "try it" press: the same as pressing edit. */
    public void onTooltipClick() {
        onEditClick();
    }

    /** The view the page's tooltip points at. */
    public View getTooltipAnchor() {
        return editButton != null && editButton.getVisibility() == View.VISIBLE ? editButton : container;
    }

    public void setFooterVisible(boolean visible) {
        setVisible(visible);
    }

    public void setVisible(boolean visible) {
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void onEditClick() {
        if (listener != null) {
            listener.onEditButtonClicked();
        }
    }

    private static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text != null ? text : "");
            view.setVisibility(text != null && !text.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
