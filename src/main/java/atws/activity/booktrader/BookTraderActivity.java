/*
 * Runs a standalone book trader screen. onCreateContent builds the toolbar title, reuses a
 * subscription from getSubscription2 or creates a StandaloneBookTraderSubscription from the
 * subscription key and the intent's conid-exchange extra, then hands it to a BookPresenter.
 * Subscription lifecycle calls come back into the activity: binding calls updateContent
 * (presenter.update), while stopping and unbinding call refreshView (presenter.reset). The search
 * button opens contract selection, which redirects back to the book trader. The config menu offers
 * one action that refreshes the book.
 */
package atws.activity.booktrader;

import app.contract.SecurityType;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import atws.activity.base.BaseActivity;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.activity.configmenu.PageConfigContext;
import atws.shared.options.OptionsUtils;
import atws.shared.selectcontract.RedirectTarget;
import atws.shared.util.IntentUtils;
import atws.shared.util.BaseUIUtil;

import resources.ResourceStrings;

import bookview.BookPresenter;
import bookview.BookView;

import app.order.ui.BookTraderBaseActivity;

import java.util.ArrayList;
import java.util.List;

import utils.PrivacyModeSnackbar;

public class BookTraderActivity extends BaseActivity implements BookView, ConfigMenuListener {
    /**
     * Assigned in onCreateContent. refreshBookSubscription is the only caller here that checks it
     * for null first.
     */
    public BookPresenter presenter;

    /**
     * Returned by getSubscription. It is set in onCreateContent to either the reused subscription
     * or a new standalone one.
     */
    public BookTraderBaseActivity bookTrader;

    /**
     * Redirects to selecting contract UI.
     */
    private void startSelectContract() {
        // The subscription is told about the selection before the picker activity starts.
        bookTrader.onSelectContract();
        // The picker offers stock, option, future, future option, warrant and CFD, with the
        // default types joined as codes. It uses single selection, and RedirectTarget.BOOK_TRADER
        // sends the chosen contract back to the book trader.
        Intent intent = IntentUtils.selectContractIntent(this, new String[]{SecurityType.STOCK.toString(), SecurityType.OPTION.toString(), SecurityType.FUTURE.toString()
                , SecurityType.FUTURE_OPTION.toString(), SecurityType.WARRANT.toString(), SecurityType.CFD.toString()}
                , null, SecurityType.joinTypeCodes(SecurityType.getDefaultTypes()), RedirectTarget.BOOK_TRADER, OptionsUtils.ComboWebAppStartupMode.SINGLE_SELECTION);
        startActivity(intent);
    }

    private void onSelectContractClicked(View view) {
        startSelectContract();
    }

    private void onNavigationClicked(View view) {
        onBackPressed();
    }

    private void refreshBookSubscription() {
        // When no presenter exists yet, nothing refreshes and the config dialog stays open.
        if (presenter != null) {
            presenter.refresh();
            dismissConfigDialog();
        }
    }

    private List<PageConfigContext> getPagesList() {
        List<PageConfigContext> pages = new ArrayList<>();
        String symbol = BaseUIUtil.getSymbolFromIntent(getIntent());
        // A null symbol becomes an empty string before bidi wrapping, so the formatted menu label
        // is never built from null.
        String displaySymbol = BaseUIUtil.wrapBidi(symbol == null ? "" : symbol).toString();
        // This is the single config-menu entry: an ACTION whose label is formatted with the symbol
        // and whose click refreshes the book and closes the dialog.
        pages.add(new PageConfigContext(ResourceStrings.format(2132085979, displaySymbol), PageConfigContext.PageConfigType.ACTION, this::refreshBookSubscription, null, "SymbolTransactions", Integer.valueOf(2131232426)));
        return pages;
    }

