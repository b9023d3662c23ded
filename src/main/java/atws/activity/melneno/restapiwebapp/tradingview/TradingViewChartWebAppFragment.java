/*
 * Shows a TradingView chart web page through the REST web app path. TradingViewChartLogic serves
 * as the lifecycle helper, and a TradingViewChartSubscription is created for each key. The
 * listener given to setChartListener is bound to the subscription in initSubscription, so it must
 * be set before that runs. The static addChartFragment places the fragment into a container view
 * with the contract's conid-exchange as its argument, adding it only if none exists under the same
 * tag.
 */
package atws.activity.melneno.restapiwebapp.tradingview;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import atws.activity.base.BaseFragmentLogic;
import atws.app.R;
import atws.activity.contractdetails.ContractDetailsModel;
import atws.activity.melneno.restapiwebapp.RestWebAppFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.ChartCallbacks;
import atws.shared.chart.ChartEventListener;
import atws.shared.util.BaseUIUtil;
import atws.shared.web.WebAppContext;

import org.json.JSONException;

import order.callbacks.TradingViewChartSubscription;

import melneno.WebAppType;

public class TradingViewChartWebAppFragment extends RestWebAppFragment<TradingViewChartSubscription> {

    public ChartCallbacks chartListener;

    @Override
    public BaseFragmentLogic createLifecycleHelper() {
        // The fragment itself is passed both as the helper's owner and as its callbacks.
        return new TradingViewChartLogic(this, this, getNavigator());
    }

    @Override
    public void onCreateGuarded(Bundle _savedInstanceState) throws JSONException {
        super.onCreateGuarded(_savedInstanceState);
        // The instance is retained, so the fragment is not recreated on configuration changes.
        setRetainInstance(true);
    }

    public ChartEventListener getChartModel() {
        // Calls the subscription's createChartListener on every call; chartListener() returns the
        // same result.
        return getSubscription().createChartListener();
    }

    public ChartEventListener chartListener() {
        return getChartModel();
    }

    @Override
    public TradingViewChartSubscription initSubscription(BaseSubscription.SubscriptionKey key, Object ... params) {
        TradingViewChartSubscription subscription = super.initSubscription(key, params);
        // Binds whatever setChartListener stored, which is null if it was never called.
        subscription.bindChartSubscription(chartListener);
        return subscription;
    }

    @Override
    public TradingViewChartSubscription createSubscription(BaseSubscription.SubscriptionKey key, WebAppContext _context) {
        return new TradingViewChartSubscription(key, _context);
    }

    @Override
    public WebAppType getWebAppType() {
        return WebAppType.RestApi;
    }

    public void reloadChart() {
        // Only unregisters the subscription's orders callback.
        getSubscription().unregisterOrdersCallback();
    }

    @Override
    public String logTag() {
        return "TradingViewChartWebAppFragment";
    }

    public static void addChartFragment(FragmentManager fm, ContractDetailsModel model, ViewGroup mainView) {
        View chartFragmentView = mainView.findViewById(R.id.chartFragmentContainer);
        if (chartFragmentView != null) {
            BaseUIUtil.setVisible(chartFragmentView, true);
            // Prefers the record's conid-exchange and falls back to the request's when the record
            // has none.
            String conidEx = model.getRecord().getConidEx();
            if (conidEx == null) {
                conidEx = model.getRequest().conidExch();
            }
            Bundle bundle = new Bundle();
            bundle.putString("atws.activity.conidExchange", conidEx);
            // The fixed tag keeps a second chart fragment from being added when the screen is
            // rebuilt.
            addFragmentIfAbsent(fm, "TradingViewChartWebappFragment", R.id.chartFragmentContainer, TradingViewChartWebAppFragment.class, bundle);
        }
    }

    public static void addFragmentIfAbsent(FragmentManager fm, String tag, int _resId, Class _class, Bundle _data) {
        // Adds a fragment only when none is registered under the tag.
        if (fm.findFragmentByTag(tag) == null) {
            fm.beginTransaction().add(_resId, _class, _data, tag).commit();
        }
    }

    public void setChartListener(ChartCallbacks _callbacks) {
        chartListener = _callbacks;
    }
}
