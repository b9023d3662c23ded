package atws.shared.activity.booktrader;

import android.app.Activity;

import atws.activity.base.ActivityCallbacks;
import atws.shared.activity.base.ActionHelper;

import bookview.BookView;

/**
 * What the book trader (its controller, model and presenter) asks of the subscription that hosts it:
 * the subscription itself, the contract, its lifecycle and the screen that shows the book.
 */
public interface BookTraderContext {
    ActionHelper asBaseSubscription();

    /** Starts the market depth and order rules subscription of the book. */
    void subscribeBookTrader();

    void unsubscribeBookTrader();

    void attachActivity(Activity activity);

    void attachFragment(ActivityCallbacks callbacks);

    void setContractId(long conId);

    long getContractId();

    /** Redraws the book on the screen; posted at each change of the book. */
    Runnable getRefreshTask();

    ActionHelper.DataHelper getDataHelper();

    BookTraderModel getBookTraderModel();

    BookTraderController.BookTraderView getBookTraderView();

    ActionHelper.ReloadFlag getPresenter();

    /** The screen (activity or fragment) that shows the book; null while none is attached. */
    BookView getBookView();

    /** Draws the book again with new row views (after a theme change). */
    default void recreateViews() {
        BookTraderController.BookTraderView view = getBookTraderView();
        if (view != null) {
            view.onBookChanged(getBookTraderModel());
        }
    }

    /** Another contract is being picked: the book of this one stops. */
    default void onSelectContract() {
        getBookTraderModel().unsubscribe();
    }
}