    @Override
    public int getHeaderLayoutRes() {
        return 2131625635;
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        setContainerType(BaseActivity.ContainerType.COORDINATOR_LAYOUT);
        setContentView(2131624037);
        // The toolbar's back arrow behaves like the system back button.
        getPrimaryToolbar().getNavigationView().setOnClickListener(this::onNavigationClicked);

        // the header's toolbar takes no title row from its layout: the screen's own is set here
        getPrimaryToolbar().setTitleView(getLayoutInflater().inflate(atws.app.R.layout.bto_book_title, null));
        TextView title = getPrimaryToolbar().getTitleView().findViewById(2131431727);
        title.setText(getTitle());

        // A subscription from getSubscription2 is reused, so a recreated activity continues with
        // the existing one. A new standalone subscription is built only when getSubscription2
        // returns null.
        BookTraderBaseActivity retained = (BookTraderBaseActivity) getSubscription2();
        bookTrader = retained == null ? new StandaloneBookTraderSubscription(getSubscriptionKey(), getIntent().getStringExtra("atws.activity.conidExchange")) : retained;
        // The presenter is built on the decor view and shares the same bookTrader subscription
        // that getSubscription returns.
        presenter = new BookPresenter(this, getWindow().getDecorView(), getLayoutInflater(), bookTrader);
        new PrivacyModeSnackbar().showInActivity(this, findViewById(2131430618));
    }

    @Override
    public boolean supportsNavigationMenu() {
        return true;
    }

    @Override
    public boolean isTradingPage() {
        return true;
    }

    public void updateContent() {
        presenter.update();
    }

    public void refreshView() {
        presenter.reset();
    }

    @Override
    public void onDataRefresh() {
        presenter.refresh();
    }

    @Override
    public boolean allowsRoRwSwitch() {
        return false;
    }

    public void updateState(int changes) {
        presenter.onStateChanged(changes);
    }

    @Override
    public View.OnClickListener createSearchClickListener() {
        return this::onSelectContractClicked;
    }

    @Override
    public void onNewIntentGuarded(Intent intent) {
        getIntentProcessor().processIntent(intent);
    }

    @Override
    public BaseSubscription getSubscription() {
        return bookTrader;
    }

    @Override
    public List<PageConfigContext> getPages() {
        return getPagesList();
    }

    /**
     * Each lifecycle override casts the Activity to BookTraderActivity. Binding it to any other
     * activity type throws ClassCastException.
     */
    public static class StandaloneBookTraderSubscription extends BookTraderBaseActivity {

        /**
         * @param key      - subscription key. 
         * @param conIdExcchange  - conid exchange.
         */
        public StandaloneBookTraderSubscription(BaseSubscription.SubscriptionKey key, String conIdExcchange) {
            super(key, conIdExcchange);
        }

        @Override
        public void startUpdates(Activity activity) {
            startSubscription((BookTraderActivity)activity);
        }

        @Override
        public void bindActivity(Activity activity) {
            resumeWithUi((BookTraderActivity) activity);
        }

        @Override
        public void unbindActivity(Activity activity) {
            // The base unbind runs first, then the view is reset.
            super.unbindActivity(activity);
            ((BookTraderActivity) activity).refreshView();
        }

        /**
         * stop resets the view as unbind does, so the view is reset in both cases.
         */
        @Override
        public void stopUpdates(Activity activity) {
            stopWithUi((BookTraderActivity) activity);
        }

        @Override
        public BookView getBookView() {
            // The cast holds while the bound activity is a BookTraderActivity, which implements
            // BookView.
            return (BookView) getActivity();
        }

        public void startSubscription(BookTraderActivity activity) {
            // The base subscription starts before startBookTrader is called.
            super.startUpdates(activity);
            startBookTrader();
        }

        public void resumeWithUi(BookTraderActivity activity) {
            super.bindActivity(activity);
            // The view is updated only after the base bind has attached the activity.
            activity.updateContent();

        }

        public void stopWithUi(BookTraderActivity activity) {
            super.stopUpdates(activity);
            // The base stop runs before the view is reset.
            activity.refreshView();

        }

        /** The subscription's start and end ask and drop the book (the hooks the base's log lines name). */
        @Override
        public void onSubscribe() {
            super.onSubscribe();
            subscribeBookTrader();
        }

        @Override
        public void onUnsubscribe() {
            // The book is dropped before the base unsubscribes, the reverse of the order in
            // onSubscribe.
            unsubscribeBookTrader();
            super.onUnsubscribe();
        }

        @Override
        public String getSubscriptionName() {
            return "StandaloneBookTraderSubscription";
        }
    }
}
